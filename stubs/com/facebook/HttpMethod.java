/*
 * Stand-in for the Facebook SDK's com.facebook.HttpMethod. Own code written from the caller
 * (SdkFBFriendsActivity).
 */
package com.facebook;

public enum HttpMethod {
    GET
}
