/*
 * Drives real SDK forms the way a player would: it fills their EditTexts, clicks the submit view
 * and reads the newest toast through ShadowToast. The toast text tells which check stopped the
 * input. Because a form stops at its first failing check, a message from a later check shows that
 * the earlier validator passed.
 */
package com.games.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkModifyActivity;
import com.games.sdk.activity.SdkSandboxLoginActivity;
import com.games.sdk.base.view.CleanableEditText;
import com.games.sdk.base.view.VerifyButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void aNewPasswordWithHashIsRejected() {
        SdkModifyActivity activity = Robolectric.buildActivity(SdkModifyActivity.class).setup().get();

        // The repeated password matches, so the '#' is the only reason for rejection, and it gives
        // the sdk_login_password_notice_error3 message.
        submitModify(activity, "oldpass1", "abc#defg", "abc#defg");
        assertEquals(activity.getString(R.string.sdk_login_password_notice_error3), ShadowToast.getTextOfLatestToast());

        // An allowed password passes the validator and reaches the next check.
        submitModify(activity, "oldpass1", "abcdefg1", "abcdefg2");
        // The two new passwords differ on purpose, so the toast comes from the sdk_modify_6 check,
        // which runs after the character validator.
        assertEquals(activity.getString(R.string.sdk_modify_6), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSandboxUserNameMustBeAnEmailAddress() {
        SdkSandboxLoginActivity activity = Robolectric.buildActivity(SdkSandboxLoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.sdk_login_login_view_username_sandbox)).setText("player@@example");
        ((EditText) activity.findViewById(R.id.sdk_login_login_view_password_sandbox)).setText("abcdefg1");
        // Both fields are filled before the click, so only the form of the user name can cause the
        // toast.
        activity.findViewById(R.id.sdk_login_login_view_submit_sandbox).performClick();

        // The name has two @ signs. The expected toast is compared as the literal text the sandbox
        // screen shows, not read from a resource.
        assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1\u5730\u5740", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneNumberMustFitItsCountryCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The field and button are placed in a layout that is set as the activity's content, so
        // both are attached to a window like a real form.
        CleanableEditText phone = new CleanableEditText(activity);
        phone.setCountryCode("+86");
        VerifyButton button = new VerifyButton(activity, null);
        LinearLayout form = new LinearLayout(activity);
        form.addView(phone);
        form.addView(button);
        activity.setContentView(form);
        // This links the button to the phone field under the type "phone", so a click validates
        // that field.
        button.setVerifySource(null, phone, "phone", 0);

        // With "+86" the whole number may have at most 15 digits.
        phone.setText("1380013800012345");
        // The number above has 16 digits, over the limit before the country code is even counted,
        // so the click stops at sdk_login_notice_29.
        button.performClick();
        assertEquals(activity.getString(R.string.sdk_login_notice_29), ShadowToast.getTextOfLatestToast());

        // A number that fits goes on to the request, which disables the button.
        phone.setText("13800138000");
        button.performClick();
        // The 11-digit number passes, and the disabled button shows that the request has started.
        assertFalse(button.isEnabled());
    }

    /**
     * Fills the old, new and repeated password fields, then clicks submit, so each call runs the
     * whole validation once.
     */
    private static void submitModify(Activity activity, String oldPw, String newPw, String repeat) {
        ((EditText) activity.findViewById(R.id.sdk_modify_oldpw)).setText(oldPw);
        ((EditText) activity.findViewById(R.id.sdk_modify_newpw)).setText(newPw);
        ((EditText) activity.findViewById(R.id.sdk_modify_newrepw)).setText(repeat);
        activity.findViewById(R.id.sdk_modify_submit).performClick();
    }
}
