/*
 * Replacement for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView (the library is not
 * served). Own code written from the caller (SdkWebActivity).
 *
 * The page calls window.WebViewJavascriptBridge.callHandler(name, data, callback) (or
 * send(data, callback) for the default handler); the script that defines it is put into each
 * loaded page by BridgeWebViewClient, which then fires the document event
 * "WebViewJavascriptBridgeReady". The call reaches send(...) below through a JavaScript
 * interface; the handler registered under that name (else the default one) runs on the main
 * thread with the page's data, and what it passes to its CallBackFunction goes back to the
 * page's callback.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    /** The name the page side of the bridge reaches this view under. */
    public static final String INTERFACE_NAME = "JsBridgeNative";

    static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},seq=0;"
            + "function call(name,data,callback){"
            + "var id='';"
            + "if(typeof callback==='function'){id='cb_'+(++seq)+'_'+Date.now();callbacks[id]=callback;}"
            + "if(data!==undefined&&data!==null&&typeof data!=='string')data=JSON.stringify(data);"
            + INTERFACE_NAME + ".send(name||'',data==null?'':data,id);}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:call,"
            + "send:function(data,callback){call('',data,callback);},"
            + "_reply:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        addJavascriptInterface(this, INTERFACE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null)
            handlers.put(name, handler);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /**
     * A call from the page: the handler named (or the default one) gets the data on the main
     * thread; with a callbackId, its answer goes back to the page's callback.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null)
                    handler = defaultHandler;
                if (handler == null)
                    return;
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(final String answer) {
                        if (TextUtils.isEmpty(callbackId))
                            return;
                        final String script = "window.WebViewJavascriptBridge._reply("
                                + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(answer == null ? "" : answer) + ");";
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript(script, null);
                            }
                        });
                    }
                });
            }
        });
    }
}
