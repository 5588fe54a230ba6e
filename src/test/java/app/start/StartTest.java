package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.View.Activity.Login;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

import app.AppRun;
import app.browse.BlogFragment;
import app.browse.CategoryFragment;
import app.browse.DownloadsFragment;
import app.browse.HomeFragment;
import app.browse.HomePostersFragment;
import app.browse.LastSeenFragment;
import app.browse.MainTabs;
import app.browse.PostersFragment2;
import app.browse.SearchFragment;
import app.browse.SeriesListFragment;
import app.browse.StarsFragment;

/** The start (J1, J2); the README's start command runs it and saves a picture of Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartTest {

    /** J2: with no register data the launcher opens Login; signing in stores the data requests send. */
    @Test
    public void signsInThroughLogin() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        AppRun.signIn("demo");
        String jwt = null;
        for (InfoModel model : Setting.getRegisterModels(RuntimeEnvironment.getApplication())) {
            if (model.getName().equals("JWT")) jwt = model.getValue();
        }
        assertNotNull(jwt);
        assertEquals("1", Setting.getId(RuntimeEnvironment.getApplication()));
    }

    /** J1: signed in, the start loads the home data from the server into Setting and shows Home. */
    @Test
    public void startsOnHomeWithServerData() throws Exception {
        MainActivity main = AppRun.start();
        assertTrue(AppRun.shown(main) instanceof HomeFragment);
        assertFalse(Setting.sliderModels.isEmpty());
        assertFalse(Setting.homeListModels.isEmpty());
        assertFalse(Setting.starsModels.isEmpty());
        AppRun.screenshot(main, "home");
    }

    /** J1: every side-menu card opens its screen; Back returns to Home, then leaves the app. */
    @Test
    public void menuOpensEveryScreenAndBackReturnsHome() {
        MainActivity main = AppRun.start();
        Object[][] entries = {
                {main.searchNavCard, SearchFragment.class}, {main.filmsItem, PostersFragment2.class},
                {main.seriesMenu, SeriesListFragment.class}, {main.categoryTab, CategoryFragment.class},
                {main.starsMenu, StarsFragment.class}, {main.myListMenuCard, HomePostersFragment.class},
                {main.lastSeenNavCard, LastSeenFragment.class}, {main.downloadsItem, DownloadsFragment.class},
                {main.blogTab, BlogFragment.class}, {main.accountMenuCard, MainTabs.class}};
        for (Object[] entry : entries) {
            main.homeNavCard.performClick();
            AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomeFragment);
            ((View) entry[0]).performClick();
            AppRun.idleUntil(() -> ((Class<?>) entry[1]).isInstance(AppRun.shown(main)));
        }
        // on a TV (no touch mode) the first Back moves focus from the screen to its menu card
        main.accountMenuCard.requestFocusFromTouch();
        main.onBackPressed();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
