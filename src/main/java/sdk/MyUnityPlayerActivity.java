/*
 * Hosts the Unity player and connects it to the SDK. It registers the game's platform and payment
 * callbacks with SdkPlatform, then calls SdkPlatform.init. Each lifecycle step is forwarded to the
 * matching SdkPlatform track method after the superclass step has run. Runtime permission answers
 * go through EasyPermissions to SystemTool.
 */
package sdk;

import android.os.Bundle;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformConstant;
import com.plugin.sininm.SystemTool;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The game's main activity: it hosts the Unity player, hands the SDK the game's callbacks, starts
 * the SDK, reports its lifecycle to it and passes permission answers on to SystemTool.
 */
public class MyUnityPlayerActivity extends UnityPlayerActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callback objects wrap this activity and are registered before init runs.
        SdkPlatform.setSdkPlatformInterfaceImpl(new MySdkInterfaceImpl(this));
        SdkPlatform.setSdkPaymentInterfaceImpl(new MySdkPaymentInterfaceImpl(this));
        // In the tests, true as the second argument sets GlobalState.platformType to sensor
        // landscape; here false is passed, with the default language.
        SdkPlatform.init(this, false, SdkPlatformConstant.Language.DEFAULT);
        SdkPlatform.trackOnCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkPlatform.trackOnStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkPlatform.trackOnRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkPlatform.trackOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkPlatform.trackOnPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkPlatform.trackOnStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkPlatform.trackOnDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the answers and calls onPermissionsGranted or onPermissionsDenied
        // on this activity, which is why it implements PermissionCallbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Both callbacks pass the request code and permission list on unchanged to SystemTool.
        SystemTool.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        SystemTool.onPermissionsDenied(requestCode, perms);
    }
}
