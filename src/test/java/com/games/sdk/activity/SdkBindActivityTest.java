package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.view.CleanableEditText;
import com.games.sdk.base.view.VerifyButton;
import com.games.sdk.server.StandInServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkBindActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Before
    public void guestLogin() throws Exception {
        // The callback is null, so the test waits on GlobalState.currentUser instead.
        AccountApi.getInstance().login(1, "device", "", "", "", "", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
    }

    @After
    public void signOut() throws Exception {
        SignInScreens.signOut();
    }

    /** Binds the e-mail address on the bind screen with the code and returns the toast shown. */
    private String bind(String email, String code) throws Exception {
        // Clearing toasts first lets the wait below see only the toast this bind shows.
        ShadowToast.reset();
        SdkBindActivity activity = Robolectric.buildActivity(SdkBindActivity.class,
                new Intent().putExtra("platform", "email")).setup().get();
        ((EditText) activity.findViewById(R.id.sdk_edittext_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.sdk_edittext_verify_code)).setText(code);
        activity.findViewById(R.id.sdk_bind_email_or_phone_submit).performClick();
        // The submit answer comes from the server asynchronously, so the helper waits for a toast.
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailBindNeedsTheCodeTheServerSentAndOnlyOnce() throws Exception {
        SdkBindActivity activity = Robolectric.buildActivity(SdkBindActivity.class,
                new Intent().putExtra("platform", "email")).setup().get();
        ((EditText) activity.findViewById(R.id.sdk_edittext_email_address)).setText("guest@example.com");
        activity.findViewById(R.id.sdk_verify_code_getbtn).performClick();
        StandInServerRule.await(() -> standIn.server.issuedCode("email:guest@example.com") != null);
        String code = standIn.server.issuedCode("email:guest@example.com");
        // Picks a code that differs from the issued one: if the server issued "000000" the wrong
        // code is "111111", otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";

        // A wrong code shows the generic error text followed by ".Error code:-61".
        assertEquals(activity.getString(R.string.sdk_common_errorcode_negative_999) + ".Error code:-61",
                bind("guest@example.com", wrong));
        assertEquals(activity.getString(R.string.sdk_login_result_1), bind("guest@example.com", code));
        assertEquals(2, GlobalState.currentUser.bindState);
        // A second bind with the same address and code shows sdk_bind_same_platform instead of
        // succeeding.
        assertEquals(activity.getString(R.string.sdk_bind_same_platform), bind("guest@example.com", code));
    }

    /** The code button also sends the code to the address of a plain field it is given. */
    @Test
    public void codeButtonSendsTheCodeForAPlainField() throws Exception {
        SdkBindActivity activity = Robolectric.buildActivity(SdkBindActivity.class,
                new Intent().putExtra("platform", "email")).setup().get();
        EditText email = new EditText(activity);
        email.setText("plain@example.com");
        VerifyButton button = activity.findViewById(R.id.sdk_verify_code_getbtn);
        button.setVerifySource(null, email, "email", 0);
        button.performClick();
        StandInServerRule.await(() -> standIn.server.issuedCode("email:plain@example.com") != null);
    }

    @Test
    public void phoneBindNeedsTheNumberAndTheCodeSentToIt() throws Exception {
        SdkBindActivity activity = Robolectric.buildActivity(SdkBindActivity.class,
                new Intent().putExtra("platform", "phone")).setup().get();
        CleanableEditText phone = activity.findViewById(R.id.sdk_sublayout_phone_number);
        ((EditText) activity.findViewById(R.id.sdk_edittext_verify_code)).setText("123456");
        activity.findViewById(R.id.sdk_bind_email_or_phone_submit).performClick();
        // With the phone field still empty, submit answers with sdk_login_notice_23 at once; no
        // server round trip is awaited.
        assertEquals(activity.getString(R.string.sdk_login_notice_23), ShadowToast.getTextOfLatestToast());

        phone.setText("2025550123");
        activity.findViewById(R.id.sdk_verify_code_getbtn).performClick();
        // The server keys the code by the field's country code followed directly by the typed
        // digits, the same form the user's phoneNumber takes below.
        String key = "phone:" + phone.getCountryCode() + "2025550123";
        StandInServerRule.await(() -> standIn.server.issuedCode(key) != null);
        ((EditText) activity.findViewById(R.id.sdk_edittext_verify_code)).setText(standIn.server.issuedCode(key));
        activity.findViewById(R.id.sdk_bind_email_or_phone_submit).performClick();
        // A successful phone bind finishes the activity.
        StandInServerRule.await(activity::isFinishing);

        assertEquals(activity.getString(R.string.sdk_login_result_1), ShadowToast.getTextOfLatestToast());
        assertEquals(phone.getCountryCode() + "2025550123", GlobalState.currentUser.phoneNumber);
    }

    @Test
    public void signInWithoutAnAccountEndsTheBindAndOnlyAFailureIsShown() {
        Intent google = new Intent().putExtra("platform", "google");
        SdkBindActivity cancelled = Robolectric.buildActivity(SdkBindActivity.class, google).setup().get();
        // A cancelled Google sign-in finishes the bind screen without showing any toast.
        SignInScreens.signIn(cancelled, SdkLoginByGoogle.class, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        SdkBindActivity failed = Robolectric.buildActivity(SdkBindActivity.class, google).setup().get();
        // A sign-in that returns only a display name and no e-mail also finishes it, this time
        // with sdk_common_auth_fail.
        SignInScreens.signIn(failed, SdkLoginByGoogle.class, Activity.RESULT_OK,
                new Intent().putExtra("display_name", "No Mail"));
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.sdk_common_auth_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondFacebookBindFromTheGameIsRefusedToTheGame() throws Exception {
        ReloadedGames game = new ReloadedGames().install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The game asks to connect Facebook twice; each round builds the bind screen the call
        // started, answers its Facebook sign-in with RESULT_OK and waits for it to finish.
        for (int i = 0; i < 2; i++) {
            SdkPlatform.connectFacebook(host);
            SdkBindActivity bind = Robolectric.buildActivity(SdkBindActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            SignInScreens.signIn(bind, SdkLoginByFacebook.class, Activity.RESULT_OK, null);
            StandInServerRule.await(bind::isFinishing);
        }

        // ReloadedGames formats each connectCallback as its three arguments joined by spaces; the
        // game must get exactly these two results in this order, and no toast may appear.
        assertEquals(Arrays.asList("device -1 api", "facebook 0 api"), game.connects);
        assertNull(ShadowToast.getLatestToast());
    }
}
