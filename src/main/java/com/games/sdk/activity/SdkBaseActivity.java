/*
 * Base class for the SDK's screens. On create and on resume it makes sure SdkConfig holds the
 * application context and that user info is loaded, and resume finishes the screen when
 * GlobalState.paused is set. It owns one reusable wait dialog that setWaitScreen shows or hides;
 * isPageClose is set in onDestroy, and after that every setWaitScreen call does nothing. It wraps
 * the base context with the game language and sets up the toolbar that setTitle and setCenterTitle
 * write to, so initializeToolbar must run before either. authFailHandler shows the token-failure
 * dialog, whose positive button relaunches the app.
 */
package com.games.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.util.LocaleContextWrapper;
import com.games.sdk.base.util.SdkConfig;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.GlobalState;

/**
 * 
 * @description
 * 
 *              所有的SDK内部Activity的基类
 * 
 */
public class SdkBaseActivity extends AppCompatActivity {

    // [ 操作回调的标示 ]
    public static final int HANDLER_RESULT = 0;
    /**
     * These are Message.what codes that subclass handlers switch on; for example, LoginHandler
     * reads 2 with the server code in obj and 4 as an auth failure.
     */
    public static final int HANDLER_SUCCESS = 1;
    public static final int HANDLER_FAIL = 2;
    public static final int HANDLER_EXCEPTION = 3;
    public static final int HANDLER_ERROR = 4;
    public static final int HANDLER_EXCEPTION_NETWORK = 5;
    public static final int HANDLER_FINISH = 6;

    public Toolbar mToolbar;
    private ImageView right_icon;
    private View.OnClickListener backListener;

