/*
 * Brings the app back to the foreground when a notification broadcast arrives. Where the platform
 * exposes AppTasks, it reuses an existing task of this package. Otherwise it relaunches the app,
 * but only when the intent carried no paused task id.
 */
package com.games.sdk.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {
    int pausedTaskId;
    ActivityManager activityManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which is the only value that allows the launcher-intent
        // fallback below.
        pausedTaskId = intent.getIntExtra("paused_taskid", 0);
        bringAppToFront(context);
    }

    public void bringAppToFront(Context context) {

        Log.e("taskId", "" + pausedTaskId);

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            // The first task whose base activity belongs to this package is moved to the front,
            // and the method ends there.
            for (ActivityManager.AppTask task : appTasks) {
                //找到在后台的任务栈，并操作
                if (packageName.equals(task.getTaskInfo().baseIntent.getComponent().getPackageName())) {
                    task.moveToFront();
                    return;
                }
            }
        }
        if (pausedTaskId == 0) {
            Intent startApp = pm.getLaunchIntentForPackage(packageName);
            // NEW_TASK is needed because a receiver's context is not an Activity.
            startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startApp);
        }
    }
}
