/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode. Own code written from
 * the caller (SdkLoginByLine), which switches on these constants.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
