/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity, the activity that
 * hosts a Unity game. Own code written from the caller (sdk.MyUnityPlayerActivity extends it).
 * It runs no game: it only makes itself UnityPlayer.currentActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
