/*
 * Sends the community screen and three sound and status listeners into the ElmeTia module by
 * method name and parameter types. Each public method first calls ElmeTia.init, then queues a task
 * on DexLoader.dispatch. The task's success flag says whether the module loaded. A failed load, or
 * ElmeTia.call returning false, ends in a toast or a log line instead of an exception.
 */
package com.games.sdk.base.util;

import android.app.Activity;
import android.content.Context;

import com.elmetia.dex.DexLoader;
import com.elmetia.open.ElmeTia;
import com.games.sdk.SdkElmetiaListener;

/**
 * The SDK's calls into the ElmeTia community. Each call waits for the module through
 * DexLoader.dispatch; when the module is not available the community reports so.
 */
public class ElmeTiaHelper {

    private static final String TAG = "ElmeTiaHelper";

    public static void showCommunity(final Activity activity) {
        ElmeTia.init(activity.getApplicationContext());
        DexLoader.dispatch(new DexLoader.DexTask() {
            @Override
            public Object run(boolean success) {
                if (!success || !ElmeTia.call("showCommunity", new Class<?>[]{Activity.class}, activity)) {
                    // A resource id of 0 means the string was not found, so an empty toast text is
                    // used instead of calling getString with 0.
                    int id = SdkUtils.getResourceId("string", "sdk_core_community_unavailable");
                    SdkUtils.showToast(activity, id != 0 ? activity.getString(id) : "");
                    SdkUtils.logError(TAG, "community is not available");
                }
                return null;
            }
        });
    }

    public static void setOnSoundStartListener(SdkElmetiaListener.OnSoundStartListener listener) {
        forward("setOnSoundStartListener", SdkElmetiaListener.OnSoundStartListener.class, listener);
    }

    public static void setOnSoundStopListener(SdkElmetiaListener.OnSoundStopListener listener) {
        forward("setOnSoundStopListener", SdkElmetiaListener.OnSoundStopListener.class, listener);
    }

    public static void setOnStatusChangedListener(SdkElmetiaListener.OnStatusChangedListener listener) {
        forward("setOnStatusChangedListener", SdkElmetiaListener.OnStatusChangedListener.class, listener);
    }

    private static void forward(final String method, final Class<?> type, final Object listener) {
        Context context = SdkUtils.getAppContext();
        // When no app context is known yet, init is skipped, but the listener is still queued on
        // dispatch.
        if (context != null) {
            ElmeTia.init(context);
        }
        DexLoader.dispatch(new DexLoader.DexTask() {
            @Override
            public Object run(boolean success) {
                // The listener's interface, not its runtime class, is passed as the one parameter
                // type.
                if (!success || !ElmeTia.call(method, new Class<?>[]{type}, listener)) {
                    SdkUtils.logError(TAG, "community is not available, " + method + " ignored");
                }
                return null;
            }
        });
    }
}
