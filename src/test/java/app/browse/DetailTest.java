package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppRun;
import app.adapter.QualityAdapter;
import app.adapter.SourceAdapter;

/** The detail screen of a film (J14-J17, J20, J21), opened from a poster as the user opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class DetailTest {

    /** Starts the app as "demo", subscribed for a month or unpaid (the stand-in's own switch). */
    static MainActivity start(boolean subscribed) {
        AppRun.SERVER.setSubscribed("1", subscribed ? 30 : 0);
        return AppRun.start();
    }

    /** Clicks the poster at a position of a row and waits for its detail screen and rows. */
    static View open(MainActivity main, RecyclerView row, int position) {
        Object before = AppRun.shown(main);
        AppRun.idleUntil(() -> row.findViewHolderForAdapterPosition(position) != null);
        row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_focus).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment && AppRun.shown(main) != before
                && AppRun.shown(main).getView() != null
                && AppRun.shown(main).getView().findViewById(R.id.loading_posters_layout).getVisibility() == View.GONE
                && AppRun.shown(main).getView().findViewById(R.id.loading_stars_layout).getVisibility() == View.GONE);
        AppRun.idle();
        return AppRun.shown(main).getView();
    }

    /** Home's first row is the newest: 47 (a film, playas 0), then 35 (a film, playas "1"). */
    static View openFromHome(MainActivity main, int position) {
        return open(main, HomeFragment.headRow, position);
    }

    /** The similar row's first poster is the poster itself (it shares the most genres). */
    static View openSimilarSelf(MainActivity main, View detail) {
        String id = DetailFragment.poster.getId();
        View again = open(main, detail.findViewById(R.id.rv_horizontal_similar_movies), 0);
        assertEquals(id, DetailFragment.poster.getId());
        return again;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog latest() {
        AppRun.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** J14: details, every genre, stars, similar posters; the description card opens the full text. */
    @Test
    public void filmShowsItsDetailsAndTheFullDescription() throws Exception {
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);

        assertEquals("Silent Meridian", text(detail, R.id.titleText));
        assertEquals(main.getString(R.string.label_genre) + "Animation , Drama", text(detail, R.id.genresText));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_horizontal_starslist)).getAdapter().getItemCount());
        assertEquals(10, ((RecyclerView) detail.findViewById(R.id.rv_horizontal_similar_movies)).getAdapter().getItemCount());
        AppRun.screenshot(main, "detail-film");
        // A chip view reused from an icon-less chip (classification) for the duration shows the duration's icon.
        RecyclerView chipRow = detail.findViewById(R.id.chips_recycler);
        RecyclerView.Adapter chips = chipRow.getAdapter();
        RecyclerView.ViewHolder chip = chips.onCreateViewHolder(chipRow, 0);
        chips.onBindViewHolder(chip, 0);
        chips.onBindViewHolder(chip, 2);
        assertEquals(View.VISIBLE, chip.itemView.findViewById(R.id.icon_view).getVisibility());

        AppRun.idleUntil(() -> detail.findViewById(R.id.expand_card).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.expand_card).performClick();
        Dialog full = latest();
        assertEquals(DetailFragment.poster.getDescription(), text(full.getWindow().getDecorView(), R.id.tv_description));
        assertTrue(DetailFragment.poster.getDescription().length() > 300);
    }

    /** J15: the favourite toggle shows both states, and FAVORITE_STATUS reads each back. */
    @Test
    public void favouriteToggleIsShownAndReadBack() {
        AppRun.signIn("favourites"); // a user of its own: other tests fill demo's list
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);
        String add = main.getString(R.string.action_iwishlisted), added = main.getString(R.string.action_wishlisted);
        assertEquals(add, text(detail, R.id.favoriteText));

        detail.findViewById(R.id.watchLayout).performClick();
        AppRun.idleUntil(() -> text(detail, R.id.favoriteText).equals(added));
        View again = openSimilarSelf(main, detail);
        AppRun.idleUntil(() -> text(again, R.id.favoriteText).equals(added));

        again.findViewById(R.id.watchLayout).performClick();
        AppRun.idleUntil(() -> text(again, R.id.favoriteText).equals(add));
        View third = openSimilarSelf(main, again);
        AppRun.idle();
        assertEquals(add, text(third, R.id.favoriteText));
    }

    /** J16: a rate below 1 is refused in the dialog; a rate of 5 reaches RATE and moves the poster's rating. */
    @Test
    public void rateDialogRefusesZeroAndSendsTheRate() {
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);
        assertEquals("3.5(20)", text(detail, R.id.ratingText));

        detail.findViewById(R.id.addToListLayout).performClick();
        Dialog rate = latest();
        RatingBar bar = rate.findViewById(R.id.rate_bar);
        bar.setRating(0);
        rate.findViewById(R.id.ok).performClick();
        assertEquals("حداقل امتیاز مجاز 1 است!", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        bar.setRating(5);
        rate.findViewById(R.id.ok).performClick();
        AppRun.idleUntil(() -> !rate.isShowing());
        // The similar row shown was read before the rate; the next detail reads it again.
        assertEquals("3.6(20)", text(openSimilarSelf(main, openSimilarSelf(main, detail)), R.id.ratingText));
    }

    /** J15, J16: with the server unreachable, the favourite toggle and a rate are not shown as done. */
    @Test
    public void unreachableServerIsNotShownAsDone() throws Exception {
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);
        String add = main.getString(R.string.action_iwishlisted);
        AppRun.withServerDown(() -> {
            detail.findViewById(R.id.watchLayout).performClick();
            AppRun.idle();
            assertEquals(add, text(detail, R.id.favoriteText));

            detail.findViewById(R.id.addToListLayout).performClick();
            Dialog rate = latest();
            ((RatingBar) rate.findViewById(R.id.rate_bar)).setRating(5);
            rate.findViewById(R.id.ok).performClick();
            AppRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.title_tv) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            AppRun.idle();
            assertFalse(rate.isShowing());
            assertFalse("امتیاز با موفقیت ثبت شد!".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** J17: without a chosen type the report is refused; with one, REPORT gets the poster, type and message. */
    @Test
    public void reportDialogNeedsATypeAndSendsTheReport() throws Exception {
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);
        int before = AppRun.SERVER.records("report").length();

        detail.findViewById(R.id.downloadLayout).performClick();
        Dialog report = latest();
        report.findViewById(R.id.ok).performClick();
        AppRun.idle();
        assertEquals(main.getString(R.string.type_report_VLD), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppRun.SERVER.records("report").length());

        report.findViewById(R.id.type_t).performClick();
        RecyclerView types = latest().findViewById(R.id.rv_list);
        AppRun.idleUntil(() -> types.findViewHolderForAdapterPosition(1) != null);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((TextView) report.findViewById(R.id.message_tmp)).setText("The sound stops after ten minutes.");
        report.findViewById(R.id.ok).performClick();
        AppRun.idleUntil(() -> AppRun.SERVER.records("report").length() == before + 1);
        JSONObject sent = AppRun.SERVER.records("report").getJSONObject(before);
        assertEquals("47", sent.getString("id"));
        assertEquals("movie", sent.getString("type"));
        assertEquals("No sound", sent.getString("type_report"));
        assertEquals("The sound stops after ten minutes.", sent.getString("message"));
    }

    /** J20: unpaid, a film whose playas is not "1" offers the subscription; one with playas "1" plays. */
    @Test
    public void unpaidPlayNeedsPlayasOrASubscription() {
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);
        detail.findViewById(R.id.subtitleLayout).performClick();
        assertFalse(latest() instanceof BottomSheetDialog);
        latest().dismiss();
        detail.findViewById(R.id.playLayout).performClick();
        Dialog subscribe = latest();
        assertFalse(subscribe instanceof BottomSheetDialog);
        subscribe.findViewById(R.id.ok).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof MainTabs);
        assertFalse(Setting.CheckSub(main));

        main.homeNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomeFragment);
        View free = openFromHome(main, 1);
        free.findViewById(R.id.playLayout).performClick();
        Dialog sheet = latest();
        RecyclerView sources = sheet.findViewById(R.id.rv_list);
        assertTrue(sources.getAdapter() instanceof QualityAdapter);
        AppRun.idleUntil(() -> sources.findViewHolderForAdapterPosition(0) != null);
        sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.firstCard).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(DetailFragment.poster.getSourceModels().get(0).getUrl(), play.getStringExtra("url"));
        assertEquals("Quiet Signal : 720p", play.getStringExtra("title"));
    }

    /** J20: a subscriber gets the quality sheet from play and the source sheet (download, subtitles) from the other card. */
    @Test
    public void subscriberGetsTheSourceSheets() {
        MainActivity main = start(true);
        View detail = openFromHome(main, 0);
        detail.findViewById(R.id.playLayout).performClick();
        assertTrue(((RecyclerView) latest().findViewById(R.id.rv_list)).getAdapter() instanceof QualityAdapter);
        latest().dismiss();
        detail.findViewById(R.id.subtitleLayout).performClick();
        RecyclerView sources = latest().findViewById(R.id.rv_list);
        assertTrue(sources.getAdapter() instanceof SourceAdapter);
        assertEquals(1, sources.getAdapter().getItemCount());
    }

    /** J20: the trailer plays in the player; share shows the poster's link as a code. */
    @Test
    public void trailerPlaysAndShareShowsThePostersLink() throws Exception {
        MainActivity main = start(false);
        View detail = openFromHome(main, 0);
        detail.findViewById(R.id.trailerLayout).performClick();
        Intent trailer = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals(DetailFragment.poster.getTrailer().getString("url"), trailer.getStringExtra("url"));
        assertEquals("trialer", trailer.getStringExtra("kind"));

        detail.findViewById(R.id.shewrLayout).performClick();
        String link = AccountTabsTest.qrText(latest().findViewById(R.id.info_poster));
        assertEquals(App.baseUrl + "share/47.html", link);
    }

    /**
     * J20, J21: a poster kept in the history with a source link that ran out is fetched again
     * (POSTER) before its sheet opens; the player gets the fresh link and shows the film's
     * subtitles, then the one chosen.
     */
    @Test
    public void expiredLinkIsFetchedAgainAndPlaysWithSubtitles() {
        Setting.getPreferencesEnc(RuntimeEnvironment.getApplication()).edit().putString("lastSeen", "[{\"id\":\"1\","
                + "\"type\":\"movie\",\"title\":\"Paper Signal\",\"description\":\"A film.\",\"trailer\":{\"url\":\"\",\"type\":\"mp4\"},"
                + "\"genres\":[{\"id\":\"2\",\"title\":\"Drama\"}],\"sources\":[{\"id\":\"101\",\"type\":\"mp4\",\"quality\":\"1080p\","
                + "\"url\":\"" + AppRun.SERVER.baseUrl() + "files/video/1-1080.mp4?expires=1500000000\"}]}]").commit();
        MainActivity main = start(true);
        main.lastSeenNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof LastSeenFragment);
        RecyclerView history = AppRun.shown(main).getView().findViewById(R.id.recyclerView);
        AppRun.idleUntil(() -> history.findViewHolderForAdapterPosition(0) != null);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainCard).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment && Setting.subtitleModels.size() == 2);

        AppRun.shown(main).getView().findViewById(R.id.playLayout).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        RecyclerView sources = latest().findViewById(R.id.rv_list);
        assertEquals(3, sources.getAdapter().getItemCount());
        AppRun.idleUntil(() -> sources.findViewHolderForAdapterPosition(0) != null);
        sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.firstCard).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        String url = play.getStringExtra("url");
        long expires = Long.parseLong(url.replaceAll(".*expires=(\\d+).*", "$1"));
        assertTrue(url, expires > System.currentTimeMillis() / 1000);

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        ((VideoView) player.findViewById(R.id.player_video)).seekTo(1500);
        TextView subtitle = player.findViewById(R.id.player_subtitle_text);
        AppRun.idleUntil(() -> subtitle.getText().length() > 0);
        assertEquals("English, line 1", subtitle.getText().toString());
        player.findViewById(R.id.player_subtitles).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppRun.idleUntil(() -> subtitle.getText().toString().equals("Persian, line 1"));
    }

    /** J14: a kept poster the server no longer has: POSTER_DETAILS fails with the server's message, and the screen stays. */
    @Test
    public void failedDetailsAreToldAndTheScreenStays() {
        MainActivity main = openFromLastSeen("[{\"id\":\"999\",\"type\":\"movie\",\"title\":\"Gone Film\"}]");
        AppRun.idleUntil(() -> AccountTabsTest.dialogWith(R.id.title_tv) != null);
        Dialog message = AccountTabsTest.dialogWith(R.id.title_tv);
        assertEquals("No poster 999.", text(message.getWindow().getDecorView(), R.id.message_tmp));
        message.findViewById(R.id.ok).performClick();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof DetailFragment);
        assertEquals(View.GONE, AppRun.shown(main).getView().findViewById(R.id.progress_layout).getVisibility());
    }

    /** J14: a poster kept without its details is completed by POSTER_DETAILS; a series then shows its seasons. */
    @Test
    public void missingDetailsAreLoaded() {
        MainActivity main = openFromLastSeen("[{\"id\":\"53\",\"type\":\"serie\",\"title\":\"Iron Meridian\"}]");
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment
                && ((RecyclerView) AppRun.shown(main).getView().findViewById(R.id.rv_seasons_list)).getAdapter().getItemCount() == 2);
        View detail = AppRun.shown(main).getView();
        assertNotNull(DetailFragment.poster.getDescription());
        assertEquals(DetailFragment.poster.getDescription(), text(detail, R.id.descriptionText));
        assertEquals(View.GONE, detail.findViewById(R.id.progress_layout).getVisibility());
    }

    /** Starts signed in with the given last-seen history and clicks its first entry. */
    private static MainActivity openFromLastSeen(String kept) {
        Setting.getPreferencesEnc(RuntimeEnvironment.getApplication()).edit()
                .putString("lastSeen", kept).commit();
        MainActivity main = start(false);
        main.lastSeenNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof LastSeenFragment);
        RecyclerView history = AppRun.shown(main).getView().findViewById(R.id.recyclerView);
        AppRun.idleUntil(() -> history.findViewHolderForAdapterPosition(0) != null);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainCard).performClick();
        return main;
    }
}
