/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: makes finished tasks.
 * Own code written from the callers (the Firebase instance id stand-in).
 */
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }
}
