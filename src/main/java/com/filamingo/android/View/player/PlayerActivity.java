package com.filamingo.android.View.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SubtitleModel;
import com.filamingo.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.browse.DetailFragment;

/**
 * Plays the "url" extra (a stream, or a downloaded file when "offline" is true) with VideoView.
 * Extras: id (source id; poster id when offline), url, type, kind ("movie", "episode",
 * "trialer", or a download's type), image, title, subtitle (a second heading line), offline.
 * Subtitles (.srt, also .vtt) come from Setting.subtitleModels online, or from the subtitle files
 * beside a downloaded file; they are styled and switched on or off by the settings screen's
 * preferences. The poster played is added to the "lastSeen" history, and the position reached
 * is stored under the source id, which marks the episode as seen.
 */
public class PlayerActivity extends Activity {
    private static final Pattern CUE_TIME = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})");

    /** One subtitle line: shown from start to end, in milliseconds. */
    static final class Cue {
        final long start, end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private TextView subtitleText;
    private String id;
    private boolean offline;
    private boolean subtitlesOn;
    /** Subtitle choices: {title, url or file path}. */
    private final List<String[]> subtitles = new ArrayList<>();
    private volatile List<Cue> cues = new ArrayList<>();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            String text = textAt(cues, videoView.getCurrentPosition());
            subtitleText.setText(text);
            subtitleText.setVisibility(subtitlesOn && !text.isEmpty() ? View.VISIBLE : View.GONE);
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        Object extraId = intent.getExtras() == null ? null : intent.getExtras().get("id");
        id = extraId == null ? null : extraId.toString();
        offline = intent.getBooleanExtra("offline", false);
        String url = intent.getStringExtra("url");
        String kind = intent.getStringExtra("kind");
        String title = intent.getStringExtra("title");
        String caption = intent.getStringExtra("subtitle");

        ((TextView) findViewById(R.id.player_title)).setText(title);
        TextView captionText = findViewById(R.id.player_caption);
        captionText.setText(caption);
        captionText.setVisibility(caption == null || caption.isEmpty() || caption.equals(title) ? View.GONE : View.VISIBLE);

        subtitleText = findViewById(R.id.player_subtitle_text);
        SharedPreferences preferences = Setting.getPreferencesEnc(this);
        subtitleText.setTextColor(Color.parseColor(preferences.getString("foregroundColor", "#FFFFFF")));
        subtitleText.setBackgroundColor(Color.parseColor(preferences.getString("backgroundColor", "#4F000000")));
        subtitleText.setTextSize(preferences.getInt("FixedTextSize", 20));
        subtitlesOn = preferences.getBoolean("subtitle", true);

        PostersModel poster = null;
        if (offline) {
            for (DownloadMission mission : DownloadRegistry.getInstance().getMissions()) {
                if (mission.getFilePath().equals(url)) poster = mission.getPostersModel();
            }
            findSubtitleFiles(url, poster != null ? poster.getTitle() : title);
        } else if ("movie".equals(kind) || "episode".equals(kind)) {
            poster = DetailFragment.poster;
            for (SubtitleModel model : Setting.subtitleModels) {
                subtitles.add(new String[]{model.getTitle(), model.getUrl()});
            }
        }
        if (poster != null) addToLastSeen(poster);

        findViewById(R.id.player_subtitles).setVisibility(subtitles.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.player_subtitles).setOnClickListener(v -> chooseSubtitle());
        if (subtitlesOn && !subtitles.isEmpty()) loadSubtitle(subtitles.get(0)[1]);

        videoView = findViewById(R.id.player_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(mp -> {
            findViewById(R.id.player_loading).setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            findViewById(R.id.player_loading).setVisibility(View.GONE);
            Toast.makeText(this, "مشکلی در پخش فایل وجود دارد!", Toast.LENGTH_SHORT).show();
            return true;
        });
        if (url != null) videoView.setVideoPath(url);
        videoView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
        if (!offline && id != null) {
            Setting.getPreferencesEnc(this).edit().putLong(id, videoView.getCurrentPosition()).apply();
            // The detail screen rebuilds its episode row on resume, so the episode shows as seen.
            Setting.refresh = true;
        }
        videoView.pause();
    }

    /** Subtitle files beside a downloaded file whose names start with the poster's title. */
    private void findSubtitleFiles(String path, String title) {
        File[] files = path == null ? null : new File(path).getParentFile().listFiles();
        if (files == null || title == null) return;
        for (File file : files) {
            String name = file.getName();
            String lower = name.toLowerCase();
            if (name.startsWith(title) && (lower.endsWith(".srt") || lower.endsWith(".vtt"))) {
                subtitles.add(new String[]{name, file.getPath()});
            }
        }
    }

    private void chooseSubtitle() {
        String[] names = new String[subtitles.size() + 1];
        names[0] = "بدون زیرنویس";
        for (int i = 0; i < subtitles.size(); i++) names[i + 1] = subtitles.get(i)[0];
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
            subtitlesOn = which > 0;
            cues = new ArrayList<>();
            if (which > 0) loadSubtitle(subtitles.get(which - 1)[1]);
        }).show();
    }

    /** Reads the subtitle off the main thread, then shows its cues. */
    private void loadSubtitle(String location) {
        new Thread(() -> {
            try (InputStream in = location.startsWith("http") ? new URL(location).openStream() : new FileInputStream(location)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                cues = parseSubtitles(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** The cues of an .srt (or .vtt) text: a time line "00:00:01,000 --> 00:00:02,500", then its text lines up to a blank line. */
    static List<Cue> parseSubtitles(String text) {
        List<Cue> result = new ArrayList<>();
        String[] lines = text.replace("\uFEFF", "").replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = CUE_TIME.matcher(lines[i]);
            if (!m.find()) continue;
            StringBuilder cue = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                if (cue.length() > 0) cue.append('\n');
                cue.append(lines[++i].replaceAll("<[^>]*>", ""));
            }
            result.add(new Cue(millis(m, 1), millis(m, 5), cue.toString()));
        }
        return result;
    }

    private static long millis(Matcher m, int group) {
        String hours = m.group(group);
        return ((hours == null ? 0 : Long.parseLong(hours)) * 3600
                + Long.parseLong(m.group(group + 1)) * 60
                + Long.parseLong(m.group(group + 2))) * 1000
                + Long.parseLong(m.group(group + 3));
    }

    /** The text to show at a position, or "" between cues. */
    static String textAt(List<Cue> cues, long position) {
        for (Cue cue : cues) {
            if (position >= cue.start && position < cue.end) return cue.text;
        }
        return "";
    }

    /**
     * Appends the poster to the "lastSeen" preference, a JSON array of poster objects (the
     * poster's model string) with the newest last; an earlier entry with the same id is dropped.
     */
    private void addToLastSeen(PostersModel poster) {
        SharedPreferences preferences = Setting.getPreferencesEnc(this);
        try {
            JSONObject entry = new JSONObject(poster.getModelString());
            JSONArray stored;
            try {
                stored = new JSONArray(preferences.getString("lastSeen", "[]"));
            } catch (JSONException e) {
                stored = new JSONArray();
            }
            JSONArray history = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                JSONObject old = stored.optJSONObject(i);
                if (old != null && !old.optString("id").equals(entry.optString("id"))) history.put(old);
            }
            history.put(entry);
            preferences.edit().putString("lastSeen", history.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
