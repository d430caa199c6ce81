/*
 * Pairs a total count with a list of payment history records.
 */
package com.games.sdk.base.entity;

import java.util.List;

public class PayHistory {
    public int total;
    public List<PayHistoryInfoDetail> records;
}
