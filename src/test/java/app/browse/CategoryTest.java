package app.browse;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppRun;

/** J7: the categories grid (CategoryFragment) as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class CategoryTest {

    /** A TV: no touch mode, so focus moves as the D-pad moves it. */
    @Before
    public void remote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    private static RecyclerView openCategories(MainActivity main) {
        main.categoryTab.performClick();
        AppRun.idleUntil(() -> Setting.categoryModels.size() == 24);
        return main.findViewById(R.id.recyclerView);
    }

    /** The D-pad on a category card: the grid scrolled to it and the card focused. */
    private static View focus(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        AppRun.idle();
        View card = grid.findViewHolderForAdapterPosition(position).itemView;
        card.requestFocus();
        AppRun.idle();
        return card;
    }

    /** The first card takes the focus, and a category opens its posters. */
    @Test
    public void categoryOpensItsPosters() throws Exception {
        MainActivity main = AppRun.start();
        RecyclerView grid = openCategories(main);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        AppRun.idleUntil(first::isFocused);
        AppRun.screenshot(main, "categories");

        first.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof PostersFragment && Setting.customModels.size() == 4);
        assertEquals("101", PostersFragment.categoryId);
        AppRun.screenshot(main, "category-posters");
    }

    /**
     * Focus on the last row of a full page appends the next page; past the last page nothing more
     * comes; back from a category's posters the grid loads again from its first page.
     */
    @Test
    public void lastRowAppendsTheNextPage() throws Exception {
        MainActivity main = AppRun.start();
        RecyclerView grid = openCategories(main);
        focus(grid, 20);
        AppRun.idleUntil(() -> Setting.categoryModels.size() == 27 && grid.getAdapter().getItemCount() == 27);
        focus(grid, 24);
        focus(grid, 26);
        assertEquals(27, Setting.categoryModels.size());
        AppRun.screenshot(main, "categories-appended");

        focus(grid, 26).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof PostersFragment);
        main.onBackPressed();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof CategoryFragment && Setting.categoryModels.size() == 24);
    }

    /** Card by card down the grid (a page appended on the way): only the first row holds up, only the last card holds left. */
    @Test
    public void reusedCardsKeepOnlyTheirOwnEdgeLinks() throws Exception {
        MainActivity main = AppRun.start();
        RecyclerView grid = openCategories(main);
        for (int p = 0; p < 27; p++) {
            View card = focus(grid, p);
            if (p == 20) AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 27);
            assertEquals("up " + p, p < 4, card.getNextFocusUpId() == card.getId());
            assertEquals("left " + p, p == grid.getAdapter().getItemCount() - 1, card.getNextFocusLeftId() == card.getId());
        }
    }
}
