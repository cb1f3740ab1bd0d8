/*
 * Runnable that runs one LogUploader pass away from the calling thread and passes any exception to
 * FileLogger.
 */
package com.meta.android.mpg.mix.log;

public final class UploadTask implements Runnable {
    public final LogUploader uploader;

    public UploadTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        try {
            LogUploader.upload(uploader);
        } catch (Exception e) {
            FileLogger.log(e);
        }
    }
}
