package com.filamingo.android.Controller.downloader;

/** Hands the downloads screen the mission list. */
public class DownloadManager3 {
    public static DownloadManager2 getInstance() {
        return DownloadRegistry.getInstance();
    }
}
