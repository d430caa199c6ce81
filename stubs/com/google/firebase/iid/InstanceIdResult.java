/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult. Own code written from the
 * caller (RegistrationIntentService).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
