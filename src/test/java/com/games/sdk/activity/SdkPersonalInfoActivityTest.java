/*
 * Checks the personal-info screen against standIn.server: accounts are made through AccountApi,
 * the test polls with StandInServerRule.await until GlobalState or the view shows the answer, and
 * then reads the rows or links the screen built. One test binds a Facebook account to a freshly
 * registered player and expects both names listed; the other sets the game language and follows
 * each clickable link in the agreement text to the web page its dialog loads. The @After method
 * clears the game language so a later test starts without it.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.http.ResultCallback;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.server.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPersonalInfoActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void boundAccountsOfTheServerAreListed() throws Exception {
        // The account is in place once GlobalState.currentUser is set, which the next line polls
        // for before the bind is attempted.
        AccountApi.getInstance().register("listed@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        // Records whichever callback fires, the result code for success or fail and a marker word
        // for the other two, so the assertion below shows what went wrong.
        final List<String> bind = new ArrayList<>();
        AccountApi.getInstance().connectPlatform("facebook", "", "fb-token", "Listed Player", new ResultCallback() {
            @Override
            public void success(Object result, String code, String msg) {
                bind.add(code);
            }

            @Override
            public void fail(String code, String msg) {
                bind.add(code);
            }

            @Override
            public void exception(Exception e) {
                bind.add("exception");
            }

            @Override
            public void oAuthFail() {
                bind.add("oAuthFail");
            }
        });
        StandInServerRule.await(() -> !bind.isEmpty());
        // "0" is the code the test expects for a successful bind; any other first entry means the
        // bind failed, threw or hit the OAuth failure.
        assertEquals("0", bind.get(0));

        ViewGroup rows = Robolectric.buildActivity(SdkPersonalInfoActivity.class).setup().get()
                .findViewById(R.id.sdk_connected_view);
        // Rows are added after the screen's own request answers, so the list is polled until it
        // has children.
        StandInServerRule.await(() -> rows.getChildCount() > 0);

        StringBuilder bound = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.sdk_connected_username);
            // Rows whose name view is not VISIBLE are left out; the expected text holds the
            // registered email and the Facebook display name, each followed by ';'.
            if (name.getVisibility() == View.VISIBLE) {
                bound.append(name.getText()).append(';');
            }
        }
        assertEquals("listed@example.com;Listed Player;", bound.toString());
    }

    @After
    public void noGameLanguage() {
        // SdkInfo.getInstance() hands every test the same object, so the language the agreement
        // test sets is reset here after each test.
        SdkInfo.getInstance().gameLang = "";
    }

    @Test
    public void agreementLinksOpenTheirPageInTheGameLanguage() throws Exception {
        AccountApi.getInstance().register("reader@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        SdkInfo.getInstance().gameLang = "de";
        SdkPersonalInfoActivity activity = Robolectric.buildActivity(SdkPersonalInfoActivity.class).setup().get();
        TextView links = activity.findViewById(R.id.sdk_connected_privacy_info);
        Spanned text = (Spanned) links.getText();

        List<String> pages = new ArrayList<>();
        // Each clickable span is clicked in turn; the click opens a dialog, and the URL its web
        // view loaded last is paired with the text the span covers.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(links);
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.sdk_login_userrule_webview);
            pages.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " "
                    + shadowOf(page).getLastLoadedUrl());
        }

        // With gameLang "de" both pages end in -DE.html, the user agreement first and the privacy
        // agreement second, in the order the spans lie in the text.
        assertEquals(Arrays.asList(
                activity.getString(R.string.sdk_common_user_agreement)
                        + " https://account.example/static-page/terms-of-service-DE.html",
                activity.getString(R.string.sdk_common_privacy_agreement)
                        + " https://account.example/static-page/privacy-policy-DE.html"), pages);
    }
}
