/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent. Own code written
 * from the caller (SdkShareActivity).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /**
     * Lists the photos as text; the SDK's SharePhotoContent keeps Object's default toString.
     */
    @Override
    public String toString() {
        return "photos " + photos;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null)
                photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
        }
    }
}
