package com.filamingo.android.Controller.downloader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The missions in list order, as the downloads screen reads them. DownloadRegistry is the one
 * instance, which also loads and stores them.
 */
public class DownloadManager2 {
    protected final List<DownloadMission> missions = new CopyOnWriteArrayList<>();

    public int getCount() {
        return missions.size();
    }

    public DownloadMission getMission(int position) {
        return missions.get(position);
    }
}
