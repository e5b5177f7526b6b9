/*
 * Plain JUnit tests that fix the results of the Files and Numbers helpers on edge cases such as
 * null, an existing folder and whole seconds.
 */
package com.mopub.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FilesAndNumbersTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void createDirectoryMakesOrReusesAFolderAndRefusesAFileOrNull() throws Exception {
        File root = temporaryFolder.getRoot();
        // Neither a nor a/b exists yet, so the missing parent must be made as well.
        File created = Files.createDirectory(new File(root, "a/b").getPath());
        assertTrue(created.isDirectory());
        // A second call on an existing folder returns it rather than failing.
        assertEquals(created, Files.createDirectory(created.getPath()));

        File plainFile = temporaryFolder.newFile("plain");
        assertNull(Files.createDirectory(plainFile.getPath()));
        assertNull(Files.createDirectory(null));
    }

    @Test
    public void intLengthIsTheFileLengthAndZeroForNull() throws Exception {
        File file = temporaryFolder.newFile("five");
        // Writes five zero bytes, so the expected length is 5.
        java.nio.file.Files.write(file.toPath(), new byte[5]);

        assertEquals(5, Files.intLength(file));
        assertEquals(0, Files.intLength(null));
    }

    @Test
    public void millisecondsRoundUpToWholeSeconds() {
        assertEquals(0, Numbers.convertMillisecondsToSecondsRoundedUp(0));
        assertEquals(1, Numbers.convertMillisecondsToSecondsRoundedUp(1000));
        // 1001 ms is just over one second and rounds up to 2, while exactly 1000 stays at 1.
        assertEquals(2, Numbers.convertMillisecondsToSecondsRoundedUp(1001));
    }

    @Test
    public void parseDoubleTakesNumbersAndNumericStringsOnly() {
        assertEquals(3.0, Numbers.parseDouble(3), 0);
        assertEquals(2.5, Numbers.parseDouble("2.5"), 0);
        // Both a word and null throw ClassCastException, not NumberFormatException or
        // NullPointerException.
        for (Object bad : new Object[] {"two", null}) {
            try {
                Numbers.parseDouble(bad);
                fail("parsed " + bad);
            } catch (ClassCastException expected) {
            }
        }
    }
}
