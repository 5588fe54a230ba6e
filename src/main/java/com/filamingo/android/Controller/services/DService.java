/*
 * Each start command first makes the service foreground, then either sets a mission's pause flag,
 * resumes a mission, or builds and registers a new one. start() counts the transfer in running
 * before handing it to a thread of the pool, and each finished transfer counts down and posts
 * stopWhenIdle to the main thread. transfer reports every state and progress change to the
 * mission, which saves the registry and tells its listeners. Pausing is cooperative: the transfer
 * reads the flag between reads and ends itself.
 */
package com.filamingo.android.Controller.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import com.filamingo.android.View.Activity.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.download.DownloadError;

/**
 * Foreground service that downloads files over HTTP into App.downloadPath. A start with a "url"
 * extra adds a mission (DetailFragment.startDownload); a start with "type" PAUSE or RESUME and a
 * "requestID" (a mission's uuid) pauses or resumes that mission (the downloads list). A resume
 * asks the server for the rest of the file from the size already written. The service stops
 * itself once no transfer runs.
 */
public class DService extends Service {
    private static final String CHANNEL = "downloads";
    private static final int NOTIFICATION_ID = 4101;

    /**
     * A cached pool runs each transfer on its own thread, so several downloads proceed at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The number of transfers started and not yet ended; it alone decides whether the service may
     * stop.
     */
    private final AtomicInteger running = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called for every command, also a pause that starts no transfer.
        startForeground(NOTIFICATION_ID, notification());
        DownloadRegistry registry = DownloadRegistry.getInstance();
        // A null intent leaves type null and skips the url branch, so only stopWhenIdle runs.
        String type = intent == null ? null : extra(intent, "type");
        if ("PAUSE".equals(type) || "RESUME".equals(type)) {
            // An unknown uuid gives null, and the command does nothing.
            DownloadMission mission = registry.find(intent.getStringExtra("requestID"));
            if (mission != null && "PAUSE".equals(type)) {
                // This only sets the flag; the transfer thread stops at its next read and reports
                // PAUSED itself.
                mission.pause();
            } else if (mission != null && mission.canStart()) {
                start(mission, true);
            }
        } else if (intent != null && extra(intent, "url") != null) {
            DownloadMission mission = new DownloadMission(missionData(intent));
            registry.add(mission);
            // QUEUED is reported first; start moves the mission to PREPARING right after.
            mission.setStatus(DownloadMission.Status.QUEUED);
            start(mission, false);
        }
        // After a pause command running may still be above zero, and the service then stays up.
        stopWhenIdle();
        return START_NOT_STICKY;
    }

    /** The extras DetailFragment.startDownload puts, under the names the mission reads. */
    private JSONObject missionData(Intent intent) {
        JSONObject data = new JSONObject();
        try {
            String url = extra(intent, "url");
            String fileName = extra(intent, "fileName");
            if (fileName == null || fileName.isEmpty()) {
                String path = new URL(url).getPath();
                // For example the path "/files/movie.mp4" of a URL with a query gives "movie.mp4";
                // a path ending in "/" gives "".
                fileName = path.substring(path.lastIndexOf('/') + 1);
            }
            String uuid = UUID.randomUUID().toString();
            // An empty name falls back to the uuid, so the file path never ends in the folder
            // itself.
            if (fileName.isEmpty()) fileName = uuid;
            data.put("uuid", uuid).put("url", url).put("fileName", fileName)
                    .put("filePath", App.downloadPath + File.separator + fileName)
                    .put("title", extra(intent, "title"))
                    .put("type", extra(intent, "type"))
                    .put("poster", extra(intent, "poster"))
                    .put("cover", extra(intent, "cover"))
                    .put("quality", extra(intent, "quality"))
                    .put("sourceId", extra(intent, "sourceId"))
                    .put("posterId", extra(intent, "posterId"))
                    .put("duration", extra(intent, "duration"))
                    .put("posterJson", extra(intent, "posterJson"));
        } catch (JSONException | IOException e) {
            // The data filled so far is still used for the mission.
            e.printStackTrace();
        }
        return data;
    }

    /** An extra as text, whatever type the caller put. */
    private static String extra(Intent intent, String name) {
        // get returns the value as put, so an int 42 for "sourceId" becomes "42".
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(name);
        return value == null ? null : value.toString();
    }

    private void start(DownloadMission mission, boolean resume) {
        // Counted before the task is queued, so a stopWhenIdle in between cannot stop the service.
        running.incrementAndGet();
        // PREPARING also clears an earlier pause request, so a resumed transfer is not stopped at
        // once.
        mission.setStatus(DownloadMission.Status.PREPARING);
        executor.execute(() -> {
            transfer(mission, resume);
            running.decrementAndGet();
            // The stop check runs on the main thread after this transfer is no longer counted.
            handler.post(this::stopWhenIdle);
        });
    }

    /** Writes the body into the mission's file; a resume goes on after what is there. */
    static void transfer(DownloadMission mission, boolean resume) {
        File file = new File(mission.getFilePath());
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // A resume goes on from the bytes already on disk; a new download starts at zero and
            // truncates the file.
            long done = resume && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(mission.getUrl()).openConnection();
            // For example 1048576 bytes written give "bytes=1048576-".
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            // A status of 400 or more ends the mission in ERROR with a message such as "HTTP 404".
            if (code >= 400) throw new IOException("HTTP " + code);
            // A server that ignores the range sends the whole file again.
            if (code != HttpURLConnection.HTTP_PARTIAL) done = 0;
            String header = connection.getHeaderField("Content-Length");
            // A partial response's length counts only the rest, so the bytes already written are
            // added: 1000000 on disk and a header of 500000 give 1500000; with no header the
            // length is -1, and a header that is not a number throws and fails the mission.
            long length = header == null ? -1 : Long.parseLong(header.trim()) + done;
            // RUNNING is reported only after the response headers were accepted.
            mission.setStatus(DownloadMission.Status.RUNNING);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                // The flag is checked before each read, so a pause or delete takes effect after at
                // most one buffer of 8192 bytes.
                while (!mission.isStopRequested() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The mission itself limits listener reports to one every 300 ms.
                    mission.setProgress(done, length);
                }
            }
            if (mission.isDeleted()) {
                // delete removed the file before this loop ended, so bytes written since then are
                // removed here.
                file.delete();
            } else if (mission.isStopRequested()) {
                // The file is kept, and a later resume asks for the rest from its length.
                mission.setStatus(DownloadMission.Status.PAUSED);
            } else if (length >= 0 && done < length) {
                // A body shorter than the known length counts as a failure; the mission goes to
                // ERROR and canStart lets it be resumed.
                throw new IOException("connection closed at " + done + " of " + length + " bytes");
            } else {
                // With an unknown length the written size becomes the length, so progress reads
                // 100 and the size shows.
                mission.setProgress(done, done);
                mission.setStatus(DownloadMission.Status.FINISHED);
            }
        } catch (IOException | RuntimeException e) {
            // fail sets ERROR, which a deleted mission ignores; a null message becomes "null".
            mission.fail(new DownloadError(String.valueOf(e.getMessage())));
        } finally {
            // Runs on success, pause and failure alike.
            if (connection != null) connection.disconnect();
        }
    }

    private void stopWhenIdle() {
        // Any counted transfer keeps the service alive.
        if (running.get() > 0) return;
        // true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    private Notification notification() {
        Notification.Builder builder;
        // Notification channels exist from Android O on; creating one that already exists with the
        // same values changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "دانلود", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing, so the user cannot swipe the notification away while the service is foreground.
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("در حال دانلود...")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // shutdown lets transfers already handed to the pool run to their end but takes no new
        // ones.
        executor.shutdown();
        super.onDestroy();
    }
}
