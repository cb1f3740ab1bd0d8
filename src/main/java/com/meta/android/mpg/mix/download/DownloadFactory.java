/*
 * Turns a URL string into a Builder, which collects the target file and up to four callbacks;
 * build then creates one SegmentDownloader with this factory's fixed settings. The URL is parsed
 * once in createTask, so a malformed one fails there rather than when the download starts. Nothing
 * runs until the returned Downloader is started.
 */
package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.callback.IntCallback;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.callback.TimeCallback;
import com.meta.android.mpg.mix.callback.TimeRangeCallback;
import com.meta.android.mpg.mix.core.Downloader;
import com.meta.android.mpg.mix.exception.ConfigException;
import com.meta.android.mpg.mix.exception.DataException;
import com.meta.android.mpg.mix.exception.RequestTimeoutException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Creates segmented downloads: 4 threads, 512 KiB segments, the size asked from the server, no
 * hash check and no queue. Callbacks not set do nothing.
 */
public class DownloadFactory {
    private static final int THREAD_COUNT = 4;
    /**
     * 512 * 1024 = 524288 bytes per segment; the product fits in int before it is widened to long.
     */
    private static final long SEGMENT_SIZE = 512 * 1024;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe without locking.
     */
    private static class Holder {
        private static final DownloadFactory INSTANCE = new DownloadFactory();
    }

    public static DownloadFactory getInstance() {
        return Holder.INSTANCE;
    }

    public Builder createTask(String url) throws RequestTimeoutException {
        try {
            return new Builder(new URL(url), url);
        } catch (MalformedURLException e) {
            // A malformed URL is reported as RequestTimeoutException carrying code 1, so callers
            // must catch that type even though no request was made.
            throw new RequestTimeoutException(e, 1L);
        }
    }

    public static class Builder {
        private final URL url;
        private final String urlString;
        private File targetFile;
        /**
         * Each callback starts as a no-op, so build works when only the target file is set;
         * passing null to a setter replaces the no-op with null.
         */
        private TimeCallback timeCallback = millis -> { };
        private TimeRangeCallback timeRangeCallback = (total, done) -> { };
        private IntCallback interruptCallback = count -> { };
        private ResultCallback resultCallback = (success, interrupt, error, code, payload) -> { };

        Builder(URL url, String urlString) {
            this.url = url;
            this.urlString = urlString;
        }

        public Builder setTargetFile(File targetFile) {
            this.targetFile = targetFile;
            return this;
        }

        /** Told once, with the milliseconds from the start to the first progress. */
        public Builder setTimeCallback(TimeCallback timeCallback) {
            this.timeCallback = timeCallback;
            return this;
        }

        /** Told the progress as (100000, done) on a 0 to 100000 scale. */
        public Builder setTimeRangeCallback(TimeRangeCallback timeRangeCallback) {
            this.timeRangeCallback = timeRangeCallback;
            return this;
        }

        /** Told each time the download is cancelled, with a running count. */
        public Builder setInterruptCallback(IntCallback interruptCallback) {
            this.interruptCallback = interruptCallback;
            return this;
        }

        public Builder setResultCallback(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        public Downloader build() throws DataException, ConfigException {
            // The target file is the only required setting; without it, build fails with a
            // DataException that carries code 1 and the URL.
            if (targetFile == null) {
                throw new DataException("no target file for " + urlString, 1L);
            }
            return new SegmentDownloader(null, url, urlString, targetFile, 0, THREAD_COUNT, SEGMENT_SIZE, 0,
                    null, null, null, null, urlString, 0, System.currentTimeMillis(), null,
                    resultCallback, interruptCallback, timeRangeCallback, null, timeCallback);
        }
    }
}
