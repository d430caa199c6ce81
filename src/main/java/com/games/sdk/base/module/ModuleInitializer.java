package com.games.sdk.base.module;

import android.content.Context;

import com.elmetia.open.ElmeTia;

/**
 * Starts the loadable modules when the application starts; today that is the ElmeTia community
 * module, which loads its dex in the background so it is ready when first used.
 */
public class ModuleInitializer {

    public static void initialize(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ElmeTia.init(appContext);
            }
        }, "ModuleInitializer").start();
    }
}
