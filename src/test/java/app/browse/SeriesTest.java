/*
 * Checks a series on the detail screen. openSeries opens the first series in Home's series row
 * through DetailTest.open and waits for its two seasons, and click taps a card inside one row of a
 * list and idles. With an unpaid user, the first test switches to season 2 and checks that only
 * the free episode opens the source sheet. It follows a source to PlayerActivity and pauses and
 * resumes the main activity to check the seen mark, then rebinds the episode and season adapters
 * to check that reused rows drop marks and focus links. The second test, with a subscribed user,
 * opens a paid episode and checks its subtitle list.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.AppRun;
import app.adapter.SeasonAdapter;

/** A series on the detail screen (J19): seasons, episodes and the episode's source sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SeriesTest {

    /** Opens "Hidden Bridge" (two seasons; each season's first episode has playas "1") from Home's series row. */
    static View openSeries(MainActivity main) {
        // Home's rows list; its first row holds the series.
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        AppRun.idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Hands DetailTest.open the inner poster list of Home's first row and position 1.
        View detail = DetailTest.open(main, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view), 1);
        assertEquals("Hidden Bridge", DetailTest.text(detail, R.id.titleText));
        // The detail is ready for the tests once both seasons are in the season list.
        AppRun.idleUntil(() -> ((RecyclerView) detail.findViewById(R.id.rv_seasons_list)).getAdapter().getItemCount() == 2);
        return detail;
    }

    /**
     * Waits until the row at that position is laid out, clicks the given card inside it, then
     * idles so the click's result is on screen before the caller asserts.
     */
    static void click(View detail, int list, int position, int card) {
        RecyclerView recycler = detail.findViewById(list);
        AppRun.idleUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(card).performClick();
        AppRun.idle();
    }

    /**
     * Unpaid: the second season swaps the strip; its free episode opens the sheet and plays (and
     * shows as seen after), the next one offers the subscription.
     */
    @Test
    public void seasonSwapsTheEpisodesAndOnlyAFreeEpisodeOpens() throws Exception {
        MainActivity main = DetailTest.start(false);
        View detail = openSeries(main);
        click(detail, R.id.rv_seasons_list, 1, R.id.card);
        AppRun.screenshot(main, "detail-series");

        // Episode 2 of season 2 is not free for an unpaid user, so the dialog it opens is not the
        // source sheet; it is dismissed before the next click.
        click(detail, R.id.rv_horizontal_episodes_list, 1, R.id.card_view);
        assertFalse(DetailTest.latest() instanceof BottomSheetDialog);
        DetailTest.latest().dismiss();

        click(detail, R.id.rv_horizontal_episodes_list, 0, R.id.card_view);
        Dialog sheet = DetailTest.latest();
        assertTrue(sheet instanceof BottomSheetDialog);
        // The sheet's message names the season and the episode, with two spaces between them.
        assertEquals("Season 2  Episode 1", DetailTest.text(sheet.getWindow().getDecorView(), R.id.message_tmp));
        RecyclerView sources = sheet.findViewById(R.id.rv_list);
        AppRun.idleUntil(() -> sources.findViewHolderForAdapterPosition(0) != null);
        sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sourceCardA).performClick();
        // Choosing a source starts PlayerActivity; Robolectric records the intent instead of
        // launching it.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The assert message is the URL itself, so a failure shows what was sent.
        assertTrue(play.getStringExtra("url"), play.getStringExtra("url").contains("/files/video/5721-480p.mp4?expires="));
        assertEquals("episode", play.getStringExtra("kind"));
        // Choosing a source also closes the sheet.
        assertFalse(sheet.isShowing());

        // Back from the player, the episode played shows as seen.
        Robolectric.buildActivity(PlayerActivity.class, play).setup().pause();
        // performPause and performResume are hidden Activity methods, called by reflection so that
        // main goes through the pause and resume it would see when coming back from the player;
        // the string is the reason argument.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back from the player"));
        AppRun.idle();
        RecyclerView episodes = detail.findViewById(R.id.rv_horizontal_episodes_list);
        AppRun.idleUntil(() -> episodes.findViewHolderForAdapterPosition(1) != null);
        // The played first episode now shows its seen mark, and the second does not.
        assertEquals(View.VISIBLE, episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail_card).getVisibility());
        assertEquals(View.GONE, episodes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail_card).getVisibility());

        // A row view reused for a middle row (a longer strip scrolled) keeps neither the seen mark nor the ends' focus links.
        RecyclerView.Adapter strip = episodes.getAdapter();
        // A fresh holder is created and bound to several positions in turn, the way RecyclerView
        // reuses a row.
        RecyclerView.ViewHolder row = strip.onCreateViewHolder(episodes, 0);
        strip.onBindViewHolder(row, 0);
        strip.onBindViewHolder(row, 1);
        // Bound to position 0 and then 1, the row must hide the seen mark that position 0 showed.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.thumbnail_card).getVisibility());
        // The same rebinding must leave no right focus link behind.
        assertEquals(View.NO_ID, row.itemView.getNextFocusRightId());
        strip.onBindViewHolder(row, 2);
        // Binding position 2 and then 1 checks the left link the same way from the other side.
        strip.onBindViewHolder(row, 1);
        assertEquals(View.NO_ID, row.itemView.getNextFocusLeftId());
        RecyclerView seasons = detail.findViewById(R.id.rv_seasons_list);
        SeasonAdapter seasonRow = (SeasonAdapter) seasons.getAdapter();
        SeasonAdapter.SeasonViewHolder season = seasonRow.onCreateViewHolder(seasons, 0);
        seasonRow.onBindViewHolder(season, 0);
        seasonRow.onBindViewHolder(season, 1);
        // A season row reused from position 0 for position 1 must keep no right focus link either.
        assertEquals(View.NO_ID, season.itemView.getNextFocusRightId());
    }

    /** Subscribed: any episode opens its sheet, and its subtitles (SOURCE_SUBTITLES) are offered there. */
    @Test
    public void subscriberOpensAnyEpisodeWithItsSubtitles() throws Exception {
        // A subscribed user opens the episode that was blocked for the unpaid user above.
        MainActivity main = DetailTest.start(true);
        View detail = openSeries(main);
        click(detail, R.id.rv_seasons_list, 1, R.id.card);
        click(detail, R.id.rv_horizontal_episodes_list, 1, R.id.card_view);
        Dialog sheet = DetailTest.latest();
        assertTrue(sheet instanceof BottomSheetDialog);
        // Opening the sheet loads the episode's subtitles; exactly one is expected.
        AppRun.idleUntil(() -> Setting.subtitleModels.size() == 1);

        RecyclerView sources = sheet.findViewById(R.id.rv_list);
        AppRun.idleUntil(() -> sources.findViewHolderForAdapterPosition(0) != null);
        // Source card C opens a dialog listing the subtitles.
        sources.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sourceCardC).performClick();
        RecyclerView subtitles = DetailTest.latest().findViewById(R.id.rv_list);
        AppRun.idleUntil(() -> subtitles.findViewHolderForAdapterPosition(0) != null);
        // The list shows one row, the English subtitle.
        assertEquals(1, subtitles.getAdapter().getItemCount());
        assertEquals("English", DetailTest.text(subtitles.findViewHolderForAdapterPosition(0).itemView, R.id.title));
    }
}
