package com.filamingo.android.View.Activity;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * The Application. The API server is read from the system property "api.base.url" (by default
 * the stand-in on this machine, port 8088); the news host is the same server.
 */
public class App extends Application {

    public static String baseUrl = System.getProperty("api.base.url", "http://127.0.0.1:8088/");
    public static String newsBaseUrl = baseUrl;
    public static String version = "";
    public static String downloadPath = "";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloadPath = (dir != null ? dir : new File(getFilesDir(), "Download")).getAbsolutePath();
    }
}
