/*
 * Two string fields describing a placed order, both defaulting to empty.
 */
package com.games.sdk.base.entity;

import java.io.Serializable;

public class PlacedOrderInfo implements Serializable {
    public String sdk_order_id = ""; // SDK订单ID
    public String statistics_amount = ""; // 统计金额
}
