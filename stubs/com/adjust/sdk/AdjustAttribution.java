/*
 * Stand-in for Adjust's com.adjust.sdk.AdjustAttribution. Own code written from the callers
 * (DataEvent, SdkUtils2.getChannelInfo), which read these fields.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
