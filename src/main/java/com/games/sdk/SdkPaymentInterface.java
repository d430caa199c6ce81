package com.games.sdk;

import java.util.Map;

/**
 * 支付的回调接口
 */
public interface SdkPaymentInterface {

	/**
	 * 获取额外的扩展字段
	 */
	void getExtendValue(String productId,String serverId,String roleId,SdkCallback callback);

	/**
	 * 决定商品是否可见
	 */
	void decideProductsVisibility(Map<String, Boolean> products, SdkCallback callback);

	/**
	 * 支付结果回调
	 */
	void paymentCallback(String productId, int status, String msg);
}
