/*
 * Changes the signed-in account's password from three input fields: old password, new password and
 * its repeat. A click on the submit view runs validateInput, which stores the trimmed texts in the
 * string fields, and only when every check passes does submitPasswordChange send them through
 * AccountApi. The request callbacks do not touch the UI themselves; they post messages to
 * ModifyActivityHandler, which hides the wait screen, shows a toast and closes the screen after a
 * successful change.
 */
package com.games.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.SdkUtils;

import java.lang.ref.WeakReference;

/**
 * 修改密码
 *
 */
public class SdkModifyActivity extends SdkBaseActivity {

	public static final String TAG = SdkModifyActivity.class.getName();

	EditText oldPasswordField;
	EditText newPasswordField;
	EditText newRePasswordField;
	TextView submitButton;
	/**
	 * Filled by validateInput on each click and read by submitPasswordChange, so they always hold
	 * the last values that passed validation.
	 */
	String oldPassword = "";
	String newPassword = "";
	String newRePassword = "";

	/**
	 * Created in onCreate before any request can be sent, because every ResultCallback branch
	 * except oAuthFail posts through it.
	 */
	public ModifyActivityHandler messageHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_modify);
		messageHandler = new ModifyActivityHandler(this);
		// 标题
		initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
		setTitle(R.string.sdk_pcenter_notice_3);

		// 初始输入框
		init();

		// 监听修改按钮
		setupSubmitListener();

		// 关闭等待
		setWaitScreen(false);

	}

	// 初始输入框
	private void init() {
		oldPasswordField = (EditText) findViewById(R.id.sdk_modify_oldpw);
		newPasswordField = (EditText) findViewById(R.id.sdk_modify_newpw);
		newRePasswordField = (EditText) findViewById(R.id.sdk_modify_newrepw);
		submitButton = (TextView) findViewById(R.id.sdk_modify_submit);
	}

	// 监听修改按钮
	private void setupSubmitListener() {
		// 提交按钮
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The request goes out only when validation returns true; a failing check has
				// already shown its own toast.
				if (validateInput()) {
					submitPasswordChange();
				}
			}
		});

	}

	// 检验输入
	private boolean validateInput() {
		// Trimming happens before every check, so "  abc123  " is tested and sent as "abc123",
		// which passes the 6-character minimum.
		oldPassword = oldPasswordField.getText().toString().trim();
		newPassword = newPasswordField.getText().toString().trim();
		newRePassword = newRePasswordField.getText().toString().trim();

		if (TextUtils.isEmpty(oldPassword)) {
			// 请输入旧密码
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_modify_4));
			return false;
		}

		if (TextUtils.isEmpty(newPassword)) {
			// 请输入新密码
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_modify_5));
			return false;
		}

		// Length is counted after trimming: 5 characters is rejected and 20 is accepted.
		if (newPassword.length() < 6 || newPassword.length() > 20) {
			// 密码长度为6-20个字符
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_login_password_notice_error));
			return false;
		}

		// Spaces left inside the password after trimming are rejected here, in addition to
		// whatever SdkUtils.isValidPassword enforces.
		if (!SdkUtils.isValidPassword(newPassword) || newPassword.contains(" ")) {
			// 密码格式不正确
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_login_password_notice_error3));
			return false;
		}

		if (!newPassword.equals(newRePassword)) {
			// 两次输入的密码不一致
			SdkUtils.showToast(this, getResources().getString(R.string.sdk_modify_6));
			return false;
		}
		return true;
	}

	// 发送密码修改请求
	private void submitPasswordChange() {
		// The wait screen stays up until the handler receives one of the result messages and
		// clears it.
		setWaitScreen(true);
		AccountApi.getInstance().modifyPassword(oldPassword, newPassword, new ResultCallback() {
			@Override
			public void exception(Exception e) {
				messageHandler.sendEmptyMessage(HANDLER_EXCEPTION_NETWORK);
			}

			@Override
			public void fail(String code, String msg) {
				// An empty code is reported as a general exception; a non-empty code is parsed as
				// an integer and passed in arg1 for the handler to pick a message.
				if (TextUtils.isEmpty(code)) {
					messageHandler.sendEmptyMessage(HANDLER_EXCEPTION);
				} else {
					Message rpcMsg = new Message();
					rpcMsg.what = HANDLER_FAIL;
					rpcMsg.arg1 = Integer.valueOf(code);
					messageHandler.sendMessage(rpcMsg);
				}
			}

			@Override
			public void success(Object obj, String code, String msg) {
				messageHandler.sendEmptyMessage(HANDLER_RESULT);
			}

			@Override
			public void oAuthFail() {
				authFailHandler();
			}
		});

	}

	/**
	 * Holds the activity through a WeakReference and drops every message once the activity has
	 * been collected, so pending network replies do not keep a closed screen alive.
	 */
	static class ModifyActivityHandler extends Handler {
		private WeakReference<SdkModifyActivity> mOuter; // 持有的弱引用

		public ModifyActivityHandler(SdkModifyActivity outerActivity) {
			mOuter = new WeakReference<SdkModifyActivity>(outerActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			SdkModifyActivity outerSdkModifyActivity = mOuter.get();

			if (outerSdkModifyActivity != null) {
				switch (msg.what) {
				// A result first hides the wait screen and then posts HANDLER_SUCCESS, so the
				// toast and finish() run in a later message pass.
				case HANDLER_RESULT:
					outerSdkModifyActivity.setWaitScreen(false);
					outerSdkModifyActivity.messageHandler.sendEmptyMessage(HANDLER_SUCCESS);
					break;
				// 修改密码结果展示
				case HANDLER_SUCCESS:
					// 修改成功
					SdkUtils.showToast(outerSdkModifyActivity, outerSdkModifyActivity.getResources().getString(R.string.sdk_modify_7));
					outerSdkModifyActivity.finish();
					break;
				case HANDLER_FAIL:

					// Codes -4 and -34 show the same message; any other code, for example -12,
					// shows the generic error text followed by two spaces and "-12".
					if (msg.arg1 == -4) {
						SdkUtils.showToast(outerSdkModifyActivity, outerSdkModifyActivity.getResources().getString(R.string.sdk_modify_8));
					} else if (msg.arg1 == -34) {
						SdkUtils.showToast(outerSdkModifyActivity, outerSdkModifyActivity.getResources().getString(R.string.sdk_modify_8));
					} else {
						// 错误码
						SdkUtils.showToast(outerSdkModifyActivity,
								outerSdkModifyActivity.getResources().getString(R.string.sdk_common_errorcode_negative_999) + "  " + msg.arg1);
					}
					outerSdkModifyActivity.setWaitScreen(false);
					break;
				case HANDLER_EXCEPTION:
					outerSdkModifyActivity.setWaitScreen(false);
					// 显示异常，请重试！
					SdkUtils.showToast(outerSdkModifyActivity, outerSdkModifyActivity.getResources().getString(R.string.sdk_error_exception));
					break;
				case HANDLER_EXCEPTION_NETWORK:
					// 请求异常
					outerSdkModifyActivity.setWaitScreen(false);
					SdkUtils.showToast(outerSdkModifyActivity, outerSdkModifyActivity.getResources().getString(R.string.sdk_login_notice_autologin_exception));
					break;
				default:
					break;
				}
			}
		}
	}

}
