package com.games.sdk.base.util;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the install attribution each time Adjust reports a new one; the events read it from
 * Adjust.getAttribution().
 */
public class AdjustAttributionListener implements OnAttributionChangedListener {

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Map<String, Object> params = new HashMap<>();
        if (attribution != null) {
            params.put("network", attribution.network);
            params.put("campaign", attribution.campaign);
            params.put("adgroup", attribution.adgroup);
            params.put("creative", attribution.creative);
        }
        SdkUtils2.logEventWithFlag(false, "Adjust.onAttributionChanged", params, "归因信息已更新");
    }
}
