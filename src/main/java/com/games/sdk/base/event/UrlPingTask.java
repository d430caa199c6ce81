/*
 * Timer task that pings each given URL through SdkUtils2.pingHost, passing the same count for
 * every URL.
 */
package com.games.sdk.base.event;

import com.games.sdk.base.util.SdkUtils2;

import java.util.TimerTask;

public class UrlPingTask extends TimerTask {
    private static final String TAG = "UrlPingTask";
    private String[] urls;
    int maxRetries = 2;
    private int count;

    public UrlPingTask(String[] urls, int count) {
        this.urls = urls;
        this.count = count;
    }

    @Override
    public void run() {
        // A null or empty URL array makes the run do nothing.
        if ((this.urls != null) && (this.urls.length != 0)) {
            for (String url : this.urls) {
                SdkUtils2.pingHost(url, count);
            }
        }
    }
}
