/*
 * Runs PlaylistDownloader against a local HTTP server and checks the bytes it writes to one output
 * file. The server answers each path from the files map and returns 404 with no body for any path
 * it lacks. The download helper starts a run, then blocks on a latch that either onComplete or
 * onError releases, and keeps any reported error in failure. Encrypted segments are built here
 * with AES in CBC mode, so each expected output is the plain text joined in playlist order.
 */
package hls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;
    private Throwable failure;

    /**
     * Sixteen ASCII bytes, the length AES-128 needs for a key.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    /**
     * A 16-byte IV, one AES block, used when no IV is passed to encrypt.
     */
    private static final byte[] IV = new byte[16];

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends headers with no body, so a missing path gives a bare 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void put(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] encrypt(byte[] plain) throws Exception {
        return encrypt(plain, KEY, IV);
    }

    private static byte[] encrypt(byte[] plain, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding fills each segment out to whole 16-byte blocks: the 14-byte text "first
        // segment|" encrypts to 16 bytes, so the padding must be stripped per segment for the
        // joined output to match.
        return c.doFinal(plain);
    }

    private byte[] download(String playlist) throws Exception {
        return download(playlist, null);
    }

    /** Waits for completion or a reported failure (kept in failure); returns the output file, empty if none. */
    private byte[] download(String playlist, String keyHex) throws Exception {
        // The output path is the same on every call within a test, so a second download writes
        // over the first.
        File out = new File(tmp.getRoot(), "out.ts");
        CountDownLatch done = new CountDownLatch(1);
        failure = null;
        new PlaylistDownloader(base + playlist, new PlaylistDownloader.ProgressListener() {
            public void onProgress(int percent) { }
            public void onComplete() { done.countDown(); }
            public void onPlaylistLoaded(String name) { }
            public void onError(Throwable e) { failure = e; done.countDown(); }
        }).startWithKey(out.getPath(), keyHex);
        // Both completion and error count the latch down, so a reported failure also ends the
        // wait; only a run that never reports fails here.
        assertTrue("download did not complete", done.await(20, TimeUnit.SECONDS));
        // Returns an empty array when no output file was created, as when the playlist itself
        // can't be fetched.
        return out.exists() ? Files.readAllBytes(out.toPath()) : new byte[0];
    }

    /** J37: a master playlist, its highest-bandwidth variant, AES-128 segments decrypted in order. */
    @Test
    public void downloadsHighestVariantAndDecryptsKeyedSegments() throws Exception {
        // Two variants; the expected output comes only from the 900000-bandwidth one, so the low
        // variant's segment must never be chosen.
        put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=200000\nlow/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=900000\nhigh/index.m3u8\n");
        put("/low/index.m3u8", "#EXTM3U\n#EXTINF:1,\ns0.ts\n");
        // The key URI is relative, so it resolves against the variant playlist's folder, giving
        // /high/key.bin.
        put("/high/index.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x00000000000000000000000000000000\n"
                + "#EXTINF:1,\ns0.ts\n#EXTINF:1,\ns1.ts\n#EXT-X-ENDLIST\n");
        files.put("/high/key.bin", KEY);
        files.put("/high/s0.ts", encrypt("first segment|".getBytes(StandardCharsets.UTF_8)));
        files.put("/high/s1.ts", encrypt("second segment".getBytes(StandardCharsets.UTF_8)));
        put("/low/s0.ts", "low quality");

        assertArrayEquals("first segment|second segment".getBytes(StandardCharsets.UTF_8), download("/master.m3u8"));
    }

    /** Without a key tag the segments are written as they come. */
    @Test
    public void writesPlainSegmentsWithoutKeyTag() throws Exception {
        // The second segment is an absolute URL outside the playlist's folder and must be fetched
        // as given.
        put("/v/index.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\n" + base + "/other/b.ts\n");
        put("/v/a.ts", "AAA");
        put("/other/b.ts", "BBB");

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("AAABBB".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected.toByteArray(), download("/v/index.m3u8"));
    }

    /** Each segment uses the key tag before it (rotated key, own IV, any attribute order, METHOD=NONE); no timer thread stays. */
    @Test
    public void decryptsEachSegmentWithItsOwnKeyTag() throws Exception {
        byte[] key2 = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        byte[] iv2 = new byte[16];
        iv2[15] = 2;
        // The second key tag lists IV before URI, and its IV ends in 02 to match iv2; METHOD=NONE
        // then turns decryption off for s2.
        put("/r/index.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"k1.bin\"\n#EXTINF:1,\ns0.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,IV=0x00000000000000000000000000000002,URI=\"k2.bin\"\n#EXTINF:1,\ns1.ts\n"
                + "#EXT-X-KEY:METHOD=NONE\n#EXTINF:1,\ns2.ts\n#EXT-X-ENDLIST\n");
        files.put("/r/k1.bin", KEY);
        files.put("/r/k2.bin", key2);
        files.put("/r/s0.ts", encrypt("one|".getBytes(StandardCharsets.UTF_8)));
        files.put("/r/s1.ts", encrypt("two|".getBytes(StandardCharsets.UTF_8), key2, iv2));
        put("/r/s2.ts", "three");
        // Threads alive before the run are left out, so only timer threads started during the
        // download are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        assertArrayEquals("one|two|three".getBytes(StandardCharsets.UTF_8), download("/r/index.m3u8"));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Timer- is the default name prefix of java.util.Timer threads; each new one gets two
            // seconds to end.
            if (before.contains(t) || !t.getName().startsWith("Timer-")) continue;
            t.join(2000);
            assertFalse("timer thread still running", t.isAlive());
        }
    }

    /** A second run replaces the earlier output; a given key with no key tag leaves plain segments as they are. */
    @Test
    public void secondRunWithGivenKeyReplacesOutput() throws Exception {
        put("/p/index.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXT-X-ENDLIST\n");
        put("/p/a.ts", "AAA");

        assertArrayEquals("AAA".getBytes(StandardCharsets.UTF_8), download("/p/index.m3u8"));
        // The same playlist with a key given as hex: since there is no key tag, the segment still
        // comes out as plain AAA.
        assertArrayEquals("AAA".getBytes(StandardCharsets.UTF_8), download("/p/index.m3u8", "30313233343536373839616263646566"));
    }

    /** An unreachable playlist or segment is reported, and no segment after a missing one is written. */
    @Test
    public void reportsMissingPlaylistAndSegment() throws Exception {
        // The playlist path is not served, so the server answers 404 and onError must be called.
        download("/none/index.m3u8");
        assertNotNull(failure);

        put("/g/index.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\nb.ts\n#EXTINF:1,\nc.ts\n#EXT-X-ENDLIST\n");
        put("/g/a.ts", "AAA");
        put("/g/c.ts", "CCC");
        // b.ts is missing, so only a.ts is written; c.ts is served but must not be written after
        // the gap.
        assertArrayEquals("AAA".getBytes(StandardCharsets.UTF_8), download("/g/index.m3u8"));
        assertNotNull(failure);
    }
}
