package com.games.sdk;

/**
 * ISO 4217 code of the currency a purchase is priced in.
 */
public enum CurrencyCode {
    USD
}
