/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener.
 * Own code written from the caller (RegistrationIntentService).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
