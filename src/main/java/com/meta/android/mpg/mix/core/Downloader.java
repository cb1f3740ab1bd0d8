package com.meta.android.mpg.mix.core;

/**
 * A download that runs once: on the calling thread, or on a pool thread; cancel stops it.
 */
public interface Downloader {
    /**
     * Each downloader runs once, so call only one of start and startAsync.
     */
    void start();

    void startAsync();

    void cancel();
}
