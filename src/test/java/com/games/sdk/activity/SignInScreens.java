package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.games.sdk.base.util.GlobalState;
import com.vk.sdk.VKAccessToken;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;

/**
 * The player on the sign-in screens of the Google, Facebook, Twitter, LINE and VK stand-ins: each
 * screen is an intent that carries the account it answers with.
 */
public class SignInScreens {

    /**
     * Runs the login activity the screen started for a result: the player answers its sign-in
     * screen with the given result and account (null: the account the screen offers), and the
     * screen receives the login activity's result. Returns the account answered.
     */
    public static Intent signIn(Activity screen, Class<? extends Activity> login, int result, Intent account) {
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(login.getName(), started.intent.getComponent().getClassName());
        Activity loginScreen = Robolectric.buildActivity(login, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult signInScreen = shadowOf(loginScreen).getNextStartedActivityForResult();
        Intent answer = account == null ? signInScreen.intent : account;
        shadowOf(loginScreen).receiveResult(signInScreen.intent, result, answer);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).receiveResult(started.intent, shadowOf(loginScreen).getResultCode(),
                shadowOf(loginScreen).getResultIntent());
        return answer;
    }

    /** Ends the sessions the sign-ins left, which the SDK's later screens would otherwise reuse. */
    public static void signOut() throws Exception {
        Field vk = VKAccessToken.class.getDeclaredField("current");
        vk.setAccessible(true);
        vk.set(null, null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GlobalState.twitterSession = null;
    }
}
