package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.core.TaskScheduler;

/**
 * A scheduler that runs queued download tasks in its own order.
 */
interface TaskQueue extends TaskScheduler {
    /**
     * Whether the task may run now.
     */
    boolean onTaskStarted(DownloadTask task);

    /**
     * Pairs with onTaskStarted and is called once the task's download has ended.
     */
    void onTaskFinished(DownloadTask task);

    /**
     * False withdraws the task, which cancels its download.
     */
    boolean pickNextTask(DownloadTask task);
}
