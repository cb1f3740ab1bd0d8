/*
 * Downloads one URL into a temporary file beside the target by splitting it into byte-range
 * segments that several worker threads fetch in parallel, then checks an optional hash, trims the
 * file and renames it onto the target. start or startAsync passes through the task queue into
 * doDownload, whose monitor loop in prepareSegments submits startFresh; that loads or builds a
 * SegmentIndex (probing the server for the length when unknown) and launches threadCount
 * workSegments workers that pull segments, send a Range request and stream bytes into a
 * memory-mapped region. The monitor saves the index at intervals, feeds progress estimates to the
 * listeners and gives up when too many failures pile up. The volatile state, the runningTasks
 * counter, the stall counter and the adaptive timeouts are shared by all threads; cancel sets
 * state to INTERRUPT, which every loop checks.
 */
package com.meta.android.mpg.mix.download;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.meta.android.mpg.mix.files.LocalFiles;
import com.meta.android.mpg.mix.fileio.FileMapper;
import com.meta.android.mpg.mix.fileio.IoUtils;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.callback.LongCallback;
import com.meta.android.mpg.mix.callback.IntCallback;
import com.meta.android.mpg.mix.callback.StringPairCallback;
import com.meta.android.mpg.mix.callback.TimeCallback;
import com.meta.android.mpg.mix.callback.TimeRangeCallback;
import com.meta.android.mpg.mix.hash.FileHasher;
import com.meta.android.mpg.mix.hash.UrlHasher;
import com.meta.android.mpg.mix.core.DownloadContext;
import com.meta.android.mpg.mix.core.Downloader;
import com.meta.android.mpg.mix.core.TaskScheduler;
import com.meta.android.mpg.mix.exception.AuthException;
import com.meta.android.mpg.mix.exception.CacheException;
import com.meta.android.mpg.mix.exception.CancelException;
import com.meta.android.mpg.mix.exception.ConfigException;
import com.meta.android.mpg.mix.exception.DataException;
import com.meta.android.mpg.mix.exception.DeadException;
import com.meta.android.mpg.mix.exception.BaseSdkException;
import com.meta.android.mpg.mix.exception.GenericException;
import com.meta.android.mpg.mix.exception.InactiveException;
import com.meta.android.mpg.mix.exception.InitException;
import com.meta.android.mpg.mix.exception.LoginException;
import com.meta.android.mpg.mix.exception.PermissionException;
import com.meta.android.mpg.mix.exception.ProductException;
import com.meta.android.mpg.mix.exception.RequestTimeoutException;
import com.meta.android.mpg.mix.exception.ResponseException;
import com.meta.android.mpg.mix.exception.ServerException;
import com.meta.android.mpg.mix.exception.StorageException;
import com.meta.android.mpg.mix.util2.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance serves a single run: doDownload proceeds only from INACTIVE and always leaves the
 * state DEAD, so a finished or failed downloader cannot be started again.
 */
public class SegmentDownloader implements Downloader {

    /**
     * Counted in monitor-loop iterations of RAPID_ESTIMATE_PERIOD ms each, so the index is
     * rewritten roughly every 8 × 64 = 512 ms plus loop overhead.
     */
    private static final int INDEX_SAVE_INTERVAL = 8;

    /**
     * Amount in ms by which connect and read timeouts shrink after each successful response or
     * transfer.
     */
    private static final int TIMEOUT_STEP = 1280;
    /**
     * Size in bytes of the buffer each HTTP read fills before the bytes are copied into the mapped
     * file region.
     */
    private static final int LOC_READ_SIZE = 1024;

    public static class DefaultState extends SegmentConfig {
    }

    /**
     * Only ACTIVE lets workers keep reading; INTERRUPT is set by cancel and makes checkInterrupted
     * throw.
     */
    public enum State {
        INACTIVE, // 初始化状态
        ACTIVE, // 工作状态
        DEAD, // 终止状态
        INTERRUPT, // 中断状态
        /**
         * doDownload turns this state into a ProductException and CHUNK_FILE_ERROR into an
         * InitException once the monitor loop returns.
         */
        REBUILD_TASK_ERROR,
        CHUNK_FILE_ERROR
    }

    /**
     * Lower bound in ms for both adaptive timeouts; four times this value (16000 ms) is their
     * upper bound after failures.
     */
    private static final int CONNECTION_TIMEOUT_FLOOR = 4000;

    /**
     * Used three ways: as the monitor loop's sleep in ms, as the minimum gap between two stall
     * counts, and as the time factor of the placeholder progress added when nothing moved.
     */
    private static final int RAPID_ESTIMATE_PERIOD = 64;

    /**
     * Half of the 100000-unit progress scale that onProgress clamps to and reports as the total.
     */
    private static final double LOCAL_PROGRESS_CEILING = 50000.0;

    /**
     * Returns the status code of an HTTP or local connection and tunes the shared connect timeout
     * from the outcome; any IOException, including one raised on purpose for a redirect, raises
     * the timeout, resets the URL, counts a stall and surfaces as CacheException.
     */
    int checkResponse(URLConnection cn) throws CacheException {
        try {
            if (cn instanceof HttpURLConnection) {
                long startTime = System.currentTimeMillis();
                HttpURLConnection hc = (HttpURLConnection) cn;
                int code = hc.getResponseCode();
                // A received response shrinks the timeout by 1280 ms down to 4000, e.g. 16000
                // becomes 14720; this runs before the redirect test, so a redirect first shrinks
                // it and then grows it again in the catch block.
                connectTimeout.set(Math.max(connectTimeout.get() - TIMEOUT_STEP, CONNECTION_TIMEOUT_FLOOR));
                // On a redirect to an http or https Location that address becomes both the URL and
                // the fallback string, and the IOException sends the segment back through the
                // failure path so it is retried against the new address; any other scheme is
                // refused and the old address kept.
                if (redirectCodes.contains(code)) {
                    String location = hc.getHeaderField("Location");
                    if (!new URL(location).getProtocol().matches("https?")) {
                        throw new IOException("redirect " + code + " to " + location);
                    }
                    urlString = location;
                    url = new URL(urlString);
                    throw new IOException("redirect " + code);
                }
                DebugLog.i("<h4xd6d> response cost:%s", System.currentTimeMillis() - startTime);
                return code;
            } else if (cn instanceof LocalRangeConnection) {
                int code = ((LocalRangeConnection)cn).responseCode();
                connectTimeout.set(Math.max(connectTimeout.get() - TIMEOUT_STEP, CONNECTION_TIMEOUT_FLOOR));
                return code;
            } else {
                throw new IOException("invalid connection type of " + cn.getClass());
            }
        } catch (IOException ex) {
            // Failure grows the timeout by 4096 ms, capped at 16000: 4000 becomes 8096, then
            // 12192, then 16000 instead of 16288.
            connectTimeout.set(Math.min(connectTimeout.get() + 4096, CONNECTION_TIMEOUT_FLOOR * 4));
            // Rebuilds url from urlString, so after a redirect the next attempt goes to the new
            // Location.
            switchToFallbackUrl();
            throw new CacheException(ex, 1L);
        }
    }

