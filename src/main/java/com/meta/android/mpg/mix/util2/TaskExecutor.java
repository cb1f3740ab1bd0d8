/*
 * The executors are static fields, so every getter on any instance hands back the same two
 * objects. The Holder singleton only gives callers an instance to reach them through.
 */
package com.meta.android.mpg.mix.util2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background pool (io/work) and the main-thread executor (callback/main). Instances
 * share both.
 */
public class TaskExecutor {
    /**
     * A cached pool reuses idle threads and makes new ones on demand with no upper limit. The
     * threads are daemons, so they do not keep the JVM alive at exit.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "mpg-io");
        thread.setDaemon(true);
        return thread;
    });
    private static final Executor MAIN = MainThread::post;

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public static void execute(Runnable runnable) {
        IO.execute(runnable);
    }

    public Executor ioExecutor() {
        return IO;
    }

    public Executor getExecutor() {
        return IO;
    }

    public Executor getWorkExecutor() {
        return IO;
    }

    public Executor callbackExecutor() {
        return MAIN;
    }

    public Executor getMainExecutor() {
        return MAIN;
    }

    /**
     * The holder idiom: the JVM creates INSTANCE on the first getInstance call, thread-safely and
     * without locks.
     */
    private static class Holder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}
