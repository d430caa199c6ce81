/*
 * Checks the chooser SdkPlatform.share shows and the VK message flow of
 * SdkPlatform.sendMessageByVK, with a SocialCallbacks object installed as
 * GlobalState.platformInterface to catch what the SDK reports to the game. setUp clears any VK
 * token, installs a fresh ControlInfo and builds a host activity; tearDown clears both globals and
 * the token again. The chooser is read from the application's latest popup window and its items
 * are counted after channels are filtered. The VK test replays each started intent into the next
 * screen by hand: request screen, VK login screen, its sign-in result, and back to the request
 * screen.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.entity.ControlInfo;
import com.games.sdk.base.util.GlobalState;
import com.vk.sdk.VKAccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The share chooser SdkPlatform.share opens for several channels, and a VK message
 * sent through SdkPlatform.sendMessageByVK after the player signs in to VK.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserAndVkMessageTest {
    /**
     * Holds the share and VK friends results the SDK reports; the tests read shareResult and
     * vkFriendsResult.
     */
    private final SocialCallbacks game = new SocialCallbacks();
    private Activity host;

    /** A VK sign-in must not outlive the test that made it. */
    private static void signOutOfVk() throws Exception {
        // The token sits in the static field current of VKAccessToken, so set(null, null) clears
        // it without any instance.
        Field current = VKAccessToken.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        signOutOfVk();
        GlobalState.platformInterface = game;
        // With a fresh ControlInfo the tests expect twitter to be treated as switched off, while
        // facebook and vk are offered.
        GlobalState.controlInfo = new ControlInfo();
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() throws Exception {
        GlobalState.platformInterface = null;
        GlobalState.controlInfo = null;
        signOutOfVk();
    }

    @Test
    public void chooserOffersTheChannelsLeftAndOpensThePickedOne() {
        SdkPlatform.share(host, "Come and play", "", "", "facebook", "vk", "twitter");

        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sdk_ogmenu_bottom_poplayout);
        // Three channels asked for and two shown, twitter being dropped; tapping the second item
        // must open SdkShareByVKActivity.
        assertEquals(2, items.getChildCount());
        items.getChildAt(1).performClick();

        assertEquals(SdkShareByVKActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // With a picture but no Facebook app, Facebook keeps its link entry.
        SdkPlatform.share(host, "Come and play", "/sdcard/shot.png", "", "facebook", "vk");
        items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sdk_ogmenu_bottom_poplayout);
        assertEquals(2, items.getChildCount());
        // Each item carries its channel name as its tag, so the first one is read as facebook.
        assertEquals("facebook", items.getChildAt(0).getTag());

        // Before any login there is no control info; Twitter is left out as switched off.
        GlobalState.controlInfo = null;
        SdkPlatform.share(host, "Come and play", "", "", "facebook", "vk", "twitter");
        items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sdk_ogmenu_bottom_poplayout);
        assertEquals(2, items.getChildCount());
    }

    @Test
    public void sharingOnlyToAChannelSwitchedOffDoesNothing() {
        SdkPlatform.share(host, "Come and play", "", "", "twitter");

        // Nothing is started and no share callback arrives, so shareResult stays null.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(game.shareResult);
    }

    @Test
    public void vkMessageIsSentToTheRecipientsOnceThePlayerSignedIn() {
        SdkPlatform.sendMessageByVK(host, "Join me", "11", "12");
        Intent request = shadowOf(host).getNextStartedActivity();
        // from_type 1 is the value expected for a message request, and the recipients "11" and
        // "12" are joined with a comma into user_id.
        assertEquals(1, request.getIntExtra("from_type", 0));
        assertEquals("Join me", request.getStringExtra("text"));
        assertEquals("11,12", request.getStringExtra("user_id"));

        // The request screen starts the VK login screen for a result; that screen starts its own
        // sign-in, which is answered with RESULT_OK and its own intent as the data.
        Activity screen = Robolectric.buildActivity(SdkVKRequestActivity.class, request).setup().get();
        IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        Activity vkLogin = Robolectric.buildActivity(SdkLoginByVK.class, login.intent).setup().get();
        IntentForResult signIn = shadowOf(vkLogin).getNextStartedActivityForResult();
        shadowOf(vkLogin).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // The login screen's result code and intent are handed back to the request screen, as the
        // system would on return.
        shadowOf(screen).receiveResult(login.intent, shadowOf(vkLogin).getResultCode(), shadowOf(vkLogin).getResultIntent());

        assertTrue(screen.isFinishing());
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_SUCCESS), game.vkFriendsResult);
        boolean sent = false;
        // The send shows up in the logs: some entry under the tag vk-send-request must contain a
        // "response" key.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("vk-send-request")) {
            sent |= item.msg.contains("\"response\"");
        }
        assertTrue(sent);
    }
}
