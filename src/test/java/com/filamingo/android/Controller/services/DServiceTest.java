package com.filamingo.android.Controller.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import com.filamingo.android.View.Activity.App;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] body = new byte[64 * 1024];
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Serves body slowly, from the start of a "bytes=N-" range when one is asked. */
    private String serve() throws IOException {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the client stopped reading
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Runs the main looper, where the service's transfers post their stop, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** J22/J23: a paused download goes on from the bytes on disk, and the whole file ends up there. */
    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        String dir = tmp.getRoot().getPath();
        App.downloadPath = dir;
        DService service = Robolectric.setupService(DService.class);
        service.onStartCommand(new Intent().putExtra("url", serve() + "/files/movie.mp4?t=1")
                .putExtra("title", "Movie").putExtra("sourceId", "s1"), 0, 1);
        DownloadMission mission = DownloadRegistry.getInstance().getMissions().get(0);
        File file = new File(dir, "movie.mp4");
        assertEquals(file.getPath(), mission.getFilePath());

        waitFor(() -> file.length() > 0);
        service.onStartCommand(new Intent().putExtra("requestID", mission.getUuid()).putExtra("type", "PAUSE"), 0, 2);
        waitFor(() -> mission.getStatus() == DownloadMission.Status.PAUSED);
        long written = file.length();
        assertTrue(written < body.length);

        service.onStartCommand(new Intent().putExtra("requestID", mission.getUuid()).putExtra("type", "RESUME"), 0, 3);
        // The stop comes after the finished state; waited for, it can't run in the next test's set-up.
        waitFor(() -> mission.isFinished() && shadowOf(service).isForegroundStopped());
        assertEquals("bytes=" + written + "-", ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The list is read back from the download folder after a restart.
        App.downloadPath = tmp.newFolder().getPath();
        DownloadRegistry.getInstance();
        App.downloadPath = dir;
        assertTrue(DownloadRegistry.getInstance().getMission(0).isFinished());
    }

    /** J22: a download whose server can't be reached ends as an error the list shows, and can be started again. */
    @Test
    public void unreachableDownloadEndsAsError() throws Exception {
        App.downloadPath = tmp.getRoot().getPath();
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        DService service = Robolectric.setupService(DService.class);
        service.onStartCommand(new Intent().putExtra("url", "http://127.0.0.1:" + port + "/files/movie.mp4"), 0, 1);
        DownloadMission mission = DownloadRegistry.getInstance().getMission(0);
        waitFor(() -> mission.getStatus() == DownloadMission.Status.ERROR && shadowOf(service).isForegroundStopped());
        assertTrue(mission.canStart());
    }
}
