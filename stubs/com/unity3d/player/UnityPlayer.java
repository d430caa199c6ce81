/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which only a Unity game build
 * provides. Own code written from the callers (com.plugin.sininm.SystemTool, sdk.MySdk*Impl).
 * The game host sets currentActivity; every UnitySendMessage is recorded in sentMessages and
 * printed, so a run or a test shows what the game would receive from the SDK.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The activity that hosts the game. */
    public static Activity currentActivity;

    /** Each message the game would have received, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
