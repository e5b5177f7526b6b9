/*
 * Checks what Presto_Init fetches from an update server whose version.ini lists three files with
 * their CRC-32 sums. Two of them land in the app data folder, and the x86 file is not fetched. A
 * second run fetches only version.ini again.
 */
package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import stubserver.StandInServer;

@RunWith(NativeEngineRunner.class)
public class PrestoUpdateTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each served file holds "served " followed by its name. The returned line is the name, a
     * comma, the sum in lowercase hex without leading zeros, and CRLF, so the listing matches the
     * files byte for byte.
     */
    private String serve(String name) throws Exception {
        byte[] data = ("served " + name).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(served.getRoot(), name).toPath(), data);
        CRC32 crc = new CRC32();
        crc.update(data);
        return name + "," + Long.toHexString(crc.getValue()) + "\r\n";
    }

    @Test
    public void initDownloadsWhatChangedIntoTheDataFolder() throws Exception {
        String versionIni = serve("ATG_E.sec") + serve("libData.so") + serve("ATG_E_x86.sec");
        Files.write(new File(served.getRoot(), "version.ini").toPath(), versionIni.getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(served.getRoot());
        String address = server.address() + "/";
        // The server has to start first, since its port is only known once it runs.
        ThreadProcess.address = new String[] {address, address, address};
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        File dataFolder = context.getFilesDir().getParentFile();

        Presto.getInstance().Presto_Init(context);
        shadowOf(Looper.getMainLooper()).idle();

        for (String name : new String[] {"ATG_E.sec", "libData.so"}) {
            assertArrayEquals(Files.readAllBytes(new File(served.getRoot(), name).toPath()),
                    Files.readAllBytes(new File(dataFolder, name).toPath()));
            // Nothing is left behind in the cache folder under the same name.
            assertFalse(new File(context.getCacheDir(), name).exists());
        }
        assertFalse(new File(dataFolder, "ATG_E_x86.sec").exists());

        Presto.getInstance().Presto_Init(context);
        shadowOf(Looper.getMainLooper()).idle();

        // version.ini is read on both runs, but each file only once, as the copies from the first
        // run already match.
        assertEquals(2, (int) server.requests.get("/version.ini"));
        assertEquals(1, (int) server.requests.get("/ATG_E.sec"));
        assertEquals(1, (int) server.requests.get("/libData.so"));
    }
}
