/*
 * Holds, unchanged after construction, the tag, priority, creation time, downloader and owning
 * context that a TaskQueue receives; the package-private constructor lets only this package create
 * tasks.
 */
package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.core.DownloadContext;

/**
 * A download as a queue holds it.
 */
public class DownloadTask {
    public final String tag;
    public final int priority;
    public final long createTime;
    public final SegmentDownloader downloader;
    public final DownloadContext context;

    DownloadTask(String tag, int priority, long createTime, SegmentDownloader downloader, DownloadContext context) {
        this.tag = tag;
        this.priority = priority;
        this.createTime = createTime;
        this.downloader = downloader;
        this.context = context;
    }
}
