/*
 * Filesystem helpers that return an existing or newly created directory for a path, or a file's
 * size clamped to int.
 */
package com.mopub.common.util;

import android.support.annotation.Nullable;

import java.io.File;

public class Files {

    public static File createDirectory(@Nullable final String directoryKey) {
        File directory = null;
        if (directoryKey != null) {
            directory = new File(directoryKey);
            if (!(directory.exists() && directory.isDirectory())) {
                // If mkdirs returns false but the path is a directory by now, it is still
                // returned.
                if (!directory.mkdirs() || !directory.isDirectory()) {
                    directory = null;
                }
            }
        }
        return directory;
    }



    public static int intLength(@Nullable final File file) {
        if (file == null) {
            return 0;
        }
        long length = file.length();
        // Sizes at or above Integer.MAX_VALUE clamp to that value.
        return length < Integer.MAX_VALUE ? (int) length : Integer.MAX_VALUE;
    }
}
