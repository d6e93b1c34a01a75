// Stand-in for the Unity engine's activity, which a Unity game's activity extends: it only makes
// itself UnityPlayer.currentActivity when it is created, as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, this one starts no player and sets no content view.
        UnityPlayer.currentActivity = this;
    }
}
