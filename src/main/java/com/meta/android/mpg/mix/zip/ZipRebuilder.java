/*
 * Builds a smaller ZIP that holds only chosen entries of an existing archive, copying their raw
 * local data unchanged. getChunks reads the central records located by ZipFileUtil and keeps each
 * record's bytes. It sizes each entry as the distance from its local offset to the next entry's
 * offset, or to the directory start for the last entry. rebuild picks the records whose names are
 * in the given set and copies each span back to back into the output. It then sets each record's
 * offset to its new position and appends the records and a fresh end record.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.codec2.ByteCodec;
import com.meta.android.mpg.mix.files.LocalFiles;
import com.meta.android.mpg.mix.fileio.FileMapper;
import com.meta.android.mpg.mix.io.Range;
import com.meta.android.mpg.mix.fileio.IoUtils;
import com.meta.android.mpg.mix.util2.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ZipRebuilder {

    /**
     * 从localFile(zip)的中央目录读取所有chunk
     *
     * @param localFile
     * @return
     */

    public static List<ZipChunkRebuild> getChunks(File localFile, long contentLength) {

        // A missing directory returns this empty list. An exception during the walk returns the
        // records read so far, with their chunk sizes left at -1 because sizing happens after the
        // loop.
        List<ZipChunkRebuild> chunks = new ArrayList<>();

        Range centralDirectory = ZipFileUtil.findCentralDirectory(localFile, contentLength);
        if (centralDirectory == null) {
            DebugLog.debug(LOG_TAG + " central directory is null when get rebuilds");
            return chunks;
        }

        ZipChunkRebuild pre = null;
        RandomAccessFile mmap = null;
        try {
            mmap = new RandomAccessFile(localFile, "r");
            long start = centralDirectory.start;
            long end = centralDirectory.end;
            int size = (int) (end - start);
            byte[] centralDirectoryHeader = new byte[size];

            mmap.seek(start);
            mmap.read(centralDirectoryHeader, 0, size);

            int offset = 0;
            // 中央目录记录开始的Signature，该字段固定为0x02014b50
            Long file_header_magic_number = 0x2014b50L;
            // 遍历
            while (ByteCodec.readUnsignedInt(centralDirectoryHeader, offset) ==
                    file_header_magic_number) {
                int fileNameSize = ByteCodec.readUnsignedShort(centralDirectoryHeader, offset + 28);
                int extraSize = ByteCodec.readUnsignedShort(centralDirectoryHeader, offset + 30);
                int fileCommentSize = ByteCodec.readUnsignedShort(centralDirectoryHeader, offset + 32);
                byte[] fileName = new byte[fileNameSize];
                System.arraycopy(centralDirectoryHeader, offset + 46, fileName, 0, fileNameSize);
                String fileNameStr = new String(fileName);
                int headerSize = 46 + fileNameSize + extraSize + fileCommentSize;

                // The whole record is copied rather than parsed, so rebuild can write it back
                // verbatim with only the offset changed.
                ZipChunkRebuild entry = new ZipChunkRebuild();
                entry.name = fileNameStr;
                entry.centralHeader = new byte[headerSize];
                System.arraycopy(centralDirectoryHeader, offset, entry.centralHeader, 0, headerSize);

                offset += headerSize;
                chunks.add(entry);
            }

            // For example, offsets 0, 120 and 900 with the directory at 1500 give sizes 120, 780
            // and 600.
            Collections.sort(chunks, (e1, e2) -> compareByOffset(e1, e2));
            for (ZipChunkRebuild e : chunks) {
                if (pre != null) {
                    pre.chunkSize = e.getOffset() - pre.getOffset();
                }
                pre = e;
            }
            if (pre != null) {
                pre.chunkSize = start - pre.getOffset();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IoUtils.closeQuietly(mmap);
        }
        return chunks;
    }

    public static boolean rebuild(File localFile, long contentLength, Set<String> using, File output) {
        List<ZipChunkRebuild> rebuilds = getChunks(localFile, contentLength);
        return rebuild(localFile, rebuilds, using, output);
    }

    public static boolean rebuild(File localFile, List<ZipChunkRebuild> rebuilds, Set<String> using, File output) {

        // An empty list means the directory was not found, so there is nothing to copy.
        if (rebuilds.size() == 0) {
            DebugLog.info(LOG_TAG + " rebuilds.size() == 0");
            return false;
        }

        RandomAccessFile mmap = null;
        RandomAccessFile raf = null;
        try {
            LocalFiles.isWritable(output);
            mmap = FileMapper.openRandomAccessFile(localFile, "r");
            raf = FileMapper.openRandomAccessFile(output, "rw");
            // Truncates any existing output so no stale bytes remain past the new archive.
            raf.setLength(0);

            long writeOffset = 0;
            List<ZipChunkRebuild> selected = new ArrayList<>();

            // 选择用到的chunk
            for (ZipChunkRebuild rebuild : rebuilds) {
                // Keeps the list's order, which is sorted by offset; entries that share a selected
                // name are all kept.
                String fileName = rebuild.name;
                if (using.contains(fileName)) {
                    selected.add(rebuild);
                }
            }
            if (selected.size() == 0) {
                DebugLog.info(LOG_TAG + " using.size() == 0");
                return false;
            }

            for (ZipChunkRebuild e : selected) {
                // -1 means getChunks never sized this entry. The thrown exception is caught below,
                // so rebuild returns false.
                if (e.chunkSize == -1) {
                    throw new IOException(e.readName() + "has chunk size -1");
                }
                // 拷贝chunk数据
                FileChannel from = mmap.getChannel();
                FileChannel to = raf.getChannel();
                // Copies chunkSize bytes from the old local offset to writeOffset. setOffset then
                // changes the caller's objects, so the list no longer matches the original file.
                // For example, selected sizes 120 and 600 are written at 0 and 120, and the
                // directory starts at 720.
                FileMapper.transfer(from, e.getOffset(), to, writeOffset, e.chunkSize);
                e.setOffset(writeOffset);
                writeOffset += e.chunkSize;
            }

            // 写入中央目录
            raf.seek(writeOffset);
            // The records are written directly after the last chunk.
            for (ZipChunkRebuild e : selected) {
                raf.write(e.centralHeader);
            }
            long cdEnd = raf.getFilePointer();
            // Next comes the 22-byte end record: signature, four zero bytes for the disk fields,
            // two-byte entry counts for this disk and in total, then directory size, directory
            // offset and a zero comment length.
            long cdSize = cdEnd - writeOffset;
            // end of central directory signature
            raf.write(new byte[]{0x50, 0x4b, 0x05, 0x06});
            // disk number
            raf.write(new byte[]{0x0, 0x0, 0x0, 0x0});
            // entry count (this disk and total)
            byte[] n2 = new byte[2];
            ByteCodec.writeShort(selected.size(), n2, 0);
            raf.write(n2);
            raf.write(n2);

            // cd size
            byte[] n4 = new byte[4];
            ByteCodec.writeUnsignedInt(cdSize, n4, 0);
            raf.write(n4);

            // cd offset
            byte[] o4 = new byte[4];
            // The directory offset equals writeOffset, the total number of chunk bytes copied.
            ByteCodec.writeUnsignedInt(writeOffset, o4, 0);
            raf.write(o4);

            // comment len 2
            byte[] commentLen2 = new byte[2];
            commentLen2[0] = 0x0;
            commentLen2[1] = 0x0;
            raf.write(commentLen2);
            return true;
        } catch (Throwable t) {
            // Any failure returns false and can leave a partly written output file.
            t.printStackTrace();
        } finally {
            // Both files are closed on every path.
            IoUtils.closeQuietly(mmap, raf);
        }
        return false;
    }

    private static int compareByOffset(ZipChunkRebuild e1, ZipChunkRebuild e2) {
        return Long.compare(e1.getOffset(), e2.getOffset());
    }

    private static final String LOG_TAG = "<h4xd6d>";
}
