/*
 * Replacement for JsBridge's com.github.lzyzsd.jsbridge.CallBackFunction (the library is not
 * served). Own code written from the caller (SdkWebActivity): a handler's answer to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
