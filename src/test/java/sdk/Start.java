package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.games.sdk.activity.R;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.server.SdkServerStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric is this program's host here. It starts the server stand-in on this machine,
 * lets Robolectric create SdkApplication from the manifest, launches the game's MyUnityPlayerActivity
 * and runs its main looper for a while; what the SDK sends to the game is printed by the Unity
 * stand-in. Run it with `mvn -q test-compile exec:exec` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.sdk_server_url)).getPort();
        SdkServerStandIn server = new SdkServerStandIn(port, SdkInfo.getInstance().orderVerificationSecret);
        server.start();
        try {
            ActivityController<MyUnityPlayerActivity> game = Robolectric.buildActivity(MyUnityPlayerActivity.class).setup();
            long until = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            game.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
