/*
 * Shows the last-seen posters in an eight-column grid. loadLastSeen reads the JSON array stored
 * under "lastSeen" in the preferences from Setting.getPreferencesEnc, appends each entry to the
 * shared Setting.lastSeenModels, and reverses that list so the entry stored last shows first. An
 * empty array shows an empty-state view, and the hero card opens a removal dialog. Focus goes
 * through MainActivity's focusHolder: its listener focuses the first card on creation, or the card
 * at Setting.pos when the fragment is shown again, and a short delayed request fires it. Back
 * clears the current focus and returns true.
 */
package app.browse;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import app.adapter.PosterListAdapter;
import app.dialog.DialogHelper;
import app.listener.BackHandler;
import app.listener.OnPositionListener;

public class LastSeenFragment extends Fragment implements BackHandler {

    View rootView;
    public static RecyclerView lastSeenList;
    PosterListAdapter lastSeenAdapter;
    public static LinearLayout topLayout;
    public static LinearLayout emptyStateContainer;
    public static MaterialCardView heroCard;
    /**
     * Starts at -1 and is set back to -1 whenever the stored list is empty; the adapter's position
     * callback reloads the list only while it holds another value.
     */
    int focusedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_seen, container, false);

        // The shared list is emptied first because loadLastSeen only appends to it, so entries
        // from an earlier creation would otherwise show twice.
        Setting.lastSeenModels.clear();

        setupViews();

        // Ignores whether focus was gained or lost and posts the request so it runs after pending
        // layout. With no card at position 0, findViewByPosition returns null, and the resulting
        // exception is logged.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                lastSeenList.post( new Runnable() {

                    @Override
                    public void run() {
                        try {
                            lastSeenList.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCard).requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } );
            }
        });

        // After 5 ms, closes MainActivity's menu if it is open and focuses focusHolder, which
        // fires the listener above.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ( MainActivity.getInstance().menuOpen) {
                    MainActivity.getInstance().collapseMenu();
                }
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 5);

        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().lastSeenNavCard, MainActivity.getInstance().lastSeenNavIcon, MainActivity.getInstance().lastSeenNavText);

        return rootView;
    }

    private void setupViews() {
        heroCard = rootView.findViewById(R.id.heroCard);
        emptyStateContainer = rootView.findViewById(R.id.emptyStateContainer);
        lastSeenList = rootView.findViewById(R.id.recyclerView);
        topLayout = rootView.findViewById(R.id.topLayout);

        setupHeroFocus();

        lastSeenAdapter = new PosterListAdapter(getContext(), Setting.lastSeenModels, lastSeenList, 3, 8);
        lastSeenList.setLayoutManager(new GridLayoutManager(getContext(),8));
        lastSeenList.setAdapter(lastSeenAdapter);
        lastSeenAdapter.setListener(new OnPositionListener() {
            @Override
            public void onPosition(int pos) {
                //reload the last seen list
                if (focusedIndex != -1) {
                    focusedIndex++;
                    loadLastSeen();
                }
            }
        });

        heroCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogHelper().showLastSeenRemoveDialog(getActivity(), -1);
            }
        });

        loadLastSeen();
    }

    private void setupHeroFocus() {
        heroCard.setOnFocusChangeListener((v, hasFocus) -> {
            heroCard.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(),
                    hasFocus ? R.color.surfaceHighest : R.color.surfaceContainerHigh));
        });
    }

    private void loadLastSeen() {
        SharedPreferences sharedPreferences = Setting.getPreferencesEnc(getContext());
        JSONArray lastSeenJsonArray = null;
        try {
            // A stored value that isn't a JSON array throws JSONException. The exception is
            // logged, nothing is appended, and the empty-state view is left as it was. Nothing
            // stored yet reads as an empty array.
            lastSeenJsonArray = new JSONArray(sharedPreferences.getString("lastSeen", "[]"));

            //set view depending on length
            if (lastSeenJsonArray.length() == 0) {
                // The empty-state view is shown when focusedIndex is 0 or -1 (the first load). In
                // every empty case the index ends at -1.
                if (focusedIndex <= 0) {
                    emptyStateContainer.setVisibility(View.VISIBLE);
                }
                focusedIndex = -1;
            }
            else {
                emptyStateContainer.setVisibility(View.GONE);

                for (int i = 0; i < lastSeenJsonArray.length(); i++) {
                    // Entries are appended in stored order, e.g. stored [A, B, C] becomes A, B, C
                    // here and C, B, A after the reverse below. If an element is not a JSON
                    // object, the loop stops there, with the earlier entries already added.
                    PostersModel model = new PostersModel(lastSeenJsonArray.getJSONObject(i));
                    Setting.lastSeenModels.add(model);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reverse and the refresh also run after a JSONException, on whatever was appended
        // before it.
        Collections.reverse(Setting.lastSeenModels);
        lastSeenList.getAdapter().notifyDataSetChanged();

        // Posted so the first card is focused after the grid lays out the refreshed data; failures
        // are logged.
        lastSeenList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    lastSeenList.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCard).requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // Replaces the listener from creation so that, when the fragment is shown again, focus
            // returns to the card at Setting.pos instead of the first one.
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    lastSeenList.post( new Runnable() {

                        @Override
                        public void run() {
                            try {
                                lastSeenList.getLayoutManager().findViewByPosition(Setting.pos).findViewById(R.id.mainCard).requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } );
                }
            });

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if ( MainActivity.getInstance().menuOpen) {
                        MainActivity.getInstance().collapseMenu();
                    }
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            }, 5);

            MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().lastSeenNavCard, MainActivity.getInstance().lastSeenNavIcon, MainActivity.getInstance().lastSeenNavText);
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // getCurrentFocus() returns null when nothing is focused; the resulting exception is
            // logged, and true is still returned.
            getActivity().getCurrentFocus().clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
