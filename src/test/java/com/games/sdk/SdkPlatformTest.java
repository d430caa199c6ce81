/*
 * Runs the game-facing SdkPlatform calls under Robolectric, with a bare Activity as the game. Each
 * call is checked where its effect can be seen: callbacks reached through SdkUtils, receivers on
 * the application, an SDK screen's locale, dialogs, toasts, logs and stored user data. setUp
 * clears the current user and builds a fresh host activity. tearDown resets the GlobalState,
 * SdkInfo and LanguageManager fields that the tests change, so no test sees another's state.
 */
package com.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkCheckPermissionsActivity;
import com.games.sdk.activity.SdkLoginActivity;
import com.games.sdk.activity.SdkVKRequestActivity;
import com.games.sdk.base.entity.LoginSession;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.LanguageManager;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.receiver.ConnectionChangeReceiver;
import com.games.sdk.vo.ProductInfo;
import com.games.sdk.vo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The game's calls on SdkPlatform, each seen where its result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPlatformTest {
    private Activity game;

    @Before
    public void setUp() {
        // Clearing the user first lets getUserInfo start from null whatever test ran before.
        GlobalState.currentUser = null;
        game = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        GlobalState.platformInterface = null;
        GlobalState.paymentInterface = null;
        GlobalState.currentUser = null;
        // init and setLanguage write these language fields, and the fields outlive a single test.
        SdkInfo.getInstance().gameLang = "";
        LanguageManager.getInstance().currentLanguage = "";
    }

    /**
     * Counts only the registered receivers that are ConnectionChangeReceiver instances. After init
     * the count is 1, and after destroy it is 0.
     */
    private int connectionReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += wrapper.getBroadcastReceiver() instanceof ConnectionChangeReceiver ? 1 : 0;
        }
        return n;
    }

    @Test
    public void registeredImplementationsReceiveTheLaterResults() {
        final List<String> received = new ArrayList<>();
        // One dynamic proxy implements both callback interfaces and records each method name in
        // call order, so a single list shows which interface method each SDK path reached.
        Object callbacks = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SdkPlatformInterface.class, SdkPaymentInterface.class}, (proxy, method, args) -> {
                    received.add(method.getName());
                    return null;
                });
        SdkPlatform.setSdkPlatformInterfaceImpl((SdkPlatformInterface) callbacks);
        SdkPlatform.setSdkPaymentInterfaceImpl((SdkPaymentInterface) callbacks);

        // These are the SDK's own result paths, and each must reach whatever implementation was
        // registered above.
        SdkUtils2.notifyQuitApplication(1, "bye");
        SdkUtils.payCallback(null, Activity.RESULT_OK, "paid");

        // The order matters: the quit notice was sent first, then the payment result.
        assertEquals(Arrays.asList("quitApplication", "paymentCallback"), received);
    }

    @Test
    public void initAppliesTheGameChoicesAndWatchesTheNetwork() {
        SdkPlatform.init(game, true, SdkPlatformConstant.Language.KO);
        try {
            // true as the second init argument gives sensor landscape, and Language.KO becomes
            // gameLang "ko".
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, GlobalState.platformType);
            assertEquals("ko", SdkInfo.getInstance().gameLang);
            assertEquals(1, connectionReceivers());
        } finally {
            // destroy sits in finally so the receiver is removed even when an assertion fails,
            // which keeps later counts at zero.
            SdkPlatform.destroy(game);
        }
    }

    @Test
    public void destroyStopsWatchingTheNetwork() {
        // init accepts null for both choices; only the receiver count matters here.
        SdkPlatform.init(game, null, null);

        SdkPlatform.destroy(game);

        assertEquals(0, connectionReceivers());
    }

    @Test
    public void sdkScreensShowTheLanguageTheGameSet() {
        SdkPlatform.setLanguage(game, SdkPlatformConstant.Language.ZH_TW);

        // The SDK screen is only created, not resumed, yet it already carries the locale
        // setLanguage chose, with ZH_TW giving Locale.TAIWAN.
        Activity screen = Robolectric.buildActivity(SdkVKRequestActivity.class).create().get();

        assertEquals(Locale.TAIWAN, screen.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void permissionRefusedForGoodOffersTheSettingsInTheDeviceLanguageAndTheGameGetsTheRefusal() {
        String[] voice = {Manifest.permission.RECORD_AUDIO};
        // Request code 7 and the label "Voice chat" go with RECORD_AUDIO. Language.DEFAULT leaves
        // the dialog in the device language, English under Robolectric, hence "Permission needed".
        SdkPlatform.checkPermissions(game, 7, voice, new String[]{"Voice chat"}, SdkPlatformConstant.Language.DEFAULT);
        // checkPermissions starts SdkCheckPermissionsActivity for a result; the screen is built
        // from that intent and the permission is then denied.
        SdkCheckPermissionsActivity screen = Robolectric.buildActivity(SdkCheckPermissionsActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        screen.onRequestPermissionsResult(0, voice, new int[]{PackageManager.PERMISSION_DENIED});

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Permission needed", ((TextView) dialog.findViewById(R.id.sdk_common_dialog_title)).getText().toString());
        // Cancelling the dialog ends the screen with RESULT_CANCELED, which is how the refusal
        // reaches the game.
        dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void roleInfoGoesOnTheAccountAndIsRemembered() {
        GlobalState.currentUser = account("device", null);

        // Clearing the user and then calling loadUserInfo shows that the role values were stored,
        // not just kept in memory.
        SdkPlatform.setRoleInfo(new RoleInfo().setServerId("s9").setRoleId("r7").setLevel(12));
        GlobalState.currentUser = null;
        SdkUtils.loadUserInfo();

        assertEquals("s9", GlobalState.currentUser.serverId);
        assertEquals("r7", GlobalState.currentUser.roleId);
        assertEquals(12, GlobalState.currentUser.level);
    }

    @Test
    public void userInfoIsThatOfTheLoggedInAccountOnly() {
        // With no logged-in account, getUserInfo returns null.
        assertNull(SdkPlatform.getUserInfo());
        GlobalState.currentUser = account("facebook", "fb@example.com");

        UserInfo info = SdkPlatform.getUserInfo();

        assertEquals("1001", info.uid);
        // A "facebook" session with a bound account maps to type 2 and operation 2.
        assertEquals(2, info.type);
        assertEquals(2, info.operation);
    }

    @Test
    public void channelInfoCarriesTheDeviceId() {
        // ANDROID_ID is written into the shadow settings so the device id is known; adjust_network
        // comes back as an empty string here.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        ChannelInfo info = SdkPlatform.getChannelInfo();

        assertEquals("a1b2c3", info.device_id);
        assertEquals("", info.adjust_network);
    }

    @Test
    public void sdkVersionIsTheOneEventsReport() {
        // The version string is pinned, so changing the SDK version means changing this value.
        assertEquals("5.2.2", SdkPlatform.getSdkVersion());
    }

    @Test
    public void loginStylesShowOrHideTheLineAndVkButtons() {
        // The two style flags are kept until switchUser opens the login screen, which then shows
        // the Line button and hides the VK button.
        SdkPlatform.openLoginStyleForLine(game, true);
        SdkPlatform.openLoginStyleForVK(game, false);

        SdkPlatform.switchUser(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(SdkLoginActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, login.findViewById(R.id.sdk_login_line).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.sdk_login_vk).getVisibility());
    }

    @Test
    public void productDataComesFromTheStore() {
        final List<Object> answers = new ArrayList<>();
        // The store answers before getProductData returns, so the first collected answer is a list
        // whose first item is the requested product.
        SdkPlatform.getProductData(game, Collections.singletonList("coins_500"), new SdkCallback() {
            @Override
            public void success(Object obj) {
                answers.add(obj);
            }

            @Override
            public void error(String error) {
                answers.add(error);
            }
        });

        ProductInfo product = (ProductInfo) ((List<?>) answers.get(0)).get(0);
        assertEquals("coins_500", product.getProductId());
        assertEquals(ProductInfo.CHANNEL_TYPE_GOOGLE, product.getChannel());
    }

    @Test
    public void communityWithoutItsModuleSaysItIsNotAvailable() {
        // With no community module present, showBBS shows a toast with the unavailable string.
        SdkPlatform.showBBS(game);

        assertEquals(game.getString(R.string.sdk_core_community_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void communityListenersWithoutTheModuleAreIgnored() {
        // The listener is dropped and a line is logged under ElmeTiaHelper; the loop scans every
        // log line for that exact message.
        SdkPlatform.setOnSoundStartListener(() -> { });

        boolean ignored = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ElmeTiaHelper")) {
            ignored |= item.msg.equals("community is not available, setOnSoundStartListener ignored");
        }
        assertTrue(ignored);
    }

    /**
     * Builds a logged-in session with uid "1001" and token "t"; platform and bindedAccount vary by
     * test.
     */
    private static LoginSession account(String platform, String bound) {
        LoginSession user = new LoginSession();
        user.uid = "1001";
        user.token = "t";
        user.platform = platform;
        user.bindedAccount = bound;
        return user;
    }
}
