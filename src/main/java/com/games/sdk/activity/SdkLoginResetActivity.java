/*
 * Lets the current user set a new password for GlobalState.currentUser's account. init fills the
 * account line and picks one of two layouts by passwordResetMode. Mode 0 has no back icon and no
 * skip link, and refuses to exit; a positive mode offers a back icon and a skip link that just
 * finishes. On submit the input is validated and sent through AccountApi.resetPassword, and the
 * callback's outcome is posted to ResetHandler, which updates the screen on the main thread.
 */
package com.games.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;

import java.lang.ref.WeakReference;

public class SdkLoginResetActivity extends SdkBaseActivity {
	public static final String TAG = "com.games.sdk.activity.SdkLoginResetActivity";

	TextView titleView;
	TextView noticeView;
	EditText passwordInput;
	TextView accountView;
	TextView submitButton;
	TextView jumpView;

	String password = "";
	/**
	 * Created in onCreate on the main thread, so API callbacks can post to it from any thread
	 * while screen changes still happen on the main thread.
	 */
	public ResetHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_login_reset);
		handler = new ResetHandler(this);
		init();
		setupSubmitListener();
		setWaitScreen(false);
	}

	private void init() {
		titleView = (TextView) findViewById(R.id.sdk_login_reset_title);
		noticeView = (TextView) findViewById(R.id.sdk_login_reset_notice);
		passwordInput = (EditText) findViewById(R.id.sdk_login_reset_pw);
		accountView = (TextView) findViewById(R.id.sdk_login_reset_pw_account);
		// For phone accounts the shown number is rebuilt as a plus sign, the country code, two
		// spaces, then the rest after the first occurrence of that code. If getCountryCode
		// returned 86 for 8613812345678, the line reads +86  13812345678. Without a phone number,
		// the platform field is shown as is.
		if (GlobalState.currentUser != null
				&& "phone".equals(GlobalState.currentUser.accountType)) {
			String number = GlobalState.currentUser.platform;
			if (!TextUtils.isEmpty(GlobalState.currentUser.phoneNumber)) {
				String prefix = "" + SdkUtils.getCountryCode(GlobalState.currentUser.phoneNumber);
				number = "+" + prefix + "  " + GlobalState.currentUser.phoneNumber
						.substring(GlobalState.currentUser.phoneNumber.indexOf(prefix)
								+ prefix.length());
			}
			accountView.setText(number);
		} else {
			findViewById(R.id.sdk_login_reset_pw_account_layout).setVisibility(
					View.GONE);
		}
		submitButton = (TextView) findViewById(R.id.sdk_login_reset_submit);
		jumpView = (TextView) findViewById(R.id.sdk_login_reset_jump);

		// Mode 0 uses toolbar icon 0 and the password hint, hides the skip link and makes back
		// only show a notice; a positive mode shows the back icon and a skip link. A missing user
		// or a negative mode finishes at once.
		if (GlobalState.currentUser != null && GlobalState.currentUser.passwordResetMode == 0) {
			initializeToolbar(new View.OnClickListener() {
				public void onClick(View v) {
					confirmExit();
				}
			}, 0, 0, null);
			setCenterTitle(R.string.sdk_pcenter_account);
			titleView.setText(R.string.sdk_login_reset_title_2);
			noticeView.setText(R.string.sdk_reset_password_notice);
			TextInputLayout passwordLayout = (TextInputLayout) findViewById(R.id.sdk_login_reset_pw_layout);
			passwordLayout.passwordVisibilityToggleRequested(true);
			passwordLayout.setHint(getResources().getString(R.string.sdk_login_password_text));
			jumpView.setVisibility(View.GONE);
		} else if (GlobalState.currentUser != null
				&& GlobalState.currentUser.passwordResetMode > 0) {
			initializeToolbar(new View.OnClickListener() {
				public void onClick(View v) {
					confirmExit();
				}
			}, R.drawable.sdk_common_head_sysback, 0, null);
			setCenterTitle(R.string.sdk_pcenter_account);
			titleView.setText(R.string.sdk_login_reset_title);
			noticeView.setText(R.string.sdk_login_reset_notice_1);
			TextInputLayout passwordLayout = (TextInputLayout) findViewById(R.id.sdk_login_reset_pw_layout);
			passwordLayout.passwordVisibilityToggleRequested(true);
			passwordLayout.setHint(getResources().getString(R.string.sdk_modify_2));
			jumpView.setVisibility(View.VISIBLE);
			jumpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			finish();
		}
	}

	private void setupSubmitListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validatePassword()) {
					submitPasswordReset();
				}
			}
		});
	}

	/**
	 * In mode 0 leaving is blocked and a notice is shown instead; in every other case the screen
	 * finishes.
	 */
	private void confirmExit() {
		if (GlobalState.currentUser != null
				&& GlobalState.currentUser.passwordResetMode == 0) {
			SdkUtils.showMessage(SdkLoginResetActivity.this, getResources().getString(R.string.sdk_login_reset_notice_2));
		} else {
			finish();
		}
	}

	/**
	 * The back key is always consumed and routed through confirmExit; other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return false;
	}

	/**
	 * Trims the input first, then requires 6 to 20 characters, SdkUtils.isValidPassword and no
	 * inner spaces. For example, " abc123 " becomes abc123 and passes the length check with 6. The
	 * trimmed text is kept in password for submitPasswordReset, and each failed check shows its
	 * own message.
	 */
	private boolean validatePassword() {
		this.password = passwordInput.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			SdkUtils.showMessage(this, getResources().getString(R.string.sdk_modify_5));
			return false;
		}
		if (password.length() < 6 || password.length() > 20) {
			SdkUtils.showMessage(this, getResources().getString(R.string.sdk_login_password_notice_error));
			return false;
		}
		if (!SdkUtils.isValidPassword(password) || password.contains(" ")) {
			SdkUtils.showMessage(this, getResources().getString(R.string.sdk_login_password_notice_error3));
			return false;
		}
		return true;
	}

	private void submitPasswordReset() {
		setWaitScreen(true);
		// Sends the same trimmed password in both password arguments.
		AccountApi.getInstance().resetPassword(GlobalState.currentUser.accountId, password,
				password, new ResultCallback() {
					@Override
					public void success(Object data, String code, String desc) {
						handler.sendEmptyMessage(HANDLER_RESULT);
					}

					@Override
					public void fail(String code, String desc) {
						// An empty code counts as an interface exception; otherwise the code is
						// parsed as an integer into arg1, so it must be numeric text.
						if (TextUtils.isEmpty(code)) {
							handler.sendEmptyMessage(HANDLER_EXCEPTION);
						}else {
							Message msg = new Message();
							msg.what = HANDLER_FAIL;
							msg.arg1 = Integer.valueOf(code);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void oAuthFail() {
						authFailHandler();
					}

					@Override
					public void exception(Exception e) {
						handler.sendEmptyMessage(HANDLER_EXCEPTION_NETWORK);
					}
				});
	}

	static class ResetHandler extends Handler {

		/**
		 * Held weakly so a pending message does not keep a finished activity alive; messages
		 * arriving after it is collected are dropped.
		 */
		private WeakReference<SdkLoginResetActivity> mOuter;

		public ResetHandler(SdkLoginResetActivity activity) {
			this.mOuter = new WeakReference<SdkLoginResetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SdkLoginResetActivity activity = this.mOuter.get();
			if (activity != null){
				switch (msg.what){
					// HANDLER_SUCCESS comes only from HANDLER_RESULT, so success first clears the wait screen,
					// then shows the notice and finishes.
					case HANDLER_SUCCESS:
						SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_modify_7));
						activity.finish();
						break;
					case HANDLER_RESULT:
						activity.setWaitScreen(false);
						activity.handler.sendEmptyMessage(HANDLER_SUCCESS);
						break;
					case HANDLER_EXCEPTION_NETWORK://自动登录异常
						activity.setWaitScreen(false);
						SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_login_notice_autologin_exception));
						break;
					case HANDLER_FAIL: {//业务错误
						// Codes -61, -34, and -66 or -67 get their own messages. Any other code
						// shows the generic message followed by two spaces and the code, e.g. code
						// 5 appends "  5". The wait screen is cleared after the message in every
						// case.
						if (msg.arg1 == -61) {
							SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_common_errorcode_negative_61));
						} else if (msg.arg1 == -34) {
							SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_login_notice_30));
						} else if (msg.arg1 == -66 || msg.arg1 == -67) {
							SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_common_errorcode_negative_66));
						} else {
							SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_common_errorcode_negative_999) + "  " + msg.arg1);
						}
						activity.setWaitScreen(false);
					}
					break;
					case HANDLER_EXCEPTION://接口异常
						activity.setWaitScreen(false);
						SdkUtils.showMessage(activity, activity.getResources().getString(R.string.sdk_error_exception));
						break;
				}
			}
		}
	}

}
