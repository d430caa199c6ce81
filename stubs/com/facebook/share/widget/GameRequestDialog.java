/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog. Own code written
 * from the caller (SdkFBRequestActivity).
 *
 * show() starts the request screen for a result (REQUEST_CODE): an intent with the request
 * (EXTRA_CONTENT, as text) and the id of the request it would send. Whoever stands in for the
 * user (a test) returns that intent with RESULT_OK, or answers RESULT_CANCELED; the result,
 * forwarded to the CallbackManager, calls onSuccess with the request id, or onCancel, or
 * onError for any other answer.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.concurrent.atomic.AtomicLong;

public class GameRequestDialog {
    /** The request code of the request screen. */
    public static final int REQUEST_CODE = 0xFB03;
    /** The action of the request screen's intent. */
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_REQUEST_ID = "request_id";
    private static final AtomicLong requests = new AtomicLong();

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE)
                    return false;
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_REQUEST_ID))
                    callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID)));
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("Game request failed, result " + resultCode));
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra(EXTRA_CONTENT, String.valueOf(content));
        intent.putExtra(EXTRA_REQUEST_ID, Long.toString(requests.incrementAndGet()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
