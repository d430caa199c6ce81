/*
 * Hosts a JS-bridge WebView showing one of several account pages picked by the "type" extra, with
 * the URL taken from AccountApi; an empty URL finishes the activity at once. initWebView builds
 * the view, attaches page-progress and file-chooser clients, and registers handlers that let the
 * page ask for the player token or close itself. Image picks from the page leave through
 * startActivityForResult with request code 1 (single-Uri callback) or 2 (Uri-array callback), and
 * onActivityResult hands the result to the stored callback and clears it. Closing, whether from JS
 * or the back key, goes through closeWebPage, which for type "4" may tell the app to quit. Notch
 * padding is applied once NotchFitter reports the screen shape.
 */
package com.games.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.SoftKeyboardAdjuster;
import com.games.sdk.base.notchfit.listener.NotchReadyListener;
import com.games.sdk.base.notchfit.NotchFitter;
import com.games.sdk.base.notchfit.args.NotchProperty;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class SdkWebActivity extends SdkBaseActivity {
    public final String TAG = SdkWebActivity.class.getName();
    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable;
     * handleMessage skips work once the reference is cleared.
     */
    public static class MessageHandler extends Handler {
        private WeakReference<SdkWebActivity> mOuter;

        /**
         * 构造函数
         *
         * @param activity 外部类
         */
        public MessageHandler(SdkWebActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkWebActivity activity = mOuter.get();
            if (activity != null) {
                switch (msg.what) {

                }
            }
        }
    }

    MessageHandler uiHandler;
    /**
     * Callback handed over by the openFileChooser overloads; it is kept until onActivityResult
     * with request code 1 delivers to it and clears it.
     */
    public ValueCallback<Uri> filePathCallback;
    /**
     * Callback from onShowFileChooser, delivered and cleared for request code 2.
     */
    public ValueCallback<Uri[]> filePathCallbacks;
    BridgeWebView webView;
    ProgressBar progressBar;
    String type = "";
    private String url;

    /**
     * Read only for type "4"; closeWebPage uses both to decide whether to quit the app.
     */
    int closeType = 0;
    String errorCode = "";

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_forum);
        uiHandler = new MessageHandler(this);

        new SoftKeyboardAdjuster().attachToActivity(this);
        progressBar = (ProgressBar) findViewById(R.id.sdk_forum_progressbar);

        // "1" to "5" select the security center, lost password, help list, feedback and repayment
        // URLs; a missing or unknown type leaves url null, and the check below finishes the
        // activity.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            url = AccountApi.getInstance().getSecurityCenterUrl();
        } else if ("2".equals(type)) {
            url = AccountApi.getInstance().getPasswordLostUrl();
        } else if ("3".equals(type)) {
            url = AccountApi.getInstance().getHelpListUrl();
        } else if ("4".equals(type)) {
            closeType = getIntent().getIntExtra("closeType", 0);
            errorCode = getIntent().getStringExtra("error");
            // Maps errorCode to the feedback reason: "-13" gives 1, "-14" gives 0, and anything
            // else, including null, gives 2. For example, error "-14" loads getFeedbackUrl(0).
            int reason;
            if ("-13".equals(errorCode)){
                reason=1;
            }else if ("-14".equals(errorCode)){
                reason=0;
            }else{
                reason=2;
            }
            url = AccountApi.getInstance().getFeedbackUrl(reason);
        } else if ("5".equals(type)) {
            url = AccountApi.getInstance().getRepaymentUrl();
        }
        SdkUtils.log(TAG, "请求地址：" + url);
        // Returning here means initWebView never runs, so webView stays null; onDestroy checks for
        // that.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The wait screen is cleared in PageLoadClient.onPageFinished.
        setWaitScreen(true);
        initWebView();

        ((ViewGroup) findViewById(R.id.sdk_forum_webview)).removeAllViews();
        ((ViewGroup) findViewById(R.id.sdk_forum_webview)).addView(webView);

        // 是否刘海屏的适配
        NotchFitter.fit(this, null, new NotchReadyListener() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // Adds left or right padding equal to the notch width on the cutout side and keeps
                // the other three paddings; other cutout locations and screens with no notch are
                // left unchanged.
                ViewGroup account_web_body = (ViewGroup) findViewById(R.id.sdk_forum_webview);
                if(notchProperty.isNotch()){
                    if(notchProperty.getCutoutLocation() == NotchProperty.CutOutLocation.LEFT){
                        // 刘海屏在左边
                        account_web_body.setPadding(notchProperty.getNotchWidth(), account_web_body.getPaddingTop(),
                                account_web_body.getPaddingRight(), account_web_body.getPaddingBottom());
                    }else if(notchProperty.getCutoutLocation() == NotchProperty.CutOutLocation.RIGHT){
                        // 刘海屏在右边
                        account_web_body.setPadding(account_web_body.getPaddingLeft(),
                                account_web_body.getPaddingTop(), notchProperty.getNotchWidth(), account_web_body.getPaddingBottom());
                    }
                }
            }
        });
    }

    @SuppressWarnings("ResourceType")
    private void initWebView() {
        findViewById(R.id.sdk_forum_mini).setVisibility(View.GONE);
        // Built with the application context and added to the sdk_forum_webview container by
        // onCreate after this method returns.
        webView = new BridgeWebView(getApplicationContext());

        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebViewClient(new PageLoadClient(webView));
        webView.setWebChromeClient(new FileChooserChromeClient());
        webView.loadUrl(url);

        // Replies with the logged-in user's token, or an empty string when no user is set, so the
        // page gets an answer in both cases.
        webView.registerHandler("getPlayerToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                SdkUtils.log(TAG, "JS请求getPlayerToken：------" + data);
                if (GlobalState.currentUser != null) {
                    function.onCallBack(GlobalState.currentUser.token);
                }else{
                    function.onCallBack("");
                }
            }

        });

        // Ignores the data and sends no reply; the page is closed through the same path as the
        // back key.
        webView.registerHandler("closeWebView", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                SdkUtils.log(TAG, "JS请求closeWebView：------" + data);
                closeWebPage();
            }

        });
    }

    /**
     * Feeds load progress to progressBar and routes file picks to chooseImage or chooseImages; the
     * openFileChooser overloads are not overrides but are matched by signature by older WebView
     * versions.
     */
    class FileChooserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            super.onProgressChanged(view, progress);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            chooseImage(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            chooseImage(valueCallback);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            chooseImage(valueCallback);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            chooseImages(filePathCallback);
            // Returning true tells the WebView that this code will deliver a result to
            // filePathCallback.
            return true;
        }
    }

    class PageLoadClient extends BridgeWebViewClient {

        public PageLoadClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SdkUtils.logError(TAG, errorCode + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Runs for each load, including in-page navigations, so the bar is hidden and the wait
         * screen cleared after each page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            setWaitScreen(false);
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the bar and resets it to 0 at the start of each load.
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

    }

    /**
     * 程序接收图片的方法
     *
     * @param valueCallback 接收所选图片的回调
     */
    private void chooseImage(ValueCallback<Uri> valueCallback) {
        // Stored so that onActivityResult for request code 1 can deliver the pick.
        filePathCallback = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, getString(SdkUtils.getResourceId("string", "mobilegames_customer_notice10"))), 1);
    }

    private void chooseImages(ValueCallback<Uri[]> valueCallback) {
        // Stored so that onActivityResult for request code 2 can deliver the pick.
        filePathCallbacks = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "Test Image Chooser");
        startActivityForResult(chooser, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 sends null when the user cancels or no data comes back. Otherwise the MediaStore
        // DATA column turns a content Uri into a file path: if that column holds
        // "/sdcard/DCIM/a.jpg", the page receives Uri.parse of that path, which has no scheme.
        if (requestCode == 1) {
            if (filePathCallback == null) return;
            Uri uri = null;
            if (data != null && resultCode == RESULT_OK) {
                uri = data.getData();
            }

            if (uri == null) {
                filePathCallback.onReceiveValue(uri);
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                String path = null;
                if (cursor != null) {
                    int column = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst() && column != -1) {
                        path = cursor.getString(column);
                    }
                    cursor.close();
                }
                // Providers with no file path for the image hand the page the picked Uri itself.
                filePathCallback.onReceiveValue(path != null ? Uri.parse(path) : uri);
            }

            // Cleared so a later code-1 result with no new pick returns early at the null check.
            filePathCallback = null;
        } else if (requestCode == 2) {
            if (filePathCallbacks == null) return;
            Uri[] selectedFiles = null;
            // The single picked item comes from getDataString; a cancel or missing data leaves the
            // array null, which the WebView takes as no selection.
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    selectedFiles = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallbacks.onReceiveValue(selectedFiles);
            filePathCallbacks = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate finished early on an empty URL. It is detached from its
        // parent before destroy.
        if (webView != null) {
            webView.clearHistory();

            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 关闭当前WebView页面
     * 判断条件：
     * 1）打开类型为封号反馈，包括封号类型
     * 是则出来封号逻辑
     * 否则正常关闭
     */
    private void closeWebPage(){
        // Quits only for type "4" when errorCode is "-13" or closeType is 0, which is also its
        // default when the extra is absent; GlobalState.paused is set before the quit notice. For
        // example, type "4" with error "-14" and closeType 1 just finishes.
        if ("4".equals(type)) {
            if ("-13".equals(errorCode)
                    || closeType == 0) {
                GlobalState.paused = true;
                SdkUtils2.notifyQuitApplication(2, "设备被封禁");
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page through closeWebPage instead of going back in WebView history, and
        // every key is reported as consumed.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWebPage();
        }
        return true;
    }
}