    /**
     * Shared by every downloader: the SynchronousQueue holds no backlog, so each submitted task
     * gets an idle thread or a new one at once, and idle threads end after 60 seconds.
     */
    private static final ThreadPoolExecutor workerPool = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>()
    );

    /**
     * chunk写入器
     */
    interface ChunkWriter {
        /**
         * Receives each chunk together with its absolute offset in the temp file before the chunk
         * is put into the mapped region.
         */
        void write(int len, byte[] buffer, long p);
    }

    interface ChunkCheck {
        /**
         * Returns true once the current range is fully received, which stops the read loop in
         * streamData.
         */
        boolean check(int len, byte[] buffer);
    }

    /**
     * Null means no scheduling; otherwise the constructor casts the given TaskScheduler, so any
     * other implementation fails there with a ClassCastException.
     */
    final TaskQueue scheduler;
    /**
     * 用于放在队列中实现调度
     */
    final DownloadTask task;

    // 运行中的任务数
    private final AtomicInteger runningTasks = new AtomicInteger(0);

    /**
     * 下载器状态，可从外部影响其状态
     */
    public volatile State state = State.INACTIVE;

    /**
     * 下载的目标位置
     */
    final File targetFile;

    /**
     * 下载文件时使用的临时文件，完成后用重命名替换最终位置
     */
    final File tempFile;
    /**
     * Canonical temp path interned so that equal paths yield one String object, which doDownload
     * locks on.
     */
    final String tempPath;

    // 参数
    volatile URL url;
    volatile String urlString;
    /**
     * Zero or negative means unknown; fetchRecord then asks the server, and downloadWithRetry
     * copies the index's total length in when this is still zero.
     */
    final AtomicLong fileSize;
    final int threadCount;
    final long segmentSize;
    /**
     * Lower bound for reported progress in 100000ths; reset to 0 when the saved index is
     * discarded.
     */
    final AtomicLong minProgress;

    final FileHasher hasher;
    final String expectedHash;
    volatile StringPairCallback hashVerifier;

    /**
     * When set, the first-progress delay is measured from this time instead of from the start of
     * doDownload.
     */
    final Long sinceStart;

    volatile ResultCallback completionListener;
    volatile IntCallback interruptCallback;
    volatile TimeRangeCallback timeRangeCallback;
    volatile LongCallback speedCallback;
    volatile TimeCallback timeCallback;

    /**
     * Read-only handles for file: URLs, shared by all segments and guarded by synchronizing on the
     * map itself; closed stops new entries after doDownload has closed them.
     */
    private final Map<URL, RandomAccessFile> openFiles = new HashMap<URL, RandomAccessFile>();
    private volatile boolean closed = false;

    // 内部状态
    final Set<Thread> workerThreads = ConcurrentHashMap.newKeySet();
    /**
     * Set by the monitor loop when the stall count passes threadCount × 32; doDownload then fails
     * with CacheException.
     */
    volatile boolean netError = false;
    // 网络异常计数器，如果其超过线程数的n倍，则考虑断线
    private AtomicInteger stallCounter = new AtomicInteger(0);
    /**
     * Turns real completion ratios and placeholder bytes into the progress estimate read by
     * updateEstimate.
     */
    final TrafficMonitor speed = new TrafficMonitor();
    /**
     * Adaptive timeouts in ms, kept between 4000 and 16000; openConnection never goes below their
     * current values.
     */
    private final AtomicInteger connectTimeout = new AtomicInteger(CONNECTION_TIMEOUT_FLOOR);
    private final AtomicInteger readTimeout = new AtomicInteger(CONNECTION_TIMEOUT_FLOOR);
    /**
     * Synchronized list of open HTTP connections so closeConnections can disconnect all of them,
     * also those other workers are reading from.
     */
    private final List<URLConnection> openConnections = new Vector<URLConnection>();
    // 比特-时间探测计时器
    private final Map<Long, AtomicLong> bytesPerSecond = new HashMap<Long, AtomicLong>();
    // 预处理结果
    private volatile SegmentIndex localRecord = null;
    /**
     * Set by recordError and retried by setRetried; no method here reads either field.
     */
    volatile BaseSdkException lastError = null;
    volatile boolean retried = false;

    private volatile long startTime = 0;
    /**
     * Guarded by the openConnections lock and used to throttle non-forced disconnects to one per
     * 5000 ms.
     */
    private long lastDisconnectTime = 0;
    /**
     * Incremented on every cancel, so the interrupt callback sees 1 on the first cancel, 2 on the
     * second.
     */
    private final AtomicInteger interruptCount = new AtomicInteger(0);
    private volatile long lastProgress = 0;
    /**
     * null before the first progress report, then the first reported value as a baseline, and -1
     * once the first-progress time has been reported.
     */
    private volatile Long firstProgressAt = null;
    private final AtomicInteger progressReported = new AtomicInteger(0);
    private final AtomicBoolean firstStreamReported = new AtomicBoolean(false);

    /**
     * Core size 0, at most one thread and an unbounded queue, so recordBytes calls run one at a
     * time in submission order; bytesPerSecond is a plain HashMap because only this thread touches
     * it.
     */
    private Executor progressExecutor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private volatile long recentBytes = 0;
    private volatile long lastSpeedSample = 0;
    private long lastStallTime = 0;

    /**
     * Builds the temp path from the target and a hash of the URL path, stores parameters and
     * listeners, and wraps itself in a DownloadTask for the scheduler; nothing runs until start or
     * startAsync.
     */
    SegmentDownloader(DownloadContext context,
                      URL url, String urlString,
                      File target, long fileSize, int threadCount, long segmentSize, long minProgress,
                      Long sinceStart,
                      FileHasher hasher, String expectedHash,
                      TaskScheduler scheduler, String tag, int priority, long createTime,
                      StringPairCallback hashVerifier,
                      ResultCallback completionListener, IntCallback interruptCallback,
                      TimeRangeCallback timeRangeCallback, LongCallback speedCallback,
                      TimeCallback timeCallback) throws ConfigException {
        // 保留目标信息
        targetFile = target;
        // 生成临时文件路径
        String prefix = UrlHasher.pathHasher.hash(url.getFile());
        // E.g. target a.apk becomes a.apk.<hash>.meta.tmp.dl in the same directory, so the final
        // rename stays within one folder and different URLs for the same target use different temp
        // files.
        tempFile = new File(target.getParentFile(), target.getName() + "." + prefix + ".meta.tmp.dl");
        // 生成加锁路径
        try {
            // Failing to resolve the canonical path aborts construction with ConfigException.
            tempPath = tempFile.getCanonicalPath().intern();
        } catch (IOException e) {
            throw new ConfigException(e, 1L);
        }
        this.url = url;
        this.urlString = urlString;
        this.fileSize = new AtomicLong(fileSize);
        this.threadCount = threadCount;
        this.segmentSize = segmentSize;
        this.minProgress = new AtomicLong(minProgress);
        this.hasher = hasher;
        this.expectedHash = expectedHash;
        this.hashVerifier = hashVerifier;
        this.sinceStart = sinceStart;
        // 保留监听器
        this.completionListener = completionListener;
        this.interruptCallback = interruptCallback;
        this.timeRangeCallback = timeRangeCallback;
        this.speedCallback = speedCallback;
        this.timeCallback = timeCallback;
        // 保留队列
        this.scheduler = (TaskQueue) scheduler;
        // 创建队列任务
        task = new DownloadTask(tag, priority, createTime, this, context);
    }

    /**
     * Runs one whole download on the calling thread, from queue admission through segment work,
     * hash check and rename, and reports exactly one result through notifyResult unless the state
     * was already past INACTIVE.
     */
    private void doDownload() {
        DownloadHooks.onStart();
        // Two downloaders for the same temp file in this process run one after the other instead
        // of writing the same file at once.
        synchronized (tempPath) {
            // Returns silently without a result callback when this instance has already run.
            if (state != State.INACTIVE) {
                // 不允许重用下载器
                return;
            }
            try {
                // A refused queue pick has already called cancel, so the state is INTERRUPT here.
                if (waitForQueue()) {
                    throw new CancelException("may interrupted by queue for " + urlString, 1L);
                }
                state = State.ACTIVE;
                startTime = System.currentTimeMillis();
                DebugLog.i("<h4xd6d> download start for threadCount:%s segSize:%s urlStr:%s tempFile:%s", threadCount, segmentSize, urlString, tempFile);
                // 获取索引
                SegmentIndex localRecord;
                localRecord = prepareSegments();
                // prepareSegments returns once its monitor loop ends; the checks below turn the
                // reason it ended into a specific exception, in this order.
                if (state == State.REBUILD_TASK_ERROR) {
                    throw new ProductException("file: " + targetFile, 1L);
                }
                if (state == State.CHUNK_FILE_ERROR) {
                    throw new InitException("file: " + targetFile, 1L);
                }
                if (state == State.INACTIVE) {
                    throw new InactiveException("inactive", 1L);
                }
                if (state == State.DEAD) {
                    throw new DeadException("dead", 1L);
                }
                if (state == State.INTERRUPT) {
                    throw new CancelException("interrupt", 1L);
                }
                if (netError) {
                    throw new CacheException("net error " + urlString, 1L);
                }
                DebugLog.i("<h4xd6d> download for %s %s complete with %s ms", urlString, tempFile, System.currentTimeMillis() - startTime);
                if (localRecord == null) {
                    throw new DataException("info", 1L);
                }
                // Any other early end of the monitor loop leaves segments unfinished and is
                // reported as a cancellation.
                if (!localRecord.isComplete()) {
                    throw new CancelException("may interrupted for " + urlString, 1L);
                }
                // 进行hash校验
                if (hasher != null) {
                    // Hashes only the first fileSize bytes, so anything past the payload is
                    // ignored.
                    String hash = hasher.hash(tempFile, 0, fileSize.get());
                    // The verifier receives the computed and expected hash whether or not they
                    // match; a mismatch then fails with RequestTimeoutException.
                    hashVerifier.accept(hash, expectedHash);
                    if (!hash.equals(expectedHash)) {
                        throw new RequestTimeoutException("check hash error: get " + hash + ", excepted " + expectedHash, 1L);
                    }
                    DebugLog.i("<h4xd6d> check file hash OK %s %s", tempFile, hash);
                }
                if (state == State.ACTIVE) {
                    // 最后，把文件名修正回来
                    try {
                        // The temp file is cut to the expected size, which drops the index trailer; a
                        // failed rename fails the download.
                        if (FileMapper.setFileLength(tempFile, fileSize.get())) {
                            if (!tempFile.renameTo(targetFile)) {
                                DebugLog.w("<h4xd6d> finally rename file failed %s -> %s", tempFile, targetFile);
                                throw new IOException("rename failed: " + targetFile);
                            }
                        }
                    } catch (IOException e) {
                        throw new ConfigException(e, 1L);
                    }
                } else {
                    throw new PermissionException(state.name(), 1L);
                }
                notifyResult(true, false, null, 0);
            } catch (BaseSdkException ex) {
                ex.printStackTrace();
                DebugLog.e(ex, "<h4xd6d>");
                notifyResult(false, state == State.INTERRUPT, ex, ex.getCode());
            } finally {
                // Setting DEAD first stops any worker still inside its read loop before
                // connections and local files are closed.
                state = State.DEAD;
                // 关闭连接
                closeConnections(true);
                // 关闭所有打开的资源
                synchronized (openFiles) {
                    // Closes every read handle opened for file: URLs; closed then makes
                    // openLocalFile return null for later requests.
                    for (RandomAccessFile raf : openFiles.values()) {
                        IoUtils.closeQuietly(raf);
                    }
                    closed = true;
                }
            }
        }
    }

    /**
     * Fails with AuthException when a known size needs as many bytes as or more than are free on
     * the data partition, e.g. a 2000 MB file with 1800 MB free; an unknown size (0) or an
     * unreadable StatFs skips the check.
     */
    private void checkFreeSpace() throws AuthException {
        long fileSize = this.fileSize.get();
        long freeSize = getFreeSpace();
        DebugLog.d("<h4xd6d> fileSize:%s, getInternalMemoryFreeSize:%s", fileSize, freeSize);
        // -233 is the marker getFreeSpace returns when StatFs could not be created.
        if (freeSize != -233L) {
            if (fileSize > 0 && fileSize >= freeSize) {
                throw new AuthException("no enough download fileSize=" + fileSize + ", freeSize=" + freeSize, 1L);
            }
        }
    }

    /**
     * Returns null for an empty path or when StatFs cannot be constructed for it.
     */
    private StatFs statFs(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return new StatFs(path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Swallows the interrupt; since Thread.sleep clears the interrupt flag when it throws, callers
     * continue without seeing it.
     */
    static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Throwable ex) {}
    }

    // 使用动态超时策略，如果总体状况良好，则回缩到低延时，如果连接不良则扩展到高延时
    private URLConnection openConnection(int connectTimeout, int readTimeout) throws CacheException, CancelException {
        // Opens either a LocalRangeConnection for file: URLs or an unconnected HttpURLConnection;
        // the actual request is sent later when checkResponse asks for the status code, after
        // callers have set headers.
        try {
            long startTime = System.currentTimeMillis();
            checkInterrupted();
            {
                // The given timeouts are only lower bounds: the larger of the argument and the
                // current adaptive value is used, e.g. 8000 requested with an adaptive 12192 gives
                // 12192.
                int v = SegmentDownloader.this.connectTimeout.get();
                if (v > connectTimeout) {
                    connectTimeout = v;
                }
            }
            {
                int v = SegmentDownloader.this.readTimeout.get();
                if (v > readTimeout) {
                    readTimeout = v;
                }
            }
            // Local files share one RandomAccessFile per URL from openLocalFile.
            if (url.getProtocol().equals("file")) {
                return new LocalRangeConnection(url, openLocalFile(url));
            }
            HttpURLConnection cn = (HttpURLConnection) url.openConnection();
            checkInterrupted();
            // Registration runs on the pool through submitTask, so it briefly counts as a running
            // task and the connection may be added after it is already in use.
            submitTask(() -> {
                openConnections.add(cn);
            });
            cn.setRequestMethod("GET");
            cn.setConnectTimeout(connectTimeout);
            cn.setReadTimeout(readTimeout);
            long dt = System.currentTimeMillis() - startTime;
            if (dt > 200) {
                DebugLog.w("<h4xd6d> openUrl cost:%s", dt);
            }
            return cn;
        } catch (IOException ex) {
            throw new CacheException(ex, 1L);
        }
    }

    /**
     * The read timeout is 1.5 times the connect timeout, e.g. 8000 gives 12000 ms, before both are
     * raised to the adaptive values.
     */
    URLConnection openConnection(int timeout) throws CacheException, CancelException {
        return openConnection(timeout, (int) (timeout * 1.5));
    }

    /**
     * 指定了初始超时，使用动态超时策略调节
     */
    private URLConnection openSegmentConnection() throws CacheException, CancelException {
        // Uses the current adaptive timeouts as requested values, so segment requests follow the
        // latest success or failure tuning.
        return openConnection(SegmentDownloader.this.connectTimeout.get(), SegmentDownloader.this.readTimeout.get());
    }

    /**
     * Default writer that ignores chunks; chunkWriter returns it, so bytes reach the file only
     * through the mapped region.
     */
    static final ChunkWriter noopWriter = (len, buffer, position) -> noopWrite(len, buffer, position);

    private static void noopWrite(int len, byte[] buffer, long position) {
    }

    /**
     * Resumes a segment at start + downloaded and streams exactly the remaining bytes, e.g.
     * segment 0..1048576 with 1000 bytes done asks streamData for 1047576 bytes at offset 1000.
     */
    void transferSegment(SegmentIndex.Segment segment, URLConnection cn, RandomAccessFile file) throws CacheException, CancelException {
        // 下载文件
        long start = segment.start + segment.downloaded.get();
        long end = segment.end;
        long len = end - start;
        long segmentLength = segment.end - segment.start;
        // Each chunk advances the segment's downloaded counter; the check returns true when the
        // segment is full, ending the read.
        streamData(file, start, len, cn, (count, buffer) -> {
            return recordChunk(segment, segmentLength, count, buffer);
        }, chunkWriter());
    }

    /**
     * Adds len to the segment's progress and clamps it to the segment length: with length 1000,
     * 900 done and 100 read, downloaded becomes 1000 and true is returned.
     */
    private static boolean recordChunk(final SegmentIndex.Segment segment, long segmentLength, int len, byte[] buffer) {
        long downloaded = segment.downloaded.get() + len;
        // 不能让其超过段尾
        if (downloaded >= segmentLength) {
            downloaded = segmentLength;
            segment.downloaded.set(downloaded);
            return true;
        } else {
            segment.downloaded.set(downloaded);
            return false;
        }
    }

    /**
     * Hook with no checks here; throwing ResponseException makes downloadWithRetry start over and
     * uses up one of its attempts.
     */
    void validateSegments(SegmentIndex index, RandomAccessFile localFile) throws ResponseException {
    }

    /**
     * Runs r only if the scheduler admits the task; a refusal drops the run with no result
     * callback, while an admitted run always reports back through onTaskFinished, even when r
     * throws.
     */
    private void runInQueue(Runnable r) {
        // 执行队列检查
        TaskQueue queue = scheduler;
        boolean canRun;
        if (queue == null) {
            // 无队列直接安排任务
            canRun = true;
        } else {
            // 请求调度器安排任务
            canRun = queue.onTaskStarted(task);
        }
        // A null queue was already treated as admitted above.
        if (canRun) {
            DebugLog.w("<h4xd6d> 下载监听----queueCheckWrap执行了----" + scheduler);
            try {
                r.run();
            } finally {
                // Errors from the scheduler's finish hook are logged so they cannot hide an
                // exception thrown by r.
                try {
                    if (scheduler != null) {
                        scheduler.onTaskFinished(task);
                    }
                } catch (Throwable ex) {
                    DebugLog.e(ex, "<h4xd6d>");
                }
            }
        }
    }

    /**
     * Work unit for submitTask whose checked exceptions are caught and logged by runTask.
     */
    interface Task {
        void run() throws RequestTimeoutException, AuthException, ConfigException, CacheException, LoginException, StorageException, ServerException, CancelException;
    }

    /**
     * Decrements runningTasks exactly once whether the task returns or throws, so the monitor
     * loop's wait for zero cannot hang on a failed task.
     */
    private void runTask(Task task) {
        try {
            task.run();
        } catch (Throwable ex) {
            try {
                ex.printStackTrace();
                DebugLog.e(ex, "<h4xd6d>");
            } finally {
                runningTasks.decrementAndGet();
            }
            return;
        }
        runningTasks.decrementAndGet();
    }

    // 封装所有的线程操作，完成后自动增减阻塞计数器
    void submitTask(Task task) {
        // The count is raised on the submitting thread before the pool runs the task, so a caller
        // that submits follow-up work from inside a task keeps the count above zero during the
        // handoff.
        runningTasks.incrementAndGet();
        workerPool.execute(() -> runTask(task));
    }

    /**
     * Cancellation point used by connection setup and the read loop; only INTERRUPT triggers it,
     * not DEAD.
     */
    void checkInterrupted() throws CancelException {
        if (state == State.INTERRUPT) {
            throw new CancelException(1L);
        }
    }

    /**
     * Byte counts are tracked only when a speed listener exists; the work is moved to the
     * single-thread progress executor.
     */
    void onBytesRead(final long v) {
        if (speedCallback == null) {
            return;
        }
        progressExecutor.execute(() -> recordBytes(v));
    }

    /**
     * Buckets bytes by whole seconds since start and reports the previous second's total as the
     * speed, at most once per second; e.g. a read at 3.4 s adds to bucket 3 and reports bucket 2.
     */
    private void recordBytes(final long v) {
        try {
            long currentTime = System.currentTimeMillis();
            // Integer division gives the second index, e.g. 3400 ms becomes tick 3.
            long tick = ((currentTime - startTime) / 1000);
            {
                if (!bytesPerSecond.containsKey(tick)) {
                    bytesPerSecond.put(tick, new AtomicLong());
                }
            }
            AtomicLong counter = bytesPerSecond.get(tick);
            if (counter != null) {
                counter.addAndGet(v);
                {
                    // Only a completed previous second is reported, so the very first second
                    // produces no speed value.
                    AtomicLong last = bytesPerSecond.get(tick - 1);
                    if (last != null) {
                        recentBytes = last.get();
                        if (currentTime - lastSpeedSample > 1000) {
                            long sample = recentBytes;
                            workerPool.execute(() -> reportSpeed(sample));
                            lastSpeedSample = currentTime;
                        }
                    }
                }
                // Keeps the map small by dropping all older buckets once more than 32 exist,
                // keeping the current second's counter.
                if (bytesPerSecond.size() > 32) {
                    bytesPerSecond.clear();
                    bytesPerSecond.put(tick, counter);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams one segment and releases it in the index afterwards, whether the transfer succeeded
     * or threw.
     */
    private void downloadSegment(SegmentIndex.Segment segment, URLConnection cn, RandomAccessFile file, SegmentIndex localRecord) throws CacheException, CancelException {
        try {
            transferSegment(segment, cn, file);
        } finally {
            localRecord.markIdle(segment);
        }
    }

    /**
     * Worker loop: takes segments from the index until none remain or the state leaves ACTIVE; any
     * error on a segment is logged and the loop moves on, so a failed segment can be picked up
     * again later.
     */
    private void workSegments(SegmentIndex index, RandomAccessFile file) {
        SegmentIndex.Segment segment = null;
        do {
            if (state != State.ACTIVE) {
                break;
            }

            try {
                // A null segment means every segment is finished or taken, which ends this worker.
                segment = index.nextSegment();
                if (segment == null) {
                    break;
                }
                long end = segment.end;

                // 开启连接
                URLConnection cn = openSegmentConnection();
                // The Range end is inclusive while segment.end is exclusive: segment 0..1048576
                // with 1000 bytes done sends bytes=1000-1048575.
                cn.setRequestProperty("Range", "bytes=" + (segment.start + segment.downloaded.get()) + "-" + (end - 1));

                // 检查响应
                int respCode = checkResponse(cn);
                // Only 206 Partial Content is accepted; a 200 would send the whole file from byte
                // 0 and break segment offsets, so the segment is released and picked again, and
                // the reply counts as a failure, so a server that ignores Range ends in the
                // net-error exit.
                if (respCode != HttpURLConnection.HTTP_PARTIAL) {
                    countStall();
                    continue;
                }

                // 下载文件
                transferSegment(segment, cn, file);
                // Hook called with the full segment length, its start offset and its position in
                // the index list.
                onSegmentWritten(end - segment.start, segment.start, index.segments.indexOf(segment), index);

            } catch (Throwable ex) {
                // Errors stay within this worker; the finally block returns the segment to the
                // index so it can be retried.
                DebugLog.e(ex, "<h4xd6d>");
            } finally {
                // Also runs on continue and break, so a segment rejected by a non-206 response is
                // released before the next pick.
                index.markIdle(segment);
            }
        } while (true);
    }

    /**
     * Counts at most one failure per 64 ms window, so the net-error threshold needs time as well
     * as failures: with 4 threads, 129 counts take at least 128 × 64 = 8192 ms.
     */
    private void countStall() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastStallTime < RAPID_ESTIMATE_PERIOD) {
            return;
        }
        lastStallTime = currentTime;
        stallCounter.incrementAndGet();
    }

    /**
     * Reparses urlString into url, keeping the old URL if parsing fails, then counts a failure and
     * tries to drop open connections so their readers fail and retry.
     */
    private void switchToFallbackUrl() {
        final URL last = url;
        try {
            url = new URL(urlString);
            DebugLog.i("<h4xd6d> net failed and set new url");
        } catch (Throwable t) {
            if (last != null) {
                url = last;
            }
        }
        countStall();
        // 尝试断开目前的连接以便重试
        closeConnections(false);
    }

    /**
     * Forgives 10 % of the stall count after a clean transfer once it exceeds 10, rounded toward
     * zero: 25 becomes 23, while 10 or less stays as it is.
     */
    private void shrinkStall() {
        if (stallCounter.get() <= 10) {
            return;
        }
        stallCounter.addAndGet((int)(-stallCounter.get() * 0.1));
    }

    /**
     * Loads the saved index or starts a fresh one, fixes the file size, checks free space and
     * launches the workers; the attempt count limits restarts after failed validation.
     */
    private void downloadWithRetry(RandomAccessFile file, int attempts) throws RequestTimeoutException, AuthException, ConfigException, CacheException, LoginException, StorageException, ServerException, CancelException {
        --attempts;
        // Starting from 3, validation can fail three times before a LoginException ends the
        // attempt.
        if (attempts < 0) {
            throw new LoginException(urlString, 1L);
        }
        // A saved index made for another URL is discarded below; URLs that differ only in host and
        // port still count as the same.
        SegmentIndex idx = loadIndex(tempFile, file);
        DebugLog.i("<h4xd6d> doDownload hasLocalInfo:%s, segmentsSize:%s", idx != null, idx != null ? idx.segments.size() : 0);

        if (idx != null && !isSameUrl(idx.url, urlString)) {
            DebugLog.w("<h4xd6d> url is changed, redownload");
            idx = null;
        }
        if (idx == null) {
            // 没有索引，尝试重新加载
            minProgress.set(0);
            // 清除失效的数据
            try {
                // Without a usable index the old bytes cannot be matched to segments, so the temp
                // file is emptied before building a new one.
                file.setLength(0);
            } catch (IOException e) {
                throw new ConfigException(e, 1L);
            }
            idx = fetchRecord(file);
        }
        if (idx == null) {
            throw new CacheException("get download base localInfo failed", 1L);
        }
        // 更新配置中的fileSize
        if (fileSize.get() == 0) {
            // A size learned from the server or the index replaces an unknown size.
            fileSize.set(idx.totalLength);
        }

        // Checked after the size may have been learned from the server, so downloads that started
        // with an unknown size are checked here.
        checkFreeSpace();

        // 检查数据分片状态
        try {
            // On ResponseException the whole setup repeats, reloading the index from disk.
            validateSegments(idx, file);
        } catch (ResponseException e) {
            DebugLog.e(e, "<h4xd6d>");
            // 重试
            downloadWithRetry(file, attempts);
            return;
        }

        // 保存索引信息
        localRecord = idx;
        // 开启下载工作
        startSegments(idx, file);
    }

    /**
     * Resets the traffic estimator's starting ratios and launches threadCount workers on the same
     * index and file.
     */
    private void startSegments(SegmentIndex index, RandomAccessFile file) {
        // 初始虚拟速度
        speed.setRatio(TrafficMonitor.SourceType.INIT, 1);
        speed.setRatio(TrafficMonitor.SourceType.FAKE, 1);
        // 开启下载任务
        for (int i = 0; i < threadCount; ++i) {
            // Each worker is counted in runningTasks, keeping the monitor loop alive until all of
            // them finish.
            submitTask(() -> workSegments(index, file));
        }
    }

    /**
     * Entry task for the download; three attempts are allowed for index setup.
     */
    private void startFresh(RandomAccessFile file) throws RequestTimeoutException, AuthException, ConfigException, CacheException, LoginException, StorageException, ServerException, CancelException {
        downloadWithRetry(file, 3);
    }

    /**
     * Opens the temp file, starts the download in the background and polls every 64 ms until all
     * tasks end, the index is complete, the queue refuses the task or failures exceed threadCount
     * × 32; it then waits for the workers, saves the index and returns it.
     */
    private SegmentIndex prepareSegments() throws AuthException, ConfigException {
        if (!LocalFiles.isWritable(tempFile)) {
            throw new ConfigException("pre write failed: " + tempFile, 1L);
        }
        // The file stays open until every task has finished, since the wait loop below runs inside
        // this block.
        try (RandomAccessFile file = FileMapper.openRandomAccessFile(tempFile, "rw")) {
            // 启动下载
            submitTask(() -> startFresh(file));
            // With a size known up front, the space check runs here at once; an unknown size is
            // checked again after the server is asked.
            checkFreeSpace();
            // 循环统计计数器
            try {
                long startTime = System.currentTimeMillis();
                int it = 0;
                // Because submitTask raised runningTasks before this loop, the first check cannot
                // see zero before startFresh runs.
                while (true) {
                    if (runningTasks.get() <= 0) {
                        break;
                    }
                    if (waitForQueue()) {
                        break;
                    }
                    final SegmentIndex localInfo = localRecord;
                    ++it;
                    if (localInfo != null) {
                        // The index is rewritten every eighth iteration, so a crash loses at most
                        // about half a second of bookkeeping.
                        if (it % INDEX_SAVE_INTERVAL == 0) {
                            // 定期保存信息
                            localInfo.writeSegmentInfo(file, fileSize.get());
                        }
                        if (localInfo.isComplete()) {
                            // 完成了，或许可以退出了
                            break;
                        }
                    }
                    // E.g. with 4 threads the download is marked a network failure once 129
                    // failures have been counted.
                    if (stallCounter.get() > threadCount * 32) {
                        netError = true;
                        state = State.DEAD;
                        break;
                    }
                    // 更新统计
                    updateEstimate(System.currentTimeMillis() - startTime, RAPID_ESTIMATE_PERIOD, it, localInfo);
                    // Sets the polling rate of the loop and thereby the timing of progress
                    // reports.
                    sleepQuietly(RAPID_ESTIMATE_PERIOD);
                }
                // One last estimate covers progress made during the final sleep.
                updateEstimate(System.currentTimeMillis() - startTime, RAPID_ESTIMATE_PERIOD, it, localRecord);
                SegmentIndex localInfo = localRecord;
                if (localInfo != null) {
                    if (localInfo.isComplete()) {
                        // A complete index reports the full 100000 units, so listeners see 100 %
                        // even if the estimate lagged.
                        scheduleReport(100000);
                    }
                }
                // 等待线程终结
                while (true) {
                    // Workers may still be inside a read after a break above; waiting keeps the
                    // file open until they exit.
                    if (runningTasks.get() <= 0) {
                        break;
                    }
                    sleepQuietly(16);
                }
            } finally {
                // Runs also after an exception so progress made up to this point is kept for a
                // later resume.
                SegmentIndex localInfo = localRecord;
                if (localInfo != null) {
                    localInfo.writeSegmentInfo(file, fileSize.get());
                }
            }
            return localRecord;
        } catch (IOException es) {
            throw new ConfigException(es, 1L);
        }
    }

    /**
     * 更新统计信息并发出估计进度报告
     */
    void updateEstimate(long milliSeconds, long rapid, int attemps, SegmentIndex localInfo) throws ConfigException {
        // Does nothing once cancelled, finished or failed, so no progress appears after those
        // states.
        if (state != State.ACTIVE && state != State.INACTIVE) {
            return;
        }
        if (localInfo != null) {
            long totalBytes = 0;
            long totalDownloadedBytes = 0;
            // Sums segment lengths and downloaded bytes, e.g. two 1000-byte segments with 1000 and
            // 500 done give a real ratio of 0.75.
            for (SegmentIndex.Segment sd : localInfo.segments) {
                totalBytes += sd.end - sd.start;
                totalDownloadedBytes += sd.downloaded.get();
            }
            speed.setRatio(TrafficMonitor.SourceType.REAL, totalDownloadedBytes / (double) totalBytes);
        }
        // The estimate is in 100000ths of the whole download, the scale onProgress reports.
        long v = speed.estimate();
        // When the estimate did not change, placeholder bytes grow with the iteration count:
        // iteration 20 adds 64 × 20 / 10 = 128.
        if (v == lastProgress) {
            // 在此期间进度未增长，更新虚拟站位速度
            speed.addBytes(TrafficMonitor.SourceType.FAKE, rapid * attemps / 10);
        }
        if (v > LOCAL_PROGRESS_CEILING) {
            // 进度超过一半时，切换到虚拟进度
            speed.setRatio(TrafficMonitor.SourceType.FAKE, 1);
        }
        // Goes through updateProgress, which keeps the reported value from going backward.
        updateProgress(v);
    }

    /**
     * Makes reported progress monotonic: a value below minProgress is raised to it, and a drop
     * below the last value repeats the last value, e.g. last 30000 and new 28000 reports 30000.
     */
    private void updateProgress(long v) {
        if (v < minProgress.get()) {
            v = minProgress.get();
        } else if (v >= lastProgress) {
            lastProgress = v;
        } else {
            v = lastProgress;
        }
        scheduleReport(v);
    }

    /**
     * Delivers the report on the shared pool so listeners never run on the monitor thread.
     */
    private void scheduleReport(long v) {
        workerPool.execute(() -> onProgress(v));
    }

    /**
     * Clamps to 100000, reports the delay until the first real progress once, then forwards the
     * value as progress out of 100000.
     */
    private void onProgress(long v) {
        if (v > 100000) {
            v = 100000;
        }
        try {
            if (state != State.ACTIVE && state != State.INACTIVE) {
                // 未开始或提前终止
                return;
            }
            // The first report only sets the baseline; the time is reported when a later value
            // exceeds it, e.g. baseline 0 followed by 1200.
            if (firstProgressAt == null) {
                firstProgressAt = v;
            } else if (firstProgressAt == -1) {
                // 上报终止，跳过
            } else if (v > firstProgressAt) {
                // The counter lets only one thread fire the time callback even if several reports
                // race past the baseline.
                if (progressReported.incrementAndGet() == 1) {
                    // Measures from the caller-supplied sinceStart when present, otherwise from
                    // the start of doDownload.
                    long fromStart = System.currentTimeMillis() - (sinceStart == null ? startTime : sinceStart);
                    DebugLog.i("<h4xd6d> first progress %s last %s curr %s", fromStart, firstProgressAt, v);
                    timeCallback.accept(fromStart);
                    firstProgressAt = -1L;
                }
            }
            // After cancel this is the no-op callback, so late reports are silently dropped.
            timeRangeCallback.accept(100000, v);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Listener errors are printed so they cannot break the progress executor.
     */
    private void reportSpeed(long v) {
        try {
            speedCallback.accept(v);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a plain GET to learn the file size, builds a fresh index for it and reuses the open
     * response for the segment starting at byte 0; failures retry after a growing pause, with
     * three attempts in total.
     */
    SegmentIndex fetchRemoteRecord(RandomAccessFile file, int retries) throws LoginException {
        --retries;
        if (retries < 0) {
            throw new LoginException(urlString, 1L);
        }
        URLConnection cn;
        try {
            // 8000 ms connect and 12000 ms read timeout, raised to the adaptive values if those
            // are larger.
            cn = openConnection(8000);
            int code = checkResponse(cn);
            long fileSize;
            // Any status other than 200, including 206, returns null, which downloadWithRetry
            // turns into a CacheException.
            if (code != HttpURLConnection.HTTP_OK) {
                // 请求异常
                DebugLog.w("<h4xd6d> request %s with response code %s", url, checkResponse(cn));
                return null;
            } else {
                // The Content-Length header is read as a long, so 2 GiB and more are kept; without
                // it getContentLength gives -1, which makes loadRecord throw ServerException.
                String length = cn.getHeaderField("Content-Length");
                fileSize = length != null ? Long.parseLong(length) : cn.getContentLength();
            }
            this.fileSize.set(fileSize);
            // loadRecord builds the index from the size just stored in fileSize.
            SegmentIndex localRecord = loadRecord(file);
            // The 200 response body starts at byte 0, so only the segment beginning at 0 can
            // consume it; it is marked active so workers do not request it a second time.
            for (final SegmentIndex.Segment segment : localRecord.segments) {
                // 首分片，首先执行
                if (segment.start == 0) {
                    // 标记正在工作
                    localRecord.markActive(segment);
                    // 启动工作线程
                    submitTask(() -> downloadSegment(segment, cn, file, localRecord));
                    // Only the first matching segment is handed the connection.
                    break;
                }
            }
            return localRecord;
        } catch (BaseSdkException ex) {
            DebugLog.e(ex, "<h4xd6d>");
            // The pause grows with each failure: 8 ms after the first, 12 ms after the second, 16
            // ms after the third, before the next call throws LoginException.
            sleepQuietly((4 - retries) * 4);
            return fetchRemoteRecord(file, retries);
        }
    }

    private static final Set<Integer> redirectCodes = new HashSet<Integer>();
    static {
        redirectCodes.add(300);
        redirectCodes.add(301);
        redirectCodes.add(302);
        redirectCodes.add(303);
        redirectCodes.add(307);
        redirectCodes.add(308);
    }

    /**
     * Compares two URLs, ignoring the authority (host, port and user info) for http and https: the
     * same path on another mirror counts as the same, while any null counts as different.
     */
    private static boolean isSameUrl(String u1, String u2) throws RequestTimeoutException {
        if (u1 == null) {
            return false;
        }
        if (u2 == null) {
            return false;
        }
        // Identical strings match without parsing, which also covers non-http URLs.
        if (u1.equals(u2)) {
            return true;
        }
        // startsWith("http") accepts both http and https.
        if (!u1.startsWith("http") || !u2.startsWith("http")) {
            // 不是http协议
            return false;
        }
        try {
            URL a = new URL(u1);
            URL b = new URL(u2);
            // Each string's own authority is replaced by the same marker before comparing, so only
            // the rest of the URL must match.
            return u1.replace(a.getAuthority(), "--!!#!!--").equals(u2.replace(b.getAuthority(), "--!!#!!--"));
        } catch (MalformedURLException ex) {
            throw new RequestTimeoutException(ex, 1L);
        }
    }

    /**
     * Logs the time to the first data stream exactly once per download, whichever worker gets
     * there first.
     */
    private void reportFirstStream() {
        if (firstStreamReported.compareAndSet(false, true)) {
            DebugLog.i("<h4xd6d> first stream %s", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Returns one cached read-only handle per file: URL, or null for null, non-file URLs or after
     * doDownload has closed all handles; a missing file throws FileNotFoundException.
     */
    RandomAccessFile openLocalFile(URL url) throws FileNotFoundException {
        if (url == null) {
            return null;
        }
        if (!url.getProtocol().equals("file")) {
            return null;
        }
        // Lookup and insert under one lock so concurrent segments never open the same file twice.
        synchronized (openFiles) {
            if (closed) {
                return null;
            }
            if (!openFiles.containsKey(url)) {
                openFiles.put(url, new RandomAccessFile(new File(url.getFile()),"r"));
            }
            return openFiles.get(url);
        }
    }

    /**
     * Single-try variant: with no retries left and a factory that returns null, any IOException
     * becomes a CacheException at once.
     */
    void streamData(RandomAccessFile file, long s, long len, URLConnection cn, ChunkCheck check, ChunkWriter writer) throws CacheException, CancelException {
        RetryAttempt attempt = new RetryAttempt() {
            @Override
            URLConnection openConnection() {
                return null;
            }
        };
        // Zero forces the failure path to throw instead of asking the factory for a new
        // connection.
        attempt.retriesLeft = 0;
        streamData(file, s, len, cn, check, writer, attempt);
    }

    /**
     * Copies len bytes from the connection into the file at offset s, plus any bytes already
     * received in earlier tries; on IOException it widens the read timeout, resets the URL and,
     * while retries are left, repeats with a fresh connection from attempt.
     */
    void streamData(final RandomAccessFile file, final long s, final long len, URLConnection cn, ChunkCheck check, ChunkWriter writer, RetryAttempt attempt) throws CacheException, CancelException {

        MappedByteBuffer map = null;
        InputStream is = null;
        try {

            // Resumes after bytes received in earlier tries of this attempt, e.g. s = 4096 with
            // 1024 already read continues at 5120.
            final long f = s + attempt.bytesRead;

            reportFirstStream();

            // Local sources copy the whole range in one step and report it as a single chunk, with
            // a null buffer given to the check.
            if (cn instanceof LocalRangeConnection) {
                ((LocalRangeConnection)cn).copyTo(file);
                onBytesRead(len);
                check.check((int) len, null);
            } else {
                try {
                    // Maps exactly the requested region, so each chunk is put at the next position
                    // of the mapped buffer.
                    map = FileMapper.map(file, f, len);

                    is = cn.getInputStream();

                    // One buffer per call, since several workers stream at once.
                    byte[] buf = new byte[LOC_READ_SIZE];
                    int off = 0;

                    // Registered so cancel can interrupt this thread while it blocks in a read;
                    // removed in the finally block.
                    workerThreads.add(Thread.currentThread());

                    long p = f;
                    long b = p;
                    // The state is tested after each read, so a chunk read just after cancel or
                    // failure is discarded and the loop ends.
                    while ((off = is.read(buf)) != -1 && state == State.ACTIVE) {
                        checkInterrupted();
                        // The writer gets the absolute file position of this chunk, before p moves
                        // past it.
                        writer.write(off, buf, p);
                        p+=off;
                        try {
                            map.put(buf, 0, off);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            throw new RuntimeException(cn.getClass() + " p: " + p + " len = " + off + " b: " + b + " sz: " + len, ex);
                        }
                        onBytesRead(off);
                        attempt.bytesRead += off;
                        if (check.check(off, buf)) {
                            break;
                        }
                        checkInterrupted();
                    }
                } finally {
                    workerThreads.remove(Thread.currentThread());
                    FileMapper.unmap(map);
                }

            }

            // 本次传输没有异常，回缩读取超时
            readTimeout.set(Math.max(readTimeout.get() - TIMEOUT_STEP, CONNECTION_TIMEOUT_FLOOR));
            // A clean transfer also lowers the failure count once it is above 10.
            shrinkStall();

        } catch (IOException ex) {
            // Grows the read timeout by 4096 ms up to 16000 ms, the same rule used for connect
            // failures.
            readTimeout.set(Math.min(readTimeout.get() + 4096, CONNECTION_TIMEOUT_FLOOR * 4));
            switchToFallbackUrl();
            // Each retry consumes one try and asks the attempt for a new connection; bytesRead
            // carries the resume offset across tries.
            if (attempt.retriesLeft > 0) {
                --attempt.retriesLeft;
                streamData(file, s, len, attempt.openConnection(), check, writer, attempt);
                return;
            }
            // Out of tries: the IOException surfaces as CacheException, which workSegments logs
            // before releasing the segment.
            throw new CacheException(ex, 1L);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Per-range retry state for streamData; subclasses supply how to open a new connection for the
     * next try.
     */
    static abstract class RetryAttempt {

        /**
         * Tries left after the first failure; streamData decrements it before each retry.
         */
        int retriesLeft = 5;

        int maxRetries = 5;

        /**
         * Bytes received so far for this range across all tries, used to compute the resume
         * offset.
         */
        int bytesRead = 0;

        abstract URLConnection openConnection() throws CacheException, CancelException;

    }

    /**
     * Rethrows a cancellation unchanged; any other error only ends the caller if the download has
     * been interrupted meanwhile, otherwise it returns normally.
     */
    void rethrowIfCancelled(BaseSdkException ex) throws CancelException {
        if (ex instanceof CancelException) {
            throw (CancelException) ex;
        } else {
            checkInterrupted();
        }
    }

    /**
     * Copies the other downloader's six listeners onto this one, so that instance's listeners
     * receive this download's progress, speed, timing, hash and result events; null leaves
     * everything unchanged.
     */
    public void replaceCallbacks(SegmentDownloader other) {
        if (other == null) {
            return;
        }
        timeRangeCallback = other.timeRangeCallback;
        interruptCallback = other.interruptCallback;
        completionListener = other.completionListener;
        hashVerifier = other.hashVerifier;
        speedCallback = other.speedCallback;
        timeCallback = other.timeCallback;
        DebugLog.i("<h4xd6d> callback replaced from %s to %s", this, other);
    }

    /**
     * Disconnects every registered HTTP connection and forgets them; unless interrupt is true this
     * happens at most once every 5000 ms, so bursts of failures from many workers do not keep
     * tearing down each other's fresh connections.
     */
    protected void closeConnections(boolean interrupt) {
        synchronized (openConnections) {
            try {
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - lastDisconnectTime;
                // E.g. a failure 3000 ms after the last disconnect leaves connections open, while
                // one 6000 ms after closes them.
                if (interrupt || duration >= 5000) {
                    lastDisconnectTime = currentTime;
                    for (URLConnection cn : openConnections) {
                        try {
                            if (cn instanceof HttpURLConnection) {
                                ((HttpURLConnection)cn).disconnect();
                            }
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                    // Connections are only cleared when they were disconnected, so throttled calls
                    // keep the list intact.
                    openConnections.clear();
                }
            } catch (Throwable e) {
                DebugLog.e(e, "<h4xd6d>");
            }
        }
    }

    /**
     * 在分片写完后调用
     */
    void onSegmentWritten(long writeLen, long start, int index, SegmentIndex idx) throws ConfigException {
    }

    /**
     * 记录准备索引时最近的错误
     */
    void recordError(BaseSdkException ex) {
        // Stores the error for later inspection; nothing in this class reads it.
        lastError = ex;
    }

    /**
     * Stores the flag only; nothing in this class reads it.
     */
    void setRetried(boolean retried) {
        this.retried = retried;
    }

    /**
     * 在下载结束时调用
     */
    void reportResult(boolean success, boolean interrupt, Throwable ex, long errorCode) {}

    /**
     * Calls the reportResult hook and then the listener, passing deleteTempFile as the cleanup
     * step; if either throws, the listener is called again with a failure that wraps that error.
     */
    private void notifyResult(boolean success, boolean interrupt, Throwable ex, long errorCode) {
        try {
            // Runs before the listener so overriding hooks see the outcome first.
            reportResult(success, interrupt, ex, errorCode);
            completionListener.accept(
                    success, interrupt, ex, errorCode,
                    this::deleteTempFile
            );
        } catch (Throwable e1) {
            // GenericException carries its own code, which replaces the original error code in the
            // failure report.
            BaseSdkException ex2 = new GenericException(e1, 1L);
            completionListener.accept(
                    false, interrupt, ex2, ex2.getCode(),
                    this::deleteTempFile
            );
        }
    }

    /**
     * Runs the download on the calling thread and blocks until it ends; anything escaping the
     * queue wrapper is only logged.
     */
    public final void start() {
        try {
            runInQueue(() -> doDownload());
        } catch (Throwable ex) {
            DebugLog.e(ex, "<h4xd6d>");
        }
    }

    @Override
    public final void startAsync() {
        // Runs start on the shared pool so the caller returns at once.
        workerPool.execute(() -> start());
    }

    /**
     * Reads the saved segment index from the temp file; null means none was usable.
     */
    SegmentIndex loadIndex(File localInfoFile, RandomAccessFile file) {
        return SegmentIndex.load(localInfoFile, file);
    }

    /**
     * Builds a fresh index for the known size, split by segmentSize, and prepares the file for it;
     * a size of zero or less fails with ServerException.
     */
    SegmentIndex loadRecord(RandomAccessFile file) throws ConfigException, StorageException, ServerException {
        long fs = fileSize.get();
        if (fs <= 0) {
            throw new ServerException("file size 0", 1L);
        }
        return SegmentIndex.create(urlString, fs, segmentSize).initFile(file, fs, true);
    }

    /**
     * Passed to the completion listener so it decides when the partial download is removed.
     */
    void deleteTempFile() {
        LocalFiles.delete(tempFile);
    }

    /**
     * Returns the shared no-op writer.
     */
    ChunkWriter chunkWriter() {
        return noopWriter;
    }

    /**
     * An unknown size needs a server round trip; a known size builds the index locally without
     * network access.
     */
    SegmentIndex fetchRecord(RandomAccessFile file) throws ConfigException, LoginException, StorageException, ServerException, CancelException {
        return fileSize.get() <= 0 ? fetchRemoteRecord(file, 3) : loadRecord(file);
    }

    /**
     * Returns true when the scheduler refuses to pick this task; in that case the download has
     * already been cancelled.
     */
    private boolean waitForQueue() {
        TaskQueue queue = scheduler;
        if (queue == null) {
            // 无队列直接放行
            return false;
        }
        // A null queue has already returned above, so every download without scheduler passes.
        boolean success = queue.pickNextTask(task);
        if (!success) {
            cancel();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the download interrupted, silences progress reports at once and, on the shared pool,
     * interrupts blocked workers and informs the interrupt listener; repeated calls repeat both
     * steps.
     */
    public final void cancel() {
        state = State.INTERRUPT;
        // 禁用回调
        timeRangeCallback = noopTimeRangeCallback;
        // Both follow-ups run asynchronously, so cancel returns without waiting for workers to
        // stop.
        workerPool.execute(() -> interruptThreads());
        workerPool.execute(() -> reportInterrupt());
    }

    /**
     * Passes the running number of cancels to the listener, whose errors are only printed.
     */
    private void reportInterrupt() {
        try {
            interruptCallback.accept(
                    interruptCount.incrementAndGet()
            );
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installed by cancel in place of the progress listener.
     */
    private static final TimeRangeCallback noopTimeRangeCallback = (total, done) -> noopTimeRange(total, done);

    private static void noopTimeRange(long total, long done) {
    }

    /**
     * Interrupts only live threads that are currently inside a read loop, as tracked in
     * workerThreads.
     */
    private void interruptThreads() {
        try {
            for (Thread thd : workerThreads) {
                if (thd.isAlive()) {
                    thd.interrupt();
                    DebugLog.i("<h4xd6d> interrupt thread %s %s", thd.getId(), thd.getName());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Free bytes on the data partition, e.g. 1,000,000 available blocks of 4096 bytes give
     * 4,096,000,000; -233 signals that no value could be read.
     */
    private long getFreeSpace() {
        StatFs statFs = statFs(Environment.getDataDirectory().getAbsolutePath());
        if (statFs == null) {
            return -233L;
        }
        long blockSize = statFs.getBlockSizeLong();
        return statFs.getAvailableBlocksLong() * blockSize;
    }

}
