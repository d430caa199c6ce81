package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

import java.util.Arrays;

/**
 * Sends a Facebook game request (actionType 1 invite, 2 send, any other ask for) with the given
 * object id, recipient uids (comma separated) and message, and reports it through
 * fbRequestCallback(actionType, result, text) before finishing: -1 with the request id, 4 when
 * the player cancels and 0 with the error text.
 */
public class SdkFBRequestActivity extends SdkBaseActivity {

    int actionType;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = getIntent().getIntExtra("actionType", 0);
        String objectID = getIntent().getStringExtra("objectID");
        String uids = getIntent().getStringExtra("uids");
        String message = getIntent().getStringExtra("message");

        GameRequestContent.Builder builder = new GameRequestContent.Builder().setMessage(message);
        // An invite names no action type; send and ask for carry the object they are about.
        if (actionType != 1) {
            builder.setActionType(actionType == 2 ? GameRequestContent.ActionType.SEND
                    : GameRequestContent.ActionType.ASKFOR);
            builder.setObjectId(objectID);
        }
        if (!TextUtils.isEmpty(uids)) {
            builder.setRecipients(Arrays.asList(uids.split(",")));
        }

        callbackManager = CallbackManager.Factory.create();
        GameRequestDialog dialog = new GameRequestDialog(this);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                finishWithResult(SdkPlatformConstant.RESULT_SUCCESS, result.getRequestId());
            }

            @Override
            public void onCancel() {
                finishWithResult(SdkPlatformConstant.RESULT_CANCEL_USER, "用户取消操作");
            }

            @Override
            public void onError(FacebookException error) {
                SdkUtils.log("fb-request", error.getMessage());
                finishWithResult(SdkPlatformConstant.RESULT_FAIL, error.getMessage());
            }
        });
        dialog.show(builder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void finishWithResult(int result, String text) {
        if (GlobalState.platformInterface != null) {
            GlobalState.platformInterface.fbRequestCallback(actionType, result, text);
            SdkUtils2.notifyFbRequestCallback(actionType, result, text);
        }
        finish();
    }
}
