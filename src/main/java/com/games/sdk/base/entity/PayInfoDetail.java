/*
 * Serializable set of public fields describing one purchasable item with its channel, country,
 * price and currency data. It has no behaviour, and every field starts as null or zero until
 * filled.
 */
package com.games.sdk.base.entity;

import java.io.Serializable;
import java.util.Map;

public class PayInfoDetail implements Serializable {
    private static final long serialVersionUID = 1598605839985469091L;
    public String props_type;
    public int paywaySort;
    public String country_name;
    public String country_logo_140_70;
    public String country_logo_35_20;
    public String country;
    public String dns_object_url_reward;
    public String dns_object_url;
    public String amount_is_recomment;
    public String transfer_price;
    public String amount_product_id;
    public String price;
    public String transfer_currency;
    public int virtual_goods_reward;
    public String channel_sub_name;
    public String channel_code;
    public String channel_logo;
    public String package_name;
    public String channel_sub_code;
    public String package_description;
    public String channel_name;
    public String type;
    public String channel_type;
    public String orderId;
    public String props_name_local;
    public String product_id;
    public String pay_currency;
    public String amount_id;
    public String amount_is_recommend;
    /**
     * Nested map of PayChannelInfo, whose lists hold PayInfoDetail again, so an object graph built
     * from these types can refer back to itself; both types implement Serializable, so such a
     * graph serializes as a whole.
     */
    public Map<String, PayChannelInfo> chanelInfo;
    public String pay_price;

    public String price_currency;
    public String show_price;
    public String show_currency;
    public String platform;
    public int virtual_goods;
}
