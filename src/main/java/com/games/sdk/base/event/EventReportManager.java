/*
 * Collects analytics events and delivers them in batches. Revenue events wait in an in-memory
 * queue until flushAdjustQueue sends them through Adjust in arrival order, halting at the first
 * one that cannot be sent yet. flushAll, called from SdkRefreshTask, prunes the scenes table,
 * sends persisted MData and function events, flushes that queue and runs a session tick. The queue
 * and timer are static and shared by all callers, and stop flushes once more before it cancels the
 * timer.
 */
package com.games.sdk.base.event;

import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.entity.DataEvent;
import com.games.sdk.base.entity.EventInfo;
import com.games.sdk.base.entity.RevenueInfo;
import com.games.sdk.base.entity.SimpleEvent;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.PlaySessionTracker;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;

public class EventReportManager {
    private static final String TAG = "EventReportManager";
    /**
     * Shared timer created when the class loads; once stop cancels it, java.util.Timer rejects any
     * further scheduling, so it cannot be reused.
     */
    public static Timer timer = new Timer();
    /**
     * LinkedList is not thread-safe, so the code here adds and removes entries only while holding
     * the queue's own monitor.
     */
    public static Queue<EventInfo> eventQueue = new LinkedList<EventInfo>();

    public static void reportData(String eventName, Map<String, Object> params,
                                  Map<String, Object> extras) {
        // The new DataEvent is not stored here, so any queuing or saving for it has to happen
        // inside its constructor.
        new DataEvent(eventName, params, extras);
    }

    public static void reportRevenue(String eventName, Double revenue,
                                     String currency, Map<String, Object> params) {

        synchronized (eventQueue) {
            // Revenue is auto-unboxed from Double, so a null revenue throws NullPointerException
            // before anything is queued.
            RevenueInfo eventInfo = new RevenueInfo(eventName, revenue, currency, params);
            if (eventQueue.offer(eventInfo)) {
                SdkUtils.logInfo(TAG, eventName + " is created success for Adjust！");
            } else {
                SdkUtils.logInfo(TAG, eventName + " is created fail for Adjust！");
            }
        }
    }

    public static void stop() {
        flushAdjustQueue();

        if (timer != null) {
            timer.cancel();
        }
    }

    public static void flushAdjustQueue() {
        // Each pass takes the lock for a single event, so reportRevenue can enqueue between sends;
        // the head is removed only after it was sent successfully.
        do {
            synchronized (eventQueue) {
                EventInfo eventInfo = eventQueue.peek();
                if (eventInfo != null) {
                    // 类型1：Adjust事件
                    if (eventInfo.type == SdkPlatformConstant.REPORT_TYPE_ADJUST) {
                        // The cast relies on type-1 entries being RevenueInfo, which holds for
                        // everything reportRevenue adds.
                        if (sendAdjustEvent((RevenueInfo) eventInfo)) {
                            eventQueue.poll();
                            SdkUtils.logInfo(TAG, "ReportInfo queue poll success;eventname " + eventInfo.eventName);
                        } else {
                            SdkUtils.logInfo(TAG, "ReportInfo queue poll fail;eventname " + eventInfo.eventName);
                            // 上报失败时留在队列中，下次再试
                            return;
                        }
                    }
                } else {
                    SdkUtils.logInfo(TAG, "ReportInfo queue is null;");
                }
            }
        } while (eventQueue.peek() != null);
    }

