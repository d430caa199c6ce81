/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent. Own code written
 * from the caller (SdkShareActivity).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * A readable summary here; the SDK's ShareLinkContent keeps Object's default toString.
     */
    @Override
    public String toString() {
        return "link " + contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
