/*
 * Drives the Facebook friends, game request and share flows under Robolectric. A SdkPlatform or
 * SdkUtils2 call makes a bare host activity start an SDK activity, and launch builds that activity
 * from the started intent. answer then replies to whatever Facebook screen it opened for a result.
 * SocialCallbacks, set as GlobalState.platformInterface, keeps what the game was told, and the
 * tests assert on its fields. tearDown clears the interface, controlInfo, the access token and
 * FriendsEdge.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FriendsEdge;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.entity.ControlInfo;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The Facebook friends, game request and share screens, each started the
 * way the SDK starts it, with a test standing in for the player on the Facebook screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTest {
    /**
     * Registered in setUp as the platform interface, it keeps the last friends, request and share
     * results reported to the game.
     */
    private final SocialCallbacks game = new SocialCallbacks();
    private Activity host;

    @Before
    public void setUp() {
        GlobalState.platformInterface = game;
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        GlobalState.platformInterface = null;
        GlobalState.controlInfo = null;
        AccessToken.setCurrentAccessToken(null);
        FriendsEdge.clear();
    }

    /** Starts the activity the host was last asked to start and lets posted answers arrive. */
    private <T extends Activity> T launch(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each launch takes the activity started
        // since the last one; the class-name check fails if a flow opened a different screen.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        // Idling runs answers posted during setup; in the invitable-friends test, the page arrives
        // from launch alone.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the Facebook screen the activity started, as the player would. */
    private void answer(Activity activity, int resultCode) {
        // The request's own intent goes back as the data. Idling afterwards lets the callbacks
        // posted in response run before the assertions.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, screen.intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getFriendsLogsInFirstAndAnswersAnEmptyPage() {
        // No access token is set, so the friends screen first opens Facebook login for a result.
        SdkPlatform.getFriends(host, 20, true, true);
        SdkFBFriendsActivity friends = launch(SdkFBFriendsActivity.class);

        IntentForResult login = shadowOf(friends).getNextStartedActivityForResult();
        SdkLoginByFacebook loginScreen = Robolectric.buildActivity(SdkLoginByFacebook.class, login.intent).setup().get();
        // The login screen is answered OK, then its own result code is handed back to the friends
        // screen, as happens when it finishes.
        answer(loginScreen, Activity.RESULT_OK);
        shadowOf(friends).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SdkPlatformConstant.REQUEST_CODE_FACEBOOK_GETFRIENDS, game.friendsType);
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_SUCCESS), game.friendsResult);
        // FriendsEdge holds no friends, so the page is empty and has no next or previous page.
        assertTrue(game.friendsPage.data.isEmpty());
        assertFalse(game.friendsPage.hasNext || game.friendsPage.hasPrevious);
        assertTrue(friends.isFinishing());
    }

    @Test
    public void cancelledLoginEndsFriendsWithUserCancel() {
        SdkPlatform.getFriends(host, 20, true, true);
        SdkFBFriendsActivity friends = launch(SdkFBFriendsActivity.class);
        IntentForResult login = shadowOf(friends).getNextStartedActivityForResult();
        // When login answers with result code 2, the flow ends with RESULT_CANCEL_USER and no page
        // is delivered.
        shadowOf(friends).receiveResult(login.intent, 2, null);

        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_CANCEL_USER), game.friendsResult);
        assertNull(game.friendsPage);
    }

    @Test
    public void invitableFriendsPageOnFromWhereTheLastLaunchStopped() {
        // A current token skips login. Three invitable friends with a page size of 2 make the
        // pages [Ann, Bob] and [Cid].
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100", "Player One"));
        FriendsEdge.add(FriendsEdge.INVITABLE_FRIENDS, "11", "Ann");
        FriendsEdge.add(FriendsEdge.INVITABLE_FRIENDS, "12", "Bob");
        FriendsEdge.add(FriendsEdge.INVITABLE_FRIENDS, "13", "Cid");

        SdkPlatform.getInvitableFriends(host, 2, true, true);
        launch(SdkFBFriendsActivity.class);
        assertEquals(SdkPlatformConstant.REQUEST_CODE_FACEBOOK_GETINVITABLEFRIENDS, game.friendsType);
        assertEquals("Bob", game.friendsPage.data.get(1).name);
        assertTrue(game.friendsPage.hasNext);

        // Paging continues from where the last launch stopped: these flags give [Cid] with only a
        // previous page, and the next call goes back to a page starting with Ann.
        SdkPlatform.getInvitableFriends(host, 2, true, false);
        launch(SdkFBFriendsActivity.class);
        assertEquals(1, game.friendsPage.data.size());
        assertEquals("Cid", game.friendsPage.data.get(0).name);
        assertFalse(game.friendsPage.hasNext);
        assertTrue(game.friendsPage.hasPrevious);

        SdkPlatform.getInvitableFriends(host, 2, false, false);
        launch(SdkFBFriendsActivity.class);
        assertEquals("Ann", game.friendsPage.data.get(0).name);
        assertFalse(game.friendsPage.hasPrevious);
    }

    @Test
    public void appRequestReturnsTheRequestId() {
        // Action 2 with object "life" and recipients "11,12"; the dialog content shows the comma
        // list split into [11, 12].
        SdkPlatform.setAppRequest(host, 2, "life", "11,12", "Take a life");
        SdkFBRequestActivity request = launch(SdkFBRequestActivity.class);
        // peek leaves the pending request in place so that answer can still take it.
        IntentForResult dialog = shadowOf(request).peekNextStartedActivityForResult();
        answer(request, Activity.RESULT_OK);

        assertTrue(dialog.intent.getStringExtra(GameRequestDialog.EXTRA_CONTENT).contains("SEND life to [11, 12]"));
        assertEquals(2, game.requestAction);
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_SUCCESS), game.requestResult);
        // On success, requestText carries the request id.
        assertFalse(game.requestText.isEmpty());
        assertTrue(request.isFinishing());
    }

    @Test
    public void failedAppRequestReturnsTheError() {
        // Action 1 with no object or recipients; answering with result code 1 gives RESULT_FAIL
        // and a text containing "failed".
        SdkPlatform.setAppRequest(host, 1, null, null, "Join me");
        SdkFBRequestActivity request = launch(SdkFBRequestActivity.class);
        answer(request, 1);

        assertEquals(1, game.requestAction);
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_FAIL), game.requestResult);
        assertTrue(game.requestText.contains("failed"));
    }

    @Test
    public void cancelledLinkShareReportsUserCancel() {
        // Empty picture and link arguments with type "facebook"; cancelling the Facebook screen
        // gives RESULT_CANCEL_USER and returns the share type.
        SdkPlatform.share(host, "Come and play", "", "", "facebook");
        SdkShareActivity share = launch(SdkShareActivity.class);
        answer(share, Activity.RESULT_CANCELED);

        assertEquals("facebook", game.shareType);
        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_CANCEL_USER), game.shareResult);
        assertTrue(share.isFinishing());
    }

    @Test
    public void pictureShareOfAFolderSharesThePickedPictures() throws Exception {
        // The Facebook app package is installed and picture_upload_control is enabled; the folder
        // holds two PNG files and a text file.
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        GlobalState.controlInfo = new ControlInfo();
        GlobalState.controlInfo.picture_upload_control = true;
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png", "notes.txt"}) {
            new FileOutputStream(new File(folder, name)).close();
        }

        // A folder path as the picture argument makes the share screen first ask for storage
        // permission, which is answered OK, and then list the folder's pictures.
        SdkUtils2.share(host, new String[]{"facebook"}, "Look", folder.getPath(), "", 1);
        SdkShareActivity share = launch(SdkShareActivity.class);
        answer(share, Activity.RESULT_OK); // storage permission granted

        IntentForResult list = shadowOf(share).getNextStartedActivityForResult();
        // Only the PNG files, a then b, reach the picker; notes.txt is left out.
        assertEquals(Arrays.asList(new File(folder, "a.png").getPath(), new File(folder, "b.png").getPath()),
                list.intent.getStringArrayListExtra("data"));
        SdkPictureListActivity picker = Robolectric.buildActivity(SdkPictureListActivity.class, list.intent)
                .setup().visible().get();
        RecyclerView grid = picker.findViewById(R.id.sdk_picture_list_grid);
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.sdk_picture_list_preview).performClick();
        SdkPictureGalleryActivity gallery = Robolectric.buildActivity(SdkPictureGalleryActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // The preview gallery receives only the picked picture.
        assertEquals(Arrays.asList(new File(folder, "b.png").getPath()), gallery.pictureUrls);
        picker.findViewById(R.id.sdk_picture_list_done).performClick();
        // The picker's result is delivered by hand; the share dialog content must then name b.png
        // and not a.png.
        shadowOf(share).receiveResult(list.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String shared = shadowOf(share).peekNextStartedActivityForResult().intent.getStringExtra(ShareDialog.EXTRA_CONTENT);
        assertTrue(shared.contains("b.png") && !shared.contains("a.png"));
        answer(share, Activity.RESULT_OK);

        assertEquals(Integer.valueOf(SdkPlatformConstant.RESULT_SUCCESS), game.shareResult);
        // On success, shareId is filled.
        assertFalse(game.shareId.isEmpty());
    }
}
