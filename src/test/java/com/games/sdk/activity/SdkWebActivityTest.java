/*
 * Opens SdkWebActivity with different extras and fetches the URL its web view loaded over HTTP, so
 * the page text comes from the server and not from a rendered view. One test checks the help page
 * and the feedback page for an error code; the other drives the file chooser of the web chrome
 * client through the older openFileChooser callback and checks that the picked content URI is
 * handed back unchanged.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkWebActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /** Opens the web screen with the extras and returns the page it loads, as the server serves it. */
    private String page(Intent intent) throws Exception {
        SdkWebActivity activity = Robolectric.buildActivity(SdkWebActivity.class, intent).setup().get();
        // The web view is the first child of the forum container rather than a view with its own
        // id.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.sdk_forum_webview)).getChildAt(0);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void helpAndFeedbackPagesComeFromTheServer() throws Exception {
        assertTrue(page(new Intent().putExtra("type", "3")).contains("<h1>Help</h1>"));
        // type "4" with error "-13" and closeType 0 is expected to give a feedback page naming
        // reason 1; the page is the assertion message on failure.
        String banned = page(new Intent().putExtra("type", "4").putExtra("closeType", 0).putExtra("error", "-13"));
        assertTrue(banned, banned.contains("Feedback (reason 1)"));
    }

    @Test
    public void legacyChooserHandsThePageAnImageThatHasNoFilePath() {
        SdkWebActivity activity = Robolectric.buildActivity(SdkWebActivity.class,
                new Intent().putExtra("type", "3")).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.sdk_forum_webview)).getChildAt(0);
        List<Uri> received = new ArrayList<>();
        ((SdkWebActivity.FileChooserChromeClient) shadowOf(web).getWebChromeClient()).openFileChooser(received::add);

        // A content URI with no file path behind it, the case the chooser must pass through as it
        // is.
        Uri picked = Uri.parse("content://com.example.documents/document/image%3A7");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                SdkWebActivity.RESULT_OK, new Intent().setData(picked));
        // Exactly one value must reach the callback, and it must equal the picked URI.
        assertEquals(1, received.size());
        assertEquals(picked, received.get(0));
    }
}
