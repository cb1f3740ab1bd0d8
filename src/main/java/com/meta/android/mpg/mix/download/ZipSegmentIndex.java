/*
 * Builds a download plan for a zip whose entry offsets are known, covering only the bytes below
 * zipBegin. Each entry is mapped to an index by the converter. Adjacent runs with the same index
 * are merged, the bytes before the first entry are added under index 0, and each run is cut into
 * pieces close to segmentSize. Pieces are ordered by index, highest first, so nextSegment hands
 * out high-index pieces before the rest. Saving and loading reuse SegmentIndex, whose trailer
 * stores only start, end and downloaded, so a loaded index holds plain Segments without entry
 * indexes.
 */
package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.callback.StringPredicate;
import com.meta.android.mpg.mix.callback.StringSetCallback;
import com.meta.android.mpg.mix.callback.StringToIntFunction;
import com.meta.android.mpg.mix.exception.ConfigException;
import com.meta.android.mpg.mix.exception.StorageException;
import com.meta.android.mpg.mix.io.Range;
import com.meta.android.mpg.mix.util2.DebugLog;
import com.meta.android.mpg.mix.zip.ZipEntryRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ZipSegmentIndex extends SegmentIndex {

    static ZipSegmentIndex load(File tempFile, RandomAccessFile rf) {
        return SegmentIndex.loadQuietly(new ZipSegmentIndex(), tempFile, rf);
    }

    static ZipSegmentIndex create(List<ZipEntryRecord> zipEntryList,
                                         StringPredicate fileNameFilter,
                                         StringSetCallback listener,
                                         StringToIntFunction fileNameConverter,
                                         String url,
                                         byte[] secret,
                                         long zipBegin,
                                         long zipFileLength,
                                         long segmentSize) {

        ZipSegmentIndex index = new ZipSegmentIndex();

        List<ZipSegment> segInfoList = new ArrayList<>();
        {
            Set<String> filterNames = new HashSet<>();
            for (ZipEntryRecord entry : zipEntryList) {
                // The filter only decides which names the listener is told about; it does not
                // limit the segments built below.
                if (fileNameFilter.accept(entry.fileName)) {
                    filterNames.add(entry.fileName);
                }
            }
            listener.accept(filterNames);
        }
        // Smallest offset among all entries, including ones the converter rejects. With no entries
        // it stays Long.MAX_VALUE, so the header segment below spans from 0 until zipBegin cuts
        // it.
        long zipHeaderLength = Long.MAX_VALUE;
        for (ZipEntryRecord entry : zipEntryList) {
            int zipEntryIndex = fileNameConverter.accept(entry.fileName);
            long segBegin = entry.offset;
            if (segBegin < zipHeaderLength) {
                zipHeaderLength = segBegin;
            }
            // Entries with a negative index get no segment of their own.
            if (zipEntryIndex >= 0) {
                ZipSegment segInfo = new ZipSegment(entry.offset, entry.nextOffset, zipEntryIndex);
                segInfoList.add(segInfo);
            }
        }
        if (zipHeaderLength > 0) {
            // Bytes before the first entry get entry index 0.
            segInfoList.add(new ZipSegment(0, zipHeaderLength, 0));
        }

        // After sorting by start, a segment that begins exactly where the kept previous one ends
        // and has the same entry index is folded into it. For example, [0,10) and [10,30) of index
        // 2 become [0,30). pre stays on the merged segment, so longer runs keep folding.
        Collections.sort(segInfoList, (o1, o2) -> compareByStart(o1, o2));
        ZipSegment pre = null;
        for (Iterator<ZipSegment> it = segInfoList.iterator(); it.hasNext(); ) {
            ZipSegment cur = it.next();
            boolean merge = false;
            if (pre != null && pre.end == cur.start && pre.entryIndex == cur.entryIndex) {
                pre.end = cur.end;
                it.remove();
                merge = true;
            }
            if (!merge) {
                pre = cur;
            }
        }

        List<ZipSegment> pieces = new ArrayList<>();
        for (ZipSegment item : segInfoList) {
            // Only bytes below zipBegin are planned, and a run that crosses zipBegin is cut there.
            if (item.start >= zipBegin) {
                continue;
            }
            if (item.end > zipBegin) {
                item.end = zipBegin;
            }
            long segStart = item.start;
            while (segStart < item.end) {
                // get segment end pos
                long segEnd = segStart + Math.min(segmentSize, item.end - segStart);
                ZipSegment zipSegment = new ZipSegment(segStart, segEnd, item.entryIndex);
                pieces.add(zipSegment);
                // A leftover shorter than half a segment is folded into the current piece. With
                // segmentSize 100, [0,240) becomes [0,100) and [100,240), while [0,250) becomes
                // [0,100), [100,200) and [200,250).
                if (item.end - (segEnd) < segmentSize / 2) {
                    zipSegment.end = item.end;
                    break;
                }
                segStart = segEnd;
            }
        }
        Collections.sort(pieces, (o1, o2) -> compareByEntryIndex(o1, o2));
        long totalDownloadSize = 0;
        for (Range r : pieces) {
            totalDownloadSize += (r.end - r.start);
            DebugLog.info("<h4xd6d> %s", r);
        }
        DebugLog.info("<h4xd6d> initZipFrom fileSize:%s, totalDownloadSize:%s, segEnd:%s, segSize:%s, sigInfoSize:%s", 
                zipFileLength, totalDownloadSize, zipBegin, segmentSize, pieces.size());

        index.segments.addAll(pieces);
        index.url = url;
        // totalLength is the full zip length, even though the segments cover only the bytes below
        // zipBegin.
        index.totalLength = zipFileLength;
        index.secret = secret;
        return index;
    }

    private static int compareByStart(ZipSegmentIndex.ZipSegment o1, ZipSegmentIndex.ZipSegment o2) {
        return Long.compare(o1.start, o2.start);
    }

    private static int compareByEntryIndex(ZipSegmentIndex.ZipSegment o1, ZipSegmentIndex.ZipSegment o2) {
        // Reversed operands give descending order by entryIndex.
        return o2.entryIndex - o1.entryIndex;
    }

    /**
     * Narrows the return type only; the trailer written is the base one, without entry indexes.
     */
    @Override
    ZipSegmentIndex initFile(RandomAccessFile rf, long beginPos, boolean reset) throws ConfigException, StorageException {
        super.initFile(rf, beginPos, reset);
        return this;
    }

    private static class ZipSegment extends Segment {

        /**
         * Converter index of the entry this piece belongs to; used only for merging and ordering
         * while the plan is built.
         */
        private volatile int entryIndex;

        private ZipSegment(long start, long end, int entryIndex) {
            super(start, end, 0);
            this.entryIndex = entryIndex;
        }
    }


}
