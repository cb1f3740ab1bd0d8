/*
 * Downloads a ZIP archive with HTTP range requests, first fetching its tail to find and parse the
 * central directory, then handing the segment index to the SegmentDownloader base. If the tail
 * carries the encoded marker, an XOR key stored before that marker is read, the bytes already
 * fetched are decoded in place, and later chunks pass through a decoder writer that uses the same
 * key at absolute file offsets. From the directory entries, validateSegments builds pending work:
 * per-entry byte ranges for chunkWriter and per-target-file groups for rebuilding, each tied to
 * the segments that overlap the entry. As segments finish, onSegmentWritten submits a task for
 * every entry or file whose segments are all finished and reports that work as an extra progress
 * ratio. The callbacks are volatile fields that replaceCallbacks can swap from another fetcher,
 * and finisher runs only on a successful, uncancelled result.
 */
package com.meta.android.mpg.mix.download;

import android.os.Build;

import com.meta.android.mpg.mix.callback.IntCallback;
import com.meta.android.mpg.mix.callback.FileCallback;
import com.meta.android.mpg.mix.callback.FileResolver;
import com.meta.android.mpg.mix.callback.RangeCallback;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.callback.LongCallback;
import com.meta.android.mpg.mix.callback.StringPairCallback;
import com.meta.android.mpg.mix.callback.StringPredicate;
import com.meta.android.mpg.mix.callback.StringSetCallback;
import com.meta.android.mpg.mix.callback.StringToIntFunction;
import com.meta.android.mpg.mix.callback.TimeCallback;
import com.meta.android.mpg.mix.callback.TimeRangeCallback;
import com.meta.android.mpg.mix.callback.VoidCallback;
import com.meta.android.mpg.mix.core.DownloadContext;
import com.meta.android.mpg.mix.core.TaskScheduler;
import com.meta.android.mpg.mix.core.key.KeyBytes;
import com.meta.android.mpg.mix.exception.CacheException;
import com.meta.android.mpg.mix.exception.CancelException;
import com.meta.android.mpg.mix.exception.ConfigException;
import com.meta.android.mpg.mix.exception.BaseSdkException;
import com.meta.android.mpg.mix.exception.ResponseException;
import com.meta.android.mpg.mix.hash.FileHasher;
import com.meta.android.mpg.mix.io.Range;
import com.meta.android.mpg.mix.fileio.FileMapper;
import com.meta.android.mpg.mix.util2.DebugLog;
import com.meta.android.mpg.mix.zip.ZipEntryRecord;
import com.meta.android.mpg.mix.zip.ZipFileUtil;
import com.meta.android.mpg.mix.zip.ZipRebuilder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ZipRangeFetcher extends SegmentDownloader {
    /**
     * Length of the key array from KeyBytes.of("1"); fillInit uses it to size the buffer that
     * decodeTrailer fills with the trailer key.
     */
    private static final int CHUNK_SIZE;

    /**
     * Counts rebuilder callbacks that returned without throwing; they are incremented from tasks
     * run through submitTask.
     */
    private volatile AtomicInteger rebuildCount = new AtomicInteger();
    /**
     * Counts chunkWriter callbacks that returned without throwing, also incremented from submitted
     * tasks.
     */
    private volatile AtomicInteger chunkCount = new AtomicInteger();

    /**
     * Entries waiting for their segments to finish; reads and writes hold this list's own monitor.
     */
    private final List<PendingEntry> pendingEntries = new ArrayList<>();
    /**
     * Rebuild targets keyed by absolute path, so that entries resolving to the same file share one
     * PendingFile; guarded by its own monitor.
     */
    private final Map<String, PendingFile> pendingFiles = new HashMap<>();
    /**
     * Total work weight: 100 per pending entry plus 1000 per rebuild target, the divisor for the
     * EXT progress ratio.
     */
    volatile long progress = 0;
    /**
     * Writer applied to streamed chunks; it stays noopWriter until a key is found in the trailer
     * or restored by loadIndex.
     */
    private volatile SegmentDownloader.ChunkWriter decoder = SegmentDownloader.noopWriter;

    /**
     * One ZIP entry and the download segments overlapping its byte range; it is ready once every
     * one of those segments is finished.
     */
    static class PendingEntry {
        List<SegmentIndex.Segment> segments = new ArrayList<>();
        ZipEntryRecord entry;

        PendingEntry(ZipEntryRecord entry) {
            this.entry = entry;
        }
    }

    /**
     * One output file with the names of every entry to rebuild into it and the segments covering
     * those entries; the list can hold a segment more than once when entries share it.
     */
    static class PendingFile {
        Set<String> names = new HashSet<>();
        List<SegmentIndex.Segment> segments = new ArrayList<>();
        File file;

        PendingFile(File file) {
            this.file = file;
        }
    }

    static {
        CHUNK_SIZE = KeyBytes.of("1").length;
    }

    /**
     * Passes the common download settings to the base class and keeps the seven ZIP-specific
     * callbacks in fields that replaceCallbacks can later overwrite.
     */
    ZipRangeFetcher(DownloadContext context, URL url, String urlString, File target,
                    long fileSize, int threadCount, long segmentSize,
                    long minProgress, Long sinceStart, FileHasher hasher,
                    String expectedHash, TaskScheduler scheduler, String tag,
                    int priority, long createTime,
                    StringPredicate fileFilter, StringSetCallback nameCallback,
                    StringToIntFunction sizeCallback, RangeCallback writeRange,
                    FileResolver fileResolver, FileCallback rebuilder,
                    StringPairCallback hashVerifier,
                    com.meta.android.mpg.mix.callback.ResultCallback resultCallback,
                    IntCallback interruptCallback, TimeRangeCallback timeRangeCallback,
                    LongCallback speedCallback, VoidCallback finisher,
                    TimeCallback callbackTimeCallback) throws ConfigException {
        super(context, url, urlString, target, fileSize, threadCount, segmentSize,
                minProgress, sinceStart, hasher, expectedHash, scheduler, tag,
                priority, createTime, hashVerifier, resultCallback,
                interruptCallback, timeRangeCallback, speedCallback,
                callbackTimeCallback);
        this.fileFilter = fileFilter;
        this.entryRecorder = nameCallback;
        this.sizeResolver = sizeCallback;
        this.chunkWriter = writeRange;
        this.fileLocator = fileResolver;
        this.rebuilder = rebuilder;
        this.finisher = finisher;
    }

    // Reads the XOR key stored in front of the trailer magic, decodes the data in place
    // and cuts the key and trailer off the file.
    private long decodeTrailer(RandomAccessFile rf, long length, byte[] key, long headerOffset) throws IOException {
        // Offset where the key starts. The file ends with the key followed by the marker, so for
        // example a length of 1000, a marker of 4 and a key of 8 place the key at 988.
        long segmentOffset = length - ZipFileUtil.ENCODED_MARKER.length - key.length;

        rf.seek(segmentOffset);
        rf.read(key);

        // Each byte is XORed with key[p % key.length], where p is its absolute file offset. Later
        // chunks are decoded with the same rule, so the two paths agree byte for byte.
        long curOffset = headerOffset;
        long tRemain = segmentOffset - curOffset;

        MappedByteBuffer content = null, destBuffer = null;
        try {
            // The same region is mapped twice: content is read through and destBuffer written
            // through, so each block is decoded and written back to the position it came from.
            content = FileMapper.map(rf, curOffset, tRemain);
            destBuffer = FileMapper.map(rf, curOffset, tRemain);

            byte[] buffer = new byte[32768];
            int read, position;
            do {
                position = content.position();
                read = Math.min(content.remaining(), buffer.length);
                content.get(buffer, 0, read);
                // The read count is taken from the change in position rather than trusted from the
                // min above.
                read = content.position() - position;

                for (int i = 0; i < read; ++i) {
                    int keyIndex = (int) ((curOffset + i) % key.length);
                    buffer[i] ^= key[keyIndex];
                }
                curOffset += read;

                destBuffer.put(buffer, 0, read);
            } while (content.remaining() > 0);
        } finally {
            FileMapper.unmap(content);
            FileMapper.unmap(destBuffer);
        }

        // From here on, streamed chunks are decoded with this key before they are written.
        decoder = (count, data, offset) -> xorWithKey(key, count, data, offset);

        // Removes the key and marker, so the returned length is the size of the plain ZIP data the
        // central directory search works on.
        rf.setLength(length - ZipFileUtil.ENCODED_MARKER.length - key.length);
        return rf.length();
    }

    @Override
    ZipSegmentIndex fetchRecord(RandomAccessFile file) throws CancelException {
        // Three tries at most, with the first fill reading from the end of the remote file.
        return parseFromStart(file);
    }

    /**
     * Writes the raw tail to disk, decodes it if it is encoded, locates and completes the central
     * directory, and builds the index from its entries; it returns null when the directory or its
     * entries can't be parsed.
     */
    private ZipSegmentIndex fillInit(URLConnection connection, RandomAccessFile file, long size, long fileOffset, long fillSize, long rt, RetryAttempt attempt, double restWeight) throws BaseSdkException, CancelException {
        DebugLog.debug("<h4xd6d> first fill: begin %s end seg size %s",
                fileOffset, fillSize);

        // The tail is written without a decoder, because the key sits in the tail itself and is
        // known only once it is on disk.
        streamData(file, fileOffset, fillSize, connection,
                (count, data) -> onInitChunk(attempt, fillSize, restWeight, count, data),
                SegmentDownloader.noopWriter, attempt);

        // Filled by decodeTrailer only when the file is encoded; it is passed to the index in
        // either case.
        byte[] key = new byte[CHUNK_SIZE];
        long fileLength = size;

        try {
            if (ZipFileUtil.isEncoded(file, fileLength)) {
                fileLength = decodeTrailer(file, fileLength, key, fileOffset);
                DebugLog.debug("<h4xd6d> parseEncode fSize %s %s", fileLength, fileOffset);
            }
        } catch (IOException e) {
            // An IOException while checking or decoding is reported as a ConfigException carrying
            // code 4.
            throw new ConfigException("check is encode failed from: " + url, 4L);
        }

        DebugLog.debug("<h4xd6d> set fSize: %s off: %s sz: %s", fileLength, fileLength - 4096L, 4096);
        // The published file size is the decoded length, so the key and marker are no longer
        // counted.
        fileSize.set(fileLength);
        // Searches only the last 4096 bytes, for example offsets 9,995,904 up to 10,000,000 when
        // fileLength is 10,000,000.
        Range centralDirectory = ZipFileUtil.findCentralDirectory(file, fileLength - 4096L, 4096L);

        if (centralDirectory != null) {
            DebugLog.debug("<h4xd6d> %s central dir %s", url, centralDirectory);
            long fp = fileOffset;
            // The central directory may start before the tail fetched so far. In that case the gap
            // from centralDirectory.start up to fp - 1 is fetched too, passed through the decoder, so the whole
            // directory is on disk before it is parsed.
            if (centralDirectory.start < fp) {
                RetryAttempt retry = new RetryAttempt() {
                    @Override
                    URLConnection openConnection() throws CacheException, CancelException {
                        // The timeout grows as retries are used up. For example, with rt 8000 and
                        // maxRetries 3, it is 8000 ms when retriesLeft is 3 and 16000 ms when retriesLeft
                        // is 0.
                        int timeout = (int) (rt * (1 + (double) (maxRetries - retriesLeft) / maxRetries));
                        URLConnection lackConnection = ZipRangeFetcher.this.openConnection(timeout);
                        // The start moves forward by bytesRead, so a retry asks only for what is
                        // still missing. For example, a start of 9,000,000, 2,000 bytes read and
                        // fp 9,362,048 give bytes=9002000-9362047.
                        String range = "bytes=" + (centralDirectory.start + bytesRead) + "-" + (fp - 1);
                        DebugLog.debug("<h4xd6d> guess miss range: %s \n" +
                                        "length %s \n" +
                                        "real timeout %s \n" +
                                        "complete %s \n" +
                                        "retry %s",
                                range, (fp - centralDirectory.start) + bytesRead, timeout, bytesRead, retriesLeft);
                        lackConnection.setRequestProperty("Range", range);
                        return lackConnection;
                    }
                };

                URLConnection lackCon = retry.openConnection();
                int responseLack = checkResponse(lackCon);

                // Only 206 is accepted; a full 200 reply would not match the requested range.
                if (responseLack != HttpURLConnection.HTTP_PARTIAL) {
                    throw new CacheException("request " + urlString + " with response code " + responseLack, 4L);
                }

                // The missing span ends just before fp. For example, a start of 9,000,000 and fp
                // 9,362,048 give 362,048 bytes.
                long lackSize = fp - centralDirectory.start;
                long lackBegin = centralDirectory.start;

                // This phase moves INIT progress from restWeight up to 1. With restWeight 0.5,
                // half of the gap fetched reports 0.75.
                streamData(file, lackBegin, lackSize, lackCon,
                        (count, data) -> onInitChunk(restWeight, retry, lackSize, 1 - restWeight, count, data),
                        decoder, retry);
            }

            List<ZipEntryRecord> entries = ZipFileUtil.readEntries(file, centralDirectory);

            if (entries != null) {
                DebugLog.debug("<h4xd6d> all local files size %s", entries.size());
                // The lowest offset already on disk is passed as the start of the fetched region,
                // which is either the tail start or the directory start.
                ZipSegmentIndex info = ZipSegmentIndex.create(entries, fileFilter, entryRecorder, sizeResolver,
                        urlString, key, Math.min(fp, centralDirectory.start), fileLength, this.segmentSize);

                return info.initFile(file, fileLength, false);
            } else {
                DebugLog.warn("<h4xd6d> parse central dir with null result, file size %s begin %s", fileLength, fp);
                return null;
            }
        } else {
            DebugLog.warn("<h4xd6d> parse end with null seg, file size %s begin %s size %s", fileLength, fileOffset, fileLength - fileOffset);
            return null;
        }
    }

    /**
     * Each call uses one try. It returns null once tryLeft reaches zero and retries by recursion
     * after a BaseSdkException.
     */
    private ZipSegmentIndex parseSegments(RandomAccessFile file, int maxTry, int tryLeft, long fSize) throws CancelException {
        // One try is consumed before anything is sent; tryLeft 3 allows calls with remaining 2, 1
        // and 0, and the fourth call returns null.
        int remaining = tryLeft - 1;
        if (remaining < 0) {
            return null;
        }
        try {
            URLConnection con = openConnection(8000);
            int response = checkResponse(con);
            // The first request has no Range header and is used only to learn the total size from
            // a 200 reply.
            if (response == HttpURLConnection.HTTP_OK) {
                long size;
                // A LocalRangeConnection reports its own long length, so the header lookup is
                // skipped.
                if (con instanceof LocalRangeConnection) {
                    size = ((LocalRangeConnection) con).getContentLengthLong();
                } else {
                    try {
                        // Long.parseLong throws when the header is missing or not numeric. The
                        // fallback then asks the connection, using the long variant on API 24 and
                        // up and the int variant below it.
                        String contentLength = con.getHeaderField("content-length");
                        size = Long.parseLong(contentLength);
                    } catch (Exception ex) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            size = con.getContentLengthLong();
                        } else {
                            size = con.getContentLength();
                        }
                    }
                }
                DebugLog.debug("<h4xd6d> real file size %s", size);
                fSize = size;
                final long totalSize = size;
                // cr is the size relative to Integer.MAX_VALUE. For example, 1,073,741,824 bytes
                // give about 0.5, so rt is about 10,000 and restWeight is about 0.5.
                double sizef = Integer.MAX_VALUE;
                double cr = size / sizef;
                // Fetches at most 637,952 bytes of the tail and never more than half the file. A
                // 10,000,000-byte file starts its fill at 9,362,048, and a 1,000,000-byte file at
                // 500,000.
                long fillSize = Math.min(637952, size / 2);
                long fillBegin = size - fillSize;
                long rt = (long) (8000 + 4000 * cr);

                RetryAttempt first = new RetryAttempt() {
                    @Override
                    URLConnection openConnection() throws CacheException, CancelException {
                        int timeout = (int) (rt * (1 + (double) (maxRetries - retriesLeft) / maxRetries));
                        URLConnection initCon = ZipRangeFetcher.this.openConnection(timeout);
                        // The range runs to the last byte, totalSize - 1, and resumes after
                        // bytesRead on a retry.
                        String range = "bytes=" + (fillBegin + bytesRead) + "-" + (totalSize - 1);
                        DebugLog.debug("<h4xd6d> first range: %s \n" +
                                        "length %s \n" +
                                        "real timeout %s \n" +
                                        "complete %s \n" +
                                        "retry %s",
                                range, (totalSize - fillBegin) + bytesRead, timeout, bytesRead, retriesLeft);
                        initCon.setRequestProperty("Range", range);
                        return initCon;
                    }
                };
                URLConnection rangeCon = first.openConnection();

                int responseHead = checkResponse(rangeCon);

                // Clamped to 0..1. It is the share of INIT progress given to the tail fill; the
                // rest goes to any central directory gap.
                double restWeight = 1.0 - cr;
                if (restWeight < 0.0) {
                    restWeight = 0.0;
                }
                if (restWeight > 1.0) {
                    restWeight = 1.0;
                }

                // A 206 means the server honoured the range; any other code becomes a
                // CacheException and so another try.
                if (responseHead == HttpURLConnection.HTTP_PARTIAL) {
                    return fillInit(rangeCon, file, totalSize, fillBegin, fillSize, rt, first, restWeight);
                } else {
                    throw new CacheException("request " + urlString + " with response code " + responseHead, 4L);
                }
            } else {
                throw new CacheException("response code error", 4L);
            }
        } catch (BaseSdkException t) {
            // With maxTry 3 the waits passed to sleepQuietly are 8, 12 and 16 across remaining 2,
            // 1 and 0.
            recordError(t);
            DebugLog.error(t, "<h4xd6d>");
            SegmentDownloader.sleepQuietly((maxTry + 1 - remaining) * 4);
            setRetried(true);
            return parseSegments(file, maxTry, remaining, fSize);
        }
    }

    /**
     * Runs on a submitted task after ZipRebuilder has written the file. A throwing callback sets
     * the state instead of propagating, and the count then stays unchanged.
     */
    private void rebuildPending(PendingFile pending) {
        try {
            DebugLog.debug("<h4xd6d> i'm rebuilding %s", pending.file);
            rebuilder.accept(pending.file);
            rebuildCount.incrementAndGet();
        } catch (Throwable t) {
            DebugLog.error(t, "<h4xd6d>");
            state = State.REBUILD_TASK_ERROR;
        }
    }

    /**
     * Hands the entry's name and its offset..nextOffset range to chunkWriter. A failure sets
     * CHUNK_FILE_ERROR and is not counted.
     */
    private void writeEntry(PendingEntry pending) {
        try {
            chunkWriter.accept(pending.entry.fileName,
                    pending.entry.offset, pending.entry.nextOffset);
            chunkCount.incrementAndGet();
        } catch (Throwable t) {
            DebugLog.error(t, "<h4xd6d>");
            state = State.CHUNK_FILE_ERROR;
        }
    }

    /**
     * Decodes with the key kept in a loaded index, using the same absolute-offset rule as
     * decodeTrailer.
     */
    private static void xorWithKey(ZipSegmentIndex info, int count, byte[] data, long offset) {
        for (int i = 0; i < count; ++i) {
            data[i] ^= info.secret[(int) ((i + offset) % info.secret.length)];
        }
    }

    private static void xorWithKey(byte[] key, int count, byte[] data, long offset) {
        for (int i = 0; i < count; ++i) {
            data[i] ^= key[(int) ((i + offset) % key.length)];
        }
    }

    @Override
    ZipSegmentIndex loadIndex(File dest, RandomAccessFile file) {
        // When a saved index has a non-empty secret, the decoder is rebuilt from it so resumed
        // chunks are decoded; otherwise the current decoder is kept.
        ZipSegmentIndex r = ZipSegmentIndex.load(dest, file);
        if (r != null) {
            if (r.secret != null
                    && r.secret.length > 0) {
                decoder = (count, data, offset) -> xorWithKey(r, count, data, offset);
            }
        }

        return r;
    }

    @Override
    void onSegmentWritten(long writeLen, long start, int index, SegmentIndex idx) throws ConfigException {
        // The base class records the written segment first, so the isFinished checks below see it.
        super.onSegmentWritten(writeLen, start, index, idx);

        if (idx instanceof ZipSegmentIndex) {
            synchronized (pendingFiles) {
                Iterator<Map.Entry<String, PendingFile>> iter = pendingFiles.entrySet().iterator();
                while (iter.hasNext()) {
                    PendingFile pending = iter.next().getValue();
                    boolean ready = true;
                    // Any segment that is not yet finished leaves the file pending until a later
                    // write.
                    for (SegmentIndex.Segment segment : pending.segments) {
                        if (!segment.isFinished()) {
                            ready = false;
                            break;
                        }
                    }
                    if (ready) {
                        // The file is rebuilt synchronously under the lock. A failure throws
                        // before iter.remove, so that file stays in the map.
                        if (!ZipRebuilder.rebuild(tempFile, idx.totalLength,
                                pending.names, pending.file)) {
                            throw new ConfigException("rebuild failed for " +
                                    tempFile + ": " + pending.names + " -> " + pending.file, 4L);
                        } else {
                            // Only the rebuilder callback runs asynchronously, after the rebuilt
                            // file exists.
                            submitTask(() -> rebuildPending(pending));
                        }
                        iter.remove();
                    }
                }
            }

            synchronized (pendingEntries) {
                Iterator<PendingEntry> iter = pendingEntries.iterator();
                while (iter.hasNext()) {
                    PendingEntry pending = iter.next();
                    boolean ready = true;
                    for (SegmentIndex.Segment segment : pending.segments) {
                        if (!segment.isFinished()) {
                            ready = false;
                            break;
                        }
                    }
                    if (ready) {
                        // The task is queued and the entry is removed at once, so each entry is
                        // handed to chunkWriter only once.
                        submitTask(() -> writeEntry(pending));
                        iter.remove();
                    }
                }
            }

            // These weights match validateSegments: 100 per entry and 1000 per rebuilt file, so curP
            // / progress reaches 1 when all of them are done.
            long curP = chunkCount.get() * 100L + rebuildCount.get() * 1000L;
            // For example, 3 entries and 1 file give a progress of 1300; after 2 entries are
            // written, curP is 200 and the ratio is about 0.154.
            speed.setRatio(TrafficMonitor.SourceType.EXT, curP / (double) progress);
        } else if (idx != null) {
            // Any other non-null index type only logs a warning; a null index skips this block.
            DebugLog.warn("<h4xd6d> info type not correct");
        }
    }

    /**
     * Builds the pending work for a new index from the on-disk central directory; a null entry
     * list becomes a ResponseException.
     */
    @Override
    void validateSegments(SegmentIndex newIndex, RandomAccessFile file) throws ResponseException {
        List<ZipEntryRecord> entries = ZipFileUtil.readEntries(file, fileSize.get());

        if (entries == null) {
            throw new ResponseException(tempFile.toString(), 4L);
        } else {
            synchronized (pendingEntries) {
                // Names passing fileFilter are collected into one set and handed to entryRecorder
                // before any work is queued.
                HashSet<String> names = new HashSet<>();
                for (ZipEntryRecord entry : entries) {
                    if (fileFilter.accept(entry.fileName)) {
                        names.add(entry.fileName);
                    }
                }
                entryRecorder.accept(names);

                for (ZipEntryRecord entry : entries) {
                    // Only entries with a positive resolved size become pending entries; zero or
                    // negative sizes are skipped.
                    int length = sizeResolver.accept(entry.fileName);
                    if (length <= 0) {
                        continue;
                    }
                    PendingEntry pending = new PendingEntry(entry);
                    for (SegmentIndex.Segment segPending : newIndex.segments) {
                        // The overlap test is start < nextOffset and end > offset. For example,
                        // entry 100–250 matches segment 200–300 but not segments 250–400 or 0–100.
                        if (segPending.start < entry.nextOffset &&
                                segPending.end > entry.offset) {
                            pending.segments.add(segPending);
                        }
                    }
                    pendingEntries.add(pending);
                }
                // Adds 100 for each pending entry in the list.
                progress += 100L * pendingEntries.size();
            }

            synchronized (pendingFiles) {
                for (ZipEntryRecord entry : entries) {
                    // A null from fileLocator means the entry is not rebuilt into any file.
                    File to = fileLocator.accept(entry.fileName);
                    if (to == null) {
                        continue;
                    }
                    DebugLog.debug("<h4xd6d> i'll rebuild for %s %s", entry.fileName, to);
                    String absolute = to.getAbsolutePath();
                    // Entries resolving to one path add their names and segments to the same
                    // PendingFile.
                    if (!pendingFiles.containsKey(absolute)) {
                        pendingFiles.put(absolute, new PendingFile(to));
                    }
                    PendingFile pending = pendingFiles.get(absolute);
                    if (pending != null) {
                        pending.names.add(entry.fileName);
                        for (SegmentIndex.Segment segPending : newIndex.segments) {
                            if (segPending.start < entry.nextOffset &&
                                    segPending.end > entry.offset) {
                                pending.segments.add(segPending);
                            }
                        }
                    }
                }
                // Adds 1000 for each distinct target file.
                progress += 1000L * pendingFiles.size();
            }
        }
    }

    @Override
    public void replaceCallbacks(SegmentDownloader other) {
        if (other == null) {
            return;
        }
        // A null argument returns early, and ZIP callbacks are copied only when the other
        // downloader is also a ZipRangeFetcher.
        super.replaceCallbacks(other);
        if (other instanceof ZipRangeFetcher) {
            ZipRangeFetcher fetcher = (ZipRangeFetcher) other;
            fileFilter = fetcher.fileFilter;
            entryRecorder = fetcher.entryRecorder;
            sizeResolver = fetcher.sizeResolver;
            chunkWriter = fetcher.chunkWriter;
            fileLocator = fetcher.fileLocator;
            rebuilder = fetcher.rebuilder;
            finisher = fetcher.finisher;
        }
    }

    @Override
    void reportResult(boolean result, boolean cancelled, Throwable t, long errorCode) {
        // The only action is calling finisher, and only on success without cancellation.
        if (result && !cancelled) {
            finisher.accept();
        }
    }

    /**
     * Gives the base class the writer applied to streamed chunks: noopWriter or a key-based
     * decoder.
     */
    @Override
    ChunkWriter chunkWriter() {
        return decoder;
    }

    /**
     * Reports tail-fill progress as the fraction of bytes read scaled by restWeight; count and
     * data are not used, and the method always returns false.
     */
    private boolean onInitChunk(RetryAttempt attempt, long fillSize, double restWeight, int count, byte[] data) {
        double ratio = 1.0 * attempt.bytesRead / fillSize;
        speed.setRatio(TrafficMonitor.SourceType.INIT, ratio * restWeight);
        return false;
    }

    /**
     * Offsets the ratio by weight so this phase continues where the tail fill stopped; it also
     * always returns false.
     */
    private boolean onInitChunk(double weight, RetryAttempt attempt, long fillSize, double restWeight, int count, byte[] data) {
        speed.setRatio(TrafficMonitor.SourceType.INIT,
                weight + (attempt.bytesRead / (double) fillSize) * restWeight);
        return false;
    }

    private ZipSegmentIndex parseFromStart(RandomAccessFile file) throws CancelException {
        return parseSegments(file, 3, 3, 0);
    }

    /**
     * The seven callbacks below are volatile so that a swap made by replaceCallbacks is seen by
     * running download threads.
     */
    volatile StringPredicate fileFilter;
    volatile StringSetCallback entryRecorder;
    volatile StringToIntFunction sizeResolver;
    volatile RangeCallback chunkWriter;
    volatile FileResolver fileLocator;
    volatile FileCallback rebuilder;
    volatile VoidCallback finisher;
}
