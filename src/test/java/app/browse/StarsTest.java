package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.AppRun;
import app.adapter.PosterAdapter3;

/** J9 stars and J10 star detail (stand-in data: 8 stars, 30 a page; Marie Price has a long bio and 18 posters). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StarsTest {
    private View root;
    private RecyclerView grid;

    private MainActivity open() {
        MainActivity main = AppRun.start();
        main.starsMenu.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarsFragment);
        root = AppRun.shown(main).getView();
        grid = root.findViewById(R.id.categoriesList);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 8);
        return main;
    }

    /** J9: the grid loads (an answer that is no list takes the loading view away), a search narrows it, and the star found opens its detail. */
    @Test
    public void searchesAndOpensAStar() throws Exception {
        MainActivity main = open();
        EditText input = root.findViewById(R.id.searchInput);
        AppRun.withListlessAnswers(() -> {
            root.findViewById(R.id.starsNext).performClick();
            AppRun.idleUntil(() -> root.findViewById(R.id.starsLoadingLayout).getVisibility() == View.GONE);
        });
        input.setText("marie");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        AppRun.idle();

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarDetailFragment);
        assertEquals("Marie Price", StarDetailFragment.star.getName());
    }

    /** J10: name, dates, posters row, and a long bio cut to 3 lines that opens in a dialog. */
    @Test
    public void showsStarDetailWithBioDialog() throws Exception {
        MainActivity main = open();
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarDetailFragment);
        View detail = AppRun.shown(main).getView();
        RecyclerView posters = detail.findViewById(R.id.posters_recyclerview);
        AppRun.idleUntil(() -> posters.getAdapter() != null && posters.getAdapter().getItemCount() == 18);
        AppRun.idle();
        assertEquals("Marie Price", ((TextView) detail.findViewById(R.id.textView_name)).getText().toString());
        assertEquals("1983-07-16", ((TextView) detail.findViewById(R.id.textView_birthday)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cardView_bio).getVisibility());
        AppRun.screenshot(main, "star-detail");

        detail.findViewById(R.id.cardView_bio).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(StarDetailFragment.star.getBio(), ((TextView) dialog.findViewById(R.id.textView_bio)).getText().toString());
    }

    /** J10: a card bound for the row's last poster stops left on itself; bound again for another, as a recycled card is, it does not. */
    @Test
    public void recycledLastPosterDropsItsLeftStop() {
        MainActivity main = open();
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarDetailFragment);
        RecyclerView posters = AppRun.shown(main).getView().findViewById(R.id.posters_recyclerview);
        AppRun.idleUntil(() -> posters.getAdapter() != null && posters.findViewHolderForAdapterPosition(1) != null);
        PosterAdapter3 adapter = (PosterAdapter3) posters.getAdapter();
        PosterAdapter3.PosterViewHolder holder = (PosterAdapter3.PosterViewHolder) posters.findViewHolderForAdapterPosition(1);
        View card = holder.itemView.findViewById(R.id.card);
        adapter.onBindViewHolder(holder, 17);
        assertEquals(card.getId(), card.getNextFocusLeftId());

        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.NO_ID, card.getNextFocusLeftId());
    }

    /** Branches: a short query on Done is refused; the page after the last is empty, so both paging buttons go and page 1 stays; a short bio shows no bio card. */
    @Test
    public void lastPageShortQueryAndShortBio() {
        MainActivity main = open();
        EditText input = root.findViewById(R.id.searchInput);
        input.setText("ma");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(input.getError());

        Object first = Setting.starsModels2.get(0);
        root.findViewById(R.id.starsNext).performClick();
        AppRun.idleUntil(() -> root.findViewById(R.id.starsNext).getVisibility() == View.GONE
                && root.findViewById(R.id.starsPrev).getVisibility() == View.GONE);
        assertEquals(8, grid.getAdapter().getItemCount());
        assertSame(first, Setting.starsModels2.get(0));

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof StarDetailFragment);
        AppRun.idle();
        assertEquals(View.GONE, AppRun.shown(main).getView().findViewById(R.id.cardView_bio).getVisibility());
    }

    /** "a" finds 7 stars, a full row of the 7 columns: that last row leads down to the next page button. */
    @Test
    public void fullLastRowLeadsDownToTheNextPage() {
        open();
        ((EditText) root.findViewById(R.id.searchInput)).setText("a");
        root.findViewById(R.id.button).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 7 && grid.findViewHolderForAdapterPosition(3) != null);
        View star = grid.findViewHolderForAdapterPosition(3).itemView;
        star.requestFocusFromTouch(); // a remote's centre key, out of touch mode
        AppRun.idle();
        assertEquals(R.id.starsNext, star.getNextFocusDownId());
    }
}
