// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity that makes itself
// UnityPlayer.currentActivity, as the engine does when it starts.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unity's UnityPlayerActivity also creates the UnityPlayer view and makes it the content
        // view; this one shows nothing.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
