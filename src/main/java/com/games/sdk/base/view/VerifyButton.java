/*
 * A button that requests a verification code for the account typed in a linked EditText, then
 * counts down before it can be used again. setVerifySource must be called first to bind the input
 * field, account type, business type and, for phones, a country code. A click validates the input,
 * disables the button, shows a sending state and calls AccountApi.sendVerifyCode. On success, the
 * sent flag starts a once-per-second countdown driven by a Timer whose task posts to a main-thread
 * Handler. On any failure, or when the count reaches zero, stopCountdown restores the text,
 * colour, background and clickable state.
 */
package com.games.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.android.http.ResultCallback;
import com.games.sdk.activity.R;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发起验证button.
 */
public class VerifyButton extends AppCompatButton {

    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds left in the countdown; tick lowers it and stopCountdown puts it back to 60.
     */
    private int disableTime = 60;
    private int enableColor = Color.WHITE;
    private int disableColor = Color.GRAY;
    private String enableString = getContext().getString(R.string.sdk_get_verify_code);
    /**
     * True while no countdown runs. startCountdown checks it, so a second call cannot schedule
     * another task on the same timer.
     */
    private boolean idle = true;
    private CountrySelectView countrySelectView;
    private String countryCode;
    private EditText editText;
    private String accountType;
    private int businessType = 0;
    /**
     * sending and sent together pick the look in updateButtonState: sending alone shows the
     * sending state, and sent alone starts the countdown.
     */
    boolean sending = false;
    boolean sent = false;

    /**
     * Timer tasks run on the timer's own thread. They only post message 0 here, so tick updates
     * the text on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                tick();
            }
            super.handleMessage(msg);
        }
    };

    public int getDisableTime() {
        return disableTime;
    }

    public int getEnableColor() {
        return enableColor;
    }

    public void setEnableColor(int enableColor) {
        this.enableColor = enableColor;
        setTextColor(enableColor);
    }

    public int getDisableColor() {
        return disableColor;
    }

    public void setDisableColor(int disableColor) {
        this.disableColor = disableColor;
    }

    public String getEnableString() {
        return enableString;
    }

    public void setEnableString(String enableString) {
        this.enableString = enableString;
        if (this.enableString != null) {
            setText(enableString);
        }
    }

    public VerifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setText(enableString);
        setGravity(Gravity.CENTER);
        setTextColor(enableColor);
        // The button is measured with an unspecified spec to get the natural width of its label,
        // then widened by 16 dp of extra room.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        int width = getMeasuredWidth() + ImageHelper.dip2px(16, SdkUtils.getScreenDensity());
        setWidth(width);
        createTimer();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    /**
     * The preconditions are an input field from setVerifySource and, for accountType "phone", a
     * country code. A failed check logs an error or shows a toast and focuses the field, without
     * sending anything.
     */
    private void requestVerifyCode() {
        if (editText == null) {
            SdkUtils.logError("参数异常", "setVerifySource()必须调用");
            return;
        }
        // A CleanableEditText carries the code chosen on it; a plain EditText keeps the code set
        // through setVerifySource.
        if (editText instanceof CleanableEditText) {
            // The code is read at click time, so a code chosen on the field after setVerifySource
            // is the one used.
            countryCode = ((CleanableEditText) editText).countryCode;
        }
        if (TextUtils.isEmpty(countryCode) && "phone".equals(accountType)) {
            SdkUtils.logError("参数异常", "使用VerifyButton验证phone的时候必须有countynum");
            return;
        }
        String text = editText.getText().toString().trim();
        if ("phone".equalsIgnoreCase(accountType)) {
            if (TextUtils.isEmpty(text)) {
                editText.requestFocus();
                SdkUtils.showToast(editText.getContext(), editText.getContext().getString(R.string.sdk_login_notice_23));
                return;
            } else if (!SdkUtils.isPhoneFormat(text)) {
                editText.requestFocus();
                SdkUtils.showToast(editText.getContext(), editText.getContext().getString(R.string.sdk_login_notice_29));
                return;
            } else if (!SdkUtils.isValidPhone(countryCode, text)) {
                editText.requestFocus();
                SdkUtils.showToast(editText.getContext(), editText.getContext().getString(R.string.sdk_login_notice_29));
                return;
            }
        } else if ("passport".equalsIgnoreCase(accountType) || "email".equalsIgnoreCase(accountType)) {
            if (TextUtils.isEmpty(text) || !SdkUtils.isValidUsername(text)) {
                editText.requestFocus();
                SdkUtils.showToast(editText.getContext(), editText.getContext().getString(R.string.sdk_login_username_notice_error));
                return;
            }
        }
        // The button is disabled before the request so repeated clicks cannot send again while it
        // is pending.
        setClickable(false);
        setEnabled(false);
        sending = true;
        updateButtonState();
        // The country code goes only with the exact type "phone"; other types send an empty
        // string.
        AccountApi.getInstance().sendVerifyCode(businessType,
                "phone".equals(accountType) ? countryCode : "", editText.getText().toString ()
                , accountType, new ResultCallback() {
                    @Override
                    public void success(Object data, String codeStr, String message) {
                        // Moving to sent with sending cleared makes updateButtonState start the
                        // countdown.
                        sending = false;
                        sent = true;
                        updateButtonState();
                    }

                    @Override
                    public void exception(Exception e) {
                        // Any failure returns at once to the idle look, with no countdown.
                        sending = false;
                        sent = false;
                        stopCountdown();
                    }

                    @Override
                    public void fail(String codeStr, String message) {
                        sending = false;
                        sent = false;
                        stopCountdown();
                    }

                    @Override
                    public void oAuthFail() {
                        sending = false;
                        sent = false;
                        stopCountdown();
                    }
                });
    }

