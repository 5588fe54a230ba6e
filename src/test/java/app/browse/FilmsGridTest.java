package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.filamingo.android.Model.GenresModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.AppRun;

/** J4: the films grid (PostersFragment2) as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class FilmsGridTest {

    /** A TV: no touch mode, so focus moves as the D-pad moves it. */
    @Before
    public void remote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    private static MainActivity openFilms() {
        MainActivity main = AppRun.start();
        main.filmsItem.performClick();
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 48);
        return main;
    }

    /**
     * Films only, a page at a time: Next and Prev (also after a typed page past the last, which
     * keeps the page shown); back from a film's detail the grid starts again on page 1.
     */
    @Test
    public void pagesThroughTheFilms() throws Exception {
        MainActivity main = openFilms();
        for (PostersModel film : Setting.filmsModels) assertEquals("movie", film.getType());
        AppRun.screenshot(main, "films");

        main.findViewById(R.id.nxt).performClick();
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 4);
        assertTrue(((TextView) main.findViewById(R.id.page)).getText().toString().endsWith("2"));
        TextView page = main.findViewById(R.id.pgi);
        page.setText("5");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> main.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        main.findViewById(R.id.prev).performClick();
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 48);
        assertEquals(View.GONE, main.findViewById(R.id.prev).getVisibility());

        main.findViewById(R.id.nxt).performClick();
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 4);
        AppRun.idle();
        ((RecyclerView) main.findViewById(R.id.group)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainCard).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);
        main.onBackPressed();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof PostersFragment2 && Setting.filmsModels.size() == 48);
    }

    /** The filter dialog's picks go with the next request (Next, hidden by an empty page, shows again); the search card opens Search. */
    @Test
    public void filterPicksAreSentAndSearchCardOpensSearch() throws Exception {
        MainActivity main = openFilms();
        main.findViewById(R.id.nxt).performClick();
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 4);
        main.findViewById(R.id.nxt).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.nxt).getVisibility() == View.GONE);
        main.findViewById(R.id.filter).performClick();
        // the request's spinner shows first, then the filter dialog
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.done) != null);
        SeriesGridTest.filter(R.id.genre_lay, 2); // Drama
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 17);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nxt).getVisibility());
        for (PostersModel film : Setting.filmsModels) {
            boolean drama = false;
            for (GenresModel genre : film.getGenresModels()) drama |= genre.getId().equals("2");
            assertTrue(drama);
        }
        AppRun.screenshot(main, "films-drama");

        main.findViewById(R.id.country).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof SearchFragment);
    }

    /**
     * A typed page; past the last page an empty page keeps the last one; a page number under 1
     * gives the first; an answer without posters takes the loading view away.
     */
    @Test
    public void typedPagesAndThePageAfterTheLast() throws Exception {
        MainActivity main = openFilms();
        TextView page = main.findViewById(R.id.pgi);
        page.setText("2");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 4);
        main.findViewById(R.id.nxt).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.nxt).getVisibility() == View.GONE);
        assertEquals(4, Setting.filmsModels.size());
        AppRun.screenshot(main, "films-last-page");

        page.setText("0");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> Setting.filmsModels.size() == 48);
        assertEquals("1", page.getText().toString());

        AppRun.withListlessAnswers(() -> {
            page.setText("2");
            page.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppRun.idleUntil(() -> main.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        });
        assertEquals(48, Setting.filmsModels.size());
    }
}
