/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.SharePhoto. Own code written from the
 * caller (SdkShareActivity).
 */
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    private final Uri imageUrl;

    private SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return String.valueOf(imageUrl);
    }

    public static class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
