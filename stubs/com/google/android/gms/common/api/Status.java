/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status: the outcome
 * handed to a ResultCallback. Own code written from the caller (SdkLoginByGoogle sign-out),
 * which reads nothing from it.
 */
package com.google.android.gms.common.api;

public class Status {
}
