/*
 * Replacement for JsBridge's com.github.lzyzsd.jsbridge.DefaultHandler (the library is not
 * served). Own code written from the caller (SdkWebActivity): it takes the page's messages
 * that name no registered handler and answers them with an empty string.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("");
    }
}
