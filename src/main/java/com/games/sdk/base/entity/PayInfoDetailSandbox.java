package com.games.sdk.base.entity;

/**
 * One package of the sandbox shop (AccountApi.fetchPackages). A product id matches the package
 * through price_product_id or sub_price_product_id; price_original is the reward shown next to
 * game_coins.
 */
public class PayInfoDetailSandbox {
    public String price_product_id;
    public String sub_price_product_id;
    public String amount;
    public String game_coins;
    public String price_original;
    public String currency;
    public String pay_way;
    public String package_type;
}
