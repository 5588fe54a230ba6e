/*
 * Inflates the downloads layout and builds a DownloadListAdapter with this fragment as its action
 * callback. It shows either a two-column grid or an empty-state layout, depending on the adapter's
 * item count. Once the grid is laid out, cards in the last row get a down-focus link back to
 * themselves. The adapter calls back into onMissionAction, which opens PlayerActivity for a
 * finished mission, and into onListRefresh, which refreshes the grid and focuses the first card.
 * On creation the fragment registers a listener on MainActivity's focusHolder and then requests
 * focus there after a short delay, which moves focus into the grid.
 */
package app.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Controller.downloader.DownloadManager2;
import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;
import com.google.android.material.card.MaterialCardView;

import app.adapter.DownloadListAdapter;
import app.listener.BackHandler;

/**
 * Both callbacks read recyclerView, emptyLayout and downloadsAdapter, so they rely on initViews
 * having run from onCreateView first.
 */
public class DownloadsFragment extends androidx.fragment.app.Fragment
        implements DownloadListAdapter.DownloadActionCallback, BackHandler {

    /**
     * Set in onCreateView before initViews, which looks up every child view through it.
     */
    View rootView;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;

    DownloadListAdapter downloadsAdapter;

    /** Initialize UI views, adapter, and empty state visibility */
    private void initViews() {

        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        recyclerView = rootView.findViewById(R.id.group);

        downloadsAdapter = new DownloadListAdapter(getContext());
        downloadsAdapter.setListener(this);

        // The grid has two columns, and the same 2 is passed to linkFocusRows below, so the two
        // values must change together.
        recyclerView.setLayoutManager(
                new GridLayoutManager(getContext(), 2)
        );

        recyclerView.setAdapter(downloadsAdapter);

        // The item count is the adapter's (the missions of the download registry), so the
        // last-row links land on the right cards.
        linkFocusRows(
                downloadsAdapter.getItemCount(),
                recyclerView,
                2
        );

        // Only one of the empty layout and the grid is visible at a time; onListRefresh applies
        // the same rule after data changes.
        if (downloadsAdapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /** Handles next focus linking for grid rows */
    public void linkFocusRows(
            int itemCount,
            RecyclerView recyclerView,
            int column
    ) {

        // Number of items in the last row. With 5 items and 2 columns it is 1, so only index 4 is
        // linked. With 6 items the last row is full and both are linked; with 0 the loop below
        // does not run.
        int lastRowCount = itemCount % column == 0 ? Math.min(itemCount, column) : itemCount % column;

        // The links are posted so they run after the views queued for layout are attached.
        // findViewByPosition returns null for a position with no attached view, and the resulting
        // NullPointerException is caught and logged for that item only.
        recyclerView.post(() -> {

            // Link last row items to their own poster card when pressing down
            for (int i = itemCount - 1;
                 i > itemCount - lastRowCount - 1; i--) {

                try {
                    MaterialCardView card =
                            recyclerView.getLayoutManager()
                                    .findViewByPosition(i)
                                    .findViewById(R.id.download_media_poster_card);

                    // A down-focus id equal to the card's own id makes a down press on the last
                    // row resolve to the card itself, so focus stays put instead of leaving the
                    // grid.
                    card.setNextFocusDownId(card.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Up-focus link for the download cards; the loop bounds never let it run
            for (int j = column - 1; j > column - 1; j--) {

                try {
                    MaterialCardView cardTop =
                            recyclerView.getLayoutManager()
                                    .findViewByPosition(j)
                                    .findViewById(R.id.download_media_action_card);

                    cardTop.setNextFocusUpId(cardTop.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMissionFinished() {
        // No action needed
    }

    @Override
    public void onMissionAction(
            View v,
            DownloadListAdapter.DownloadViewHolder
                    downloadViewHolder,
            DownloadManager2 downloadManager
    ) {

        // The mission is looked up by the holder's position field in the manager the adapter
        // passes in. A mission that is not finished skips the branch below, and the action does
        // nothing.
        DownloadMission downloadMission =
                downloadManager.getMission(
                        downloadViewHolder.position
                );

        // Open player for finished downloads
        if (downloadMission.isFinished()) {

            Intent intent = new Intent(
                    getActivity(),
                    PlayerActivity.class
            );

            // The player gets the local file path as "url" and "offline" set to true. "type" and
            // "kind" both carry getType(), and "title" and "subtitle" both carry getTitle().
            intent.putExtra(
                    "id",
                    downloadMission.getPosterId()
            );
            intent.putExtra(
                    "url",
                    downloadMission.getFilePath()
            );
            intent.putExtra(
                    "type",
                    downloadMission.getType()
            );
            intent.putExtra(
                    "kind",
                    downloadMission.getType()
            );
            intent.putExtra(
                    "image",
                    downloadMission.getPoster()
            );
            intent.putExtra(
                    "title",
                    downloadMission.getTitle()
            );
            intent.putExtra(
                    "subtitle",
                    downloadMission.getTitle()
            );
            intent.putExtra(
                    "offline",
                    true
            );

            getActivity().startActivity(
                    intent
            );
        }
    }

    @Override
    public boolean onBackPressed() {
        // Clear current focus when back is pressed
        try {
            // getCurrentFocus returns null when no view has focus, and the resulting exception is
            // caught and logged. The method returns true on every path, so the back press is
            // always reported as handled.
            getActivity().getCurrentFocus().clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onListRefresh() {
        // Restore focus to first item after refresh
        recyclerView.post(() -> {
            // This runs after the notifyDataSetChanged() call below, because it is posted and the
            // notification happens synchronously before this method returns.
            try {
                // Position 0 has no attached view when the list is empty or not yet laid out; the
                // exception from that case is caught and logged.
                recyclerView.getLayoutManager()
                        .findViewByPosition(0)
                        .findViewById(
                                R.id.download_media_poster_card
                        )
                        .requestFocus();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Notify adapter of data changes
        downloadsAdapter.notifyDataSetChanged();

        // Same empty-state rule as initViews, applied to the count after the refresh.
        if (downloadsAdapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The view is inflated without attaching it to the container, and it must exist before
        // initViews runs.
        rootView = inflater.inflate(
                R.layout.fragment_download,
                container,
                false
        );

        initViews();

        // The listener fires on every focus change of the shared holder, gaining or losing, and it
        // replaces any listener set earlier on that holder. It scrolls to position 0 first so that
        // card can be laid out, then posts the focus request.
        MainActivity.getInstance().focusHolder
                .setOnFocusChangeListener(
                        (v, hasFocus) -> {

                            recyclerView.scrollToPosition(0);

                            recyclerView.post(() -> {
                                try {
                                    recyclerView.getLayoutManager()
                                            .findViewByPosition(0)
                                            .findViewById(
                                                    R.id.download_media_poster_card
                                            )
                                            .requestFocus();
                                } catch (Exception ignored) {}
                            });
                        }
                );

        // Handle initial focus positioning
        new Handler().postDelayed(() -> {
            // Runs 5 ms later on the looper of the thread that created the Handler. It closes the
            // menu if it is open, then focuses the holder, which triggers the listener above and
            // hands focus to the first card.
            if (MainActivity.getInstance().menuOpen)
                MainActivity.getInstance().collapseMenu();

            MainActivity.getInstance().focusHolder.requestFocus();

        }, 5);

        // Marks the downloads entry as the selected item in the main menu.
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().downloadsItem,
                MainActivity.getInstance().downloadsIcon,
                MainActivity.getInstance().downloadsTitle);

        return rootView;
    }
}
