/*
 * Drives the My list screen under Robolectric in a landscape TV-sized configuration, against the
 * server at AppRun.SERVER. Each test first calls open, which sets the signed-in user's favourites
 * with favorite's direct HTTP requests and then opens My list from the side menu. open stores the
 * shown fragment's view and grid in the root and grid fields, which remove and the tests read
 * afterwards. The tests click paging buttons, type page numbers or remove posters. After each step
 * they wait with AppRun.idleUntil for an adapter count or a view's visibility, then assert on the
 * grid, Setting.myListModels or the server's status answer.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.AppRun;
import app.adapter.PosterAdapter2;

/** J12: my list from the side menu (48 posters a page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class MyListTest {
    /**
     * Set by open and replaced in emptyList after reopening; remove and every view lookup go
     * through it, so open must run first.
     */
    private View root;
    /**
     * The My list grid inside root; most waits poll its adapter's item count.
     */
    private RecyclerView grid;

    /** Sends a favourite toggle for the signed-in user as the detail screen does; returns the answer. */
    private static String favorite(MainActivity main, int id, String type) throws Exception {
        // Takes the value of the last register model named JWT, because the loop does not stop at
        // a match.
        String jwt = "";
        for (InfoModel model : Setting.getRegisterModels(main)) if (model.getName().equals("JWT")) jwt = model.getValue();
        // Goes to favorite_status for type "status" and to favorite_toggle for every other type,
        // so "add" and "delete" both reach the toggle endpoint and differ only in the body.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.SERVER.baseUrl() + "api/favorite_" + (type.equals("status") ? "status" : "toggle")).openConnection();
        // Enabling output makes HttpURLConnection send a POST, which carries the form body written
        // below.
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + jwt);
        try (OutputStream out = c.getOutputStream()) {
            // The form body, for example poster=49&type=status.
            out.write(("poster=" + id + "&type=" + type).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and returns the whole answer; an error status
        // makes getInputStream throw, which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Leaves posters 1..count, in that order, in the signed-in user's list, and opens My list. */
    private MainActivity open(int count) throws Exception {
        MainActivity main = AppRun.start();
        // Walks ids 58 down to 1, adding those up to count and deleting the rest, so posters left
        // by another test are cleared; with count 50 it adds 50..1 and deletes 58..51.
        for (int id = 58; id >= 1; id--) favorite(main, id, id <= count ? "add" : "delete");
        // Opens My list only after the favourites are set, so the first page request already sees
        // them.
        main.myListMenuCard.performClick();
        // My list is shown in a HomePostersFragment; its view is read only once that fragment is
        // on screen.
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomePostersFragment);
        root = AppRun.shown(main).getView();
        grid = root.findViewById(R.id.list);
        return main;
    }

    /**
     * Clicks the remove card of the poster at that adapter position, then confirms with the latest
     * dialog's yes button. The holder must already be laid out, so callers idle first.
     */
    private void remove(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.next_card_poster).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
    }

    /** Page 2 of 50 posters; removing its first one sends MY_LIST delete and the grid drops it. */
    @Test
    public void pagesAndRemovesAPoster() throws Exception {
        // Fifty posters make two pages: 48 on page 1 and 2 on page 2.
        MainActivity main = open(50);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 48);
        root.findViewById(R.id.next_button).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // An extra idle lets pending work settle after the count is reached, before the models are
        // read and the holders are clicked.
        AppRun.idle();
        // Page 2 starts with poster 49, the 49th of posters 1..50.
        assertEquals("49", Setting.myListModels.get(0).getId());

        remove(0);
        // Removing 49 leaves one poster on page 2, which is 50.
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        AppRun.idle();
        assertEquals("50", Setting.myListModels.get(0).getId());
        // The server's own status answer for 49 contains NO, so the removal reached the server and
        // not only the grid.
        assertTrue(favorite(main, 49, "status").contains("NO"));
        AppRun.screenshot(main, "mylist-removed");
    }

    /**
     * A typed page past the last keeps the page shown, one under 1 gives the first; back from a
     * poster's detail the list starts on page 1; an answer without posters takes the loading view away.
     */
    @Test
    public void typedPagesBackFromDetailAndAListlessAnswer() throws Exception {
        MainActivity main = open(50);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 48);
        root.findViewById(R.id.next_button).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        TextView page = root.findViewById(R.id.page_input);
        // Page 5 lies past the last of the 2 pages. Prev then bringing back 48 items shows that
        // page 2 stayed shown, because from a page 5 prev would not give page 1.
        page.setText("5");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> root.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        root.findViewById(R.id.prev_button).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 48);
        // Zero is below 1, so the field is expected to read 1 once loading ends.
        page.setText("0");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> root.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals("1", page.getText().toString());

        root.findViewById(R.id.next_button).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        AppRun.idle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.poster_card).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);
        main.onBackPressed();
        // Back from the detail, My list starts again on page 1, so its models return to 48 rather
        // than page 2's 2.
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomePostersFragment && Setting.myListModels.size() == 48);
        // The fragment shown after back may have a new view, so the lookups that follow use this
        // one and not root.
        View again = AppRun.shown(main).getView();
        // While the lambda runs the answers carry no posters; the wait passes only if the fragment
        // hides its loading view for such an answer.
        AppRun.withListlessAnswers(() -> {
            again.findViewById(R.id.next_button).performClick();
            AppRun.idleUntil(() -> again.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        });
    }

    /** Removing the only poster, and an empty list, show the empty message. */
    @Test
    public void emptyList() throws Exception {
        MainActivity main = open(1);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        AppRun.idle();
        // With one poster the empty message is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.empty_layout).getVisibility());
        remove(0);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout).getVisibility());

        main.myListMenuCard.performClick();
        // Reopening from the menu replaces the fragment view; waiting for a different view keeps
        // root from pointing at the old screen.
        AppRun.idleUntil(() -> AppRun.shown(main).getView() != root);
        root = AppRun.shown(main).getView();
        AppRun.idleUntil(() -> root.findViewById(R.id.next_button).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout).getVisibility());
        // The server now holds nothing for this user, so the reloaded model list is empty.
        assertTrue(Setting.myListModels.isEmpty());
    }

    /** The last poster's cards stop left on themselves; recycled for the first poster they do not. */
    @Test
    public void recycledLastPosterDropsItsLeftStop() throws Exception {
        // Three posters fit on one page, and position 2 is the last.
        open(3);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        PosterAdapter2.PosterViewHolder2 holder = (PosterAdapter2.PosterViewHolder2) grid.findViewHolderForAdapterPosition(2);
        View poster = holder.itemView.findViewById(R.id.poster_card), remove = holder.itemView.findViewById(R.id.next_card_poster);
        // Both cards of the last poster name themselves as their left focus target, so D-pad left
        // stops there.
        assertEquals(poster.getId(), poster.getNextFocusLeftId());
        assertEquals(remove.getId(), remove.getNextFocusLeftId());

        ((PosterAdapter2) grid.getAdapter()).onBindViewHolder(holder, 0);
        // Rebinding the same holder for position 0 must reset both targets to NO_ID; a recycled
        // view would otherwise keep the last poster's stop.
        assertEquals(View.NO_ID, poster.getNextFocusLeftId());
        assertEquals(View.NO_ID, remove.getNextFocusLeftId());
    }
}
