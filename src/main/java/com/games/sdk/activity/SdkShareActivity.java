/*
 * Chooses between a link share and a picture share from the intent extras. The picture path waits
 * for the storage permission outcome, which arrives in onActivityResult under
 * storagePermissionRequest. A folder path adds one more round trip through the picture list before
 * the Facebook share dialog opens. The dialog's outcome comes back through onActivityResult into
 * the callback manager that showShareDialog created. Every path ends in finishWithResult, which
 * reports the outcome and the action and then closes the activity.
 */
package com.games.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shares to Facebook through the share dialog: a link (action 2, also when started with no
 * extras) to SdkInfo.facebookSharingUrl, or pictures (action 1) from the "bitmaps" path. A path
 * naming a folder opens SdkPictureListActivity over the folder's pictures and shares those
 * picked. The outcome goes to shareCallback("facebook", ...) before finishing: -1 with the post
 * id, 4 on cancel, 0 on failure.
 */
public class SdkShareActivity extends SdkBaseActivity {
    /**
     * Request codes chosen high so they are told apart from the codes the Facebook dialog uses in
     * onActivityResult.
     */
    private final int storagePermissionRequest = 0xfffe;
    private final int pictureListRequest = 0xfffd;

    String imagePath;
    int action;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePath = getIntent().getStringExtra("bitmaps");
        action = getIntent().getIntExtra("action", 2);
        // Action 1 with a null or empty path, or any other action, falls back to the link share.
        if (action != 1 || TextUtils.isEmpty(imagePath)) {
            shareLink();
        } else {
            // The outcome of the permission check is handled in onActivityResult under
            // storagePermissionRequest.
            SdkPlatform.checkPermissions(this, storagePermissionRequest,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.sdk_permissions_storage));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == storagePermissionRequest) {
            // imagePath is non-empty here, because this request code is only used after onCreate
            // checked the path.
            File file = new File(imagePath);
            // Without the permission, or with no picture at the path, the link is shared instead.
            if (resultCode != Activity.RESULT_OK || !file.exists()) {
                shareLink();
            } else if (file.isDirectory()) {
                Intent intent = new Intent();
                intent.setClass(this, SdkPictureListActivity.class);
                intent.putStringArrayListExtra("data", listPictures(file));
                startActivityForResult(intent, pictureListRequest);
            } else {
                sharePictures(Arrays.asList(imagePath));
            }
        } else if (requestCode == pictureListRequest) {
            // A back press may return no intent, hence the null check before reading the list.
            List<String> picked = data == null ? null : data.getStringArrayListExtra("data");
            if (resultCode != Activity.RESULT_OK || picked == null || picked.isEmpty()) {
                finishWithResult(SdkPlatformConstant.RESULT_CANCEL_USER, "", "用户取消操作");
            } else {
                sharePictures(picked);
            }
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The pictures (jpg, jpeg, png) directly in the folder, sorted by path.
     */
    private ArrayList<String> listPictures(File folder) {
        ArrayList<String> pictures = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-casing makes the extension match case-insensitive, so PHOTO.JPG is
                // included.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    pictures.add(file.getPath());
                }
            }
        }
        // Sorting is by plain string order of the full path, so "b10.png" comes before "b2.png".
        Collections.sort(pictures);
        return pictures;
    }

    private void shareLink() {
        // Resetting the action means a picture request that fell back to the link is reported as
        // action 2.
        action = 2;
        String link = SdkInfo.getInstance().facebookSharingUrl;
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // With no configured URL, the dialog gets link content with no URL.
        if (!TextUtils.isEmpty(link)) {
            builder.setContentUrl(Uri.parse(link));
        }
        showShareDialog(builder.build());
    }

    private void sharePictures(List<String> paths) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        for (String path : paths) {
            builder.addPhoto(new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(path))).build());
        }
        showShareDialog(builder.build());
    }

    private void showShareDialog(ShareContent content) {
        // A fresh callback manager for each dialog, so results go only to the callback registered
        // here.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog dialog = new ShareDialog(this);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SdkUtils.showToast(SdkShareActivity.this, getString(R.string.sdk_share_success));
                // The post id from Facebook goes back to the game as the result data.
                finishWithResult(SdkPlatformConstant.RESULT_SUCCESS, result.getPostId(), "");
            }

            @Override
            public void onCancel() {
                SdkUtils.showToast(SdkShareActivity.this, getString(R.string.sdk_share_cancled));
                finishWithResult(SdkPlatformConstant.RESULT_CANCEL_USER, "", "用户取消操作");
            }

            @Override
            public void onError(FacebookException error) {
                SdkUtils.showToast(SdkShareActivity.this, getString(R.string.sdk_share_fail));
                finishWithResult(SdkPlatformConstant.RESULT_FAIL, "", error.getMessage());
            }
        });
        dialog.show(content);
    }

    private void finishWithResult(int result, String postId, String message) {
        // Without a platform interface neither callback is made, but the activity still finishes.
        if (GlobalState.platformInterface != null) {
            GlobalState.platformInterface.shareCallback("facebook", result, postId, message);
            SdkUtils2.notifyFbShareCallback(action, result, postId);
        }
        finish();
    }
}
