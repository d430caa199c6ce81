/*
 * Drives the SDK's Twitter and VK share calls and its VK friends call from a Robolectric host
 * activity, then checks what the game is told. setUp installs a SocialCallbacks as
 * GlobalState.platformInterface and a fresh ControlInfo before any call, so reported results land
 * in that object's fields. cancelLoginOf follows the chain from the host to the social screen to
 * its login screen, answers the login with result code 2, and the tests then expect
 * RESULT_CANCEL_USER. The picture test swaps the host for MyUnityPlayerActivity, so its answers
 * are read from UnityPlayer.sentMessages instead of the callbacks object.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.entity.ControlInfo;
import com.games.sdk.base.util.GlobalState;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import sdk.MyUnityPlayerActivity;

/**
 * The Twitter and VK screens the share and friends calls open: a picture
 * share reaches the Twitter app, and the others end with a player who cancels the login they start.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterVkSocialTest {
    /**
     * Receives what the SDK reports back; the assertions read its shareType, shareResult and
     * vkFriendsResult fields.
     */
    private final SocialCallbacks game = new SocialCallbacks();
    private Activity host;

    @Before
    public void setUp() {
        GlobalState.platformInterface = game;
        // A new ControlInfo per test, so a flag such as is_twitter_allowed set by one test never
        // carries into the next.
        GlobalState.controlInfo = new ControlInfo();
        // The SDK calls start their screens through this host, and its shadow records those
        // intents for getNextStartedActivity.
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        if (host instanceof MyUnityPlayerActivity) { // its init started the SDK's timers
            SdkPlatform.destroy(host);
        }
        // The fields are static, so clearing them keeps one test's callbacks from receiving the
        // next test's results.
        GlobalState.platformInterface = null;
        GlobalState.controlInfo = null;
    }

    /** Opens what the host started, then cancels the login that screen started. */
    private void cancelLoginOf(Class<? extends Activity> type, Class<? extends Activity> login) {
        // The first intent the host recorded must name the expected screen class.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building with the started intent hands the call's extras to the screen; setup() takes it
        // through create, start and resume, after which it is expected to have started its login
        // for a result.
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        IntentForResult loginScreen = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(login.getName(), loginScreen.intent.getComponent().getClassName());
        // Code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); the tests expect the game to
        // hear RESULT_CANCEL_USER after it.
        shadowOf(screen).receiveResult(loginScreen.intent, 2, null);
    }

    @Test
    public void twitterShareEndsWhenTheLoginIsCancelled() {
        // Set explicitly because the ControlInfo from setUp starts with its defaults.
        GlobalState.controlInfo.is_twitter_allowed = true;
        // An empty picture path and an empty link make this a text-only share.
        SdkPlatform.share(host, "Come and play", "", "", "twitter");
        cancelLoginOf(SdkShareByTwitterActivity.class, SdkLoginByTwitter.class);

        assertEquals("twitter", game.shareType);
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_CANCEL_USER), game.shareResult);
    }

    @Test
    public void twitterAppGetsThePictureAndTheLinkAndTheGameHearsTheAnswer() throws Exception {
        // Registering a package named com.twitter.android makes the Twitter app appear installed
        // to the shadow package manager.
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        shadowOf(host.getPackageManager()).installPackage(twitterApp);
        GlobalState.controlInfo.is_twitter_allowed = true;
        File picture = new File(host.getCacheDir(), "shot.png");
        // Three bytes are enough, since only the file's path is passed on and its content is never
        // checked.
        new FileOutputStream(picture).write(new byte[]{1, 2, 3});
        // The host is replaced only after the package and the file exist; tearDown destroys this
        // one because of its init.
        host = Robolectric.setupActivity(MyUnityPlayerActivity.class);

        // The same share is run twice on one host: answered OK, it expects status "1", and
        // cancelled, it expects "0".
        for (int answer : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            SdkPlatform.share(host, "Come and play", picture.getPath(), "https://example.com/play", "twitter");
            Activity screen = Robolectric.buildActivity(SdkShareByTwitterActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            for (int step = 0; step < 2; step++) { // the storage permission, then the login
                shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, null);
            }
            // Once the permission and the login are answered, the screen's next for-result start
            // is the tweet itself.
            Intent tweet = shadowOf(screen).getNextStartedActivityForResult().intent;
            // The picture is handed over as a content Uri, not as a file path.
            assertEquals("content", ((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            assertEquals("Come and play https://example.com/play", tweet.getStringExtra(Intent.EXTRA_TEXT));
            // Both rounds carry the same tweet id extra, so only the result code decides the
            // status.
            shadowOf(screen).receiveResult(tweet, answer, new Intent().putExtra("EXTRA_TWEET_ID", 7L));

            // sentMessages keeps growing across both rounds, so the last entry is the one this
            // round caused.
            String[] told = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
            assertEquals("shareCallBack", told[1]);
            assertEquals(answer == Activity.RESULT_OK ? "1" : "0", new JSONObject(told[2]).getString("status"));
        }
    }

    @Test
    public void vkShareEndsWhenTheLoginIsCancelled() {
        // No ControlInfo flag is set for VK.
        SdkPlatform.share(host, "Come and play", "", "", "vk");
        cancelLoginOf(SdkShareByVKActivity.class, SdkLoginByVK.class);

        assertEquals("vk", game.shareType);
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_CANCEL_USER), game.shareResult);
    }

    @Test
    public void vkFriendsEndWhenTheLoginIsCancelled() {
        SdkPlatform.getFriendsByVK(host, "invites", 20, 0);
        cancelLoginOf(SdkVKRequestActivity.class, SdkLoginByVK.class);

        // The friends outcome arrives in its own field, separate from shareResult.
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_CANCEL_USER), game.vkFriendsResult);
    }
}
