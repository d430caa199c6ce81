/*
 * Stand-in for the VK SDK's com.vk.sdk.dialogs.VKShareDialogBuilder. Own code written from the
 * caller (SdkShareByVKActivity). show() puts up no dialog: it posts at once in the user's name
 * and calls the listener exactly once, onVkShareComplete with a new post id when there is a
 * current, unexpired VKAccessToken, else onVkShareError (API error 5).
 */
package com.vk.sdk.dialogs;

import android.support.v4.app.FragmentManager;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

import java.util.concurrent.atomic.AtomicInteger;

public class VKShareDialogBuilder {
    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    private static final AtomicInteger posts = new AtomicInteger();

    private VKShareDialogListener listener;

    public VKShareDialogBuilder setAttachmentLink(String title, String link) {
        return this;
    }

    public VKShareDialogBuilder setText(CharSequence text) {
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        if (listener == null)
            return;
        VKAccessToken token = VKAccessToken.currentToken();
        if (token == null || token.isExpired()) {
            listener.onVkShareError(VKError.api(5, "User authorization failed: no valid access token"));
        } else {
            listener.onVkShareComplete(posts.incrementAndGet());
        }
    }
}
