package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import app.AppRun;

/** J6: the posters of a category or special list (PostersFragment), opened from Home's rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class CategoryPostersTest {

    /** A TV: no touch mode, so focus moves as the D-pad moves it. */
    @Before
    public void remote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** The "more" card at the end of a home row (row -1: the head row). */
    private static void more(MainActivity main, int row) {
        RecyclerView list = row < 0 ? main.findViewById(R.id.topRecycler)
                : ((RecyclerView) main.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recycler_view);
        main.homeNavCard.requestFocus(); // off Home's focused poster, which the jump below would recycle mid-layout
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.idle();
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof PostersFragment && !Setting.customModels.isEmpty());
    }

    /**
     * The head row's "more" opens the newest posters (id -1), a page of 48 at a time; a typed page
     * past the last keeps the page shown, a cleared page field is refused, back from a poster's
     * detail starts on page 1, and an answer without posters takes the loading panel away.
     */
    @Test
    public void newestPostersPageByPage() throws Exception {
        MainActivity main = AppRun.start();
        more(main, -1);
        assertEquals("-1", PostersFragment.categoryId);
        assertEquals(48, Setting.customModels.size());
        AppRun.screenshot(main, "newest");

        main.findViewById(R.id.sdfsdf).performClick();
        AppRun.idleUntil(() -> Setting.customModels.size() == 10);
        assertEquals(View.GONE, main.findViewById(R.id.sdfsdf).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.fsdfsfd)).getText().toString().endsWith("2"));
        TextView page = main.findViewById(R.id.fdfdjf);
        page.setText("5");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.idleUntil(() -> main.findViewById(R.id.fdsfsd).getVisibility() == View.GONE);
        main.findViewById(R.id.prev_card).performClick();
        AppRun.idleUntil(() -> Setting.customModels.size() == 48);
        assertEquals(View.GONE, main.findViewById(R.id.prev_card).getVisibility());
        page.setText("");
        page.onEditorAction(EditorInfo.IME_ACTION_DONE);

        main.findViewById(R.id.sdfsdf).performClick();
        AppRun.idleUntil(() -> Setting.customModels.size() == 10);
        AppRun.idle();
        ((RecyclerView) main.findViewById(R.id.lfdfd)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainCard).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof DetailFragment);
        main.onBackPressed();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof PostersFragment && Setting.customModels.size() == 48);

        AppRun.withListlessAnswers(() -> {
            AppRun.shown(main).getView().findViewById(R.id.sdfsdf).performClick();
            AppRun.idleUntil(() -> AppRun.shown(main).getView().findViewById(R.id.fdsfsd).getVisibility() == View.GONE);
        });
    }

    /** The special lists: updated series (id 0) and the day's offers (id -2), each one short page. */
    @Test
    public void specialListsAreOneShortPage() {
        MainActivity main = AppRun.start();
        more(main, 0);
        assertEquals("0", PostersFragment.categoryId);
        for (PostersModel poster : Setting.customModels) assertEquals("serie", poster.getType());
        assertEquals(View.GONE, main.findViewById(R.id.sdfsdf).getVisibility());

        main.homeNavCard.requestFocus();
        main.homeNavCard.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof HomeFragment);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view).requestFocus();
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        more(main, 1);
        assertEquals("-2", PostersFragment.categoryId);
        assertEquals(7, Setting.customModels.size());
    }
}
