/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. Own code written from
 * the caller (SdkShareActivity).
 *
 * show() starts the share screen for a result (REQUEST_CODE): an intent with the content
 * (EXTRA_CONTENT, as text) and the id of the post it would make. Whoever stands in for the user
 * (a test) returns that intent with RESULT_OK, or answers RESULT_CANCELED; the result, forwarded
 * to the CallbackManager, calls onSuccess with the post id, or onCancel, or onError for any
 * other answer.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {
    /** The request code of the share screen. */
    public static final int REQUEST_CODE = 0xFB02;
    /** The action of the share screen's intent. */
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_POST_ID = "post_id";
    private static final AtomicLong posts = new AtomicLong();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE)
                    return false;
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_POST_ID))
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("Share failed, result " + resultCode));
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_CONTENT, String.valueOf(content));
        intent.putExtra(EXTRA_POST_ID, Long.toString(posts.incrementAndGet()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
