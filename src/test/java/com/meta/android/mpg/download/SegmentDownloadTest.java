/*
 * Runs DownloadFactory downloads against routes on the test server and against a file URI. Each
 * test checks whether the download succeeded, the bytes written and which range starts were asked
 * for. Every server request passes through serve, which records its Range start and lets a
 * per-test Gate stall, refuse or answer it before the normal data is sent. The callbacks run on
 * the download's threads, so the lists are copy-on-write and the flags volatile. downloader resets
 * success to null so that each wait sees only the current download's result.
 */
package com.meta.android.mpg.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meta.android.mpg.backend.BackendServer;
import com.meta.android.mpg.backend.DownloadRoutes;
import com.meta.android.mpg.mix.codec2.ByteStrings;
import com.meta.android.mpg.mix.core.Downloader;
import com.meta.android.mpg.mix.download.DownloadFactory;
import com.meta.android.mpg.testing.TestEnv;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Segmented range downloads made through DownloadFactory, from the stand-in server and from a
 * local file.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentDownloadTest {
    /** The factory's segment size. */
    private static final int SEGMENT = 512 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Range starts of every request served, including refused and stalled ones. Server threads add
     * to it while the test reads it.
     */
    private final List<Long> starts = new CopyOnWriteArrayList<>();
    /**
     * Done byte counts from the progress callback. The list is never cleared, so it spans both
     * downloads in a test.
     */
    private final List<Long> progress = new CopyOnWriteArrayList<>();
    /**
     * Null until the result callback runs.
     */
    private volatile Boolean success;
    private volatile boolean interrupted;

    @Before
    public void freeSpace() {
        // Registers ample free space for the data directory before each test; some tests change it
        // later.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void cancelledDownloadResumesFromItsIndex() throws Exception {
        // Four segments. Requests from the third segment on wait up to 30 s on the gate, so only
        // the first two can finish before the cancel.
        byte[] data = bytes(4 * SEGMENT, 1);
        CountDownLatch gate = new CountDownLatch(1);
        String url = serve("gated", data, exchange -> {
            if (rangeStart(exchange) >= 2 * SEGMENT) {
                gate.await(30, TimeUnit.SECONDS);
            }
            return false;
        });
        File target = new File(tmp.getRoot(), "file.bin");
        Downloader first = downloader(url, target);
        first.startAsync();
        // At least 50000 bytes reported shows the download is running before it is cancelled.
        assertTrue(TestEnv.waitFor(() -> progress.stream().anyMatch(v -> v >= 50000), 20000));
        first.cancel();
        // Releases the stalled requests so their handlers can return.
        gate.countDown();
        assertTrue(TestEnv.waitFor(() -> success != null, 30000));
        assertFalse(success);
        assertTrue(interrupted);
        // A cancelled download leaves no target file.
        assertFalse(target.exists());

        // Cleared so that only the second download's requests are checked.
        starts.clear();
        downloader(url, target).start();
        assertTrue(success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // Compared as sets because the two remaining segments may be asked for in either order.
        assertEquals(new HashSet<>(Arrays.asList(2L * SEGMENT, 3L * SEGMENT)), new HashSet<>(starts));
        // Only the target is left in the folder; nothing remains from the cancelled run.
        assertEquals(1, tmp.getRoot().list().length);
    }

    @Test
    public void failedSegmentIsHandedOutAgain() throws Exception {
        byte[] data = bytes(3 * SEGMENT, 2);
        AtomicBoolean refused = new AtomicBoolean();
        String url = serve("flaky", data, exchange -> {
            // Only the first request for the second segment gets a 503; compareAndSet lets every
            // later one through.
            if (rangeStart(exchange) == SEGMENT && refused.compareAndSet(false, true)) {
                BackendServer.send(exchange, 503, "text/plain", "busy");
                return true;
            }
            return false;
        });
        File target = new File(tmp.getRoot(), "file.bin");
        downloader(url, target).start();
        assertTrue(success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The refused request plus its retry gives two requests starting at SEGMENT.
        assertEquals(2, starts.stream().filter(s -> s == SEGMENT).count());
    }

    @Test
    public void finishedDownloadIsNotFailedByTheSpaceItTakes() throws Exception {
        byte[] data = bytes(2 * SEGMENT, 4);
        String url = serve("filling", data, exchange -> {
            if (rangeStart(exchange) == SEGMENT) {
                // once the download runs (it reports progress), the space it takes is used up
                for (int i = 0; i < 1000 && progress.isEmpty(); i++) {
                    Thread.sleep(10);
                }
                // From here on only 100 blocks are free, while the second segment is still being
                // sent.
                ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
            }
            return false;
        });
        File target = new File(tmp.getRoot(), "file.bin");
        downloader(url, target).start();
        assertTrue(success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void fileSourceIsCopiedInRanges() throws Exception {
        // 3 × 524,288 + 100 = 1,572,964 bytes, so the last range is only 100 bytes long.
        byte[] data = bytes(3 * SEGMENT + 100, 3);
        File source = tmp.newFile("source.bin");
        Files.write(source.toPath(), data);
        File target = new File(tmp.newFolder("out"), "copy.bin");
        downloader(source.toURI().toString(), target).start();
        assertTrue(success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void redirectToALocalFileIsNotFollowed() throws Exception {
        File local = tmp.newFile("local.bin");
        Files.write(local.toPath(), bytes(SEGMENT, 5));
        String url = serve("moved", bytes(SEGMENT, 6), exchange -> {
            // The Location header holds a file URI; the download must fail rather than copy the
            // local file.
            exchange.getResponseHeaders().set("Location", local.toURI().toString());
            BackendServer.send(exchange, 302, "text/plain", "moved");
            return true;
        });
        File target = new File(tmp.newFolder("out"), "file.bin");
        downloader(url, target).start();
        assertFalse(success);
        assertFalse(target.exists());
    }

    @Test
    public void serverIgnoringRangesEndsTheDownload() throws Exception {
        byte[] data = bytes(2 * SEGMENT, 7);
        // Every request, with or without a Range header, gets the whole body with status 200.
        String url = serve("whole", data, exchange -> whole(exchange, data.length, data));
        downloader(url, new File(tmp.getRoot(), "file.bin")).startAsync();
        assertTrue(TestEnv.waitFor(() -> success != null, 60000));
        assertFalse(success);
    }

    @Test
    public void failedRenameIsAFailure() throws Exception {
        String url = serve("blocked", bytes(SEGMENT + 100, 9), exchange -> false);
        // a folder stands where the file should go
        downloader(url, tmp.newFolder("file.bin")).start();
        assertFalse(success);
    }

    @Test
    public void sizeOfFiveGiBIsTakenFromTheServer() throws Exception {
        // Free space is raised to 2,000,000 blocks for the large declared size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 2000000, 2000000);
        // head is the only body ever sent. Because the && short-circuits, only the request without
        // Range gets the 200 answer. That answer declares 5L << 30 = 5,368,709,120 bytes, past
        // int's 2,147,483,647, but carries just SEGMENT bytes. Ranged requests fall through to
        // DownloadRoutes.
        byte[] head = bytes(SEGMENT, 10);
        // the server gives its size as 5 GiB and sends the first segment; the rest is asked by Range
        String url = serve("huge", head, exchange -> exchange.getRequestHeaders().getFirst("Range") == null
                && whole(exchange, 5L << 30, head));
        Downloader huge = downloader(url, new File(tmp.getRoot(), "huge.bin"));
        huge.startAsync();
        // A request at or past SEGMENT shows the large size was taken and segments are being
        // fetched.
        assertTrue(TestEnv.waitFor(() -> starts.stream().anyMatch(s -> s >= SEGMENT), 20000));
        huge.cancel();
        // Only waits for some result after the cancel; its value is not checked.
        assertTrue(TestEnv.waitFor(() -> success != null, 20000));
    }

    /** An index's string whose length field ends the buffer reads as none, not as a crash. */
    @Test
    public void indexStringCutShortReadsAsNone() {
        assertNull(ByteStrings.readString(new byte[]{0, 0, 0, 0}, 0));
    }

    /** Answers 200 with the given length and these bytes, whatever Range was asked for. */
    private static boolean whole(HttpExchange exchange, long length, byte[] data) throws IOException {
        // A positive length fixes Content-Length. Writing fewer bytes than that makes the write or
        // close throw an IOException, which is swallowed.
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        } catch (IOException e) {
            // the client stopped reading, or fewer bytes than the length were written
        }
        // True tells serve that the exchange is already answered.
        return true;
    }

    /**
     * Lets a test handle a request itself before the normal data is served.
     */
    private interface Gate {
        /** True when it has answered the request itself. */
        boolean answer(HttpExchange exchange) throws Exception;
    }

    /** Serves data under a test path through DownloadRoutes, after the gate has its say. */
    private String serve(String name, byte[] data, Gate gate) {
        BackendServer server = TestEnv.server();
        // Handles every path under this prefix. The start is recorded before the gate runs, so
        // refused and stalled requests are counted too.
        server.raw("test-download/" + name + "/", exchange -> {
            starts.add(rangeStart(exchange));
            try {
                if (gate.answer(exchange)) {
                    return;
                }
            } catch (Exception e) {
                // Checked exceptions from a gate, such as from the latch's await, are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            DownloadRoutes.send(exchange, data);
        });
        return server.host() + "test-download/" + name + "/file.bin";
    }

    private Downloader downloader(String url, File target) throws Exception {
        // Reset before building, so that waits on success see only this download's result.
        success = null;
        return DownloadFactory.getInstance().createTask(url)
                .setTargetFile(target)
                .setTimeRangeCallback((total, done) -> progress.add(done))
                .setResultCallback((ok, interrupt, error, code, payload) -> {
                    // interrupted is written before success, so a reader that sees success set
                    // also sees this download's interrupted value.
                    interrupted = interrupt;
                    success = ok;
                })
                .build();
    }

    private static long rangeStart(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Skips the six characters of "bytes=" and reads up to the dash, so
        // "bytes=1048576-1572863" gives 1048576; with no header the start is 0.
        return range == null ? 0 : Long.parseLong(range.substring(6, range.indexOf('-')));
    }

    private static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        // A fixed seed gives the same bytes on every run.
        new Random(seed).nextBytes(data);
        return data;
    }
}
