// Stand-in for the Unity engine's player class: only the members this project calls. A message to a
// game object is logged under the tag "Unity" so that a run shows it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity instead calls the named method on the named game object.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
