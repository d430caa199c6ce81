/*
 * Replacement for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebViewClient (the library is not
 * served). Own code written from the caller (SdkWebActivity.PageLoadClient): when a page has
 * loaded, it puts the bridge's script into it.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
