package com.meta.android.mpg.mix.core;

/**
 * Decides when queued downloads may run; null means a download runs at once.
 */
public interface TaskScheduler {
}
