/*
 * Starts PlayerActivity with a movie intent after placing a static poster, one .srt subtitle file
 * and a two-entry "lastSeen" history in preferences. It then steps the main looper until the
 * subtitle view has text. It checks that the cue shows without its italic tags and that the played
 * poster moves to the end of the history without being repeated.
 */
package com.filamingo.android.View.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SubtitleModel;
import com.filamingo.android.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browse.DetailFragment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** J21/J13: the .srt cue of the moment shows, and the poster played goes last in "lastSeen", once. */
    @Test
    public void showsSubtitleAndRecordsPosterInHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The history entry comes from this static poster (id 5), not from the intent's id 99, as
        // the final assertion shows.
        DetailFragment.poster = new PostersModel(new JSONObject("{\"id\":\"5\",\"title\":\"Film\"}"));
        File srt = tmp.newFile("Film fa.srt");
        // One cue from 0 to 5 seconds, wrapped in an italic tag, so it is due right at the start
        // of playback.
        Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:05,000\n<i>Hello</i>\n\n".getBytes(StandardCharsets.UTF_8));
        Setting.subtitleModels.clear();
        Setting.subtitleModels.add(new SubtitleModel("1", "fa", "srt", srt.getPath()));
        // The poster being played is already first in the history, so the test can see it moved
        // rather than added again.
        Setting.getPreferencesEnc(context).edit().putString("lastSeen", "[{\"id\":\"5\",\"title\":\"Film\"},{\"id\":\"6\",\"title\":\"B\"}]").commit();

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent(context, PlayerActivity.class)
                .putExtra("id", "99").putExtra("url", "http://127.0.0.1:1/film.mp4").putExtra("kind", "movie")
                .putExtra("title", "Film : 1080p").putExtra("offline", false)).setup().get();
        TextView subtitle = player.findViewById(R.id.player_subtitle_text);
        // Up to 100 passes, each sleeping 20 ms of real time and advancing the looper 200 ms,
        // until the cue appears.
        for (int i = 0; i < 100 && subtitle.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        assertEquals("Hello", subtitle.getText().toString());
        // The entry with id 5 moves behind id 6 and appears only once.
        assertEquals("[{\"id\":\"6\",\"title\":\"B\"},{\"id\":\"5\",\"title\":\"Film\"}]",
                Setting.getPreferencesEnc(context).getString("lastSeen", ""));
    }
}
