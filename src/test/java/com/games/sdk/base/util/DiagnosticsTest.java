package com.games.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.http.HttpClient;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.activity.R;
import com.games.sdk.base.event.UrlPingTask;
import com.games.sdk.server.StandInServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The developer's test request, the latency ping to the SDK hosts and the
 * sandbox reports of SDK calls, each answered or received by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiagnosticsTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @After
    public void production() {
        SdkUtils.setEnvironment("");
    }

    @Test
    public void testRequestAnswersThePageOfThePathOrTheError() throws Exception {
        // Each entry is prefixed with its outcome; every call waits for its answer before the next
        // is made, so the entries follow the order of the calls.
        final List<String> answers = new ArrayList<>();
        SdkCallback callback = new SdkCallback() {
            @Override
            public void success(Object obj) {
                answers.add("success " + obj);
            }

            @Override
            public void error(String error) {
                answers.add("error " + error);
            }
        };

        // A relative path with the game code written in literally.
        SdkPlatform.test("page/help?game_code=g1", callback);
        StandInServerRule.await(() -> answers.size() == 1);
        // A path the server does not serve, expected to end in error.
        SdkPlatform.test("/no/such/path", callback);
        StandInServerRule.await(() -> answers.size() == 2);
        // The {game_code} placeholder is expected to be replaced with the SDK's configured game
        // code.
        SdkPlatform.test("page/help?game_code={game_code}", callback);
        StandInServerRule.await(() -> answers.size() == 3);
        // A null path is also expected to end in error rather than throw.
        SdkPlatform.test(null, callback);
        StandInServerRule.await(() -> answers.size() == 4);

        assertTrue(answers.get(0), answers.get(0).startsWith("success <!DOCTYPE html>") && answers.get(0).contains("Game: g1"));
        assertTrue(answers.get(1), answers.get(1).startsWith("error "));
        assertTrue(answers.get(2), answers.get(2).contains("Game: " + SdkInfo.getInstance().gameCode));
        assertTrue(answers.get(3), answers.get(3).startsWith("error "));
    }

    @Test
    public void getRequestSendsItsParameters() throws Exception {
        final List<String> answers = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("game_code", "g2");
        // The base URL comes from the sdk_server_url resource; for a GET the parameters travel in
        // the query, and the page echoes game_code back.
        new HttpClient(Request.Method.GET, RuntimeEnvironment.getApplication().getString(R.string.sdk_server_url)
                + "page/help", params, new HttpClient.Callback() {
            @Override
            public void onFailure(VolleyError error) {
                answers.add("error " + error);
            }

            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }
        }).sendGet();
        StandInServerRule.await(() -> answers.size() == 1);

        assertTrue(answers.get(0), answers.get(0).contains("Game: g2"));
    }

    @Test
    public void pingReportsTheLatencyToTheHostAndNothingWhenPingFails() throws Exception {
        // Checks whether this machine can ping loopback, which decides the outcome the test
        // expects.
        boolean pings;
        try {
            // An exit code of 0 from a single echo request means ping works here.
            pings = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "127.0.0.1"}).waitFor() == 0;
        } catch (IOException e) {
            pings = false; // no ping command on this machine
        }
        // Threads alive before the task; any thread it starts is joined afterwards, for up to ten
        // seconds each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        new UrlPingTask(new String[]{"127.0.0.1"}, 1).run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }

        if (pings) {
            // A working ping uploads a JSON event whose params hold the target, the loss and the
            // min, avg and max times.
            StandInServerRule.await(() -> !standIn.server.uploadedEvents().isEmpty());
            JSONObject params = new JSONObject(standIn.server.uploadedEvents().get(0)).getJSONObject("params");
            assertEquals("127.0.0.1", params.getString("target"));
            assertEquals("0", params.getString("loss"));
            // min ≤ avg ≤ max holds for any set of samples, e.g. 0.03 ≤ 0.05 ≤ 0.07.
            assertTrue(Double.parseDouble(params.getString("min")) <= Double.parseDouble(params.getString("avg")));
            assertTrue(Double.parseDouble(params.getString("avg")) <= Double.parseDouble(params.getString("max")));
        } else {
            // A failed ping stores no sdk_ping event of type MDATA and uploads nothing.
            assertEquals(0, CoreTestSupport.countEvents("sdk_ping", SdkPlatformConstant.REPORT_TYPE_MDATA));
            assertTrue(standIn.server.uploadedEvents().isEmpty());
        }
    }

    @Test
    public void sdkCallsAreReportedToTheServerOnlyInSandbox() throws Exception {
        HashMap<String, String> area = new HashMap<>();
        area.put("area", "eu");
        // This call is made before sandbox is set, so it is expected to leave no report.
        SdkPlatform.setGameArea(area);
        SdkUtils.setEnvironment("sandbox");
        area.put("area", "asia");
        SdkPlatform.setGameArea(area);

        StandInServerRule.await(() -> !standIn.server.uploadedEvents().isEmpty());
        // Only the asia call appears, written as the method name followed by the map as JSON.
        assertEquals("[SdkPlatform.setGameArea {\"area\":\"asia\"}]", standIn.server.uploadedEvents().toString());
    }
}
