/*
 * Turns the start intent's extras into a mission's JSON data, registers the mission and drives it
 * with the playlist downloader's callbacks. The mission goes to PREPARING before the download
 * starts, to RUNNING on the first progress report, and to FINISHED or ERROR at the end; each step
 * saves the registry and tells the list's listeners. Each start command handles one stream and
 * runs no pause or resume.
 */
package app.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import com.filamingo.android.View.Activity.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.util.UUID;

import hls.PlaylistDownloader;

/**
 * Downloads one HLS stream (an m3u8 source, DetailFragment.startDownload) with PlaylistDownloader
 * into App.downloadPath as "title-sourceId.ts", as a mission of the downloads list. The service
 * stops itself when the last segment is written, so DetailFragment can start the next one.
 */
public class DownloadService extends Service {
    /**
     * Lets stopSelf run on the main thread, whatever thread the downloader calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no extras there is nothing to download, so the service stops at once.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        DownloadMission mission = new DownloadMission(missionData(intent));
        // The same source downloaded again replaces the earlier mission and its file.
        for (DownloadMission old : DownloadRegistry.getInstance().getMissions()) {
            // The path comes from title and source id, so the same title and id give the same
            // path; removing while iterating works because the registry's list is a
            // CopyOnWriteArrayList.
            if (old.getFilePath().equals(mission.getFilePath())) old.delete();
        }
        // Also removes a leftover file with this name that no mission owned, so the new download
        // starts from an empty file.
        new File(mission.getFilePath()).delete();
        DownloadRegistry.getInstance().add(mission);
        // PREPARING also saves the list and fires onPrepare on the listeners.
        mission.setStatus(DownloadMission.Status.PREPARING);
        try {
            new PlaylistDownloader(mission.getUrl(), new PlaylistDownloader.ProgressListener() {
                @Override
                public void onProgress(int percent) {
                    // Only the first report moves PREPARING to RUNNING; the bytes shown are the
                    // file's current length on disk.
                    if (mission.getStatus() == DownloadMission.Status.PREPARING) mission.setStatus(DownloadMission.Status.RUNNING);
                    mission.setPercent(percent, new File(mission.getFilePath()).length());
                }

                @Override
                public void onComplete() {
                    long size = new File(mission.getFilePath()).length();
                    // The final size is read from the written file.
                    mission.setPercent(100, size);
                    mission.setStatus(DownloadMission.Status.FINISHED);
                    handler.post(DownloadService.this::stopSelf);
                }

                @Override
                public void onPlaylistLoaded(String name) {
                }

                @Override
                public void onError(Throwable e) {
                    // String.valueOf turns a null message into the text "null" instead of failing.
                    mission.fail(new DownloadError(String.valueOf(e.getMessage())));
                    handler.post(DownloadService.this::stopSelf);
                }
            }).start(mission.getFilePath());
        } catch (MalformedURLException e) {
            // The downloader's constructor rejected the URL; this runs on the main thread, so
            // stopSelf is called directly.
            mission.fail(new DownloadError(e.getMessage()));
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private static JSONObject missionData(Intent intent) {
        JSONObject data = new JSONObject();
        try {
            String title = String.valueOf(intent.getExtras().get("title"));
            String id = String.valueOf(intent.getExtras().get("id"));
            // Characters that file names forbid become "_"; for example title "A/B: C" and id "7"
            // give "A_B_ C-7.ts".
            String fileName = (title + "-" + id).replaceAll("[\\\\/:*?\"<>|]", "_") + ".ts";
            // A fresh uuid per start keeps missions distinct; "hls" true makes canPause and
            // canStart return false for this mission.
            data.put("uuid", UUID.randomUUID().toString()).put("hls", true)
                    .put("url", String.valueOf(intent.getExtras().get("url")))
                    .put("title", title)
                    .put("fileName", fileName)
                    .put("filePath", App.downloadPath + File.separator + fileName)
                    .put("type", intent.getStringExtra("type"))
                    .put("poster", intent.getStringExtra("image"))
                    .put("sourceId", id)
                    .put("posterId", String.valueOf(intent.getExtras().get("element")))
                    .put("duration", intent.getStringExtra("duration"))
                    .put("posterJson", intent.getStringExtra("posterJson"));
        } catch (JSONException e) {
            // The partly filled data is still returned and used for the mission.
            e.printStackTrace();
        }
        return data;
    }
}
