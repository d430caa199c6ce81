/*
 * Sets up the social, analytics and attribution libraries once at process start, then tracks how
 * many activities are started so it can report when the app goes to the background or comes back.
 * onCreate runs the library setups in order and wraps the Adjust setup in a try block, so a
 * failure there only prints a trace. The nested tracker keeps a started-activity counter across
 * callbacks and stores the latest task id on the application.
 */
package com.games.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.util.AdjustAttributionListener;
import com.games.sdk.base.util.PlaySessionTracker;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.twitter.sdk.android.core.Twitter;

public class SdkApplication extends MultiDexApplication {

	private SdkApplication sdkInstance;
	private Context appContext;
	public int taskId = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		sdkInstance = this;
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		Twitter.initialize(this);
		SdkUtils2.initVK(this);
		SdkConfig.initSdk(this);

		try {
			String app_token = getApplicationContext().getResources().getString(SdkUtils.getResId("string", "adjust_app_token"));
			int dt_id = SdkUtils.getResId("string", "adjust_default_tracker");
			AdjustConfig config = new AdjustConfig(getApplicationContext(), app_token, AdjustConfig.ENVIRONMENT_PRODUCTION);
			// A zero id means the default tracker string does not resolve, so the tracker is set
			// only when the string exists.
			if (dt_id != 0)
				config.setDefaultTracker(getApplicationContext().getResources().getString(dt_id));

			config.setOnAttributionChangedListener(new AdjustAttributionListener());
			config.setEventBufferingEnabled(false);
			Adjust.onCreate(config);
		} catch (Exception e){e.printStackTrace();}

		registerActivityLifecycleCallbacks(new SdkApplication.ActivityLifecycleTracker());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SdkConfig.updateLocales(newConfig);
		super.onConfigurationChanged(newConfig);
	}

    /**
     * 存储activity中的taskId
     */
	public void setTaskId(int taskId) {
	    this.taskId = taskId;
    }

	private static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

		/**
		 * A value of -1 marks that no activity has started yet, so the first start is not mistaken
		 * for a return from the background.
		 */
		private int startedCount = -1;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
            SdkApplication application = (SdkApplication) activity.getApplication();
            application.setTaskId(activity.getTaskId());

			// Zero here means every started activity had stopped, so the app is coming back from
			// the background. For example, a stop takes the count from 1 to 0, and the next start
			// runs the restore branch.
			if (startedCount == 0) {
				//do restore
			    SdkUtils2.refresh(1);
				EventReportManager.reportData("sdk_restore", null, null);
				new PlaySessionTracker().restore();
			}
			if (startedCount == -1) {
				startedCount = 0;
			}
			startedCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Reaching zero after the decrement means the last started activity has stopped, so
			// the background reporting runs.
			startedCount--;
			if (startedCount == 0) {
				//do background
				EventReportManager.reportData("sdk_enterback", null, null);
				new PlaySessionTracker().onBackground();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}
	}
}
