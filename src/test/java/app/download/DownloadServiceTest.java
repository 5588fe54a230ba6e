/*
 * Runs DownloadService against a local HttpServer that serves an HLS playlist and its segments
 * from an in-memory map. It checks that the segments end up concatenated in the finished mission's
 * file and that the service then stops itself. A second run fetches a playlist naming a segment
 * the server lacks, and that mission ends in ERROR. The missions are read from the
 * DownloadRegistry singleton as its first and second entries.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import com.filamingo.android.View.Activity.App;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Serves as App.downloadPath, so mission files land in a folder removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** stopSelf is posted from the download's thread after the mission is saved; runs the main looper until it has come. */
    private static void awaitStop(DownloadService service) throws InterruptedException {
        // Polls at most 100 times, about 2 seconds of real time, idling the main looper on each
        // pass so the posted stopSelf can run; it does not assert, so callers check
        // isStoppedBySelf afterwards.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** J22: an m3u8 source is written segment after segment as a finished mission, then the service stops; a missing segment fails its mission. */
    @Test
    public void downloadsPlaylistIntoMissionFile() throws Exception {
        Map<String, String> files = new HashMap<>();
        // A playlist of two one-second segments with relative names, closed by ENDLIST, so the
        // segments resolve against the /hls/ folder.
        files.put("/hls/index.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n");
        files.put("/hls/a.ts", "AAA");
        files.put("/hls/b.ts", "BBB");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Unknown paths get 404 with a length of -1, meaning no body.
            String file = files.get(exchange.getRequestURI().getPath());
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = file.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must be set before the service starts, so the mission file goes into the temporary
        // folder.
        App.downloadPath = tmp.getRoot().getPath();

        DownloadService service = Robolectric.setupService(DownloadService.class);
        service.onStartCommand(new Intent().putExtra("type", "movie").putExtra("title", "Film").putExtra("id", "7")
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/index.m3u8"), 0, 1);
        DownloadMission mission = DownloadRegistry.getInstance().getMission(0);
        // The download runs on its own thread; this polls up to 500 times 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && !mission.isFinished(); i++) Thread.sleep(20);

        assertTrue(mission.isFinished());
        // "AAABBB" is a.ts then b.ts in playlist order; a different order or a missing segment
        // changes the text.
        assertEquals("AAABBB", new String(Files.readAllBytes(Paths.get(mission.getFilePath())), StandardCharsets.UTF_8));
        awaitStop(service);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A segment the server lacks fails the mission, and the service stops.
        files.put("/hls/index.m3u8", "#EXTM3U\n#EXTINF:1,\na.ts\n#EXTINF:1,\nc.ts\n#EXT-X-ENDLIST\n");
        DownloadService second = Robolectric.setupService(DownloadService.class);
        second.onStartCommand(new Intent().putExtra("type", "movie").putExtra("title", "Film").putExtra("id", "8")
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/index.m3u8"), 0, 1);
        DownloadMission failed = DownloadRegistry.getInstance().getMission(1);
        // Waits for the stop before shutting the server down, so the failure comes from the
        // missing c.ts and not from a closed server.
        awaitStop(second);
        server.stop(0);
        assertEquals(DownloadMission.Status.ERROR, failed.getStatus());
        assertTrue(shadowOf(second).isStoppedBySelf());
    }
}
