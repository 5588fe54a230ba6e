package app.browse;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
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

/** J11: the blog from the side menu (stand-in data: 15 posts, 12 a page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class BlogTest {

    /**
     * Page 1 then page 2 load; a post opens its dialog; the empty page after the last hides next,
     * keeps the posts and their page (loading done), so previous goes to page 1; an answer without
     * posts takes the loading view away.
     */
    @Test
    public void pagesAndOpensAPost() throws Exception {
        MainActivity main = AppRun.start();
        main.blogTab.performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof BlogFragment);
        View root = AppRun.shown(main).getView();
        RecyclerView grid = root.findViewById(R.id.recyclerView);
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 12);
        // A first-row card view reused lower in the grid lets up move on.
        RecyclerView.Adapter posts = grid.getAdapter();
        RecyclerView.ViewHolder reused = posts.onCreateViewHolder(grid, 0);
        posts.onBindViewHolder(reused, 0);
        posts.onBindViewHolder(reused, 4);
        assertEquals(View.NO_ID, reused.itemView.getNextFocusUpId());

        root.findViewById(R.id.nextCard).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        AppRun.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.prevCard).getVisibility());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Setting.blogModels.get(0).getTitle(), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        AppRun.screenshot(main, "blog-post");
        dialog.dismiss();

        root.findViewById(R.id.nextCard).performClick();
        AppRun.idleUntil(() -> root.findViewById(R.id.nextCard).getVisibility() == View.GONE);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, root.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(main.getString(R.string.page_label) + "2", ((TextView) root.findViewById(R.id.pageLabel)).getText().toString());
        root.findViewById(R.id.prevCard).performClick();
        AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 12);

        AppRun.withListlessAnswers(() -> {
            root.findViewById(R.id.nextCard).performClick();
            AppRun.idleUntil(() -> root.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        });
    }
}
