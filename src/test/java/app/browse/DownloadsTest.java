package app.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import com.filamingo.android.Controller.services.DService;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import app.AppRun;
import app.download.DownloadService;
import stubs.server.Generated;

/** Downloads from a source sheet (J22) and the downloads screen (J23), against the API stand-in's files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class DownloadsTest {

    /** Opens the detail of a slider page's poster: page 0 is the film Paper Signal, page 1 the series Iron Meridian. */
    private static void openSliderPoster(MainActivity main, int page) {
        Setting.sliderModels.get(page).getView().findViewById(R.id.watchNowCard).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);
        AppRun.idle();
    }

    /** The film's source sheet (mp4, mkv, m3u8), which its subtitle action opens for subscribers. */
    private static void openFilmSheet(MainActivity main) {
        openSliderPoster(main, 0);
        AppRun.shown(main).getView().findViewById(R.id.subtitleLayout).performClick();
        AppRun.idle();
    }

    /** Clicks the download card of a row of the open source sheet; returns the service start it asks for. */
    private static Intent download(int row, int card) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(card).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(App.baseUrl + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** J22: a subscriber downloads the film's file (DService) with its subtitles, and its keyed HLS stream (DownloadService), decrypted. */
    @Test
    public void downloadsFilmFileSubtitlesAndStream() throws Exception {
        AppRun.SERVER.setSubscribed("1", 30);
        MainActivity main = AppRun.start();
        openFilmSheet(main);
        DService file = Robolectric.buildService(DService.class, download(0, R.id.secondCard)).create().startCommand(0, 1).get();
        Robolectric.buildService(DownloadService.class, download(2, R.id.secondCard)).create().startCommand(0, 1);
        List<DownloadMission> missions = DownloadRegistry.getInstance().getMissions();
        // DService's stop is posted after the finished state; waited for, it can't run in the next test's set-up.
        AppRun.idleUntil(() -> missions.size() == 2 && missions.get(0).isFinished() && missions.get(1).isFinished()
                && shadowOf(file).isForegroundStopped());

        File dir = new File(App.downloadPath);
        assertArrayEquals(served("files/video/1-1080.mp4"), Files.readAllBytes(new File(dir, "11080.mp4").toPath()));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) plain.write(Generated.segment("1", "high", i));
        assertArrayEquals(plain.toByteArray(), Files.readAllBytes(new File(dir, "Paper Signal-103.ts").toPath()));

        ShadowDownloadManager subtitles = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, subtitles.getRequestCount());
        assertEquals(new File(dir, "Paper Signal English.srt").getPath(), shadowOf(subtitles.getRequest(0)).getDestination().getPath());
    }

    /** J22: without a subscription a free episode (playas "1") opens its sheet; its download is named for the series with -S<n>-E<m>. */
    @Test
    public void downloadsFreeEpisodeUnderSeriesName() {
        AppRun.SERVER.setSubscribed("1", 0);
        MainActivity main = AppRun.start();
        openSliderPoster(main, 1);
        AppRun.idleUntil(() -> DetailFragment.episodeRecycler.getChildCount() > 0);
        DetailFragment.episodeRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        AppRun.idle();
        DService service = Robolectric.buildService(DService.class, download(0, R.id.sourceCardB)).create().startCommand(0, 1).get();
        DownloadMission mission = DownloadRegistry.getInstance().getMission(0);
        AppRun.idleUntil(() -> mission.isFinished() && shadowOf(service).isForegroundStopped());

        assertEquals("Iron Meridian-S1-E1", mission.getTitle());
        assertTrue(new File(App.downloadPath, "5311480p_Season 1  Episode 1.mp4").isFile());
    }

    /** J23: the downloads screen follows a download live, pauses and resumes it through DService, plays it offline and deletes it. */
    @Test
    public void downloadsScreenPausesResumesPlaysAndDeletes() throws Exception {
        AppRun.SERVER.setSubscribed("1", 30);
        MainActivity main = AppRun.start();
        openFilmSheet(main);
        Intent start = download(0, R.id.secondCard);
        DownloadRegistry registry = DownloadRegistry.getInstance();
        ServiceController<DService> service;
        View row;
        // The transfer stores each change of state in the registry, so holding the registry keeps
        // it before its first byte while the screen opens and the pause is clicked.
        synchronized (registry) {
            service = Robolectric.buildService(DService.class, start).create().startCommand(0, 1);
            main.downloadsItem.requestFocusFromTouch(); // a remote's centre key, out of touch mode
            main.downloadsItem.performClick();
            AppRun.idleUntil(() -> AppRun.shown(main) instanceof DownloadsFragment);
            RecyclerView grid = AppRun.shown(main).getView().findViewById(R.id.group);
            AppRun.idleUntil(() -> grid.getChildCount() == 1);
            row = grid.findViewHolderForAdapterPosition(0).itemView;
            View poster = row.findViewById(R.id.download_media_poster_card);
            AppRun.idleUntil(poster::isFocused);
            assertEquals(poster.getId(), poster.getNextFocusDownId());
            row.findViewById(R.id.download_media_action_card).performClick();
            service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        }
        TextView status = row.findViewById(R.id.status_text);
        AppRun.idleUntil(() -> status.getText().toString().equals("دانلود متوقف شده"));
        File file = new File(registry.getMission(0).getFilePath());
        assertTrue(file.length() < served("files/video/1-1080.mp4").length);

        row.findViewById(R.id.download_media_action_card).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        AppRun.idleUntil(() -> status.getText().toString().equals("دانلود شده") && shadowOf(service.get()).isForegroundStopped());
        assertEquals("پخش", ((TextView) row.findViewById(R.id.action_text)).getText().toString());
        assertArrayEquals(served("files/video/1-1080.mp4"), Files.readAllBytes(file.toPath()));
        AppRun.screenshot(main, "downloads");

        row.findViewById(R.id.download_media_action_card).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("url"));
        assertTrue(play.getBooleanExtra("offline", false));

        row.findViewById(R.id.download_media_poster_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppRun.idle();
        assertFalse(file.exists());
        assertEquals(0, registry.getCount());
        assertEquals(View.VISIBLE, AppRun.shown(main).getView().findViewById(R.id.emptyLayout).getVisibility());
    }

    /** J23: deleting a finished download before a paused one; the row view left to the paused one shows its progress. */
    @Test
    public void pausedDownloadShowsItsProgressAfterAFinishedOneIsDeleted() throws Exception {
        DownloadRegistry registry = DownloadRegistry.getInstance(); // as kept from an earlier run
        registry.add(new DownloadMission(new JSONObject().put("uuid", "a").put("title", "Paper Signal")
                .put("fileName", "a.mp4").put("status", "FINISHED").put("done", 100).put("length", 100)));
        registry.add(new DownloadMission(new JSONObject().put("uuid", "b").put("title", "Iron Meridian")
                .put("fileName", "b.mp4").put("status", "PAUSED").put("done", 50).put("length", 100)));
        MainActivity main = AppRun.start();
        main.downloadsItem.requestFocusFromTouch();
        main.downloadsItem.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DownloadsFragment);
        RecyclerView grid = AppRun.shown(main).getView().findViewById(R.id.group);
        AppRun.idleUntil(() -> grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_media_poster_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppRun.idleUntil(() -> grid.getChildCount() == 1);

        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Iron Meridian", ((TextView) row.findViewById(R.id.download_media_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_bar).getVisibility());
    }
}
