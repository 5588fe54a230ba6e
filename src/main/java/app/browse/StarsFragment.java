/*
 * Shows a seven-column grid of stars, fetched one page at a time from a search API and driven by
 * D-pad focus. The search box, the search button and the next/prev cards all feed one path: they
 * set pageIndex, usually clear the shared Setting.starsModels2 list, and call refresh, which runs
 * loadStars. loadStars builds a "/page/text" query, and its callback either refills the shared
 * list or, when a page comes back empty, hides "next" and adjusts pageIndex. After every load,
 * focus is moved onto the grid, or onto the search box when nothing can take it. Focus entry goes
 * through MainActivity's focusHolder, whose listener is replaced both when the view is created and
 * whenever the fragment is shown again.
 */
package app.browse;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StarAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.OnPositionListener;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.StarsModel;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class StarsFragment extends Fragment {
    View rootView;
    RecyclerView starsList;
    /**
     * Zero-based page number sent in the query; the label shows it plus one. loadStars treats -1
     * as page 0.
     */
    int pageIndex = 0;
    StarAdapter adapter;
    /**
     * Static, so it is shared by every instance and stays reachable from the anonymous listeners
     * and from the static refresh.
     */
    public static EditText searchInput;
    TextView headerText;
    MaterialCardView searchIconCard, searchButtonCard, searchBoxCard;
    ImageView searchIcon;
    MaterialCardView prevButton, nextButton;
    ImageView nextIcon, prevIcon;
    TextView nextLabel, prevLabel;
    ScrollView scrollView;
    LinearLayout loadingLayout;
    TextView pageText;

    public StarsFragment() { }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // When shown again, focus arriving at focusHolder is passed to the star card at
            // Setting.pos_star, or to the search box if that card cannot be reached.
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean b) {
            // The lookup is posted so it runs after the grid's next layout pass; if the card isn't
            // laid out, findViewByPosition returns null and the resulting exception sends focus to
            // the search box instead.
            starsList.post(new Runnable() { @Override public void run() {
                try { (starsList.getLayoutManager().findViewByPosition(Setting.pos_star)).findViewById(R.id.contentLayout).requestFocus(); }
                catch (Exception e) { searchInput.requestFocus(); }
            }});
            }});
            // The menu is closed before focusHolder is focused; once focusHolder gains focus, the
            // listener above moves it on.
            new Handler().postDelayed(new Runnable() { @Override public void run() {
                // Posted with a 5 ms delay, so this runs after the current handler call has
                // returned, not inside onHiddenChanged.
                if (MainActivity.getInstance().menuOpen)
                    MainActivity.getInstance().collapseMenu();
                MainActivity.getInstance().focusHolder.requestFocus();
            }}, 5);
        }
    }

    @Override public View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_stars,viewGroup,false);
        initViews();

        // The adapter holds this same shared list, so clearing it here empties the grid the
        // adapter will draw.
        Setting.starsModels2.clear();

        // No stars are loaded yet when the view is created, so focus reaching focusHolder goes to
        // the search box.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean b) {
            searchInput.requestFocus();
        }});
        // Delayed by 5 ms, so this runs only after onCreateView has returned rootView.
        new Handler().postDelayed(new Runnable() { @Override public void run() {
            if (MainActivity.getInstance().menuOpen)
                MainActivity.getInstance().collapseMenu();
            MainActivity.getInstance().focusHolder.requestFocus();
        }}, 5);

        // Marks the stars entry as the selected item in the main activity's menu.
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().starsMenu, MainActivity.getInstance().starsMenuIcon, MainActivity.getInstance().starsMenuTitle);
        return rootView;
    }

    private void initViews() {
        scrollView = rootView.findViewById(R.id.starsScrollView);
        loadingLayout = rootView.findViewById(R.id.starsLoadingLayout);
        pageText = rootView.findViewById(R.id.starsPageCount);
        prevButton = rootView.findViewById(R.id.starsPrev);
        nextButton = rootView.findViewById(R.id.starsNext);
        nextLabel = rootView.findViewById(R.id.nextMoviesLabel);
        prevLabel = rootView.findViewById(R.id.prevMoviesLabel);
        nextIcon = rootView.findViewById(R.id.nextMoviesIcon);
        prevIcon = rootView.findViewById(R.id.prevMoviesIcon);
        searchBoxCard = rootView.findViewById(R.id.searchBox);
        starsList = rootView.findViewById(R.id.categoriesList);
        headerText = rootView.findViewById(R.id.headerText);
        searchInput = rootView.findViewById(R.id.searchInput);
        searchIconCard = rootView.findViewById(R.id.searchIconCard);
        searchButtonCard = rootView.findViewById(R.id.button);
        searchIcon = rootView.findViewById(R.id.searchIcon);
        loadingBar = rootView.findViewById(R.id.loadingBar);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        initFocusListeners();

        // The adapter draws from the shared list; it gets the same 7 that is used as the grid's
        // span count on the next line.
        adapter = new StarAdapter(getContext(), Setting.starsModels2, starsList, 7);
        starsList.setLayoutManager(new GridLayoutManager(getContext(), 7));
        starsList.setAdapter(adapter);
        // Moving down from an item leads to the visible paging button
        adapter.setPaginationListener(new OnPositionListener() { @Override public void onPosition(int position) {
            try {
                View view = starsList.getLayoutManager().findViewByPosition(position).findViewById(R.id.contentLayout);
                // "next" wins when both buttons are visible. If neither is visible, the item's
                // down target is left as it was. An item that isn't laid out throws here, and the
                // exception is only logged.
                if (nextButton.getVisibility() == View.VISIBLE)
                    view.setNextFocusDownId(nextButton.getId());
                else if (prevButton.getVisibility() == View.VISIBLE)
                    view.setNextFocusDownId(prevButton.getId());
            } catch (Exception e) { e.printStackTrace(); }
        }});

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // With DONE, a query shorter than three characters (for example "ab") only
                    // shows an error and keeps the keyboard open. In both cases true is returned,
                    // so the editor action is consumed.
                    if (searchInput.getText().toString().length() < 3) {
                        searchInput.setError(StarsFragment.this.getString(R.string.search_error));
                    } else {
                        // A new search always starts from the first page, and the list is emptied
                        // so no earlier results remain if it returns none. The next button an
                        // empty page hid shows again.
                        pageIndex = 0;
                        Setting.starsModels2.clear();
                        nextButton.setVisibility(View.VISIBLE);
                        refresh(StarsFragment.this);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        searchButtonCard.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // This button rejects only empty text, so a two-character query that DONE refuses can
            // still be sent from here. Unlike DONE, this path leaves the keyboard open.
            if (searchInput.getText().toString().equals("")) {
                searchInput.setError(getString(R.string.enter_search_text));
            } else {
                pageIndex = 0;
                Setting.starsModels2.clear();
                nextButton.setVisibility(View.VISIBLE);
                refresh(StarsFragment.this);
            }
        }});

        // Loads page 0 with whatever text the search box holds at creation time.
        loadStars();
        // Page 0 has no previous page, so "prev" starts hidden.
        prevButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // The index is advanced before loading; if that page comes back empty, the callback
            // decides whether to step it back.
            pageIndex++;
            refresh(StarsFragment.this);
            prevButton.setVisibility(View.VISIBLE);
        }});
        prevButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // The index is lowered before loading, and loadStars sends a -1 as page 0.
            pageIndex--;
            refresh(StarsFragment.this);
            nextButton.setVisibility(View.VISIBLE);
        }});
    }

    private void initFocusListeners() {
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
            // Each focus listener below swaps between a highlighted and a plain look, so the
            // focused control stands out on a D-pad screen.
            if (hasFocus)
                searchBoxCard.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            else
                searchBoxCard.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }});
        searchIconCard.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                searchIconCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.btnColor));
                searchIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWhite), PorterDuff.Mode.MULTIPLY);
            } else {
                searchIconCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorItemBackground));
                searchIcon.clearColorFilter();
            }
        }});
        searchButtonCard.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus)
                searchButtonCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            else
                searchButtonCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.btnColor));
        }});
        // When focused, the card turns white with black label and icon and is raised to elevation
        // 10. On losing focus, the background, accent colours and zero elevation come back.
        nextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                nextButton.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                nextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
                nextButton.setCardElevation(10.0f);
            } else {
                nextButton.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
                nextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                nextButton.setCardElevation(0.0f);
            }
        }});
        prevButton.setOnFocusChangeListener(new View.OnFocusChangeListener() { @Override public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                prevButton.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                prevLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
                prevButton.setCardElevation(10.0f);
            } else {
                prevButton.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
                prevLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
                prevButton.setCardElevation(0.0f);
            }
        }});
    }

	/**
	 * Assigned in initViews together with the other views.
	 */
	ProgressBar loadingBar;
    LinearLayout contentLayout;

    private void loadStars() {
		// Focus is parked on the page label while the request runs; the callback later moves it
		// back onto the grid when the menu is closed.
		pageText.requestFocus();
        loadingLayout.setVisibility(View.VISIBLE);

        // An empty search is sent as an encoded space
        String search = searchInput.getText().toString();
        // Only spaces are encoded, and other characters pass through unchanged: "tom hanks"
        // becomes "tom%20hanks", and an empty box becomes "%20".
        if (search.equals("")) search = "%20";
        search = search.replace(" ", "%20");

        // Example: pageIndex 2 with "tom hanks" gives "/2/tom%20hanks", while pageIndex -1 gives
        // "/0/tom%20hanks".
        String query = "";
        if (pageIndex == -1)
            query = "/0/" + search;
        else
            query = "/" + String.valueOf(pageIndex) + "/" + search;
		loadingBar.setVisibility(View.VISIBLE);
        // The activity's own progress display is turned off; this fragment shows loadingBar and
        // loadingLayout instead.
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.SEARCH_STARS, query);
        apiRequest.setShowProgress(false);
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() { @Override
            public void onResult(String jsonResponse, String requestTag) {
				// From here on, the callback runs for every response. A body that isn't a JSON
				// array goes to the JSONException handler at the end.
				loadingBar.setVisibility(View.GONE);
                try {
                    JSONArray array = new JSONArray(jsonResponse);

                    if (array.length() == 0) {
                        // No results on this page: hide "next" and step back
                        prevButton.requestFocus();
                        // The shared list isn't touched on an empty page, so the grid keeps
                        // showing the previous page's stars.
                        nextButton.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        // Only a page after 1 rolls pageIndex back, so the next "next" press
                        // asks for the same page again; an empty page 3 leaves pageIndex at 2.
                        // Page 1 keeps its index and gets the focus and listener changes below;
                        // an empty page 0 keeps its index too.
                        if (pageIndex == 1) {
                            starsList.post(new Runnable() {
                                public void run() {
                                    try {
                                        // Focus goes to the last star still shown. "prev" is
                                        // hidden only once that focus call succeeds; if the card
                                        // isn't laid out yet, the same attempt is repeated once
                                        // after 300 ms.
                                        starsList.getLayoutManager().findViewByPosition(Setting.starsModels2.size() - 1).findViewById(R.id.contentLayout).requestFocus();
                                        prevButton.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    starsList.getLayoutManager().findViewByPosition(Setting.starsModels2.size() - 1).findViewById(R.id.contentLayout).requestFocus();
                                                    prevButton.setVisibility(View.GONE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 300);
                                    }
                                }
                            });
                            // This replaces the listener set in initViews, and nothing in this
                            // class sets that one back. From now on, pressing down on an item
                            // keeps focus on that item, since both paging buttons may be hidden.
                            adapter.setPaginationListener(new OnPositionListener() {
                                @Override
                                public void onPosition(int position) {
                                    try {
                                        View view = starsList.getLayoutManager().findViewByPosition(position).findViewById(R.id.contentLayout);
                                        view.setNextFocusDownId(view.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (pageIndex > 0) pageIndex--;
                    } else {
						// The label is one-based: pageIndex 2 shows the page string followed by
						// "3".
						pageText.setText(StarsFragment.this.getString(R.string.page)+String.valueOf(pageIndex+1));
                        // Results replace the shared list only when the page has stars, so an
                        // empty page never blanks the grid.
                        Setting.starsModels2.clear();
                        for (int i=0; i<array.length(); i++) {
                            // Each object must carry the six string fields id, name, bio,
                            // birthday, born and image. If one is missing, getString throws a
                            // JSONException that leaves the loop; the handler then only hides
                            // loadingLayout, so the adapter is not notified even though the list
                            // was already cleared.
                            StarsModel model = new StarsModel(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("name"), array.getJSONObject(i).getString("bio"), array.getJSONObject(i).getString("birthday"), array.getJSONObject(i).getString("born"), array.getJSONObject(i).getString("image"));
                            Setting.starsModels2.add(model);
                        }
                    }
					loadingLayout.setVisibility(View.GONE);
					// Each load scrolls back to the top so that the first row is on screen.
					scrollView.smoothScrollTo(0, 0);
                    // Focus is moved onto the grid only while the side menu is closed; otherwise
                    // it stays in the menu and only the data is refreshed.
                    if (!MainActivity.getInstance().menuOpen) {
                        starsList.getAdapter().notifyDataSetChanged();
                        starsList.scheduleLayoutAnimation();
                        starsList.post(new Runnable() {
                            public void run() {
                                try {
                                    // The first star gets focus after layout. If it isn't laid out
                                    // yet, the attempt is repeated once 300 ms later, and the
                                    // exception from that second attempt is only logged.
                                    starsList.getLayoutManager().findViewByPosition(0).findViewById(R.id.contentLayout).requestFocus();
                                    if (pageIndex == 0)
                                        prevButton.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                starsList.getLayoutManager().findViewByPosition(0).findViewById(R.id.contentLayout).requestFocus();
                                                if (pageIndex == 0)
                                                    prevButton.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 300);
                                }
                            }
                        });
                    } else {
                        starsList.getAdapter().notifyDataSetChanged();
                        starsList.scheduleLayoutAnimation();
                        // With the menu open no focus is moved, but on page 0 "prev" is still
                        // hidden.
                        if (pageIndex == 0)
                            prevButton.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response hides the loading overlay, so it doesn't stay on screen
                    // after the failure.
                    loadingLayout.setVisibility(View.GONE);
                }
            }});
        } catch (IOException e) {
            // A failure to start the request is only logged, so loadingLayout and loadingBar, both
            // shown above, stay visible.
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the anonymous listeners, which pass StarsFragment.this. It simply
     * reloads the current pageIndex with the current search text.
     */
    static void refresh(StarsFragment starsFragment){
        starsFragment.loadStars();
    }
}
