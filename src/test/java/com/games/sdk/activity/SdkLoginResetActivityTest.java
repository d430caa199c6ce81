package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.android.http.ResultCallback2;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLoginResetActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private final List<String> answers = new ArrayList<>();

    private ResultCallback2 collect() {
        return new ResultCallback2() {
            @Override
            public void success(Object result, String code, String msg) {
                answers.add(code);
            }

            @Override
            public void fail(String code, String msg) {
                answers.add(code);
            }

            @Override
            public void exception(Exception e) {
                answers.add(String.valueOf(e));
            }

            @Override
            public void oAuthFail() {
                answers.add("oAuthFail");
            }
        };
    }

    @Test
    public void guestWhoBoundAnEmailMustSetAPasswordAndCanThenLogInWithIt() throws Exception {
        AccountApi.getInstance().login(1, "device", "", "", "", "", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        AccountApi.getInstance().sendVerifyCode(0, "", "guest@example.com", "email", collect());
        StandInServerRule.await(() -> !answers.isEmpty());
        AccountApi.getInstance().connectPassport("guest@example.com", standIn.server.issuedCode("email:guest@example.com"), collect());
        StandInServerRule.await(() -> answers.size() == 2);
        assertEquals(0, GlobalState.currentUser.passwordResetMode);

        SdkLoginResetActivity reset = Robolectric.buildActivity(SdkLoginResetActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.sdk_login_reset_pw)).setText("secret1");
        reset.findViewById(R.id.sdk_login_reset_submit).performClick();
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reset.getString(R.string.sdk_modify_7), ShadowToast.getTextOfLatestToast());

        AccountApi.getInstance().login(2, "passport", "guest@example.com", "secret1", "guest@example.com", "", collect());
        StandInServerRule.await(() -> answers.size() == 3);
        assertEquals("0", answers.get(2));
    }
}
