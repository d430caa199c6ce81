/*
 * Holds one country's display data and sort order. For each of package, prop and rss it keeps a
 * map of PayChannelInfo and a map of PayInfoDetail; each map stays null until assigned.
 */
package com.games.sdk.base.entity;

import java.io.Serializable;
import java.util.Map;

public class PayCountryInfo implements Serializable {
    public String country = "";
    public String country_code2 = "";
    public String country_code3 = "";
    public String country_name = "";
    public String country_flag = "";

    public String logo_35_20 = "";
    public String logo_140_70 = "";
    public int sort = 0;

    public Map<String, PayChannelInfo> chanel_package;
    public Map<String, PayInfoDetail> product_package;

    public Map<String, PayChannelInfo> chanel_prop;
    public Map<String, PayInfoDetail> product_prop;

    public Map<String, PayChannelInfo> chanel_rss;
    public Map<String, PayInfoDetail> product_rss;
}
