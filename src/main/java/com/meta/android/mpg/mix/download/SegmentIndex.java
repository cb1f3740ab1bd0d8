/*
 * Tracks a download split into byte segments and saves that state as a trailer written after the
 * data in a temp file. create builds fresh equal-sized segments, initFile writes the whole
 * trailer, and writeSegmentInfo later rewrites only the segment records in place. parse and load
 * read a trailer back by finding MAGIC at the very end of the file. Worker threads claim work with
 * nextSegment and release it with markIdle, both under the segments lock, and each segment's
 * progress lives in its atomic downloaded counter. The trailer holds, in order, a 4-byte count
 * slot, 24 bytes per segment (start, end and downloaded as longs), a secret length byte and the
 * secret, the url, an 8-byte begin position, then MAGIC.
 */
package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.codec2.ByteCodec;
import com.meta.android.mpg.mix.codec2.ByteStrings;
import com.meta.android.mpg.mix.exception.ConfigException;
import com.meta.android.mpg.mix.exception.BaseSdkException;
import com.meta.android.mpg.mix.exception.StorageException;
import com.meta.android.mpg.mix.fileio.FileMapper;
import com.meta.android.mpg.mix.io.Range;
import com.meta.android.mpg.mix.util2.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class SegmentIndex {

    /**
     * Marks the end of a trailer; parse looks for it in the last MAGIC.length bytes of the file.
     */
    private final static byte[] MAGIC = "meta-app-t2p-d8r-v1.0.0".getBytes(Charset.forName("UTF-8"));

    final List<Segment>     segments      = new Vector<>();
    String                  url           = null;
    /**
     * Segments currently handed out to a worker; read and changed only while holding the segments
     * lock.
     */
    private final Set<Segment> activeSegments = new HashSet<>();
    /**
     * Size of the data region: parse sets it to the trailer's begin position, and create sets it
     * to the file size.
     */
    volatile long           totalLength   = 0;
    volatile byte[]         secret        = null;
    private final Object    writeLock     = new Object();

    static class Segment extends Range {

        /**
         * Bytes written so far from start; the segment is finished when this equals end - start,
         * so end is exclusive.
         */
        final AtomicLong downloaded;

        Segment(long start, long end, long downloaded) {
            super(start, end);
            this.downloaded = new AtomicLong(downloaded);
        }

        boolean isFinished() {
            return downloaded.get() == end - start;
        }

        @Override
        public String toString() {
            return super.toString() + "(" + downloaded + "/" + (end - start) + ")";
        }
    }

    static <T extends SegmentIndex> T parse(T index, File tempFile, RandomAccessFile rf) throws ConfigException {
        try {
            // The fixed tail is an 8-byte begin position followed by MAGIC.
            int postfix = 8 + MAGIC.length;
            long fileSize = tempFile.length();
            // Rejects files too short to hold the tail plus at least the count slot and one
            // 24-byte segment record.
            if (fileSize < postfix + 4 + 24 + 4 + 12 + 1 + 1 + 1) {
                throw new ConfigException("file size not enough: " + fileSize, 3L);
            }

            long segmentsOffset;
            {
                byte[] temp = new byte[postfix];
                rf.seek(fileSize - postfix);
                rf.read(temp);
                // check magic
                if (!ByteStrings.regionEquals(temp, 8, MAGIC, 0, MAGIC.length)) {
                    throw new ConfigException("end magic error", 3L);
                }
                // The first 8 bytes of the tail give where the trailer starts, which is also where
                // the downloaded data ends.
                segmentsOffset = ByteCodec.readLong(temp, 0);
            }
            if (segmentsOffset < 0) {
                throw new ConfigException("segmentsOffset error: " + segmentsOffset, 3L);
            }
            // The trailer's fixed parts must fit after segmentsOffset, so an offset too close to
            // the end of the file is refused.
            if (segmentsOffset > fileSize - (MAGIC.length + 12 + 24)) {
                throw new ConfigException("segmentsOffset error: " + segmentsOffset + " dlTmpFile size is: " + fileSize, 3L);
            }
            DebugLog.info("<h4xd6d> segmentsOffset %s", segmentsOffset);

            // Reuses postfix as the size of everything between segmentsOffset and the tail: the
            // count slot, the records, the secret and the url.
            postfix = (int) (fileSize - segmentsOffset) - postfix;
            byte[] temp = new byte[postfix];
            rf.seek(segmentsOffset);
            rf.read(temp);

            int p = 0;
            // The count is read as an unsigned short but takes a 4-byte slot, matching writeShort
            // followed by p += 4 in initFile.
            int segmentsSize = ByteCodec.readUnsignedShort(temp, p);
            p += 4;
            if (segmentsSize <= 0) {
                throw new ConfigException("segmentsSize error: " + segmentsSize, 3L);
            }
            long totalDownloadSize = 0;
            for (int i = 0; i < segmentsSize; i++) {
                long start = ByteCodec.readLong(temp, p);
                long end = ByteCodec.readLong(temp, p + 8);
                long downloaded = ByteCodec.readLong(temp, p + 16);
                Segment si = new Segment(start, end, downloaded);
                index.segments.add(si);
                p += 24;
                // The total is used only in the log below and does not affect the result.
                totalDownloadSize += (si.end - si.start);
                DebugLog.info("<h4xd6d> segInfo %s", si);
            }
            DebugLog.info("<h4xd6d> getFromTemFile  fileSize:%s, totalDownloadSize:%s, segments.size:%s", fileSize, totalDownloadSize, index.segments.size());

            DebugLog.info("<h4xd6d> get secret info");
            // The length byte is signed, so a length above 127 would read as negative; initFile
            // refuses to write one.
            int secretSize = temp[p++];
            if (secretSize < 0) {
                throw new ConfigException("secretSize error: " + secretSize, 3L);
            }
            index.secret = new byte[secretSize];
            System.arraycopy(temp, p, index.secret, 0, secretSize);
            p += secretSize;

            DebugLog.info("<h4xd6d> read url p %s buff size %s", p, postfix);
            index.url = ByteStrings.readString(temp, p);
            // The whole url must begin with http or file; any other string, or none, fails the
            // load.
            if (index.url == null || !index.url.matches("(?:http|file).*")) {
                throw new ConfigException("read url failed: " + index.url, 3L);
            }

            index.totalLength = segmentsOffset;
            return index;
        } catch (IOException e) {
            throw new ConfigException(e, 3L);
        }
    }

    /**
     * Returns null when the temp file holds no valid trailer.
     */
    static SegmentIndex load(File tempFile, RandomAccessFile rf) {
        return loadQuietly(new SegmentIndex(), tempFile, rf);
    }

    static SegmentIndex create(String url,
                                      long fileSize,
                                      long segmentSize) {
        SegmentIndex index = new SegmentIndex();
        // Whole segments come first, then one shorter tail segment for any remainder. For example,
        // fileSize 10 and segmentSize 4 give [0,4), [4,8) and [8,10). A fileSize below segmentSize
        // yields only the tail segment, and a segmentSize of 0 throws ArithmeticException.
        int segmentsSize = (int) (fileSize / segmentSize);
        for (int i = 0; i < segmentsSize; i++) {
            long start = i * segmentSize;
            Segment si = new Segment(start, start + segmentSize, 0);
            index.segments.add(si);
        }

        if (fileSize % segmentSize > 0) {
            Segment si = new Segment(segmentsSize * segmentSize, fileSize, 0);
            index.segments.add(si);
        }

        index.url = url;
        index.totalLength = fileSize;
        return index;
    }

    /**
     * Turns any parse failure into a logged warning and a null result, so callers must check for
     * null.
     */
    static <T extends SegmentIndex> T loadQuietly(T index, File tempFile, RandomAccessFile rf) {
        try {
            return parse(index, tempFile, rf);
        } catch (BaseSdkException e) {
            DebugLog.warn(e, "<h4xd6d> get from %s failed", tempFile);
            return null;
        }
    }

    /**
     * Hands out the first unfinished segment not already claimed and marks it claimed; returns
     * null when none are left. Callers give it back with markIdle.
     */
    Segment nextSegment() {
        // Holding this lock also guards activeSegments, which is a plain HashSet.
        synchronized (segments) {
            // Scans in list order, so the order fixed when the index was built decides which free,
            // unfinished segment goes out first.
            for (Segment seg : segments) {
                if (seg.isFinished()) {
                    continue;
                }
                if (!activeSegments.contains(seg)) {
                    activeSegments.add(seg);
                    return seg;
                }
            }
            return null;
        }
    }

    /**
     * Rewrites only the 24-byte segment records of a trailer already laid out by initFile,
     * skipping the 4-byte count slot at baseFileSize. baseFileSize must equal the beginPos given
     * to initFile, and the segment count must be unchanged, or the records land over other trailer
     * fields. writeLock stops concurrent progress saves from interleaving, and each downloaded
     * value is read once as the buffer is filled.
     */
    SegmentIndex writeSegmentInfo(RandomAccessFile rf, long baseFileSize) throws ConfigException {
        synchronized (writeLock) {
            int p = segments.size() * 24;
            byte[] buff = new byte[p];
            p = 0;
            for (int i = 0; i < segments.size(); i++) {
                Segment seg = segments.get(i);
                if (!ByteCodec.writeLong(seg.start, buff, p)) {
                    throw new ConfigException(i + " trans seg info failed: " + seg, 3L);
                }
                if (!ByteCodec.writeLong(seg.end, buff, p + 8)) {
                    throw new ConfigException(i + " trans seg info failed: " + seg, 3L);
                }
                if (!ByteCodec.writeLong(seg.downloaded.get(), buff, p + 16)) {
                    throw new ConfigException(i + " trans seg info failed: " + seg, 3L);
                }
                p += 24;
            }
            MappedByteBuffer byteBuffer = null;
            try {
                // The mapping is released in finally on success and on failure alike.
                byteBuffer = FileMapper.map(rf, 4 + baseFileSize, buff.length);
                byteBuffer.put(buff, 0, buff.length);
            } catch (IOException e) {
                throw new ConfigException("baseFileSize:" + baseFileSize + " buff.length:" + buff.length, e, 3L);
            } finally {
                FileMapper.unmap(byteBuffer);
            }
            return this;
        }
    }

    /**
     * Writes the full index at beginPos and truncates the file to end exactly after MAGIC.
     */
    SegmentIndex initFile(RandomAccessFile rf, long beginPos, boolean reset) throws ConfigException, StorageException {
        try {
            // Adds up each field's size: 24 per segment, the 4-byte count slot, the secret length
            // byte, 4 bytes plus the UTF-8 url, the 8-byte begin position and MAGIC, plus the
            // secret when there is one.
            int buffSize = (segments.size() * 24)
                    + 4 + 1
                    + 4 + url.getBytes(Charset.forName("UTF-8")).length
                    + 8 + MAGIC.length;
            if (secret != null) {
                buffSize += secret.length;
            }
            byte[] buff = new byte[buffSize];
            DebugLog.info("<h4xd6d> buffSize %s", buffSize);

            int p = 0;
            if (!ByteCodec.writeShort(segments.size(), buff, p)) {
                throw new StorageException("trans seg size failed: " + segments.size(), 3L);
            }
            p += 4;
            for (int i = 0; i < segments.size(); i++) {
                Segment seg = segments.get(i);
                DebugLog.info("<h4xd6d> initFile i %s p %s", i, p);
                if (!ByteCodec.writeLong(seg.start, buff, p)) {
                    throw new StorageException(i + " trans seg info failed: " + seg, 3L);
                }
                if (!ByteCodec.writeLong(seg.end, buff, p + 8)) {
                    throw new StorageException(i + " trans seg info failed: " + seg, 3L);
                }
                if (!ByteCodec.writeLong(seg.downloaded.get(), buff, p + 16)) {
                    throw new StorageException(i + " trans seg info failed: " + seg, 3L);
                }
                p += 24;
            }

            if (secret != null) {
                // 127 is the largest length the signed length byte can carry and still be read
                // back by parse.
                if (secret.length > 127) {
                    throw new StorageException("decode key can not longer than 127", 3L);
                }
                buff[p++] = (byte) secret.length;
                System.arraycopy(secret, 0, buff, p, secret.length);
                p += secret.length;
            } else {
                // A zero length byte records that there is no secret; parse then reads back an
                // empty array, not null.
                buff[p++] = (byte) 0;
            }

            int urlLength = ByteStrings.writeString(url, buff, p);
            // A zero result counts as failure; any other value moves p past the written url.
            if (urlLength == 0) {
                throw new StorageException("write url failed: " + url, 3L);
            }
            p += urlLength;
            if (!ByteCodec.writeLong(beginPos, buff, p)) {
                throw new StorageException("trans seg begin pos failed: " + beginPos, 3L);
            }
            p += 8;
            System.arraycopy(MAGIC, 0, buff, p, MAGIC.length);

            // With reset, the file is first emptied and then regrown, so earlier content is lost.
            // Without reset, only the region from beginPos on is overwritten.
            if (reset) {
                rf.setLength(0);
            }
            // Sets the length so the file ends exactly at the last MAGIC byte, where parse expects
            // to find the tail.
            rf.setLength(buff.length + beginPos);
            rf.seek(beginPos);
            rf.write(buff);
            return this;
        } catch (IOException e) {
            throw new ConfigException(e, 3L);
        }
    }

    /**
     * Claims seg without the finished check that nextSegment makes; null is ignored.
     */
    void markActive(Segment seg) {
        if (seg == null) {
            return;
        }
        synchronized (segments) {
            activeSegments.add(seg);
        }
    }

    /**
     * Releases a claim so nextSegment can hand the segment out again; null is ignored.
     */
    void markIdle(Segment seg) {
        if (seg == null) {
            return;
        }
        synchronized (segments) {
            activeSegments.remove(seg);
        }
    }

    /**
     * Also true when the segment list is empty.
     */
    boolean isComplete() {
        for (Segment si : segments) {
            if (!si.isFinished()) {
                return false;
            }
        }
        return true;
    }
}
