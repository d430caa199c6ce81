/*
 * Uses StandInServerRule for a local server. The test builds RegistrationIntentService with
 * Robolectric and calls onHandleIntent directly three times, then waits until the server has
 * recorded two push tokens. The result shows that a repeated token is sent only once.
 */
package com.games.sdk.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationIntentServiceTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void newTokenIsSubscribedOnceUntilItChanges() throws Exception {
        Intent intent = new Intent().putExtra("newToken", "push-1");
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, intent)
                .create().get();
        // Default preferences persist within the process, so they are cleared to stop a token from
        // an earlier test from counting as already sent.
        PreferenceManager.getDefaultSharedPreferences(service).edit().clear().apply();

        service.onHandleIntent(intent);
        // The same token a second time must not be subscribed again.
        service.onHandleIntent(intent);
        service.onHandleIntent(new Intent().putExtra("newToken", "push-2"));
        StandInServerRule.await(() -> standIn.server.pushTokens().size() == 2);

        // Tokens are recorded in the order sent, push-1 then push-2, each once.
        assertEquals("[push-1, push-2]", standIn.server.pushTokens().toString());
    }
}
