/*
 * Turns the tweet composer's upload-success, upload-failure and compose-cancel broadcasts into a
 * toast plus a shareCallback to the game with the matching result constant. Any other action is
 * ignored.
 */
package com.games.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.activity.R;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.GlobalState;

public class TwitterShareResultReceiver extends BroadcastReceiver {


    public TwitterShareResultReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // getLong yields 0 when the extra is absent, so in that case the callback receives "0"
            // as the tweet id.
            Long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            SdkUtils.log("","Receiver twitter share success "+tweetId);
            SdkUtils.showToast(context,context.getString(R.string.sdk_share_success));
            // The toast is shown even when no platform interface is registered; only the callback
            // is skipped.
            if (GlobalState.platformInterface != null) {
                GlobalState.platformInterface.shareCallback("twitter",SdkPlatformConstant.RESULT_SUCCESS,""+tweetId,"");
            }
        }else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            SdkUtils.log("","Receiver twitter share failure");
            Intent retryIntent = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
            SdkUtils.showToast(context,context.getString(R.string.sdk_share_fail));
            if (GlobalState.platformInterface != null) {
                // Failure and cancel pass an empty id and put a message in the fourth argument
                // instead.
                GlobalState.platformInterface.shareCallback("twitter",SdkPlatformConstant.RESULT_FAIL,"","分享失败");
            }
        }else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            SdkUtils.log("","Receiver twitter share cancel");
            SdkUtils.showToast(context,context.getString(R.string.sdk_share_cancled));
            if (GlobalState.platformInterface != null) {
                GlobalState.platformInterface.shareCallback("twitter",SdkPlatformConstant.RESULT_CANCEL_USER,"","用户取消操作");
            }
        }
    }



}
