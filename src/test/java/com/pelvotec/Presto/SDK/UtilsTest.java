/*
 * Checks Utils_CRC32 and Utils.getMD5Hash against known values, and that two device checks of
 * Utils answer false on Robolectric's device.
 */
package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void crc32OfAFileAndMd5OfAText() throws Exception {
        File file = temporaryFolder.newFile();
        Files.write(file.toPath(), "123456789".getBytes(StandardCharsets.US_ASCII));

        // 0xcbf43926 is the standard CRC-32 check value for the ASCII text 123456789.
        assertEquals(0xcbf43926L, Utils_CRC32.crc32file(file.getPath()));
        // The MD5 of abc is the standard test vector; the hash comes back as 32 lowercase hex
        // digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5Hash("abc"));
        assertEquals("08b23036b726919c08cfe8703a339035", Utils.getMD5Hash("abc5"));
    }

    @Test
    public void deviceChecksAnswerFalse() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // Both checks must answer false on Robolectric's device, with the phone state permission
        // granted.
        assertFalse(Utils.CheckAVD(application));
        assertFalse(Utils.CheckMobizen(application));
    }
}
