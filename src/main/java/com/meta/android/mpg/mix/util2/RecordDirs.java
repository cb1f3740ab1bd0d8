package com.meta.android.mpg.mix.util2;

import android.os.Environment;

import java.io.File;

public class RecordDirs {

    /**
     * The shared Movies folder, where the gallery finds the recordings; made if missing.
     */
    public static String getRecordDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The result of mkdirs is not checked: the path is returned even when the folder can't be
        // made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
