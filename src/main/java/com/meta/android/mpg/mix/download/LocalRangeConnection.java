/*
 * Presents a local file, located by the URL's path, as a URLConnection that answers one inclusive
 * byte range. The range starts as the whole file and is replaced whenever a Range request property
 * is set. After that, responseCode reports a status code for the range, and copyTo moves the
 * range's bytes from the given RandomAccessFile into another file at the same offsets. Stream
 * reads are refused, so copyTo is the way to get the data.
 */
package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.fileio.FileMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LocalRangeConnection extends URLConnection {

    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private final RandomAccessFile file;
    private final File localFile;
    private ByteRange range;

    protected LocalRangeConnection(URL url, RandomAccessFile raf) {
        super(url);
        file = raf;
        localFile = new File(url.getFile());
        // Range ends are inclusive, so a 10-byte file starts as 0..9 and an empty file as 0..-1,
        // which gives a content length of zero.
        range = new ByteRange(0, localFile.length() - 1);
    }

    private Long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Throwable e) {
            throw new RuntimeException(s, e);
        }
    }

    int responseCode() throws IOException {
        if (range == null) {
            return localFile.exists() ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;
        }
        // Rejects a range whose inclusive end lies past the last byte of the file.
        if (range.end + 1 > localFile.length()) {
            throw new IOException("out of range " + (range.end - 1) + ", max is " + localFile.length());
        }
        if (getRequestProperty("Range") != null) {
            return HttpURLConnection.HTTP_PARTIAL;
        }
        // Without a Range header the range is the whole-file default, so this gives 200 unless the
        // range stops short of the file end.
        return (range.end + 1 == localFile.length()) ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    public void copyTo(RandomAccessFile out) throws IOException {
        FileChannel fc = file.getChannel();
        // Source and destination offsets are both range.start, so the bytes land at the same place
        // in out; the count is the inclusive length end + 1 - start.
        FileMapper.transfer(fc, range.start, out.getChannel(), range.start, range.end + 1 - range.start);
    }

    @Override
    public void connect() {}

    @Override
    public int getContentLength() {
        // A range of 100..199 gives 100; lengths above Integer.MAX_VALUE do not fit this cast,
        // unlike getContentLengthLong.
        return (int) (range.end + 1 - range.start);
    }

    @Override
    public long getContentLengthLong() {
        return range.end + 1 - range.start;
    }

    @Override
    @Deprecated
    public synchronized InputStream getInputStream() {
        throw new RuntimeException("use copyTo");
    }

    @Override
    public String getRequestProperty(String key) {
        String supValue = super.getRequestProperty(key);
        // Values set through this class are also kept in headers, which is consulted only when the
        // superclass has none for the key.
        return supValue != null ? supValue : headers.get(key);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        super.setRequestProperty(key, value);
        if ("Range".equals(key)) {
            // Parses a value such as bytes=100-199: splitting on '-' gives "bytes=100" and "199",
            // and dropping the first six characters leaves start 100 and end 199. Both bounds must
            // be present and numeric, or parsing throws.
            range = new ByteRange();
            String[] r = value.split("-");
            range.start = parseLong(r[0].substring(6));
            range.end = parseLong(r[1]);
        }
        headers.put(key, value);
    }

    private static class ByteRange {

        long start;
        long end;

        ByteRange() {
            this(0, 0);
        }

        ByteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
