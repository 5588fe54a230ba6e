/*
 * Keeps one registry per download folder. getInstance builds a new one whenever App.downloadPath
 * differs from the folder of the current one, and that new registry loads the missions stored in
 * its folder. add, remove and every mission status change call save, which rewrites the whole file
 * from the in-memory list.
 */
package com.filamingo.android.Controller.downloader;

import com.filamingo.android.View.Activity.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * All download missions, kept as a JSON array in ".missions.json" of App.downloadPath, so the
 * downloads list outlives the process.
 */
public class DownloadRegistry extends DownloadManager2 {
    private static DownloadRegistry instance;
    private final String dir;

    private DownloadRegistry(String dir) {
        this.dir = dir;
        load();
    }

    /** The registry of the current download folder. */
    public static synchronized DownloadRegistry getInstance() {
        // After the folder changes, the earlier registry and its missions are no longer returned.
        if (instance == null || !instance.dir.equals(App.downloadPath)) {
            instance = new DownloadRegistry(App.downloadPath);
        }
        return instance;
    }

    public List<DownloadMission> getMissions() {
        return missions;
    }

    public DownloadMission find(String uuid) {
        for (DownloadMission mission : missions) {
            // A linear search; an unknown or null uuid finds nothing and yields null.
            if (mission.getUuid().equals(uuid)) return mission;
        }
        return null;
    }

    public void add(DownloadMission mission) {
        missions.add(mission);
        save();
    }

    public void remove(DownloadMission mission) {
        missions.remove(mission);
        save();
    }

    private File file() {
        return new File(dir, ".missions.json");
    }

    /**
     * Synchronized so saves from transfer threads and the main thread do not write the file at the
     * same time; toJson first copies each mission's status and sizes into its data.
     */
    public synchronized void save() {
        JSONArray array = new JSONArray();
        for (DownloadMission mission : missions) array.put(mission.toJson());
        // The folder may not exist yet on the first save.
        new File(dir).mkdirs();
        // The stream truncates the file, so each save replaces the whole array.
        try (OutputStream out = new FileOutputStream(file())) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void load() {
        File file = file();
        // Without a file the list starts empty.
        if (!file.exists()) return;
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // Reads until the buffer is full or the stream ends early.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            // Only the bytes actually read are decoded.
            JSONArray array = new JSONArray(new String(bytes, 0, read, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                // The constructor turns a mission that was queued, preparing, running or paused
                // when stored into PAUSED.
                missions.add(new DownloadMission(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // On a parse error the missions added before it stay in the list.
            e.printStackTrace();
        }
    }
}
