/*
 * Wraps memory-mapped file I/O: opening RandomAccessFiles, mapping regions (read-write by
 * default), copying between channels and setting a file's length. Mapping, transfer and the flush
 * step of unmap are serialized on one static lock. unmap flushes and clears the buffer, then, if
 * the runtime has sun.nio.ch.FileChannelImpl with an unmap method, calls it by reflection to
 * release the mapping. That class and method are looked up once at class load and stay null where
 * they are unavailable.
 */
package com.meta.android.mpg.mix.fileio;

import com.meta.android.mpg.mix.util2.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 内存文件操作类，位于sun.nio下，这里采用优雅的反射方式
 *
 */
public class FileMapper {
    /**
     * Must be declared before unmapMethod: static initializers run in textual order, and
     * loadUnmapMethod reads this field.
     */
    private final static Class<?> fileChannelClass = loadFileChannelClass();
    private final static Method unmapMethod = loadUnmapMethod();
    private final static Object lock = new Object();

    public static RandomAccessFile openRandomAccessFile(File path, String mode) throws FileNotFoundException {
        return new RandomAccessFile(path, mode);
    }

    // Can Reflect to sun.nio.ch.FileChannelImpl
    private static Class<?> loadFileChannelClass() {
        Class<?> klass = null;
        try {
            klass = Class.forName("sun.nio.ch.FileChannelImpl");
        } catch (ClassNotFoundException e) {
        }
        return klass;
    }

    public static MappedByteBuffer map(RandomAccessFile raf, long offset, long length) throws IOException {
        return map(raf, FileChannel.MapMode.READ_WRITE, offset, length);
    }

    public static MappedByteBuffer map(RandomAccessFile raf, FileChannel.MapMode mod, long offset, long length) throws IOException {
        synchronized (lock) {
            return raf.getChannel().map(mod, offset, length);
        }
    }

    /**
     * Failures in the flush or the reflective release are logged and swallowed, so the caller
     * cannot tell whether the mapping was released.
     */
    public static void unmap(MappedByteBuffer mbb) {
        synchronized (lock) {
            if (mbb != null) {
                try {
                    ((Buffer) mbb.force()).clear();
                } catch (Throwable e) {
                    DebugLog.logError(e, "<h4xd6d>");
                }
            }
        }
        try {
            if (unmapMethod != null) {
                unmapMethod.invoke(fileChannelClass, mbb);
            }
        } catch (Throwable e) {
            DebugLog.logError(e, "<h4xd6d>");
        }
    }

    /**
     * 拷贝文件
     *
     * @param from 源文件
     * @param to   新文件
     * @throws IOException
     */
    public static void transfer(final FileChannel from, final long start, final FileChannel to, final long position, final long length) throws IOException {
        synchronized (lock) {
            // to.position(position) sets the destination offset and returns the same channel as
            // the target. transferTo does not move the source channel's position.
            from.transferTo(start, length, to.position(position));
        }
    }

    /**
     * Grows or truncates the file to fileLen, creating it if absent. It returns true or throws; it
     * never returns false.
     */
    public static boolean setFileLength(File path, long fileLen) throws IOException {
        try (
                RandomAccessFile raf = new RandomAccessFile(path, "rw")
        ) {
            raf.setLength(fileLen);
        }
        return true;
    }

    private static Method loadUnmapMethod() {
        try {
            if (fileChannelClass != null) {
                Method method = fileChannelClass.getDeclaredMethod("unmap", MappedByteBuffer.class);
                method.setAccessible(true);
                return method;
            }
        } catch (NoSuchMethodException e) {
        }
        return null;
    }
}
