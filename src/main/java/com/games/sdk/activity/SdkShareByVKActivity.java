/*
 * Shares text, an optional image and a link to VK through the VK SDK share dialog, and reports the
 * result through GlobalState.platformInterface.shareCallback tagged "vk". A missing link falls
 * back to the vk_sharing_url string resource when that resource exists. An image path first
 * triggers a storage-permission request under code 65534, whose result leads to ensureVkLogin.
 * ensureVkLogin either reuses a valid VK token or launches SdkLoginByVK under code 65533. Once
 * logged in, showShareDialog builds the dialog and keeps the decoded bitmap in a field, so each
 * dialog outcome can recycle it before finishing.
 */
package com.games.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

public class SdkShareByVKActivity extends SdkBaseActivity {
    String text;
    String imagePath;
    String linkUrl;
    /**
     * Holds the decoded share image between dialog creation and the listener callbacks, which
     * recycle it and set it to null.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("share_img_url");
        linkUrl = getIntent().getStringExtra("share_link");
        text = getIntent().getStringExtra("share_text");
        if (TextUtils.isEmpty(linkUrl)) {//使用默认分享链接
            int id = SdkUtils.getResourceId("string", "vk_sharing_url");
            // An id of 0 or less means the resource was not found; linkUrl then stays empty and no
            // link is attached.
            if (id > 0) {
                linkUrl = getResources().getString(id);
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            ensureVkLogin();
        } else {
            // 65534 is the permission request code matched in onActivityResult.
            SdkPlatform.checkPermissions(this, 65534, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    this.getString(R.string.sdk_permissions_storage));
        }
    }

    private void ensureVkLogin() {
        VKAccessToken currentToken = VKAccessToken.currentToken();
        // An expired token is treated the same as having none, so the user logs in again.
        if (currentToken == null || currentToken.isExpired()) {
            // Ask user for credentials
            Intent intent = new Intent();
            intent.setClass(this, SdkLoginByVK.class);
            startActivityForResult(intent, 65533);
        } else {
            // User is already logged in
            onVkLoggedIn();
        }
    }

    /**
     * Called when the user is already logged in or has just logged in.
     */
    private void onVkLoggedIn() {
        showShareDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the login activity, RESULT_OK proceeds to the dialog, 2 means the user cancelled,
        // and any other code is reported as a failure.
        if (requestCode == 65533) {
            if (resultCode == Activity.RESULT_OK) {
                onVkLoggedIn();
            } else if (resultCode == 2) {
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("vk", SdkPlatformConstant.RESULT_CANCEL_USER, "", "用户取消VK登录操作，无法继续分享");
                }
                SdkUtils.showToast(this, "用户取消操作");
                finish();
            } else {
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("vk", SdkPlatformConstant.RESULT_FAIL, "", "VK登录失败，无法继续分享");
                }
                finish();
            }
        }
        // A refused permission only drops the image; the share continues with text and link.
        if (requestCode == 65534) {
            if (resultCode != Activity.RESULT_OK) {//图片移除
                imagePath = "";
            }
            ensureVkLogin();
        }
    }


    private void showShareDialog() {
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        if (!TextUtils.isEmpty(linkUrl)) {
            builder.setAttachmentLink("", linkUrl);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setText(text);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                // decodeFile can also return null for an unreadable file, so both a null return
                // and an exception leave the dialog without an image.
                bitmap = BitmapFactory.decodeFile(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (bitmap != null) {
                builder.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(bitmap, VKImageParameters.pngImage())
                });
            }
        }
        // Each outcome releases the bitmap first, then reports the result and finishes the
        // activity.
        builder.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                SdkUtils.logDebug("vk-share", postId + "");
                if (GlobalState.platformInterface != null) {
                    // On success the VK post id is passed on as the result string.
                    GlobalState.platformInterface.shareCallback("vk", SdkPlatformConstant.RESULT_SUCCESS, postId + "", "");
                }
                finish();
            }

            @Override
            public void onVkShareCancel() {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                SdkUtils.logDebug("vk-share", "onCancel");
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("vk", SdkPlatformConstant.RESULT_CANCEL_USER, "", "用户取消操作");
                }
                finish();
            }

            @Override
            public void onVkShareError(VKError error) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                SdkUtils.logDebug("vk-share", (error.apiError != null ? error.apiError.errorMessage : "") + error.errorCode + "  " + error.errorMessage + "  " + error.errorReason);
                if (GlobalState.platformInterface != null) {
                    // apiError may be null, in which case a generic message is reported instead.
                    GlobalState.platformInterface.shareCallback("vk", SdkPlatformConstant.RESULT_FAIL, "", error.apiError != null ? error.apiError.errorMessage : "无法完成VK分享");
                }
                finish();
            }
        });
        builder.show(getSupportFragmentManager(), "1");
    }
}
