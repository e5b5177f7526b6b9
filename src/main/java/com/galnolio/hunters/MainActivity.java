/*
 * Unity player activity that creates the shared AndroidAPI during onCreate and forwards activity
 * results to it, then calls THAdsManager at creation and start.
 */
package com.galnolio.hunters;

import android.content.Intent;
import android.os.Bundle;

import net.thdl.THAdsManager;

@SuppressWarnings("CanBeFinal")
public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

    private static final int REQUEST_CODE_PERMISSION = 2;

    /**
     * Static so other code can reach it; it stays null until onCreate runs, and onActivityResult
     * dereferences it.
     */
    public static AndroidAPI androidApi = null;
    public void onCreateTH(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        androidApi = new AndroidAPI(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        androidApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateTH(savedInstanceState);

        THAdsManager.a(this);
    }
    @Override
    public void onStart() {
        super.onStart();

        THAdsManager.b("reward");
    }
}
