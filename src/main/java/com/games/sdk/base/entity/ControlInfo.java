package com.games.sdk.base.entity;

/**
 * The server's on/off switches. Field names are the keys of the server's reply.
 */
public class ControlInfo {

    /** "1": the third-party pay page opens directly; "0": the user chooses a channel first. */
    public String charge_display_type = "0";
    public boolean is_twitter_allowed;
    public boolean picture_upload_control;
    public boolean share_onoff_control;
    public boolean vkshare_onoff_control;
    public boolean forum_onoff_control;
    public boolean menu_topupentry_control;
    public boolean custom_onoff_control;

    public String getCharge_display_type() {
        return charge_display_type;
    }

    public boolean getIs_twitter_allowed() {
        return is_twitter_allowed;
    }

    public boolean getPicture_upload_control() {
        return picture_upload_control;
    }

    public boolean getShare_onoff_control() {
        return share_onoff_control;
    }

    public boolean getVkshare_onoff_control() {
        return vkshare_onoff_control;
    }

    public boolean getForum_onoff_control() {
        return forum_onoff_control;
    }

    public boolean getMenu_topupentry_control() {
        return menu_topupentry_control;
    }

    public boolean getCustom_onoff_control() {
        return custom_onoff_control;
    }
}
