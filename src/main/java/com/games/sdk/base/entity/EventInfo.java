package com.games.sdk.base.entity;

import java.util.Map;

/**
 * The type field picks the sender and the cast used for it.
 */
public class EventInfo {
    public String eventName;//事件名称
    public Map<String, Object> params;//自定参数
    public long timestamp;//毫秒时间戳
    public int type;//事件类型：1 Adjust事件，16 MData事件，3 函数事件

}
