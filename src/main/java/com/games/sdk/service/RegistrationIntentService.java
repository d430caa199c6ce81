/*
 * Obtains the Firebase push token, either from a "newToken" extra or by asking FirebaseInstanceId,
 * and registers it. The game is told of every non-empty token, but the backend subscription runs
 * only when the token, SDK version or game language has changed since the last stored value. A
 * failed subscription clears the stored value so that the next run retries. On Android 8.0 and
 * above, the service first enters the foreground with a low-importance notification.
 */
package com.games.sdk.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.Hasher;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.GlobalState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * 获取推送token并登记到后台。
 */
public class RegistrationIntentService extends IntentService {
    /**
     * Set in registerToken and reused by the subscription callbacks to reset the stored value.
     */
    private SharedPreferences preferences = null;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //8.0以下不影响,8.0及以上版本需要通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "default";
            String CHANNEL_ONE_NAME = "Default Channel";

            // Creating a channel whose id already exists does not add a second one, so every start
            // of the service can repeat this call.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager == null) {
                // Without a notification manager, the service skips startForeground and stays a
                // background service.
                return;
            }

            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();

            startForeground(101, notification);
        }
    }

    /**
     * 获取token并发送到后台进行订阅。
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //如果传入了new token，就使用传入的token登记
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String newToken = extras.getString("newToken", "");
            SdkUtils.log("RegIntentService", "接收到的new token = " + newToken);
            //传入的token不为空就直接使用，否则通过sdk获取最新的token
            if (!TextUtils.isEmpty(newToken)) {
                registerToken(newToken);
                return;
            }
        }

        // The listener fires later, on the main thread, after onHandleIntent has already returned.
        FirebaseInstanceId.getInstance().getInstanceId().
                addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed lookup only logs: nothing is registered and no stored value
                        // changes.
                        if (!task.isSuccessful()) {
                            SdkUtils.log("RegIntentService", "getInstanceId failed. \n" + task.getException());
                            return;
                        }
                        try {
                            // 获取新InstanceID token
                            String newToken = task.getResult().getToken();
                            SdkUtils.log("RegIntentService", "通过API获取token = " + newToken);
                            //注册到后台
                            registerToken(newToken);
                        } catch (Exception e) {
                            SdkUtils.log("RegIntentService", "Failed to complete token refresh. " + (e.getMessage() != null ? e.getMessage() : ""));
                        }
                    }
                });

    }

    private void registerToken(String token) {

        if (TextUtils.isEmpty(token)) {
            SdkUtils.log("RegIntentService", "token is null, 不进行订阅");
            return;
        }
        if (GlobalState.platformInterface != null) {
            // Called before the duplicate check, so the game hears the token even when no
            // subscription follows.
            GlobalState.platformInterface.deviceTokenCallback(token);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String preToken = preferences.getString("endpointarn_firebase", null);
        // The stored value is hash(sdk version + game language) followed by the raw token, so a
        // change in any of the three forces a new subscription.
        String newToken = Hasher.hash((SdkUtils.getSdkVersion() +
                SdkInfo.getInstance().gameLang)) + token;

        // An empty stored value, as left by a failed subscription, never matches, so the request
        // is sent again.
        if (!TextUtils.isEmpty(preToken) && preToken.equalsIgnoreCase(newToken)) {
            return;
        }

        // Saved before the request completes. The fail and exception callbacks below reset it to
        // empty, while success and oAuthFail leave it in place.
        preferences.edit().putString("endpointarn_firebase", newToken).apply();
        AccountApi.getInstance().subscribeFirebase(token, new ResultCallback() {
                    @Override
                    public void success(Object data, String currentAccount, String platform) {

                    }

                    @Override
                    public void fail(String code, String response) {
                        preferences.edit().putString("endpointarn_firebase", "").apply();
                    }

                    @Override
                    public void exception(Exception e) {
                        preferences.edit().putString("endpointarn_firebase", "").apply();
                    }

                    @Override
                    public void oAuthFail() {

                    }
                }

        );


    }
}
