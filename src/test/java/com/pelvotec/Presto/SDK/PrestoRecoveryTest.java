/*
 * Checks that Presto_Init, when none of its three server addresses answers, restores ATG_E.sec,
 * libData.so and ATG_E_x86.sec in the app data folder from the copies in assets.
 */
package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(NativeEngineRunner.class)
public class PrestoRecoveryTest {

    @Test
    public void whenNoServerAnswersTheFilesComeBackFromAssets() throws Exception {
        String closed;
        // Port 0 picks a free port; closing the socket straight away leaves a port on which
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        ThreadProcess.address = new String[] {closed, closed, closed};
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();

        Presto.getInstance().Presto_Init(context);
        shadowOf(Looper.getMainLooper()).idle();

        // The data folder is the parent of getFilesDir, and each file there must match its asset
        // byte for byte.
        for (String name : new String[] {"ATG_E.sec", "libData.so", "ATG_E_x86.sec"}) {
            try (InputStream asset = context.getAssets().open(name)) {
                assertArrayEquals(asset.readAllBytes(),
                        Files.readAllBytes(new File(context.getFilesDir().getParentFile(), name).toPath()));
            }
        }
    }
}
