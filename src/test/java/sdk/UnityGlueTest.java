/*
 * Robolectric tests that start the game's activity, drive the SDK and SystemTool entry points, and
 * check what reaches Unity through UnityPlayer.sentMessages, which lastMessage reads as an array
 * of game object, method and JSON payload. Each test gets a freshly built activity, and the static
 * message list is emptied first. tearDown destroys the SDK for that activity and nulls the two
 * GlobalState interfaces, which the activity sets when it starts. SystemTool tests call init with
 * a game object name first, because the messages they check are addressed to that object. Login,
 * bind, payment and friend callbacks are called directly on the GlobalState interfaces and are
 * expected on "SDKCallBackObject".
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;

import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPlatform;
import com.games.sdk.activity.SdkLoginByVK;
import com.games.sdk.activity.SdkVKRequestActivity;
import com.games.sdk.activity.SignInScreens;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.receiver.ConnectionChangeReceiver;
import com.games.sdk.service.RegistrationIntentService;
import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.FriendInfo;
import com.games.sdk.vo.UserInfo;
import com.plugin.sininm.SystemTool;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game's activity hosts the SDK, and what the SDK reports reaches the
 * Unity side (the stand-in records each UnitySendMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGlueTest {
    /**
     * The activity under test, taken through Robolectric's setup(), so it has been created,
     * started, resumed and made visible before each test.
     */
    private MyUnityPlayerActivity game;

    @Before
    public void setUp() {
        // sentMessages is static and outlives each test, so without this clear, lastMessage could
        // read a message left by an earlier test.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(MyUnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkPlatform.destroy(game);
        // These interface fields are static; clearing them keeps one test's implementations from
        // leaking into the next.
        GlobalState.platformInterface = null;
        GlobalState.paymentInterface = null;
    }

    /** The newest message sent to that method of the game, as JSON. */
    private static JSONObject lastMessage(String object, String method) throws Exception {
        // Only the newest entry is read: an empty list makes get(-1) fail, and an unrelated later
        // message fails the object and method asserts rather than being skipped.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals(object, last[0]);
        assertEquals(method, last[1]);
        // The payload must be JSON text; anything else throws JSONException and fails the test.
        return new JSONObject(last[2]);
    }

    /**
     * One fixed account that the login and bind tests look for in the JSON, where type 1 and
     * operation 1 are expected as the strings "1".
     */
    private static UserInfo user() {
        UserInfo user = new UserInfo();
        user.uid = "1001";
        user.token = "tok";
        user.platform = "device";
        user.type = 1;
        user.operation = 1;
        return user;
    }

    @Test
    public void theGameActivityHostsUnityStartsTheSdkAndRegistersItsCallbacks() {
        assertSame(game, UnityPlayer.currentActivity);
        // The flags are ORed over every registered receiver, so it does not matter where the
        // ConnectionChangeReceiver sits in the list.
        boolean watching = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(game.getApplication()).getRegisteredReceivers()) {
            watching |= wrapper.getBroadcastReceiver() instanceof ConnectionChangeReceiver;
        }
        assertTrue(watching);
        assertTrue(GlobalState.platformInterface instanceof MySdkInterfaceImpl);
        assertTrue(GlobalState.paymentInterface instanceof MySdkPaymentInterfaceImpl);
    }

    @Test
    public void quitRequestEndsTheGame() {
        SdkUtils2.notifyQuitApplication(1, "banned");

        assertTrue(game.isFinishing());
        assertEquals("游戏提示：SDK通知退出游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemToolMessagesGoToTheObjectNamedAtInitAndAnEmptyNameIsRefused() throws Exception {
        SystemTool.init("GameRoot");
        // An empty name must be refused and leave "GameRoot" in place, which the target checked on
        // the next message proves.
        SystemTool.init("");

        // A one-entry map {n=1} is expected to arrive as the JSON object {"n":1}.
        SystemTool.SendMsg2Unity("OnPing", Collections.<String, Object>singletonMap("n", 1));

        assertEquals(1, lastMessage("GameRoot", "OnPing").getInt("n"));
    }

    @Test
    public void permissionAnswerReachesUnityWithItsRequestCode() throws Exception {
        SystemTool.init("GameRoot");
        // Before any request, permission id 1 reports not granted.
        assertFalse(SystemTool.getPermissionGranted(1));

        SystemTool.requestPermission(1, "Voice chat");
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The test plays the system dialog: it feeds back the request code and permissions the
        // activity actually asked for, with grant results marked PERMISSION_GRANTED.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        JSONObject answer = lastMessage("GameRoot", "OnRequestPermissionCallback");
        assertEquals(1, answer.getInt("result"));
        // requestCode here is the id 1 given to requestPermission, and result 1 means granted.
        assertEquals(1, answer.getInt("requestCode"));
    }

    @Test
    public void keyboardHeightIsReportedOnLayout() throws Exception {
        SystemTool.init("GameRoot");
        // This only arms the layout listener; nothing is reported until a global layout is
        // dispatched.
        SystemTool.getHeightOfKeyboard();

        View decor = game.getWindow().getDecorView();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();

        JSONObject report = lastMessage("GameRoot", "OnKeyboardHeightCallback");
        assertEquals(decor.getHeight(), report.getInt("rootview"));
        // With no keyboard on screen, the keyboard height is 0, while rootview equals the decor
        // view's height.
        assertEquals(0, report.getInt("keyboard"));

        // Once Unity removes the listener, a changed layout is no longer reported.
        SystemTool.removeKeyboardListener();
        // The message count is taken before growing the decor view by 100 pixels; an unchanged
        // count afterwards proves the removed listener no longer reports.
        int sent = UnityPlayer.sentMessages.size();
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() + 100);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(sent, UnityPlayer.sentMessages.size());
    }

    @Test
    public void mobileLteIsReportedAs4G() {
        SystemTool.init("GameRoot");
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is made a connected mobile network with the LTE subtype, which
        // collectMobileNetworkType should report as "4G".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));

        assertEquals("4G", SystemTool.collectMobileNetworkType());
    }

    @Test
    public void channelAndResourceServerComeFromTheAppMetaData() {
        SystemTool.init("GameRoot");

        // Both values are expected from the app's manifest meta-data as built for these tests.
        assertEquals("google", SystemTool.getChannelName());
        assertEquals("127.0.0.1", SystemTool.getResourceServerIp());
    }

    @Test
    public void channelIdComesFromTheAppMetaData() {
        SystemTool.init("GameRoot");

        assertEquals("google_play", SystemTool.getChannelId());
    }

    /** Asks for VK friends from the game; the player answers the VK sign-in screen. */
    private JSONObject vkFriends(int answer) throws Exception {
        // The SDK starts SdkVKRequestActivity; the test builds that activity from the started
        // intent, and SignInScreens.signIn answers its sign-in screen with the given result code
        // in place of the player.
        SdkPlatform.getFriendsByVK(game, "invites", 20, 0);
        SignInScreens.signIn(Robolectric.buildActivity(SdkVKRequestActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get(), SdkLoginByVK.class, answer, null);
        return lastMessage("SDKCallBackObject", "vkFriendsListCallBack");
    }

    @Test
    public void vkFriendsReachUnityAfterTheSignInAndACancelledSignInFails() throws Exception {
        // A cancelled sign-in gives status "0".
        assertEquals("0", vkFriends(Activity.RESULT_CANCELED).getString("status"));

        JSONObject friends = vkFriends(Activity.RESULT_OK);
        // Signing out before the assertions means a failing assert cannot leave the player signed
        // in for later tests.
        SignInScreens.signOut();
        assertEquals("1", friends.getString("status"));
        // data carries the VK answer as text: a response with count 0 and no items.
        assertEquals("{\"response\":{\"count\":0,\"items\":[]}}", friends.getString("data"));
    }

    @Test
    public void pushTokenReachesUnityOnceTheServiceHasRun() throws Exception {
        // Robolectric only records the service the activity started; the test runs it through
        // handleIntent, then idles the main looper so work posted there sends the token.
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected token is whatever FirebaseInstanceId yields, so no fixed value is assumed.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                lastMessage("SDKCallBackObject", "deviceTokenCallBack").getString("token"));
    }

    @Test
    public void loginResultReachesUnity() throws Exception {
        GlobalState.platformInterface.reloadGame(user());

        // Numeric fields of the account arrive as strings, so type 1 is checked as "1".
        JSONObject login = lastMessage("SDKCallBackObject", "reloadGame");
        assertEquals("1001", login.getString("uid"));
        assertEquals("tok", login.getString("token"));
        assertEquals("1", login.getString("type"));
        assertEquals("1", login.getString("operation"));
    }

    @Test
    public void bindResultReachesUnityWithTheAccountOnlyOnSuccess() throws Exception {
        // Status -1 is the success case: the bound account is sent under "userinfo".
        GlobalState.platformInterface.connectCallback("facebook", -1, "api", user(), "Bind success!");
        assertEquals("1001", lastMessage("SDKCallBackObject", "connectCallBack").getJSONObject("userinfo").getString("uid"));

        // Status 0 is a failure: status goes out as "0", the entrance "sdk" is kept, and no
        // userinfo is attached.
        GlobalState.platformInterface.connectCallback("facebook", 0, "sdk", user(), "-20");
        JSONObject failed = lastMessage("SDKCallBackObject", "connectCallBack");
        assertEquals("0", failed.getString("status"));
        assertEquals("sdk", failed.getString("bind_entrance"));
        assertFalse(failed.has("userinfo"));
    }

    @Test
    public void purchaseResultReachesUnityAndOrdersGetAnEmptyExtension() throws Exception {
        // Collects what success receives, so the single expected entry shows exactly one success
        // call with an empty string.
        final List<Object> ext = new ArrayList<>();
        GlobalState.paymentInterface.getExtendValue("google", "coins_500", "inapp", new SdkCallback() {
            @Override
            public void success(Object obj) {
                ext.add(obj);
            }

            @Override
            public void error(String error) {
            }
        });
        // As with binding, status -1 is reported to Unity as status "1".
        GlobalState.paymentInterface.paymentCallback("google", -1, "paid");

        assertEquals(Collections.singletonList(""), ext);
        JSONObject result = lastMessage("SDKCallBackObject", "purchaseCallBack");
        assertEquals("1", result.getString("status"));
        assertEquals("paid", result.getString("message"));
    }

    @Test
    public void friendsReachUnityAndARequestWithoutActionDoesNot() throws Exception {
        FBPageInfo page = new FBPageInfo();
        FriendInfo friend = new FriendInfo();
        friend.id = "42";
        friend.name = "Ann";
        page.data.add(friend);
        // hasNext true is expected to go out as isNext "1".
        page.hasNext = true;

        GlobalState.platformInterface.fbFriendsListCallback(1, -1, page);
        // A request callback that sent anything would become the newest message and fail the
        // lookup of getFriendsListCallBack below.
        GlobalState.platformInterface.fbRequestCallback(0, -1, "ignored");

        JSONObject friends = lastMessage("SDKCallBackObject", "getFriendsListCallBack");
        assertEquals("1", friends.getString("isNext"));
        // The list goes out as the text of a JSON array.
        assertEquals("Ann", new JSONArray(friends.getString("data")).getJSONObject(0).getString("name"));
    }

    /** A game object with lists and the last one made. */
    static class Team {
        /**
         * A static field set before the conversion; the test checks that it does not appear in the
         * JSON.
         */
        static Team last;
        String name;
        List<String> tags;
        List<FriendInfo> members;
    }

    @Test
    public void objectsAndListsGoToUnityAsJson() throws Exception {
        FriendInfo friend = new FriendInfo();
        friend.id = "42";
        // Quotes in the name check that the JSON text escapes them and that they survive the round
        // trip.
        friend.name = "Ann \"Fox\"";
        assertEquals("Ann \"Fox\"", new JSONArray(JsonTool.ObjToJson(Collections.singletonList(friend)))
                .getJSONObject(0).getString("name"));

        Team team = new Team();
        team.name = "Red";
        team.tags = Arrays.asList("pvp", "eu");
        team.members = Collections.singletonList(friend);
        Team.last = team;
        JSONObject json = new JSONObject(JsonTool.ObjToJson(team));
        // A list of strings becomes a JSON array of strings, and a list of objects becomes an
        // array of JSON objects.
        assertEquals("[\"pvp\",\"eu\"]", json.getJSONArray("tags").toString());
        assertEquals("42", json.getJSONArray("members").getJSONObject(0).getString("id"));
        assertFalse(json.has("last"));
    }
}
