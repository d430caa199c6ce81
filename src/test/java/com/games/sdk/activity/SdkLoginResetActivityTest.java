/*
 * Follows a guest from the personal center to an email login. The guest opens personal info, taps
 * the email row and binds an address with the verification code the server issued. The guest is
 * then sent to SdkLoginResetActivity to set a password and can afterwards log in by passport with
 * that address. Each screen is built from the intent the one before it started, and results are
 * handed back by hand, since the test builds every activity itself.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.games.sdk.SdkPlatform;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLoginResetActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void guestWhoBindsAnEmailInThePersonalCenterMustSetAPasswordAndCanThenLogInWithIt() throws Exception {
        // Type 1 on "device" makes a guest, and its uid is kept to check that the later email
        // login reaches the same account.
        AccountApi.getInstance().login(1, "device", "", "", "", "", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        String uid = GlobalState.currentUser.uid;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPlatform.showPersonalCenter(game);
        SdkPersonCenterActivity center = Robolectric.buildActivity(SdkPersonCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        center.findViewById(R.id.sdk_pcenter_item_info).performClick();
        SdkPersonalInfoActivity info = Robolectric.buildActivity(SdkPersonalInfoActivity.class,
                shadowOf(center).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup rows = info.findViewById(R.id.sdk_connected_view);
        // The connected-platform rows are filled once the server answers, so the loop waits for
        // them and then clicks the row whose label equals the email string.
        StandInServerRule.await(() -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (info.getString(R.string.sdk_pcenter_email).equals(
                    ((TextView) row.findViewById(R.id.sdk_connected_platform)).getText().toString())) {
                row.performClick();
            }
        }

        Intent started = shadowOf(info).getNextStartedActivity();
        SdkBindActivity bind = Robolectric.buildActivity(SdkBindActivity.class, started).setup().get();
        ((EditText) bind.findViewById(R.id.sdk_edittext_email_address)).setText("guest@example.com");
        bind.findViewById(R.id.sdk_verify_code_getbtn).performClick();
        // The server stores the issued code under "email:" followed by the address, and it can be
        // read once the request has reached it.
        StandInServerRule.await(() -> standIn.server.issuedCode("email:guest@example.com") != null);
        ((EditText) bind.findViewById(R.id.sdk_edittext_verify_code)).setText(standIn.server.issuedCode("email:guest@example.com"));
        bind.findViewById(R.id.sdk_bind_email_or_phone_submit).performClick();
        StandInServerRule.await(bind::isFinishing);
        // The bind's result code is passed to the info screen by hand, and that result is what
        // makes it start the reset screen.
        shadowOf(info).receiveResult(started, shadowOf(bind).getResultCode(), null);

        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(SdkLoginResetActivity.class.getName(), next.getComponent().getClassName());
        SdkLoginResetActivity reset = Robolectric.buildActivity(SdkLoginResetActivity.class, next).setup().get();
        // The jump view is hidden and back only shows a notice, so the guest cannot leave without
        // setting a password.
        assertEquals(View.GONE, reset.findViewById(R.id.sdk_login_reset_jump).getVisibility());
        reset.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(reset.getString(R.string.sdk_login_reset_notice_2), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.sdk_login_reset_pw)).setText("secret1");
        reset.findViewById(R.id.sdk_login_reset_submit).performClick();
        StandInServerRule.await(reset::isFinishing);
        assertEquals(reset.getString(R.string.sdk_modify_7), ShadowToast.getTextOfLatestToast());

        GlobalState.currentUser = null;
        // Type 2 is a passport login with the bound address and the new password; the uid must
        // match the original guest.
        AccountApi.getInstance().login(2, "passport", "guest@example.com", "secret1", "guest@example.com", "", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        assertEquals(uid, GlobalState.currentUser.uid);
    }
}
