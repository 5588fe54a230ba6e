/*
 * Shows categories in a four-column grid that grows page by page from the CATEGORIES endpoint into
 * the shared Setting.categoryModels list. onCreateView clears the list, resets page to 0 and calls
 * initViews, which creates the adapter and loads page 0. Each time the adapter's position listener
 * fires, the next page is requested, until an empty reply sets page to -1. Each non-empty reply is
 * appended and announced to the adapter. Focus goes through MainActivity's focusHolder: to the
 * first card after creation, and to the card at selectedPosition after the fragment is shown
 * again.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.BackHandler;
import app.listener.OnPositionListener;

import com.filamingo.android.Model.CategoryModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryFragment extends Fragment implements BackHandler {

    RecyclerView recyclerView;
    CategoryAdapter adapter;

    ProgressBar progressBar;

    View rootView;

    LinearLayout listLayout, loadingLayout;
    /**
     * Read in onHiddenChanged as the index of the layout child to focus; being static, it is
     * shared by all instances.
     */
    public static int selectedPosition = 0;

    // -1 means no further pages are available
    int page = 0;

    private void initViews() {

        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        listLayout = rootView.findViewById(R.id.listLayout);

        // The adapter reads Setting.categoryModels directly and gets the same 4 as the grid's span
        // count; pages are appended to that list in place.
        adapter = new CategoryAdapter(getContext(),Setting.categoryModels, 4);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);

        // The reported position is not used. Each call while more pages remain advances page by
        // one and loads it, so page 0 becomes 1 and requests "/1". Once page is -1, calls do
        // nothing.
        adapter.setListener(new OnPositionListener() {
            @Override
            public void onPosition(int pos_id) {

                if(page!=-1) {
                    page++;
                    reloadPage(CategoryFragment.this);
                }

            }
        });

        loadCategories();

    }

    private void loadCategories() {

        // Path suffix such as "/2". It is never "/-1", because the listener stops calling once
        // page is -1.
        String data = "/"+String.valueOf(page);

        progressBar.setVisibility(View.VISIBLE);

        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.CATEGORIES, data);
        apiRequest.setShowProgress(false);
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response,String requestTag) {

                    // Hidden on every reply, before the JSON is parsed.
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONArray array = new JSONArray(response);

                        if(array.length()==0) {
                            // The loading layout is left unchanged in this branch, so an empty
                            // first page leaves it visible.
                            page = -1;
                        } else {

                            CategoryModel model;

                            for (int i=0; i<array.length(); i++){
                                model = new CategoryModel(
                                        array.getJSONObject(i).getString("id"),
                                        array.getJSONObject(i).getString("title"),
                                        array.getJSONObject(i).getString("icon")
                                );

                                // Nothing clears the list between pages, so each page adds to the
                                // items already shown.
                                Setting.categoryModels.add(model);
                            }

                            if(!MainActivity.getInstance().menuOpen) {
                                // Only the first page gets a full refresh and moves focus to the
                                // first card, with no retry if the card is not laid out yet.
                                if(page==0) {
                                    listLayout.requestFocus();

                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    recyclerView.scheduleLayoutAnimation();

                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.cdParticle);
                                                materialCardView.requestFocus();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else {
                                    // Later pages are appended at the end of the list
                                    adapter.notifyItemRangeInserted(Setting.categoryModels.size()-array.length(), array.length());
                                    // The inserted range starts at the new size minus the page
                                    // length: 40 items plus 20 new gives start 40, count 20. This
                                    // call and the next then rebind the items after
                                    // Setting.pos_category and that item itself.
                                    adapter.notifyItemRangeChanged(Setting.pos_category+1, Setting.categoryModels.size());

                                    adapter.notifyItemRangeChanged(Setting.pos_category, 1);
                                }

                            } else {
                                // With the menu open every page, including later ones, gets a full
                                // refresh.
                                recyclerView.getAdapter().notifyDataSetChanged();
                                recyclerView.scheduleLayoutAnimation();
                            }

                            // Hidden only after a non-empty page has been added.
                            loadingLayout.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        // Items parsed before a failing entry stay in the list, since nothing is
                        // cleared; page keeps its advanced value.
                        e.printStackTrace();
                    }

                }
            });
        } catch (IOException e) {
            // If execute throws, no callback runs and the progress bar stays visible.
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.category, container, false);
        // Cleared only here, so pages accumulate for the life of this view, which starts again
        // from page 0.
        Setting.categoryModels.clear();
        // A reused instance may still hold -1 from its previous view, which would block the
        // position listener; the new view starts from page 0.
        page = 0;

        initViews();

        // Any focus change on the focus holder scrolls back to the top and focuses the first card.
        // A missing child is caught and printed, with no retry.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                recyclerView.scrollToPosition(0);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.cdParticle);
                            materialCardView.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Posted with a 5 ms delay so it runs after onCreateView returns. The menu is collapsed
        // only while it is open, and then the focus holder takes focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(MainActivity.getInstance().menuOpen) {
                    MainActivity.getInstance().collapseMenu();
                }

                MainActivity.getInstance().focusHolder.requestFocus();
            }
        },5);

        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().categoryTab, MainActivity.getInstance().categoryTabLabel, MainActivity.getInstance().categoryTabIcon);

        return rootView;
    }

    static void reloadPage(CategoryFragment instance) {
        instance.loadCategories();
    }

    /**
     * Same as in the other browse fragments: clears focus from the focused view, catches the
     * exception when nothing is focused, and always returns true.
     */
    @Override
    public boolean onBackPressed() {


        try {
            getActivity().getCurrentFocus().clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * When the fragment is shown again, the focus holder's listener is re-registered to focus the
     * card at selectedPosition instead of the first. The focus holder is then focused both
     * immediately and after 5 ms.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getChildAt counts only attached children, not adapter positions.
                                // There is no scroll to the top here, so an index beyond the
                                // attached views gives null and the exception is caught and
                                // printed.
                                MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(selectedPosition).findViewById(R.id.cdParticle);
                                materialCardView.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // The delayed block collapses the menu only while it is open and focuses the holder
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(MainActivity.getInstance().menuOpen) {
                        MainActivity.getInstance().collapseMenu();
                    }
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            },5);

            MainActivity.getInstance().focusHolder.requestFocus();
        }

    }
}