    /**
     * Returns false, keeping the event queued, only when the SDK is not ready or the name maps to
     * an empty token. A name missing from GlobalState.extraParams still returns true: "revenue"
     * with no entry leaves the token empty, logs a warning, and the caller drops the event.
     */
    private static boolean sendAdjustEvent(RevenueInfo revenueInfo) {
        if (!SdkInfo.getInstance().isReady()) {
            return false;
        }

        String eventToken = "";
        String logMessage = "事件名称" + revenueInfo.eventName + "未正确配置，请联系运营";
        if (GlobalState.extraParams.containsKey(revenueInfo.eventName)) {
            eventToken = GlobalState.extraParams.get(revenueInfo.eventName);

            if (TextUtils.isEmpty(eventToken)) {
                SdkUtils.logError(TAG, revenueInfo.eventName + "未找到相关配置信息");
                return false;
            } else {
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                // Revenue is attached only when positive; for zero or a negative value the event
                // is sent without revenue.
                if (revenueInfo.revenue > 0) {
                    adjustEvent.setRevenue(revenueInfo.revenue, revenueInfo.currency);
                }
                if (revenueInfo.params != null) {
                    for (Map.Entry<String, Object> entry : revenueInfo.params.entrySet()) {
                        // Values become strings through String.valueOf, so a null value is sent as
                        // "null".
                        adjustEvent.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                Adjust.trackEvent(adjustEvent);
                logMessage = "事件名称" + revenueInfo.eventName + "已上报完成";
            }
        }

        Map<String, Object> extras = new HashMap<>();
        extras.put("eventname", revenueInfo.eventName);
        extras.put("eventvalue", eventToken);
        if (TextUtils.isEmpty(eventToken)) {
            SdkUtils2.logEventInternal(Log.WARN, true, "eventreport", extras, logMessage);
        } else {
            SdkUtils2.logEventInternal(Log.INFO, true, "eventreport", extras, logMessage);
        }
        return true;
    }

    private static void sendDataEvent(DataEvent dataEvent) {
        // Without an MData app id the event is only logged, not reported.
        if (!TextUtils.isEmpty(SdkInfo.getInstance().mdataAppId)) {
            SdkUtils.logInfo(TAG, "MData queue eventName " + dataEvent.eventName);
            AccountApi.getInstance().reportLog(dataEvent);
        } else {
            SdkUtils.logInfo(TAG, "MData app id is null.");
        }
    }

    private static void sendFunctionEvent(SimpleEvent functionEvent) {
        SdkUtils.logInfo(TAG, "函数名称： " + functionEvent.eventName);
        AccountApi.getInstance().reportLogForSandbox(functionEvent);
    }

    private static void sendPendingEvents() {
        List<EventInfo> pendingEvents = DataEvent.loadPendingEvents();
        if (pendingEvents != null && pendingEvents.size() > 0) {
            // Events of any type other than MData or function are skipped.
            for (EventInfo pendingEvent : pendingEvents) {
                // 类型16：MData事件；类型3：函数事件
                if (pendingEvent.type == SdkPlatformConstant.REPORT_TYPE_MDATA) {
                    sendDataEvent((DataEvent) pendingEvent);
                } else if (pendingEvent.type == SdkPlatformConstant.REPORT_TYPE_SDK) {
                    sendFunctionEvent((SimpleEvent) pendingEvent);
                }
            }
        }
    }

    public static void flushAll() {
        cleanOldScenes();
        sendPendingEvents();
        flushAdjustQueue();

        PlaySessionTracker tracker = new PlaySessionTracker();
        tracker.onPeriodicTick();
    }

    private static void cleanOldScenes() {
        try {
            String whereClauseReported = "reportflag=1";
            SdkConfig.getDatabase().delete("scenes", whereClauseReported, null);

            // The cutoff is 24 hours back: 24*60*60*1000 = 86,400,000 ms, which fits in an int
            // before it is widened to long.
            long cutoffTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
            // Deletes rows created before the cutoff whose startflag is 1; rows already reported
            // were removed by the first delete.
            String whereClauseOld = "createtime<" + cutoffTime + " and startflag = 1";
            SdkConfig.getDatabase().delete("scenes", whereClauseOld, null);
        } catch (Exception e) {
            // Any database error is printed and swallowed, so flushAll still goes on to send
            // events.
            e.printStackTrace();
        }
    }
}
