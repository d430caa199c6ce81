/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task: an already finished
 * task, made by Tasks. Own code written from the callers (RegistrationIntentService, through
 * FirebaseInstanceId.getInstanceId). A listener is called later on the main thread, never
 * before addOnCompleteListener returns.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result; throws when the task failed. */
    public T getResult() {
        if (exception != null)
            throw new IllegalStateException(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
