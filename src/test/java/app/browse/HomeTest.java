package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AppRun;
import app.adapter.PosterAdapter;

/** J3: Home as the launcher shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class HomeTest {

    private MainActivity main;

    /** A TV, freshly started: no touch mode, and no card focused before. */
    @Before
    public void remote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Setting.view = null;
    }

    /** Home's slider timer runs until Home goes, and it would move the next test's slider. */
    @After
    public void leaveHome() {
        FragmentTransaction leave = main.getSupportFragmentManager().beginTransaction();
        for (Fragment screen : main.getSupportFragmentManager().getFragments()) leave.remove(screen);
        leave.commitNowAllowingStateLoss();
    }

    private static View card(MainActivity main, int row, int position) {
        RecyclerView list = row < 0 ? main.findViewById(R.id.topRecycler)
                : ((RecyclerView) main.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Home picked in the side menu, the way a remote does it: focus on its card, then OK. */
    private static void home(MainActivity main) {
        main.homeNavCard.requestFocus();
        main.homeNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomeFragment && HomeFragment.sliderPager.isAttachedToWindow());
    }

    /** Home picked in the menu hands focus to the first poster, which opens Detail; a star opens its page. */
    @Test
    public void firstPosterTakesFocusAndOpensDetail() throws Exception {
        main = AppRun.start();
        home(main);
        View first = card(main, -1, 0);
        AppRun.idleUntil(first::isFocused);
        AppRun.screenshot(main, "home-focus");
        first.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);

        home(main);
        RecyclerView stars = main.findViewById(R.id.starsRecycler);
        stars.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarDetailFragment);
        assertEquals(Setting.starsModels.get(0), StarDetailFragment.star);
    }

    /**
     * On a TV the start hands focus to the first poster; Back from its Detail returns to Home, not
     * to Search (on a 720p TV the first row shows unscrolled, with the search bar on screen).
     */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void startFocusesFirstPosterAndBackFromDetailReturnsHome() {
        main = AppRun.start();
        View first = card(main, -1, 0);
        AppRun.idleUntil(first::isFocused);
        first.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);
        AppRun.idle();
        main.onBackPressed();
        AppRun.idle();
        assertTrue(AppRun.shown(main) instanceof HomeFragment);
    }

    /**
     * The slider moves on by itself, and after each move the timer asks for the page after the one
     * shown (not the shown one again, which would skip every other tick).
     */
    @Test
    public void sliderAdvancesByItself() {
        main = AppRun.start();
        AppRun.idleUntil(card(main, -1, 0)::isFocused);
        HomeFragment.sliderPager.requestFocus(); // up from the poster, which the slider shows alone
        HomeFragment home = (HomeFragment) AppRun.shown(main);
        int first = HomeFragment.sliderPager.getCurrentItem();
        AppRun.idleUntil(() -> HomeFragment.sliderPager.getCurrentItem() != first);
        assertEquals(HomeFragment.sliderPager.getCurrentItem() - 1, home.pendingSlide);
    }

    /** Paused and resumed with its view kept (as when the player covered it), Home's slider moves on again. */
    @Test
    public void sliderMovesAgainAfterAPause() {
        main = AppRun.start();
        HomeFragment home = (HomeFragment) AppRun.shown(main);
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(home, Lifecycle.State.STARTED).commitNow();
        AppRun.idle();
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(home, Lifecycle.State.RESUMED).commitNow();
        int shown = HomeFragment.sliderPager.getCurrentItem();
        AppRun.idleUntil(() -> HomeFragment.sliderPager.getCurrentItem() != shown);
    }

    /** The slider's current page clicked with the focus on the slider, as OK on a remote does. */
    private static void clickSlide(MainActivity main, int page) {
        home(main);
        HomeFragment.sliderPager.requestFocus();
        HomeFragment.sliderPager.setCurrentItem(page, false);
        HomeFragment.sliderPager.performClick();
    }

    /** Each kind of slider page opens its own screen: poster, genre, star, link. */
    @Test
    public void sliderPagesOpenTheirScreens() {
        main = AppRun.start();
        clickSlide(main, 0);
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);

        clickSlide(main, 2);
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof PostersFragment && Setting.customModels.size() == 13);
        assertEquals("4", PostersFragment.categoryId);

        clickSlide(main, 3);
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarDetailFragment);
        assertEquals("2", StarDetailFragment.star.getId());

        clickSlide(main, 4);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/channel"));
    }

    /** Focus in the last home row pages in the next row, until the rows run out. */
    @Test
    public void focusPagesInTheRows() throws Exception {
        main = AppRun.start();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        int all = Setting.homeListModels.size();
        for (int row = 0; row < all; row++) {
            assertEquals(row + 1, rows.getAdapter().getItemCount());
            card(main, row, 0).requestFocus();
            AppRun.idle();
        }
        assertEquals(all, rows.getAdapter().getItemCount());
        AppRun.screenshot(main, "home-rows");
    }

    /** A card bound for the "more" tile stops left on itself; bound again for a poster, as a recycled card is, it does not. */
    @Test
    public void recycledMoreTileDropsItsLeftStop() {
        main = AppRun.start();
        RecyclerView row = main.findViewById(R.id.topRecycler);
        PosterAdapter adapter = (PosterAdapter) row.getAdapter();
        PosterAdapter.PosterViewHolder holder = (PosterAdapter.PosterViewHolder) row.findViewHolderForAdapterPosition(1);
        View card = holder.itemView.findViewById(R.id.card_focus);
        adapter.onBindViewHolder(holder, adapter.getItemCount() - 1);
        assertEquals(card.getId(), card.getNextFocusLeftId());

        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.NO_ID, card.getNextFocusLeftId());
    }
}
