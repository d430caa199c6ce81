package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkModifyActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private SdkModifyActivity activity;

    @Before
    public void registerAndOpen() throws Exception {
        // The screen is built only after the registered user is current, so it sees a logged-in
        // account from the start.
        AccountApi.getInstance().register("owner@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        activity = Robolectric.buildActivity(SdkModifyActivity.class).setup().get();
    }

    /**
     * The new password goes into both the new and the repeat field, so a mismatch check cannot
     * fail and the old password alone decides the outcome.
     */
    private void submit(String oldPassword, String newPassword) {
        ((EditText) activity.findViewById(R.id.sdk_modify_oldpw)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.sdk_modify_newpw)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.sdk_modify_newrepw)).setText(newPassword);
        activity.findViewById(R.id.sdk_modify_submit).performClick();
    }

    @Test
    public void wrongOldPasswordIsRefusedAndTheRightOneChangesIt() throws Exception {
        submit("secret9", "secret2");
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.sdk_modify_8), ShadowToast.getTextOfLatestToast());

        // The first toast is cleared so the await below waits for the second answer instead of
        // returning at once.
        ShadowToast.reset();
        submit("secret1", "secret2");
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.sdk_modify_7), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedPlayerTokenAsksForANewLogin() throws Exception {
        // Prefixing the token keeps the session but makes the server reject it; the dialog's
        // message view must then hold the auth-fail notice.
        GlobalState.currentUser.token = "forged." + GlobalState.currentUser.token;
        submit("secret1", "secret2");
        StandInServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sdk_token_auth_fail_notice),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
