/*
 * Holds one in-app product's listing data as a plain bean of getters and setters, with a toString
 * that puts one field per line.
 */
package com.games.sdk.vo;

/**
 * Represents an in-app product's listing details.
 */
public class ProductInfo {
    /**
     * Possible values for the channel field; nothing in this class enforces them.
     */
    public static final String CHANNEL_TYPE_GOOGLE = "google";
    public static final String CHANNEL_TYPE_SAMSUNG = "samsung";
    public static final String CHANNEL_TYPE_SANDBOX = "sandbox";

    private String productId;  //商品id
    /**
     * A display string, kept apart from the numeric mAmountMicros.
     */
    private String price;      //商品价格
    private String channel;  //支持渠道
    private String product_type;   //Product Type
    // 商品描述
    private String mDescription;
    // product 的 商品货币
    private String mCurrencyCode;
    //该商品是否可消耗
    private Boolean mIsConsumable = true;
    //价格
    long mAmountMicros;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String sku) {
        this.productId = sku;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String type) {
        this.product_type = type;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmCurrencyCode() {
        return mCurrencyCode;
    }

    public void setmCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    /**
     * A package-private field with no initializer, so it is 0 until set, and toString leaves it
     * out.
     */
    public long getmAmountMicros() {
        return mAmountMicros;
    }

    public void setmAmountMicros(long mAmountMicros) {
        this.mAmountMicros = mAmountMicros;
    }

    /**
     * Starts as true unless set; because it is a boxed Boolean, it may also hold null.
     */
    public Boolean getmIsConsumable() {
        return mIsConsumable;
    }

    public void setmIsConsumable(Boolean mIsConsumable) {
        this.mIsConsumable = mIsConsumable;
    }

    @Override
    public String toString() {

        // Each field, including the last, ends with a newline. Null fields print as "null", and
        // mAmountMicros is not shown.
        return "productid:" + productId + "\n" +
                "price:" + price + "\n" + 
                "channel:"+channel + "\n" +
                "product_type:"+product_type + "\n" +
                "mDescription:"+mDescription + "\n" +
                "mCurrencyCode:"+mCurrencyCode + "\n" +
                "mIsConsumable:"+mIsConsumable + "\n";
    }
}
