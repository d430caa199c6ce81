/*
 * Holds attribution fields and a device identifier as public strings that default to empty, and
 * renders them as labelled lines.
 */
package com.games.sdk;

import android.support.annotation.NonNull;

public class ChannelInfo {

    public String adjust_network = "";
    public String adjust_campaign = "";
    public String adjust_adgroup = "";
    public String adjust_creative = "";
    public String device_id = "";

    @NonNull
    @Override
    public String toString() {
        // Each value follows its label on its own newline-terminated line, so empty fields still
        // print their label.
        return "设备ID："+device_id+"\n"+
                "Adjust Network："+adjust_network+"\n"+
                "Adjust Campaign："+adjust_campaign+"\n"+
                "Adjust Adgroup："+adjust_adgroup+"\n"+
                "Adjust Creative："+adjust_creative+"\n";
    }
}