    /**
     * This turns true in onDestroy; from then on setWaitScreen returns early and openWaitDialog
     * shows nothing.
     */
    private boolean isPageClose = false;// 判断界面是否处于关闭状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkConfig.getContext() == null) {
            SdkConfig.setContext(getApplicationContext());
        }
        checkUserInfoIsNull();
    }

    @Override
    protected void onResume() {
        // finish() does not return, so the rest of onResume still runs; super.onResume must be
        // called either way, or the framework throws.
        if (GlobalState.paused) {
            finish();
        }
        // This repeats the onCreate guard, so SdkConfig has a context before SdkUtils and tracking
        // run below.
        if (SdkConfig.getContext() == null) {
            SdkConfig.setContext(getApplicationContext());
        }

        checkUserInfoIsNull();
        super.onResume();
        SdkUtils.onActivityResume(this);
        SdkPlatform.trackOnResume(this);
        isPageClose = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkPlatform.trackOnPause(this);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed here so that neither outlives the activity's window.
        if (authFailDialog != null && authFailDialog.isShowing()) {
            authFailDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // This is set before super.onDestroy: handlers that hold the activity weakly can still
        // deliver messages after this point, and their setWaitScreen calls are then ignored.
        isPageClose = true;
        super.onDestroy();
    }

    /**
     * 检查用户信息,如果为空则重新加载.
     */
    private void checkUserInfoIsNull() {
        if (SdkUtils.hasUserInfo()) {
            return;
        }
        SdkUtils.loadUserInfo();
    }

    private Dialog dialog;

    /**
     * 打开等待动画
     */
    private void openWaitDialog() {
        // The dialog is built once and reused; resetWaitScreen sets it to null to force a fresh
        // one.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.progress_dialog);

            dialog.setContentView(
                    LayoutInflater.from(this).inflate(R.layout.sdk_common_waiting_anim, null),
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Back is consumed, so together with setCancelable(false) only
                    // closeWaitDialog, resetWaitScreen or onDestroy can close the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        // A dialog that is already showing is not shown a second time.
        if (dialog.isShowing()) {
            return;
        }
        if (!isPageClose) {
            dialog.show();
        }
    }

    /**
     * 关闭等待动画
     */
    private void closeWaitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 重置等待动画：强制关闭当前Dialog并重新显示
     */
    public void resetWaitScreen() {
        // dismiss runs even when the dialog is hidden; if the page is closed, setWaitScreen
        // returns early and dialog stays null.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        setWaitScreen(true);
    }

    /**
     * 设置是否显示等待动画
     * 
     * @param showWaitAnim true显示, false关闭
     */
    public void setWaitScreen(boolean showWaitAnim) {

        if (isPageClose) {
            return;
        }

        if (showWaitAnim) {
            openWaitDialog();
        }
        else {
            closeWaitDialog();
        }
    }

    public boolean isPageClose() {
        return isPageClose;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so gameLang must already be set when the
        // activity starts for its resources to load in that language; an empty value keeps the
        // device locale.
        String lang = TextUtils.isEmpty(SdkInfo.getInstance().gameLang) ? "" : SdkInfo.getInstance().gameLang;
        SdkUtils.log("---", "-----attachBaseContext=" + lang);
        if (TextUtils.isEmpty(lang)) {
            super.attachBaseContext(newBase);
        }
        else {
            super.attachBaseContext(LocaleContextWrapper.wrapLanguage(newBase, lang));
        }
    }

    /**
     * 设置Actionbar标题
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The left title and the centered title are exclusive: setting this one clears
        // sdk_common_head_title_center.
        mToolbar.setTitle(title);
        ((TextView)mToolbar.findViewById(R.id.sdk_common_head_title_center)).setText("");
    }

    /**
     * 设置Actionbar标题,单位String
     */
    @Override
    public void setTitle(int titleId) {
        // This routes through setTitle(CharSequence) so resource titles also clear the centered
        // title.
        setTitle(getString(titleId));
    }

    /**
     * 更改标题为居中显示
     * 
     * @param titleId 标题
     */
    public void setCenterTitle(int titleId) {
        // This is the reverse of setTitle: it empties the left title and fills the centered one.
        super.setTitle("");
        mToolbar.setTitle("");
        ((TextView)mToolbar.findViewById(R.id.sdk_common_head_title_center)).setText(titleId);
    }

    /**
     * 初始化 Actionbar的Toolbar
     */
    private void initializeToolbar() {
        // Every layout that uses the toolbar must contain sdk_common_action_toolbar, or this
        // throws.
        mToolbar = (Toolbar)findViewById(R.id.sdk_common_action_toolbar);
        if (mToolbar == null) {
            throw new IllegalStateException("Layout is required to include a Toolbar with id 'toolbar'");
        }
        setSupportActionBar(mToolbar);
    }

    /**
     * 初始化 Actionbar的Toolbar，左侧为传入的drawable_id图标
     * 
     * @param navigationIconId Toolbar左侧Icon图标id, 不大于0则不显示.
     * @param rightIconId Toolbar右侧Icon图标id或0.
     * @param onClickListener 右侧按钮的监听或null.
     */
    protected void initializeToolbar(int navigationIconId, int rightIconId,
            View.OnClickListener onClickListener) {
        // 初始化ActionBar的 Toolbar
        initializeToolbar();
        // The layout must also contain sdk_common_head_function_icon.
        right_icon = ((ImageView)findViewById(R.id.sdk_common_head_function_icon));
        // An id of 0 or less removes the navigation icon; SdkLoginActivity passes 0 on the login
        // the game asked for, which hides its back arrow.
        mToolbar.setNavigationIcon(navigationIconId > 0 ? getResources().getDrawable(navigationIconId) : null);
        // The right icon needs both an id and a listener; if either is missing, it is hidden.
        if (rightIconId == 0 || onClickListener == null) {
            right_icon.setVisibility(View.GONE);
        }
        else {
            right_icon.setVisibility(View.VISIBLE);
            // 设置右上角Icon
            right_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    rightIconId));

            right_icon.setOnClickListener(onClickListener);
        }
    }

    /**
     * 初始化 Actionbar的Toolbar
     * @param leftClickListener Actionbar左侧普通Icon图标点击事件
     * @param navigationIconId Actionbar左侧普通Icon图标
     * @param rightIconId Actionbar右侧Icon图标id或0
     * @param onClickListener 右侧按钮的监听或null.
     */
    protected void initializeToolbar(View.OnClickListener leftClickListener, int navigationIconId, int rightIconId,
            View.OnClickListener onClickListener) {
        // A null listener leaves an earlier backListener in place rather than clearing it.
        if (leftClickListener != null) {
            this.backListener = leftClickListener;
        }
        initializeToolbar(navigationIconId, rightIconId, onClickListener);
    }

    /**
     * actionbar的返回按钮.回调onOptionsItemSelected触发对应的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The navigation button arrives as android's "home" id, looked up by name; without a
        // backListener the screen simply finishes.
        if (id == SdkUtils.getResourceId("android", "id", "home")) {
            if (backListener != null) {
                backListener.onClick(item.getActionView());
            }
            else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * token失效弹框
     */
    private AlertDialog authFailDialog;

    /**
     * token失效弹框
     */
    public void authFailHandler() {
        // Any auth dialog already showing is dismissed before the field is replaced, so at most
        // one is up at a time.
        setWaitScreen(false);
        if (authFailDialog != null && authFailDialog.isShowing()) {
            authFailDialog.dismiss();
        }
        authFailDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sdk_exit_title).setCancelable(true)
                .setMessage(R.string.sdk_token_auth_fail_notice).setNegativeButton(
                        R.string.sdk_common_btn_cancle,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int which) {
                                authFailDialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.sdk_login_notice_autologin_fail_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int which) {
                                // This relaunches the app's launch activity; with CLEAR_TOP,
                                // activities above it in the task are finished if it is already
                                // running.
                                Intent intent = getPackageManager()
                                        .getLaunchIntentForPackage(
                                                getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        })
                .create();
        authFailDialog.show();
    }

}
