package com.meta.android.mpg.mix.files;

import java.io.File;

/**
 * Small helpers for the files a download writes.
 */
public class LocalFiles {

    /**
     * Creates the file's parent directories if missing; true when the file can then be written.
     */
    public static boolean isWritable(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; the canWrite check below decides.
            parent.mkdirs();
        }
        // A file that doesn't exist yet counts as writable when its parent directory is.
        return file.exists() ? file.canWrite() : parent != null && parent.canWrite();
    }

    /**
     * Deletes the file if it exists.
     */
    public static void delete(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
