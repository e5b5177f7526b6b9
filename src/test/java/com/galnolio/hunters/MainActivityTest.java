/*
 * Checks that setting up MainActivity publishes its AndroidAPI, becomes
 * UnityPlayer.currentActivity and makes two calls to the stubbed THAdsManager, whose log lines
 * record them.
 */
package com.galnolio.hunters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import net.thdl.THAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBuildsTheApiAndAsksTheAdManager() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertNotNull(MainActivity.androidApi);
        assertSame(activity, UnityPlayer.currentActivity);
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(THAdsManager.TAG)) {
            asked.add(item.msg);
        }
        // The stub logs each call, so this list fixes the order: first a with the activity's class
        // name, then b with the reward placement.
        assertEquals(List.of("a: " + MainActivity.class.getName(), "b: reward"), asked);

        // No assertion follows; the call only has to return without throwing.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
    }
}
