/*
 * Runs Presto's static entry points against the engine library, because NativeEngineRunner leaves
 * Presto uninstrumented, with AsyncTasks run inline.
 */
package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(NativeEngineRunner.class)
public class PrestoScanTest {

    private Context context;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void scanAndQueriesRestoreAMissingEngineFile() {
        // The only test that gives Presto its context: it keeps the first one it is given.
        Presto.setInstance(context);
        // The path that Utils.getCPUABI returns is the engine file that each call below must bring
        // back.
        File engine = new File(Utils.getCPUABI(context));

        Presto.Scan_Cheats();
        assertTrue(engine.exists());

        engine.delete();
        // With the file deleted, getS still answers, with the empty string, and the file is back
        // afterwards.
        assertEquals("", Presto.getS("value"));
        assertTrue(engine.exists());

        engine.delete();
        // getNS does the same and answers 0.
        assertEquals(0, Presto.getNS("value"));
        assertTrue(engine.exists());
    }

    @Test
    public void dataAlertAndReLoginReachTheEngine() {
        Presto.setsData("session");
        assertEquals("session", Presto.getsData());
        Presto.AlertDetectResult(2);

        ThreadReLogin reLogin = new ThreadReLogin(context, 0);
        // execute runs the background work inline; idling the looper then runs its completion,
        // after which the task reports FINISHED.
        reLogin.execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, reLogin.getStatus());
    }
}
