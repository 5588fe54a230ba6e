/*
 * Drives the search screen opened from the side menu, under Robolectric in a landscape TV-sized
 * configuration. open starts the app, opens SearchFragment from the menu and stores its view,
 * query field and results grid in fields that visibility and the tests read. A query is sent by
 * IME Done on the field or by the search button card. The tests then wait for the grid adapter's
 * count or a view's visibility before asserting on the paging cards, tabs, Setting.postersModels
 * and the empty and loading layouts. Two tests leave touch mode to check focus and the soft
 * keyboard the way a remote meets them.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppRun;
import app.adapter.MovieGridAdapter;

/** J8: search from the side menu (stand-in data: "film" matches 52 posters, 48 a page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SearchTest {
    /**
     * Set by open; visibility and all lookups depend on it, so open must run first in every test.
     */
    private View root;
    private EditText input;
    private RecyclerView grid;

    private MainActivity open() {
        MainActivity main = AppRun.start();
        main.searchNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof SearchFragment);
        root = AppRun.shown(main).getView();
        input = root.findViewById(R.id.searchInput);
        grid = root.findViewById(R.id.resultsRecycler);
        return main;
    }

    /**
     * Looks the id up under root, so it only sees views of the current search screen.
     */
    private int visibility(int id) {
        return root.findViewById(id).getVisibility();
    }

    /** A query on Done fills the grid with page 1; next shows page 2; a new query starts on its page 1; a tab takes the selection. */
    @Test
    public void searchesOnDoneAndPages() throws Exception {
        MainActivity main = open();
        input.setText("film");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "film" matches 52 posters, so the first page holds 48 of them.
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 48);
        // More results remain, so next shows, while page 1 has no previous page.
        assertEquals(View.VISIBLE, visibility(R.id.nextPageCard));
        assertEquals(View.GONE, visibility(R.id.prevPageCard));

        root.findViewById(R.id.nextPageCard).performClick();
        // 52 minus 48 leaves 4 on page 2, the last page, so next goes and prev shows.
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
        AppRun.idle();
        assertEquals(View.GONE, visibility(R.id.nextPageCard));
        assertEquals(View.VISIBLE, visibility(R.id.prevPageCard));
        // The label is the page string resource followed directly by the number.
        assertEquals(main.getString(R.string.page) + "2", ((TextView) root.findViewById(R.id.pageNumberLabel)).getText().toString());
        input.setText("iron");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "iron" also has 4 results, the same as page 2's count. Waiting on the count would pass
        // at once, so the test waits for loading to end instead.
        AppRun.idleUntil(() -> visibility(R.id.loadingLayout) == View.GONE);
        assertEquals(4, grid.getAdapter().getItemCount());

        root.findViewById(R.id.filmTab).performClick();
        // A clicked tab becomes the selected one, shown by black text.
        assertEquals(Color.BLACK, ((TextView) root.findViewById(R.id.filmTab)).getCurrentTextColor());
        AppRun.screenshot(main, "search");
    }

    /** The chosen tab goes with the query ("iron": 3 films, 1 series): series, films, or all. */
    @Test
    public void tabsChooseSeriesFilmsOrAll() {
        open();
        input.setText("iron");
        // Each row holds a tab id, the expected count, and the poster type every result must have,
        // or null for all. The counts 1 and 3 add up to the 4 that all gives.
        Object[][] tabs = {{R.id.serialTab, 1, "serie"}, {R.id.filmTab, 3, "movie"}, {R.id.allTab, 4, null}};
        for (Object[] tab : tabs) {
            root.findViewById((Integer) tab[0]).performClick();
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // The cast unboxes the Integer count so that == compares numbers and not objects.
            AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == (Integer) tab[1]);
            for (PostersModel poster : Setting.postersModels) {
                // The all tab carries no type, so its mixed results are not checked.
                if (tab[2] != null) assertEquals(tab[2], poster.getType());
            }
        }
    }

    /**
     * Done wants 3 characters, the button any text; no match shows the empty state, and the
     * button's next search the grid again; an answer without posters takes the loading view away.
     */
    @Test
    public void shortQueryAndNoMatch() throws Exception {
        open();
        input.setText("al");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two characters fail Done's 3-character minimum. The field gets an error, no search runs,
        // and the grid's scroll view stays hidden.
        assertNotNull(input.getError());
        assertEquals(View.GONE, visibility(R.id.gridScrollView));

        root.findViewById(R.id.searchButtonCard).performClick();
        // The button accepts the same two characters, and "al" gives 16 results.
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 16);
        // 16 results fit on one page, so there is no next page.
        assertEquals(View.GONE, visibility(R.id.nextPageCard));

        input.setText("zzzz");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // "zzzz" matches nothing, so the empty state shows and the grid is hidden.
        AppRun.idleUntil(() -> visibility(R.id.emptyStateLayout) == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(R.id.resultsRecycler));

        input.setText("al");
        // A matching search from the button must swap the empty state back for the grid.
        root.findViewById(R.id.searchButtonCard).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 16);
        assertEquals(View.VISIBLE, visibility(R.id.resultsRecycler));
        assertEquals(View.GONE, visibility(R.id.emptyStateLayout));

        // While the lambda runs the answers carry no posters; the wait passes only if the loading
        // view is still taken away.
        AppRun.withListlessAnswers(() -> {
            root.findViewById(R.id.searchButtonCard).performClick();
            AppRun.idleUntil(() -> visibility(R.id.loadingLayout) == View.GONE);
        });
    }

    /** On a TV, search picked in the menu hands focus to the query field with the keyboard open, and it stays open. */
    @Test
    public void tvOpensTheKeyboardOnTheQuery() {
        // Leaving touch mode makes the app behave as on a TV, where focus follows the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        MainActivity main = AppRun.start();
        // Focuses the menu card before clicking it, as a remote's centre key would.
        main.searchNavCard.requestFocus();
        main.searchNavCard.performClick();
        // SearchFragment.searchInput is read as a static field; the wait needs it to hold focus as
        // well as the fragment being shown.
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof SearchFragment && SearchFragment.searchInput.isFocused());
        AppRun.idle();
        // The soft keyboard is checked after one more idle, so it must still be open once focus
        // handling settles.
        assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    /** A first-row card (up: search field) and a card bound for the last poster and focused (left: itself), bound again for middle cards, keep neither. */
    @Test
    public void recycledCardsDropTheirFocusStops() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        open();
        input.setText("film");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 48 && grid.findViewHolderForAdapterPosition(1) != null);
        MovieGridAdapter adapter = (MovieGridAdapter) grid.getAdapter();
        // Only the holders at positions 0 and 1 are used. The one at 1 is rebound below to stand
        // in for the last of the 48 cards.
        MovieGridAdapter.MovieViewHolder first = (MovieGridAdapter.MovieViewHolder) grid.findViewHolderForAdapterPosition(0);
        MovieGridAdapter.MovieViewHolder last = (MovieGridAdapter.MovieViewHolder) grid.findViewHolderForAdapterPosition(1);
        View firstCard = first.itemView.findViewById(R.id.mainCard), lastCard = last.itemView.findViewById(R.id.mainCard);
        // Binding position 47 makes the card the last poster's, and focusing it gives the left
        // stop on itself.
        adapter.onBindViewHolder(last, 47);
        lastCard.requestFocus();
        // Position 0 is in the first row, so up leads to the query field.
        assertEquals(input.getId(), firstCard.getNextFocusUpId());
        assertEquals(lastCard.getId(), lastCard.getNextFocusLeftId());

        // Rebinding both holders for middle positions 20 and 21 must clear the up and left stops
        // set earlier.
        adapter.onBindViewHolder(first, 20);
        adapter.onBindViewHolder(last, 21);
        assertEquals(View.NO_ID, firstCard.getNextFocusUpId());
        assertEquals(View.NO_ID, lastCard.getNextFocusLeftId());
    }
}
