package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkBindActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Before
    public void guestLogin() throws Exception {
        AccountApi.getInstance().login(1, "device", "", "", "", "", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
    }

    /** Binds the e-mail address on the bind screen with the code and returns the toast shown. */
    private String bind(String email, String code) throws Exception {
        ShadowToast.reset();
        SdkBindActivity activity = Robolectric.buildActivity(SdkBindActivity.class,
                new Intent().putExtra("platform", "email")).setup().get();
        ((EditText) activity.findViewById(R.id.sdk_edittext_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.sdk_edittext_verify_code)).setText(code);
        activity.findViewById(R.id.sdk_bind_email_or_phone_submit).performClick();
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
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals(activity.getString(R.string.sdk_common_errorcode_negative_999) + ".Error code:-61",
                bind("guest@example.com", wrong));
        assertEquals(activity.getString(R.string.sdk_login_result_1), bind("guest@example.com", code));
        assertEquals(2, GlobalState.currentUser.bindState);
        assertEquals(activity.getString(R.string.sdk_bind_same_platform), bind("guest@example.com", code));
    }
}
