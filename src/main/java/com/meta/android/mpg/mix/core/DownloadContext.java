package com.meta.android.mpg.mix.core;

/**
 * What a download belongs to, handed on to its queue task; null when it belongs to nothing.
 */
public interface DownloadContext {
}
