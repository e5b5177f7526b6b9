// Stand-in for the ad manager's THAdsManager: no ads, it logs what the game asked of it.
package net.thdl;

import android.app.Activity;
import android.util.Log;

public class THAdsManager {
    public static final String TAG = "THAdsManager";

    public static void a(Activity activity) {
        Log.i(TAG, "a: " + activity.getClass().getName());
    }

    public static void b(String placement) {
        Log.i(TAG, "b: " + placement);
    }
}
