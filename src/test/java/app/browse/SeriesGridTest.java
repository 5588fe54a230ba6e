package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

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

/** J5: the series grid (SeriesListFragment) as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SeriesGridTest {

    /** A TV: no touch mode, so focus moves as the D-pad moves it. */
    @Before
    public void remote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    private static MainActivity openSeries() {
        MainActivity main = AppRun.start();
        main.seriesMenu.performClick();
        AppRun.idleUntil(() -> Setting.seriesModels.size() == 6);
        return main;
    }

    /** Picks in the shown filter dialog's lists (a field, then a position), then applies them. */
    static void filter(int... layAndPosition) {
        Dialog filter = ShadowDialog.getLatestDialog();
        for (int i = 0; i < layAndPosition.length; i += 2) {
            filter.findViewById(layAndPosition[i]).performClick();
            AppRun.idle();
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
            list.findViewHolderForAdapterPosition(layAndPosition[i + 1]).itemView.performClick();
            AppRun.idle();
        }
        filter.findViewById(R.id.done).performClick();
    }

    /** Series only; the filter's picks go with the next request; the search card opens Search. */
    @Test
    public void filtersTheSeries() throws Exception {
        MainActivity main = openSeries();
        for (PostersModel serie : Setting.seriesModels) assertEquals("serie", serie.getType());
        AppRun.screenshot(main, "series");

        main.findViewById(R.id.reset_card).performClick();
        // the request's spinner shows first, then the filter dialog
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.done) != null);
        filter(R.id.farsi_lay, 1);
        AppRun.idleUntil(() -> Setting.seriesModels.size() == 3);
        for (PostersModel serie : Setting.seriesModels) assertTrue(serie.isPersian());

        main.findViewById(R.id.filter_card).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof SearchFragment);
    }

    /** Next past the only page keeps it, with focus on its last card; a page number under 1 gives the first. */
    @Test
    public void emptyPageKeepsTheOnlyPage() throws Exception {
        MainActivity main = openSeries();
        main.findViewById(R.id.next_card).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.next_card).getVisibility() == View.GONE);
        RecyclerView grid = main.findViewById(R.id.poster_list);
        View last = grid.findViewHolderForAdapterPosition(5).itemView;
        AppRun.idleUntil(last::isFocused);
        assertEquals(View.GONE, main.findViewById(R.id.prev_card).getVisibility());
        assertEquals(6, Setting.seriesModels.size());

        TextView page = main.findViewById(R.id.page_input);
        page.setText("0");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> page.getText().toString().equals("1"));
        assertTrue(((TextView) main.findViewById(R.id.page_title)).getText().toString().endsWith("1"));
    }
}