    private void createTimer() {
        timer = new Timer();
    }

    private void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * The task runs at delay 0 and then every 1000 ms. The first tick lowers the 60 shown here to
     * 59 right away, and the count reaches 0, ending the countdown, about 59 seconds later.
     */
    public void startCountdown() {
        if (idle) {
            idle = false;
            String string = getContext().getString(R.string.sdk_verify_code_2);
            setBackgroundResource(R.drawable.sdk_button_verify_code_sended);
            setText(String.format(string, "" + disableTime));
            createTimerTask();
            timer.schedule(timerTask, 0, 1000);
        }
    }

    private void tick() {
        disableTime--;
        setText(String.format(getContext().getString(R.string.sdk_verify_code_2), "" + disableTime));
        if (disableTime <= 0) {
            stopCountdown();
        }
    }

    /**
     * Only the task is cancelled; the Timer stays so a later startCountdown can schedule a new
     * task on it.
     */
    public void stopCountdown() {
        // No task runs when a send failed before any countdown started.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        disableTime = 60;
        setText(enableString);
        setTextColor(enableColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundResource(R.drawable.sdk_button_ripple);
        } else {
            setBackgroundResource(R.drawable.sdk_button_selector);
        }
        setEnabled(true);
        setClickable(true);
        sending = false;
        sent = false;
        idle = true;
    }

    private void updateButtonState() {
        if (sending && !sent) {
            setBackgroundResource(R.drawable.sdk_button_verify_code_sending);
            setText(getContext().getString(R.string.sdk_verify_code_1));
        } else if (!sending && sent) {
            startCountdown();
        } else {
            // Reached when neither flag or both are set. Only the label is reset here, not the
            // background or the enabled state.
            setText(getContext().getString(R.string.sdk_get_verify_code));
        }
    }

    /**
     * @param countrySelectView   （optional）区号选择控件,可为null
     * @param editText            （required）输入phone用于－验证合法性
     * @param accountType         （required）账户类型(phone/email/passport)
     * @param businessType        业务类型
     */
    public void setVerifySource(CountrySelectView countrySelectView, @NonNull EditText editText, @NonNull String
            accountType, int businessType) {
        // A null view keeps any select view bound earlier. The country code is read from that view
        // once, here, so later changes in it are not seen unless the field is a CleanableEditText.
        if (countrySelectView != null) {
            this.countrySelectView = countrySelectView;
        }
        if (this.countrySelectView != null) {
            this.countryCode = this.countrySelectView.getText().toString();
        }
        this.editText = editText;
        this.accountType = accountType;
        this.businessType = businessType;
    }

    /**
     * @param activity            （required）
     * @param countrySelectViewId （optional）区号选择控件的id
     * @param editTextId          （required）输入phone用于－验证合法性
     * @param accountType         （required）账户类型(phone/email/passport)
     * @param businessType        业务类型
     */
    public void setVerifySource(Activity activity, int countrySelectViewId, @NonNull int editTextId, @NonNull String
            accountType, int businessType) {
        // Unlike the first overload, a lookup that finds nothing replaces the bound select view
        // with null and leaves the earlier country code as it was.
        countrySelectView = (CountrySelectView) activity.findViewById(countrySelectViewId);
        if (countrySelectView != null) {
            this.countryCode = countrySelectView.getText().toString();
        }
        this.editText = (EditText) activity.findViewById(editTextId);
        this.accountType = accountType;
        this.businessType = businessType;
    }

    /**
     * @param activity            （required）
     * @param countryCode         区号
     * @param editTextId          （required）输入phone用于－验证合法性
     * @param accountType         （required）账户类型(phone/email/passport)
     * @param businessType        业务类型
     */
    public void setVerifySource(Activity activity, String countryCode, @NonNull int editTextId, @NonNull
            String accountType,
                                int businessType) {
        // The country code is taken as given, with no select view involved.
        this.countryCode = countryCode;
        this.editText = (EditText) activity.findViewById(editTextId);
        this.accountType = accountType;
        this.businessType = businessType;
    }


}
