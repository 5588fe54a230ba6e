/*
 * Plays three posters from Home's first row through PlayerActivity, then opens the last-seen
 * screen and checks the history it shows against Setting.lastSeenModels and the saved "lastSeen"
 * preference. The poster recorded for each play is taken from DetailFragment.poster, so it is set
 * before each player starts. One entry is removed through its row and a confirmation dialog, then
 * the whole history is cleared the same way.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.AppRun;

/** J13: the history the player writes, shown newest first; remove one, clear all. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class LastSeenTest {

    @Test
    public void showsWatchedNewestFirstRemovesAndClears() throws Exception {
        MainActivity main = AppRun.start();
        List<PostersModel> row = Setting.homeListModels.get(0).getPostersModels();
        for (int i = 0; i < 3; i++) {
            // The poster the detail screen shows is the one the player records.
            DetailFragment.poster = row.get(i);
            // Setup runs the player's whole start-up; with posters 0, 1 and 2 played in that
            // order, poster 2 is the newest entry.
            Robolectric.buildActivity(PlayerActivity.class, new Intent(main, PlayerActivity.class).putExtra("id", "1")
                    .putExtra("url", AppRun.SERVER.baseUrl() + "files/video/1-1080.mp4").putExtra("kind", "movie")).setup();
        }
        main.lastSeenNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof LastSeenFragment);
        View root = AppRun.shown(main).getView();
        RecyclerView grid = root.findViewById(R.id.recyclerView);
        AppRun.idleUntil(() -> grid.getChildCount() == 3);
        // Newest first: the third poster played sits at index 0 and the first at index 2.
        assertEquals(row.get(2).getId(), Setting.lastSeenModels.get(0).getId());
        assertEquals(row.get(0).getId(), Setting.lastSeenModels.get(2).getId());

        // The top row's trailer card removes only that entry, and only after the dialog's yes is
        // clicked.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trailerCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppRun.idleUntil(() -> grid.getChildCount() == 2);
        assertEquals(row.get(1).getId(), Setting.lastSeenModels.get(0).getId());
        // Also checks the stored JSON for the removed id, so the removal is saved and not only
        // dropped from the list.
        assertTrue(!Setting.getPreferencesEnc(main).getString("lastSeen", "").contains("\"id\":\"" + row.get(2).getId() + "\""));
        AppRun.screenshot(main, "lastseen");

        // The hero card clears every entry after the same confirmation, leaving an empty JSON
        // array stored.
        root.findViewById(R.id.heroCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        AppRun.idleUntil(() -> grid.getChildCount() == 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyStateContainer).getVisibility());
        assertEquals("[]", Setting.getPreferencesEnc(main).getString("lastSeen", ""));
    }
}
