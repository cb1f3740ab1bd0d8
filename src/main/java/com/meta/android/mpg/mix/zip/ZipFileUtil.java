/*
 * Finds a ZIP's central directory through its end-of-central-directory record, lists entries from
 * it, and checks for a trailing marker. The findCentralDirectory overloads build a search Range
 * and all lead into locateCentralDirectory. That method maps the window read-only, finds the end
 * record, and returns the directory's [start, end) file offsets. readEntries walks the
 * variable-length central records in that range, sorts them by local header offset, and links each
 * entry to the next entry's offset. Errors are logged and returned as null, except in isEncoded,
 * which throws.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.codec2.ByteCodec;
import com.meta.android.mpg.mix.fileio.FileMapper;
import com.meta.android.mpg.mix.io.Range;
import com.meta.android.mpg.mix.fileio.IoUtils;
import com.meta.android.mpg.mix.util2.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipFileUtil {

    /**
     * isEncoded compares these 12 bytes, one by one, with the bytes that end at contentLength.
     */
    public static final byte[] ENCODED_MARKER = {(byte) 0xba, (byte) 0xda, (byte) 0xab, (byte) 0xb0, (byte) 0xc3, (byte) 0x4f,
            (byte) 0x26, (byte) 0xf5, (byte) 0x05, (byte) 0xf5, (byte) 0xe1, (byte) 0x07};

    /**
     * 通过ContentLength找中央目录<br/>
     * 仅限有中央目录的ZIP
     * @return 中央目录在文件中的起始和结束位置 [)
     */
    public static Range findCentralDirectory(File file, long contentLength) {
        // A missing file gives null before any open is attempted.
        if (!file.exists()) {
            return null;
        }

        // Searches only the last 4 KiB before contentLength; locateCentralDirectory clamps a
        // start below zero to the file's start.
        long centralDirectoryTailStart = contentLength - 4 * 1024;
        long centralDirectoryTailSize = 4 * 1024;
        return findCentralDirectory(file, centralDirectoryTailStart, centralDirectoryTailSize);
    }

    /**
     * 根据本地文件和end of central directory record所在的范围查找中央目录<br/>
     *
     * @param localFile                 本地文件
     * @param endOfCentralDirectoryStart end of central directory record 开始的文件偏移
     * @param segmentSize               保证end of central directory record在里面就足够
     */
    public static Range findCentralDirectory(File localFile, long endOfCentralDirectoryStart, long segmentSize) {
        // The range is half open: segmentSize bytes starting at endOfCentralDirectoryStart.
        Range range = new Range(endOfCentralDirectoryStart,
                endOfCentralDirectoryStart + segmentSize);
        return findCentralDirectory(localFile, range);
    }

    public static Range findCentralDirectory(File localFile, Range endOfCentralDirectoryRange) {
        return findCentralDirectory(localFile.getAbsolutePath(), endOfCentralDirectoryRange);
    }

    /**
     * The caller owns raf; unlike the path overload, it is not closed here.
     */
    public static Range findCentralDirectory(RandomAccessFile raf, long endOfCentralDirectoryStart, long segmentSize) {
        Range range = new Range(endOfCentralDirectoryStart,
                endOfCentralDirectoryStart + segmentSize);
        return locateCentralDirectory(raf, range);
    }

    public static Range findCentralDirectory(String localFilePath, Range endOfCentralDirectoryRange) {
        RandomAccessFile raf = null;

        try {
            // Opened "r" and mapped read-only, so a file the process may only read is searched too.
            raf = new RandomAccessFile(localFilePath, "r");
            return locateCentralDirectory(raf, endOfCentralDirectoryRange);
        } catch (Throwable t) {
            // Any error, including a failed open, is logged and yields null; the file is closed on
            // every path.
            DebugLog.error(t, LOG_TAG);
        } finally {
            IoUtils.closeQuietly(raf);
        }
        return null;
    }

    public static List<ZipEntryRecord> readEntries(RandomAccessFile raf, long contentLength){
        // Uses the same 4 KiB tail as findCentralDirectory(File, long). If no directory is found,
        // the null range makes readEntries log the exception and return null.
        long centralDirectoryTailStart = contentLength - 4 * 1024;
        long centralDirectoryTailSize = 4 * 1024;
        Range centralDirectory = findCentralDirectory(raf, centralDirectoryTailStart, centralDirectoryTailSize);
        return readEntries(raf, centralDirectory);
    }

    public static List<ZipEntryRecord> readEntries(RandomAccessFile raf, Range centralDirectoryRange) {
        // Central file header signature; the walk continues only while a record starts with it.
        Long file_header_magic_number = 0x2014b50L;
        MappedByteBuffer mmap = null;
        try {
            long start = centralDirectoryRange.start;
            long end = centralDirectoryRange.end;
            // The directory length is cast to int, and the whole directory is copied into one
            // array.
            int size = (int) (end - start);
            byte[] centralDirectoryHeader = new byte[size];
            mmap = FileMapper.map(raf, start, size);
            mmap.get(centralDirectoryHeader);

            List<ZipEntryRecord> segments = new ArrayList<>();
            int offset = 0;
            // The walk stops at the first position that does not hold the signature. If the very
            // first position lacks it, the list comes back empty.
            while (ByteCodec.readUnsignedInt(centralDirectoryHeader, offset) ==
                    file_header_magic_number) {

                ZipEntryRecord entry = new ZipEntryRecord();
                int compressedSize = (int) ByteCodec.readUnsignedInt(centralDirectoryHeader, offset + 20);
                int fileNameSize = ByteCodec.readUnsignedShort(centralDirectoryHeader, offset + 28);
                int extraSize = ByteCodec.readUnsignedShort(centralDirectoryHeader, offset + 30);
                int fileCommentSize = ByteCodec.readUnsignedShort(centralDirectoryHeader, offset + 32);
                // Byte 42 is the local header's file offset. The record is 46 fixed bytes plus
                // name, extra and comment, whose lengths come from bytes 28, 30 and 32. For
                // example, a 10-byte name with no extra or comment gives 56, so the next record
                // starts 56 bytes later.
                entry.offset = ByteCodec.readUnsignedInt(centralDirectoryHeader, offset + 42);
                byte[] fileName = new byte[fileNameSize];
                System.arraycopy(centralDirectoryHeader, offset + 46, fileName, 0, fileNameSize);
                entry.fileName = new String(fileName);
                int headerSize = 46 + fileNameSize + extraSize + fileCommentSize;
                offset += headerSize;
                segments.add(entry);
            }
            // Once sorted by local offset, neighbouring entries are adjacent in the file, so each
            // entry's data ends where the next entry's local header begins.
            Collections.sort(segments, (e1, e2) -> compareByOffset(e1, e2));
            ZipEntryRecord pre = null;
            for (ZipEntryRecord e : segments) {
                if (pre != null) {
                    pre.nextOffset = e.offset;
                }
                pre = e;
            }
            // The last entry's data ends where the central directory starts.
            if (pre != null) {
                pre.nextOffset = start;
            }
            return segments;
        } catch (Throwable t) {
            DebugLog.error(t, LOG_TAG);
        } finally {
            FileMapper.unmap(mmap);
        }
        return null;
    }

    /**
     * 寻找中央目录在文件内部的位置
     * @param raf
     * @param endOfCentralDirectoryRange
     * @return 中央目录的范围，找不到时为null
     */
    public static Range locateCentralDirectory(RandomAccessFile raf, Range endOfCentralDirectoryRange) {
        MappedByteBuffer mmap = null;
        try {
            // A negative start, from a file shorter than 4 KiB, is clamped to 0 and the size
            // shrinks to match. For example, contentLength 3000 gives [-1096, 3000), which becomes
            // start 0 and size 3000.
            long start = Math.max(0, endOfCentralDirectoryRange.start);
            long end = endOfCentralDirectoryRange.end;
            int size = (int) (end - start);
            Long end_of_central_directory_signature = 0x6054b50L;
            byte[] eocd = new byte[size];
            mmap = FileMapper.map(raf, FileChannel.MapMode.READ_ONLY, start, size);
            mmap.get(eocd);

            // verify eocd signature
            int pos = eocd.length - 22;
            // With no archive comment, the 22-byte end record fills the window's tail, so its
            // signature is at length - 22. Bytes 12 and 16 of the record hold the directory size
            // and start offset. For example, a 4096-byte window gives pos 4074.
            long magic = ByteCodec.readUnsignedInt(eocd, pos);
            DebugLog.debug(LOG_TAG + " magic 0x%s", Long.toHexString(magic));
            if (magic == end_of_central_directory_signature) {
                long central_directory_size = ByteCodec.readUnsignedInt(eocd, pos + 12);
                long central_directory_start = ByteCodec.readUnsignedInt(eocd, pos + 16);
                return new Range(central_directory_start, central_directory_start + central_directory_size);
            }

            // 不是末尾，使用另外的方案
            for (int i = pos + 5; --i >= 3; ) {
                // right most magic for signature bytes
                if (eocd[i] == (byte) 0x06) {
                    // Otherwise a comment follows the record. The loop scans backward, testing
                    // each 0x06 byte as the last of the four signature bytes, so the candidate
                    // record starts three bytes earlier.
                    int signatureStart = i - 3;
                    magic = ByteCodec.readUnsignedInt(eocd, signatureStart);
                    if (magic == end_of_central_directory_signature) {
                        int commentSize = ByteCodec.readUnsignedShort(eocd, signatureStart + 20);
                        // A candidate is accepted only when its 22 fixed bytes plus the comment
                        // length stored at byte 20 end exactly at the window end. For example, a
                        // signature at 4000 with a 74-byte comment ends at 4096 and is accepted.
                        // Any other signature-like bytes are skipped.
                        int eocdEnd = signatureStart + 16 + 2 + 4 + commentSize;
                        if (eocdEnd !=  size) {
                            continue;
                        }

                        // 找到eocd
                        long central_directory_size = ByteCodec.readUnsignedInt(eocd, signatureStart + 12);
                        long central_directory_start = ByteCodec.readUnsignedInt(eocd, signatureStart + 16);
                        return new Range(central_directory_start, central_directory_start + central_directory_size);
                    }
                }
            }
            // Reached when no candidate ends at the window end; null is returned after logging.
            DebugLog.info(LOG_TAG + " find nothing");
        } catch (Throwable t) {
            DebugLog.error(t, LOG_TAG);
        } finally {
            // The mapping is released on every path, including the early returns.
            FileMapper.unmap(mmap);
        }
        return null;
    }

    private static int compareByOffset(ZipEntryRecord e1, ZipEntryRecord e2) {
        return Long.compare(e1.offset, e2.offset);
    }

    private static final String LOG_TAG = "<h4xd6d>";

    /**
     * 判断文件在contentLength处是否以ENCODED_MARKER结尾
     */
    public static boolean isEncoded(RandomAccessFile raf, long contentLength) throws IOException {
        // I/O errors propagate to the caller. A contentLength below 12 makes the seek offset
        // negative, which throws IOException.
        DebugLog.debug(LOG_TAG + " isEncode: raf length: %s contentLength %s", raf.length(), contentLength);
        byte[] marker = ZipFileUtil.ENCODED_MARKER;
        // For contentLength 1000, the marker is expected in bytes 988 to 999.
        long markerOffset = contentLength - marker.length;
        // Moves raf's file pointer, which the caller shares.
        raf.seek(markerOffset);
        int size = marker.length;
        byte[] ret = new byte[size];
        raf.read(ret);
        for (int i = 0; i < size; ++i) {
            if (ret[i] != ZipFileUtil.ENCODED_MARKER[i]) {
                return false;
            }
        }
        return true;
    }
}
