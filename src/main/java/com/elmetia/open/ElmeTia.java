package com.elmetia.open;

import android.content.Context;

import com.elmetia.dex.DexLoader;

import java.lang.reflect.Method;

/**
 * Entry to the ElmeTia community module, whose code comes from the dex that DexLoader loads.
 * Without that dex the module is not available: tasks handed to DexLoader.dispatch then run with
 * false, and ktClassLoader is this class's own loader.
 */
public class ElmeTia {

    private static boolean loaded;
    private static ClassLoader dexClassLoader;
    private static Class<?> bridge;

    /**
     * Loads the module once. Tasks queued before it finished run when it succeeds.
     */
    public static synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        Object[] result = DexLoader.loadDex(context);
        if (result != null && result[1] != null) {
            dexClassLoader = (ClassLoader) result[0];
            bridge = (Class<?>) result[1];
            DexLoader.setMode(1);
            DexLoader.flushPending();
        } else {
            DexLoader.setMode(2);
        }
    }

    public static ClassLoader ktClassLoader() {
        return dexClassLoader != null ? dexClassLoader : ElmeTia.class.getClassLoader();
    }

    /**
     * Calls the module's static method of that name; false when the module or method is missing.
     */
    public static boolean call(String methodName, Class<?>[] argTypes, Object... args) {
        if (bridge == null) {
            return false;
        }
        try {
            Method method = bridge.getMethod(methodName, argTypes);
            method.invoke(null, args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
