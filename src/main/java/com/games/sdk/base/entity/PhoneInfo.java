/*
 * Holds a phone number with its country data, plus a copy stripped of hyphens and whitespace.
 */
package com.games.sdk.base.entity;

public class PhoneInfo {
    public String country_name;
    public String phone;
    public String normalizedPhone;
    public String phoneCode;
    public String countryCode;

    public PhoneInfo(String country_name, String phone, String phoneCode) {
        this.country_name = country_name;
        this.phone = phone;
        this.phoneCode = phoneCode;
        // A null phone leaves normalizedPhone null; otherwise "555-01 23" becomes "5550123".
        if (phone != null) {
            this.normalizedPhone = phone.replaceAll("\\-|\\s", "");

        }

    }
}
