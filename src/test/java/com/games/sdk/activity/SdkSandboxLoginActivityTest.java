/*
 * Runs the sandbox login screen against standIn.server, in register mode "2" or login mode "1"
 * chosen by the action_type_sandbox extra. submit fills the two fields, clicks submit and polls
 * until a toast appears, so each answer of the server is read as toast text. The tests follow one
 * email through register, a second register, a wrong password, an unknown account and a good
 * login; check that a second guest login returns the same device account; and check that a message
 * reaching the screen's handler after the screen was destroyed and collected is handled without an
 * exception.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkSandboxLoginActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private SdkSandboxLoginActivity open(String mode) {
        // Mode "2" registers and mode "1" logs in, as the toasts in the first test show.
        Intent intent = new Intent().putExtra("action_type_sandbox", mode);
        return Robolectric.buildActivity(SdkSandboxLoginActivity.class, intent).setup().get();
    }

    /** Submits the form and returns the toast the answer leads to. */
    private String submit(SdkSandboxLoginActivity activity, String user, String password) throws Exception {
        // The toast is cleared first because the await below returns on any latest toast and would
        // otherwise read the previous answer.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.sdk_login_login_view_username_sandbox)).setText(user);
        ((EditText) activity.findViewById(R.id.sdk_login_login_view_password_sandbox)).setText(password);
        activity.findViewById(R.id.sdk_login_login_view_submit_sandbox).performClick();
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerThenLoginWithTheServersAccountRules() throws Exception {
        String registered = submit(open("2"), "player@example.com", "secret1");
        // The uid from the register answer is kept so the later login can be checked to return the
        // same account.
        String uid = GlobalState.currentUser.uid;
        assertEquals("注册成功\nuid:" + uid, registered);
        assertEquals("passport", GlobalState.currentUser.platform);

        assertEquals("账号已存在", submit(open("2"), "player@example.com", "secret2"));
        SdkSandboxLoginActivity login = open("1");
        assertEquals("账号或密码错误", submit(login, "player@example.com", "secret2"));
        // After a failed login the screen's isThreadRunning flag must be false again, so the same
        // screen can submit once more.
        assertFalse(login.isThreadRunning);
        assertEquals("账号不存在", submit(login, "nobody@example.com", "secret1"));

        // currentUser is cleared so the good login is seen to set it afresh; its toast must carry
        // the uid the register made.
        GlobalState.currentUser = null;
        assertEquals("登录成功\nuid:" + uid, submit(login, "player@example.com", "secret1"));
    }

    @Test
    public void guestLoginMakesOneDeviceAccount() throws Exception {
        SdkSandboxLoginActivity activity = open("1");
        activity.findViewById(R.id.sdk_login_customer_login_sandbox).performClick();
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        String uid = GlobalState.currentUser.uid;
        assertEquals("登录成功\nuid:" + uid, ShadowToast.getTextOfLatestToast());
        assertEquals("device", GlobalState.currentUser.platform);

        // Clearing the user and the toast lets the second guest login, on a new screen, be
        // observed; it must yield the same uid as the first.
        GlobalState.currentUser = null;
        ShadowToast.reset();
        open("1").findViewById(R.id.sdk_login_customer_login_sandbox).performClick();
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(uid, GlobalState.currentUser.uid);
    }

    @Test
    public void anAnswerThatComesAfterTheScreenIsGoneIsDropped() throws Exception {
        ActivityController<SdkSandboxLoginActivity> screen = Robolectric.buildActivity(SdkSandboxLoginActivity.class,
                new Intent().putExtra("action_type_sandbox", "1")).setup();
        // The handler is kept while the activity is let go, so a message can reach it after the
        // screen is gone.
        SdkSandboxLoginActivity.LoginHandler handler = screen.get().loginHandler;
        WeakReference<SdkSandboxLoginActivity> gone = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        // Dropping the controller removes the last strong reference the test holds, so the weak
        // reference can clear.
        screen = null;
        // Collection is asked for up to 50 times, 20 ms apart, about one second in all, until the
        // activity has been collected.
        for (int i = 0; i < 50 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(gone.get());

        handler.sendEmptyMessage(SdkBaseActivity.HANDLER_EXCEPTION_NETWORK); // the network failure of a request still running
        // Idling the main looper runs the handler's message; the test passes as long as this
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
