package com.filamingo.android.Controller.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.View.Activity.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.DownloadError;

/**
 * One download: what the service was given (url, title, file name, poster, ...), its state and
 * how far it got. DService (HTTP) and DownloadService (HLS) move it on; listeners hear every
 * change on the main thread. The registry keeps it in the download folder across restarts.
 */
public class DownloadMission {

    /** State of a mission; toString is the label the downloads list shows. */
    public enum Status {
        QUEUED("در انتظار..."), PREPARING("آماده سازی..."), RUNNING("در حال دانلود..."),
        PAUSED("دانلود متوقف شده"), ERROR("خطا"), FINISHED("دانلود شده");

        private final String label;

        Status(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public interface MissionListener {
        void onStart();
        void onFinish();
        void onError(DownloadError error);
        void onRetry();
        void onPrepare();
        void onCancel();
        void onProgress(DownloadProgressInfo info);
        void onRemove();
        void onPause();
        void onQueued();
    }

    /** Sizes and speed at the moment of one progress report. */
    public static class DownloadProgressInfo {
        private final String fileSizeStr, downloadedSizeStr, speed;

        DownloadProgressInfo(String fileSizeStr, String downloadedSizeStr, String speed) {
            this.fileSizeStr = fileSizeStr;
            this.downloadedSizeStr = downloadedSizeStr;
            this.speed = speed;
        }

        public String getFileSizeStr() {
            return fileSizeStr;
        }

        public String getDownloadedSizeStr() {
            return downloadedSizeStr;
        }

        public String getSpeed() {
            return speed;
        }
    }

    private interface Event {
        void fire(MissionListener listener);
    }

    /** Title shown until the mission has one; the downloads list swaps in the task name then. */
    static final String PLACEHOLDER = "در حال آماده سازی ... ";
    private static final long PROGRESS_INTERVAL = 300;

    private final JSONObject data;
    private final List<MissionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Status status;
    private volatile long done, length;
    private volatile int percent;
    private volatile String speed = "";
    private volatile boolean stopRequested, deleted;
    private long lastReport, speedMark, speedBytes;

    /**
     * data holds uuid, url, title, fileName, type, poster, cover, quality, sourceId, posterId,
     * duration, posterJson, hls and, for a stored mission, status, done and length.
     */
    public DownloadMission(JSONObject data) {
        this.data = data;
        done = data.optLong("done");
        length = data.optLong("length", -1);
        percent = data.optInt("percent");
        Status stored = Status.valueOf(data.optString("status", Status.QUEUED.name()));
        // A mission that was moving when the process ended can only go on by a resume.
        boolean stopped = stored == Status.FINISHED || stored == Status.ERROR || !data.has("status");
        status = stopped ? stored : Status.PAUSED;
    }

    public JSONObject toJson() {
        try {
            data.put("status", status.name()).put("done", done).put("length", length).put("percent", percent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getUuid() {
        return data.optString("uuid");
    }

    public String getUrl() {
        return data.optString("url");
    }

    public String getTitle() {
        return data.optString("title", PLACEHOLDER);
    }

    public String getTaskName() {
        return data.optString("fileName");
    }

    public String getFilePath() {
        return data.optString("filePath", App.downloadPath + File.separator + getTaskName());
    }

    public String getType() {
        return data.optString("type");
    }

    public String getPoster() {
        return data.optString("poster");
    }

    public String getQuality() {
        return data.optString("quality");
    }

    public String getSourceId() {
        return data.optString("sourceId");
    }

    public String getPosterId() {
        return data.optString("posterId");
    }

    /** The poster the mission was started from, or null when none was given. */
    public PostersModel getPostersModel() {
        try {
            return new PostersModel(new JSONObject(data.optString("posterJson")));
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isHls() {
        return data.optBoolean("hls");
    }

    public Status getStatus() {
        return status;
    }

    public boolean isFinished() {
        return status == Status.FINISHED;
    }

    public boolean isRunning() {
        return status == Status.PREPARING || status == Status.RUNNING;
    }

    /** An HLS download can be neither paused nor resumed: its playlist downloader has no such call. */
    public boolean canPause() {
        return isRunning() && !isHls();
    }

    public boolean canStart() {
        return (status == Status.PAUSED || status == Status.ERROR) && !isHls();
    }

    /** Percent done: bytes over the known length, else the last percent an HLS download gave. */
    public float getProgress() {
        if (status == Status.FINISHED) return 100;
        return length > 0 ? done * 100f / length : percent;
    }

    public String getFileSizeStr() {
        return formatSize(length > 0 ? length : done);
    }

    public String getDownloadedSizeStr() {
        return formatSize(done);
    }

    public String getSpeed() {
        return speed;
    }

    public void addListener(MissionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MissionListener listener) {
        listeners.remove(listener);
    }

    /** Asks the running transfer to stop at its next read; it then reports the pause. */
    public void pause() {
        if (canPause()) stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested || deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** Stops the transfer, removes the file and takes the mission off the list. */
    public void delete() {
        deleted = true;
        new File(getFilePath()).delete();
        DownloadRegistry.getInstance().remove(this);
        post(MissionListener::onRemove);
    }

    /** Moves to a new state, stores the list and tells the listeners. */
    public void setStatus(Status next) {
        if (deleted) return;
        status = next;
        if (next == Status.PREPARING) stopRequested = false;
        if (next != Status.RUNNING) speed = "";
        DownloadRegistry.getInstance().save();
        switch (next) {
            case QUEUED: post(MissionListener::onQueued); break;
            case PREPARING: post(MissionListener::onPrepare); break;
            case RUNNING: post(MissionListener::onStart); break;
            case PAUSED: post(MissionListener::onPause); break;
            case FINISHED: post(MissionListener::onFinish); break;
            default: break;
        }
    }

    public void fail(DownloadError error) {
        setStatus(Status.ERROR);
        if (!deleted) post(l -> l.onError(error));
    }

    /** Called by the transfer as bytes arrive; length is -1 when the server gave none. */
    public void setProgress(long done, long length) {
        long now = SystemClock.elapsedRealtime();
        if (speedMark == 0 || done < speedBytes) {
            speedMark = now;
            speedBytes = done;
        } else if (now - speedMark >= 1000) {
            speed = formatSize((done - speedBytes) * 1000 / (now - speedMark)) + "/s";
            speedMark = now;
            speedBytes = done;
        }
        this.done = done;
        this.length = length;
        reportProgress(now);
    }

    /** Progress of an HLS download, which only knows its share of segments and the file size. */
    public void setPercent(int percent, long done) {
        this.percent = percent;
        this.done = done;
        reportProgress(SystemClock.elapsedRealtime());
    }

    private void reportProgress(long now) {
        if (now - lastReport < PROGRESS_INTERVAL) return;
        lastReport = now;
        DownloadProgressInfo info = new DownloadProgressInfo(getFileSizeStr(), getDownloadedSizeStr(), speed);
        post(l -> l.onProgress(info));
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MissionListener listener : listeners) event.fire(listener);
        });
    }

    static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
