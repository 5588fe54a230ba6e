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

import app.AppRun;
import app.browse.HomeFragment;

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
}
