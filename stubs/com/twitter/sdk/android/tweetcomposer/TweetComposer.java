/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.TweetComposer (its Builder).
 * Own code written from the caller (SdkShareByTwitterActivity), which uses it when the Twitter
 * app is installed: the intent hands the tweet to that app; its answer is the app's.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private Uri image;
        private String text;
        private URL url;

        public Builder(Context context) {
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.twitter.android");
            StringBuilder tweet = new StringBuilder(text == null ? "" : text);
            if (url != null)
                tweet.append(tweet.length() > 0 ? " " : "").append(url);
            intent.putExtra(Intent.EXTRA_TEXT, tweet.toString());
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
