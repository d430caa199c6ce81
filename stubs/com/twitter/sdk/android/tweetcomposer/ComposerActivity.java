/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.ComposerActivity. Own code
 * written from the callers (SdkShareByTwitterActivity, TwitterShareResultReceiver).
 *
 * Builder.createIntent() names this activity with the tweet. Started (it needs a manifest
 * entry), it posts the tweet at once, with no screen: with a signed-in session it broadcasts
 * UPLOAD_SUCCESS with a new EXTRA_TWEET_ID, without one UPLOAD_FAILURE; both go to the app's
 * own package, where TwitterShareResultReceiver takes them.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.concurrent.atomic.AtomicLong;

public class ComposerActivity extends Activity {
    static final String EXTRA_USER_NAME = "user_name";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_IMAGE = "image";
    private static final AtomicLong tweets = new AtomicLong();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result;
        if (getIntent().getStringExtra(EXTRA_USER_NAME) != null) {
            result = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
            result.putExtra("EXTRA_TWEET_ID", tweets.incrementAndGet());
        } else {
            result = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
            result.putExtra("EXTRA_RETRY_INTENT", getIntent());
        }
        result.setPackage(getPackageName());
        sendBroadcast(result);
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri image;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, ComposerActivity.class);
            if (session != null)
                intent.putExtra(EXTRA_USER_NAME, session.getUserName());
            intent.putExtra(EXTRA_TEXT, text);
            intent.putExtra(EXTRA_IMAGE, image);
            return intent;
        }
    }
}
