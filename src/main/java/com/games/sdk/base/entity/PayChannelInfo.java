/*
 * Describes one payment channel and holds three product lists, one each for package, prop and rss
 * offers. The string fields default to empty, so readers need not check them for null.
 */
package com.games.sdk.base.entity;

import java.io.Serializable;
import java.util.List;

public class PayChannelInfo implements Serializable {
    public List<PayInfoDetail> info_package;

    public List<PayInfoDetail> info_prop;
    public List<PayInfoDetail> info_rss;

    public String channel_logo = "";
    public String channel_code = "";
    public String channel_name = "";
    public String channel_sub_code = "";
    public String channel_sub_name = "";
    public String channel_type = "";
    public String channel_show_name = "";
    public String type = "";
    public boolean isShowChannelType = false;

    public PayChannelInfo() {

    }

    /**
     * Copies the channel strings and type, but the three lists are assigned by reference, so both
     * objects share the same lists and see each other's changes; isShowChannelType is not copied
     * and stays false.
     */
    public PayChannelInfo(PayChannelInfo clone) {
        this.channel_code = clone.channel_code;
        this.channel_type = clone.channel_type;
        this.channel_sub_code = clone.channel_sub_code;
        this.channel_logo = clone.channel_logo;
        this.channel_name = clone.channel_name;
        this.channel_show_name = clone.channel_show_name;
        this.channel_sub_name = clone.channel_sub_name;
        this.type = clone.type;

        this.info_package = clone.info_package;
        this.info_prop = clone.info_prop;
        this.info_rss = clone.info_rss;
    }
}
