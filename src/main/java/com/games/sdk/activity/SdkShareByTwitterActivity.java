/*
 * Shares text, an optional image and an optional link to Twitter using intent extras, and reports
 * the result through GlobalState.platformInterface.shareCallback tagged "twitter". When an image
 * path is given, storage permission is requested first, and the code expects that result in
 * onActivityResult under storagePermissionRequest. That result either keeps or drops the image,
 * and then SdkLoginByTwitter runs under loginRequest. After a successful login, shareTweet uses
 * the installed Twitter app's composer and waits for its result under composerRequest, or uses the
 * SDK's ComposerActivity with the stored session and finishes at once. getImageUri turns a file
 * path into a MediaStore content URI that either composer can attach.
 */
package com.games.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SdkShareByTwitterActivity extends SdkBaseActivity {
    /**
     * Request codes that tell apart the three results handled in onActivityResult, so they must
     * stay distinct from one another.
     */
    private final int storagePermissionRequest = 0xfffe;
    private final int composerRequest = 0xfffd;
    private final int loginRequest = 0xfffc;
    /**
     * Share contents read from the intent extras in onCreate; imagePath is reset to "" when
     * storage permission is refused, so later steps skip the image.
     */
    String text;
    String imagePath;
    String linkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extra may be null; TextUtils.isEmpty treats null and "" the same way, so a missing
        // extra just leaves that part out of the tweet.
        imagePath = getIntent().getStringExtra("share_img_url");
        linkUrl = getIntent().getStringExtra("share_link");
        text = getIntent().getStringExtra("share_text");
        // Without an image no storage access is needed, so the permission step is skipped and
        // login starts at once.
        if (TextUtils.isEmpty(imagePath)) {
            Intent intent = new Intent();
            intent.setClass(this, SdkLoginByTwitter.class);
            startActivityForResult(intent, loginRequest);
        } else {
            SdkPlatform.checkPermissions(this, storagePermissionRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    this.getString(R.string.sdk_permissions_storage));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login activity's result codes are read this way: RESULT_OK continues to sharing, 2
        // means the user cancelled, and any other value counts as a failure.
        if (requestCode == loginRequest) {//登录返回
            if (resultCode == Activity.RESULT_OK) {//登录成功
                shareTweet();
            } else if (resultCode == 2) {//取消
                SdkUtils.showToast(this, this.getString(R.string.sdk_share_cancled));
                SdkUtils.logMessage("", "twitter share canceled");
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("twitter", SdkPlatformConstant.RESULT_CANCEL_USER, "", "用户取消操作");
                }
                finish();
            } else {//登录失败
                SdkUtils.logMessage("", "twitter share fail");
                SdkUtils.showToast(this, this.getString(R.string.sdk_share_fail));
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("twitter", SdkPlatformConstant.RESULT_FAIL, "", "Twitter授权失败");
                }
                finish();
            }
        } else if (requestCode == storagePermissionRequest) {
            // A refused permission does not stop the share; the image is dropped and the tweet
            // continues with text and link only.
            if (resultCode != Activity.RESULT_OK) {//图片移除
                imagePath = "";
            }
            Intent intent = new Intent();
            intent.setClass(this, SdkLoginByTwitter.class);
            startActivityForResult(intent, loginRequest);
        } else if (requestCode == composerRequest) {//分享返回
            if (resultCode == Activity.RESULT_OK) {//分享成功
                SdkUtils.showToast(this, this.getString(R.string.sdk_share_success));
                // The tweet id extra is read only for the log line, and this assumes the composer
                // returned an intent with extras.
                SdkUtils.logMessage("", "twitter share cheng gong" + data.getExtras().getLong("EXTRA_TWEET_ID"));
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("twitter", SdkPlatformConstant.RESULT_SUCCESS, "0", "");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {//分享取消
                SdkUtils.showToast(this, this.getString(R.string.sdk_share_cancled));
                SdkUtils.logMessage("", "twitter share canceled");
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("twitter", SdkPlatformConstant.RESULT_CANCEL_USER, "", "用户取消操作");
                }
            } else {//分享失败
                SdkUtils.logMessage("", "twitter share fail");
                SdkUtils.showToast(this, this.getString(R.string.sdk_share_fail));
                if (GlobalState.platformInterface != null) {
                    GlobalState.platformInterface.shareCallback("twitter", SdkPlatformConstant.RESULT_FAIL, "", "Twitter分享失败");
                }
            }
            // Every composer outcome ends the activity, after whichever callback matched.
            finish();
        }
    }

    private void shareTweet() {
        // The installed app decides the path: the app composer returns a result here, while the
        // SDK composer is fire-and-forget.
        boolean isTwitterInstalled = SdkUtils.isAppInstalled(this, "com.twitter.android");
        if (isTwitterInstalled) {
            TweetComposer.Builder builder = new TweetComposer.Builder(this);

            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                Uri uri = getImageUri(file);
                if (uri != null) {
                    builder = builder.image(uri);
                }
            }

            if (!TextUtils.isEmpty(text)) {
                builder = builder.text(text);
            }

            // A malformed link is only logged and left out, so the tweet still goes out with its
            // image and text.
            try {
                if (!TextUtils.isEmpty(linkUrl)) {
                    builder = builder.url(new URL(linkUrl));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            startActivityForResult(builder.createIntent(), composerRequest);
        } else {
            // This path attaches image and text but not linkUrl, and it uses the session held in
            // GlobalState.twitterSession. Because it is started with startActivity, no result
            // comes back to onActivityResult and no shareCallback is sent from this activity.
            ComposerActivity.Builder builder = new ComposerActivity.Builder(this);

            builder = builder.session(GlobalState.twitterSession);
            builder.createIntent();
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                Uri uri = getImageUri(file);
                if (uri != null) {
                    builder.image(uri);
                }
            }

            if (!TextUtils.isEmpty(text)) {
                builder = builder.text(text);
            }

            startActivity(builder.createIntent());
            finish();
        }
    }

    public Uri getImageUri(File imageFile) {
        if (imageFile != null && imageFile.isFile()) {
            String filePath = imageFile.getAbsolutePath();
            Uri imageUri = Uri.parse("content://media/external/images/media");
            Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
            // Both the cursor and the base URI move to the internal volume together, so the _ID
            // found later is appended to the volume it came from.
            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = this.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, null);
                imageUri = Uri.parse("content://media/internal/images/media");
            }

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                return Uri.withAppendedPath(imageUri, id + "");
            } else if (imageFile.exists()) {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                // The MIME type is guessed from the file extension alone, so "shot.png" gives
                // image/png.
                values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imageFile.getName()));
                Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // try-with-resources closes both streams; a copy failure is only logged, and the
                // inserted URI is still returned.
                try (InputStream in = new FileInputStream(imageFile); OutputStream out = this.getContentResolver().openOutputStream(uri)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8192-byte chunks until read reports end of stream.
                    for (int l; (l = in.read(buf)) > 0; ) {
                        out.write(buf, 0, l);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return uri;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }
}
