/*
 * Checks ZipRangeFetcher against a zip served by the test backend. Four seeded 8 KiB entries are
 * stored uncompressed, and the fetcher gets callbacks that pick a.bin and c.bin and record what it
 * reports. After start(), the test checks each callback's record, the finished flag and the
 * rebuilt zip's two entries byte for byte.
 */
package com.meta.android.mpg.mix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meta.android.mpg.backend.DownloadRoutes;
import com.meta.android.mpg.testing.TestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A remote zip fetched by ranges: only the chosen entries are fetched, each is reported, and a zip
 * of just those entries is rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipRangeFetcherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void remoteZipYieldsTheChosenEntriesAndARebuiltZip() throws Exception {
        // Gives the data directory 100000 total, free and available blocks, so the download has
        // room to write.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        TestEnv.server();
        // LinkedHashMap keeps the entries in the order they are written into the zip: a, b, c,
        // then d.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        Random random = new Random(5);
        for (String name : Arrays.asList("a.bin", "b.bin", "c.bin", "d.bin")) {
            byte[] data = new byte[8192];
            random.nextBytes(data);
            entries.put(name, data);
        }
        String url = DownloadRoutes.put("test-archive.zip", storedZip(entries));
        // Only a.bin and c.bin get a priority (2 and 1); the lambda below maps every other name to
        // -1, and priority::containsKey keeps just these two.
        Map<String, Integer> priority = new HashMap<>();
        priority.put("a.bin", 2);
        priority.put("c.bin", 1);
        // The sub directory does not exist yet, so the rebuilt zip's parent has to be created
        // along the way.
        File rebuiltZip = new File(tmp.getRoot(), "sub/chosen.zip");
        Set<String> recorded = new HashSet<>();
        // Callbacks may run on worker threads, so the lists are copy-on-write and the flag atomic.
        List<String> written = new CopyOnWriteArrayList<>();
        List<File> rebuilt = new CopyOnWriteArrayList<>();
        AtomicBoolean finished = new AtomicBoolean();
        Boolean[] success = new Boolean[1];

        // The callbacks passed in keep names with a priority, add the names handed over to
        // recorded, give each name its priority, log each written entry, return rebuiltZip only
        // for chosen names, collect rebuilt files, store the success flag and set finished; the
        // others ignore their input.
        ZipRangeFetcher fetcher = new ZipRangeFetcher(null, new URL(url), url, new File(tmp.getRoot(), "archive.zip"),
                0, 2, 4096, 0, null, null, null, null, "zip", 0, 0,
                priority::containsKey, recorded::addAll, name -> priority.getOrDefault(name, -1),
                (name, start, end) -> written.add(name),
                name -> priority.containsKey(name) ? rebuiltZip : null, rebuilt::add, null,
                (ok, interrupt, error, code, payload) -> success[0] = ok,
                count -> { }, (total, done) -> { }, speed -> { }, () -> finished.set(true), millis -> { });
        fetcher.start();

        // These asserts read the results straight after start() with no wait, so the fetch is
        // expected to be complete when start() returns.
        assertTrue(success[0]);
        assertTrue(finished.get());
        assertEquals(priority.keySet(), recorded);
        assertEquals(priority.keySet(), new HashSet<>(written));
        assertEquals(Arrays.asList(rebuiltZip), rebuilt);
        // a cancel now must not interrupt pool threads that have gone on to other work
        assertTrue(fetcher.workerThreads.isEmpty());
        try (ZipFile zip = new ZipFile(rebuiltZip)) {
            // Only the two chosen entries are in the rebuilt zip, not all four.
            assertEquals(2, zip.size());
            for (String name : priority.keySet()) {
                try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
                    assertArrayEquals(entries.get(name), in.readAllBytes());
                }
            }
        }
    }

    /**
     * STORED keeps each entry's bytes uncompressed in the archive, and ZipOutputStream needs the
     * size and CRC set before putNextEntry for that method, hence the CRC32 over each entry's
     * data.
     */
    private static byte[] storedZip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                CRC32 crc = new CRC32();
                crc.update(e.getValue());
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(e.getValue().length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
