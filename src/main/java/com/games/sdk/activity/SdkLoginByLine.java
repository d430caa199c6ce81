/*
 * Runs a LINE login and returns the profile's display name, user ID and access token as result
 * extras. onCreate checks that the LINE SDK is usable and launches its login screen with the
 * channel ID from the line_app_channelId string resource. onActivityResult passes the answer to
 * handleLoginResult, which maps each response code to a result code and finishes.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class SdkLoginByLine extends SdkBaseActivity {
    /**
     * Request code for the login screen; its value 1 is also returned as the result code when LINE
     * is unavailable or the login intent cannot be started.
     */
    private final int loginRequestCode = 1;
    final         String TAG           = SdkLoginByLine.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SdkUtils2.isLineAvailable()) {
            setResult(loginRequestCode);
            SdkUtils.logError(TAG, "可能原因：1、没有关联 line-sdk-*.aar\n2、trackinfo.xml中没有配置line_app_channelId参数\n");
            finish();
        } else {
            // Any exception while building or launching the login intent, such as a missing
            // channel ID resource, ends the activity with result 1 instead of crashing.
            try {
                startActivityForResult(LineLoginApi.getLoginIntent(this, getString(SdkUtils.getResourceId("string", "line_app_channelId"))), loginRequestCode);
            } catch (Exception e) {
                setResult(loginRequestCode);
                SdkUtils.logError(TAG, "可能原因：1、没有关联 line-sdk-*.aar\n2、trackinfo.xml中没有配置line_app_channelId参数\n" + e.toString());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkUtils.logDebug(TAG, "可能原因：1、");
        // Results for other request codes end the activity as RESULT_CANCELED rather than being
        // ignored.
        if (requestCode == loginRequestCode) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            handleLoginResult(result);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Handles the LINE Login result depending on the response code
     * and finishes with the matching activity result.
     *
     * @param result LINE Login result
     */
    private void handleLoginResult(LineLoginResult result) {
        switch (result.getResponseCode()) {
            case SUCCESS:
                // A successful login is returned only with a non-empty display name and token;
                // otherwise the caller gets RESULT_CANCELED. The token is logged only as *** or
                // empty.
                String accessToken = result.getLineCredential().getAccessToken().getAccessToken() + "";
                if (TextUtils.isEmpty(result.getLineProfile().getDisplayName()) || TextUtils.isEmpty(accessToken)) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putExtra("display_name", result.getLineProfile().getDisplayName());
                    data.putExtra("user_id", result.getLineProfile().getUserId());
                    data.putExtra("accessToken", accessToken);
                    setResult(RESULT_OK, data);
                }
                SdkUtils.logDebug(TAG, "accessToken=" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                SdkUtils.logDebug(TAG, "display_name=" + result.getLineProfile().getDisplayName());
                SdkUtils.logDebug(TAG, "status_message=" + result.getLineProfile().getStatusMessage());
                SdkUtils.logDebug(TAG, "user_id=" + result.getLineProfile().getUserId());
                finish();
                break;

            // A user cancel returns 2, while every error case returns RESULT_CANCELED, so callers
            // can tell a back-out from a failure.
            case CANCEL:
                SdkUtils.logDebug(TAG, "LINE Login Canceled by user!!");
                setResult(2);
                finish();
                break;

            case SERVER_ERROR:
                SdkUtils.logDebug(TAG, "LINE Login failed due to a server-side error.!");
                setResult(RESULT_CANCELED);
                finish();
                break;

            case NETWORK_ERROR:
                SdkUtils.logDebug(TAG, "The login failed because the SDK could not connect to the LINE Platform.!");
                setResult(RESULT_CANCELED);
                finish();
                break;

            case INTERNAL_ERROR:
                SdkUtils.logDebug(TAG, "The login failed due to an unknown error.");
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                setResult(RESULT_CANCELED);
                SdkUtils.logDebug(TAG, "Login FAILED!");
                SdkUtils.logDebug(TAG, result.getErrorData().toString());
                finish();
                break;
        }
    }
}
