/*
 * Stand-in for Adjust's com.adjust.sdk.AdjustEvent. Own code written from the caller
 * (EventReportManager). toString() shows what would have been tracked.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /**
     * Any key or value is stored, even null or empty; Adjust's own event drops invalid parameters.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + eventToken + ", revenue=" + revenue + " " + currency
                + ", callbackParameters=" + callbackParameters + "}";
    }
}
