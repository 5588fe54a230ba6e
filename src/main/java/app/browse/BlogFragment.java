/*
 * Shows blog posts in a three-column grid, one server page at a time, read from the shared
 * Setting.blogModels list that the adapter displays. onCreateView inflates the layout, clears that
 * list and calls initViews, which binds the views, sets up focus styling and the next/previous
 * cards, and loads page 0. The next and previous cards change the zero-based page field and call
 * loadPage through reloadPage. The reply either replaces the list and refreshes the grid or, when
 * empty, steps the page back. MainActivity's focusHolder is the entry point for focus: any change
 * on it moves focus to the first post card.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BlogAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.BackHandler;

import com.filamingo.android.Model.BlogModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class BlogFragment extends Fragment implements BackHandler {

    RecyclerView recyclerView;
    BlogAdapter adapter;

    ProgressBar progressBar;

    View rootView;
    /**
     * Static, so it holds the scroll view of whichever instance last ran initViews.
     */
    public static ScrollView scrollView;

    LinearLayout listLayout, loadingLayout;
    TextView pageLabel, pageTitle, nextTitle, prevTitle;

    MaterialCardView nextCard;
    MaterialCardView prevCard;

    ImageView nextIcon, prevIcon;

    /**
     * Zero-based page index, sent to the server as "/" plus the number and shown to the user as
     * one more, so page 2 requests "/2" and the label ends in 3.
     */
    int page = 0;

    private void initViews() {

        pageTitle = rootView.findViewById(R.id.pageTitle);
        scrollView = rootView.findViewById(R.id.scrollView);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        pageLabel = rootView.findViewById(R.id.pageLabel);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        prevCard = rootView.findViewById(R.id.prevCard);
        nextCard = rootView.findViewById(R.id.nextCard);
        nextTitle = rootView.findViewById(R.id.nextTitle);
        prevTitle = rootView.findViewById(R.id.prevTitle);
        nextIcon = rootView.findViewById(R.id.nextIcon);
        prevIcon = rootView.findViewById(R.id.prevIcon);

        progressBar = rootView.findViewById(R.id.progressBar);
        listLayout = rootView.findViewById(R.id.listLayout);

        initFocusListeners();

        // The adapter reads Setting.blogModels directly, and loadPage changes that same list in
        // place and then notifies the adapter. The 3 passed here matches the grid's span count of
        // 3.
        adapter = new BlogAdapter(getContext(),Setting.blogModels, 3);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);

        // The grid starts on page 0, so there is no earlier page to go back to.
        prevCard.setVisibility(View.GONE);

        nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The page is advanced before the request. If the server returns an empty array,
                // loadPage steps it back, so page 0 becomes 1 (label 2) and returns to 0 on an
                // empty reply.
                page++;

                pageLabel.setText(getString(R.string.page_label)+String.valueOf(page+1));
                // reloadPage only forwards to loadPage on the given instance.
                reloadPage(BlogFragment.this);

                // After a forward step page is at least 1, so going back is possible.
                prevCard.setVisibility(View.VISIBLE);

            }
        });

        prevCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The previous card is hidden each time page returns to 0, both here and in
                // loadPage's empty-reply branch, so this step is not taken from page 0.
                page--;

                pageLabel.setText(getString(R.string.page_label)+String.valueOf(page+1));

                // Back on the first page: there is nothing before it
                if(page==0) {
                    // Focus moves to the next card before the previous card is hidden, so focus is
                    // not left on a view that disappears.
                    nextCard.requestFocus();

                    prevCard.setVisibility(View.GONE);

                }

                reloadPage(BlogFragment.this);

                // An earlier empty reply may have hidden the next card; going back makes forward
                // paging possible again.
                nextCard.setVisibility(View.VISIBLE);

            }
        });

        loadPage();
    }

    /**
     * Styles the two paging cards for D-pad focus. Gaining focus gives accent background, white
     * title and icon and elevation 10. Losing it restores the menu background, text colour and
     * zero elevation.
     */
    private void initFocusListeners() {

        nextCard.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorAccentLight));
                nextTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                nextIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.white));
                nextCard.setCardElevation(10);
            } else {
                nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.selected_menu));
                nextTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.textColor));
                nextIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.textColor));
                nextCard.setCardElevation(0);
            }
        });

        prevCard.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorAccentLight));
                prevTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                prevIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.white));
                prevCard.setCardElevation(10);
            } else {
                prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.selected_menu));
                prevTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.textColor));
                prevIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.textColor));
                prevCard.setCardElevation(0);
            }
        });

    }

    /**
     * Requests BLOG_LIST for the current page. A non-empty reply replaces Setting.blogModels. An
     * empty reply keeps the previous posts, hides the next card, moves focus to the previous card
     * and steps the page back to the posts shown.
     */
    private void loadPage() {

        // Focus moves to the page title while the grid's contents are about to change.
        pageTitle.requestFocus();

        loadingLayout.setVisibility(View.VISIBLE);

        // Path suffix for the endpoint, for example "/3" for page 3.
        String data = "/"+String.valueOf(page);

        progressBar.setVisibility(View.VISIBLE);

        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.BLOG_LIST, data);
        // ApiRequest's own progress display is turned off; progressBar and loadingLayout show the
        // load here instead.
        apiRequest.setShowProgress(false);
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response,String requestTag) {

                    // Hidden on every reply before parsing, so it also goes away when the JSON is
                    // invalid.
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONArray array = new JSONArray(response);

                        // An empty page means there is no next page
                        if(array.length()==0) {

                            // Focus goes to the previous card before the next card is hidden.
                            prevCard.requestFocus();

                            nextCard.setVisibility(View.GONE);

                            // The posts of the page before stay on screen, so the page and its
                            // label step back to it; back on page 0 there is nothing before.
                            if(page>0) page--;
                            pageLabel.setText(getString(R.string.page_label)+String.valueOf(page+1));
                            if(page==0) prevCard.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        } else {

                            BlogModel model;

                            // The list is cleared only after the response parses as an array, so
                            // each non-empty page replaces the previous posts rather than adding
                            // to them. A missing key partway through throws, leaving only the
                            // posts parsed before it.
                            Setting.blogModels.clear();

                            for (int i=0; i<array.length(); i++){
                                model = new BlogModel(
                                        array.getJSONObject(i).getString("id"),
                                        array.getJSONObject(i).getString("title"),
                                        array.getJSONObject(i).getString("description"),
                                        array.getJSONObject(i).getString("created"),
                                        array.getJSONObject(i).getString("type"),
                                        array.getJSONObject(i).getString("image")
                                );

                                Setting.blogModels.add(model);
                            }

                            // With the menu closed, the first card takes focus after the refresh.
                            // With the menu open the grid is only refreshed.
                            if(!MainActivity.getInstance().menuOpen) {
                                // listLayout takes focus first, then the refreshed grid scrolls to
                                // the top so that layout child 0 is the first post.
                                listLayout.requestFocus();

                                recyclerView.getAdapter().notifyDataSetChanged();
                                recyclerView.scheduleLayoutAnimation();
                                recyclerView.scrollToPosition(0);

                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // getChildAt(0) is null until the grid has laid out a
                                            // child, and the resulting exception sends control to
                                            // the delayed retry.
                                            MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.cdParticle);
                                            materialCardView.requestFocus();
                                        } catch (Exception e) {

                                            // The first item may not be laid out yet; try once more a little later
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {
                                                        MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.cdParticle);
                                                        materialCardView.requestFocus();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            },300);

                                        }
                                    }
                                });

                            } else {
                                // With the menu open, focus is left where it is so the menu keeps
                                // it; only the data, scroll and animation are refreshed.
                                recyclerView.getAdapter().notifyDataSetChanged();
                                recyclerView.scrollToPosition(0);
                                recyclerView.scheduleLayoutAnimation();
                            }

                            loadingLayout.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {
                        // If the response is not an array, the exception comes before the clear
                        // and the previous posts stay on screen; the loading layout is still
                        // hidden.
                        e.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                    }

                }
            });
        } catch (IOException e) {
            // If execute throws, no callback runs, so loadingLayout and progressBar stay visible.
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.blog, container, false);
        // The shared list is emptied before initViews builds the adapter, so posts from an earlier
        // view are not shown before page 0 arrives.
        Setting.blogModels.clear();

        initViews();

        // Any focus change on the focus holder, gained or lost, scrolls back to the top and focuses
        // the first card, with one retry after 300 ms.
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
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MaterialCardView materialCardView = recyclerView.getLayoutManager().getChildAt(0).findViewById(R.id.cdParticle);
                                        materialCardView.requestFocus();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },300);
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


        // Marks the blog tab, label and icon as the selected item in the main menu.
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().blogTab, MainActivity.getInstance().blogTabLabel, MainActivity.getInstance().blogTabIcon);


        return rootView;
    }

    /**
     * Static helper that only calls loadPage on the given fragment.
     */
    static void reloadPage(BlogFragment instance) {
        instance.loadPage();
    }

    /**
     * Clears focus from the currently focused view and always returns true. If nothing has focus,
     * getCurrentFocus returns null and the resulting exception is caught and printed.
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
}
