package com.meta.android.mpg.mix.download;

/**
 * Base of a downloader's settings.
 */
public class SegmentConfig {
}
