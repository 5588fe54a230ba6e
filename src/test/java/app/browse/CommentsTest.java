package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.AppRun;

/** J18: a poster's comments, opened from its detail screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class CommentsTest {

    /** An empty comment is not sent; a comment goes as Base64 (ADD_COMMENT) and is then listed (COMMENTS), newest first. */
    @Test
    public void commentIsSentAndThenListed() throws Exception {
        MainActivity main = DetailTest.start(false);
        View detail = DetailTest.openFromHome(main, 1);
        detail.findViewById(R.id.comentsLayout).performClick();
        AppRun.idleUntil(() -> AppRun.shown(main) instanceof CommentsFragment);
        View comments = AppRun.shown(main).getView();
        RecyclerView list = comments.findViewById(R.id.lfdfd);
        AppRun.idle();
        int before = list.getAdapter().getItemCount();

        comments.findViewById(R.id.fasfd).performClick();
        AppRun.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Spaces pass the app's check; the server refuses them, and no "added" toast follows its message.
        ((TextView) comments.findViewById(R.id.addf)).setText("   ");
        comments.findViewById(R.id.fasfd).performClick();
        AppRun.idleUntil(() -> AccountTabsTest.dialogWith(R.id.message_tmp) != null);
        AccountTabsTest.dialogWith(R.id.message_tmp).findViewById(R.id.ok).performClick();
        AppRun.idle();
        assertEquals(0, ShadowToast.shownToastCount());

        ((TextView) comments.findViewById(R.id.addf)).setText("فیلم خوبی بود، Nice film");
        comments.findViewById(R.id.fasfd).performClick();
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == before + 1 && list.findViewHolderForAdapterPosition(0) != null);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("فیلم خوبی بود، Nice film", DetailTest.text(newest, R.id.content_view));
        assertEquals("Demo Viewer", DetailTest.text(newest, R.id.user_view));
        AppRun.screenshot(main, "detail-comments");

        // A second comment: the card that was last no longer holds focus down.
        comments.findViewById(R.id.fasfd).performClick();
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == before + 2 && list.findViewHolderForAdapterPosition(before) != null);
        View formerLast = list.findViewHolderForAdapterPosition(before).itemView;
        assertNotEquals(formerLast.getId(), formerLast.getNextFocusDownId());
    }
}
