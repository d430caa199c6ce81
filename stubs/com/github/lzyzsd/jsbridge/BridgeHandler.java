/*
 * Replacement for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler (the library is not
 * served). Own code written from the caller (SdkWebActivity): a Java handler for messages
 * from the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
