package com.games.sdk.base.util;

import android.app.Activity;
import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * Start-up and login of the VK SDK; the login result comes back to the activity's
 * onActivityResult.
 */
public class VkSdkHelper {

    public static void init(Application application) {
        VKSdk.initialize(application);
    }

    public static void login(Activity activity, String... scope) {
        VKSdk.login(activity, scope);
    }
}
