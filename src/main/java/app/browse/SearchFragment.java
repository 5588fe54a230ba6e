/*
 * Shows a searchable poster grid for a D-pad driven screen: the user types a query, picks a type
 * tab and pages through results fetched from the search endpoint. onCreateView inflates the layout
 * and runs initViews, which binds the views and wires focus styling and click handlers. Every
 * search path ends in performSearch, which builds the request from the query text, pageIndex and
 * searchType. Its callback refills Setting.postersModels, the same list the grid adapter was built
 * on. Paging state lives in pageIndex together with the visibility of the next and previous cards,
 * and focus enters the screen through MainActivity's focusHolder, whose listener is replaced on
 * creation and each time the fragment is shown again.
 */
package app.browse;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MovieGridAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.BackHandler;
import app.listener.OnPositionListener;

import com.filamingo.android.R;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, BackHandler {
    MaterialCardView nextPageCard;
    TextView pageNumberLabel;
    MaterialCardView prevPageCard;
    TextView nextPageLabel;
    ImageView nextPageIcon;
    ImageView prevPageIcon;
    LinearLayout loadingLayout;
    TextView prevPageLabel;
    MovieGridAdapter posterAdapter;
    ScrollView gridScrollView;
    /**
     * Zero-based page number sent as the page query parameter. A new query resets it to 0, and the
     * paging cards step it by one. The label shows pageIndex + 1.
     */
    int pageIndex = 0;
    MaterialCardView searchInputCard;
    TextView allTab, filmTab, serialTab, tabIndicator;
    RecyclerView resultsRecycler;
    TextView emptyLabel;
    ProgressBar loadingBar;
    /**
     * Set only by the tab click handler, to serial, film or all, and sent as the type query
     * parameter. It holds null until a tab is clicked.
     */
    String searchType;
    LinearLayout emptyStateLayout;
    View rootView;
    public static EditText searchInput;
    /**
     * Captured from serialTab in initViews before any tab is turned black, so it can restore the
     * look of unselected tabs.
     */
    ColorStateList defaultTabTextColors;
    MaterialCardView firstItemCard;
    MaterialCardView filterCard;
    MaterialCardView searchButtonCard;
    ImageView searchIcon;
    LinearLayout resultsContainer;


    private void initViews() {
        pageNumberLabel = rootView.findViewById(R.id.pageNumberLabel);
        prevPageCard = rootView.findViewById(R.id.prevPageCard);
        nextPageCard = rootView.findViewById(R.id.nextPageCard);
        nextPageLabel = rootView.findViewById(R.id.nextPageLabel);
        prevPageLabel = rootView.findViewById(R.id.prevPageLabel);
        nextPageIcon = rootView.findViewById(R.id.nextPageIcon);
        prevPageIcon = rootView.findViewById(R.id.prevPageIcon);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        gridScrollView = rootView.findViewById(R.id.gridScrollView);
        searchInputCard = rootView.findViewById(R.id.searchInputCard);
        emptyStateLayout = rootView.findViewById(R.id.emptyStateLayout);
        firstItemCard = rootView.findViewById(R.id.firstItemCard);
        resultsRecycler = rootView.findViewById(R.id.resultsRecycler);
        emptyLabel = rootView.findViewById(R.id.emptyStateLabel);
        searchInput = rootView.findViewById(R.id.searchInput);
        serialTab = rootView.findViewById(R.id.serialTab);
        filmTab = rootView.findViewById(R.id.filmTab);
        allTab = rootView.findViewById(R.id.allTab);
        tabIndicator = rootView.findViewById(R.id.tabIndicator);
        filterCard = rootView.findViewById(R.id.filterCard);
        searchButtonCard = rootView.findViewById(R.id.searchButtonCard);
        searchIcon = rootView.findViewById(R.id.searchIcon);
        loadingBar = rootView.findViewById(R.id.loadingBar);
        resultsContainer = rootView.findViewById(R.id.resultsContainer);
        // The grid scroller and the page label stay hidden until performSearch makes them visible
        // for the first search.
        gridScrollView.setVisibility(View.GONE);
        pageNumberLabel.setVisibility(View.GONE);
        initFocusListeners();


        // Read before the click listeners are attached, so the colours saved are the layout's own
        // and not the black used for a selected tab.
        defaultTabTextColors = serialTab.getTextColors();
        serialTab.setOnClickListener(this);
        filmTab.setOnClickListener(this);
        allTab.setOnClickListener(this);


        // The adapter is built on Setting.postersModels itself, so performSearch refills that list
        // and calls notifyDataSetChanged instead of passing new data in. The layout manager uses 8
        // spans per row.
        posterAdapter = new MovieGridAdapter(getContext(), requireActivity(), Setting.postersModels, resultsRecycler, 3, 8);
        posterAdapter.setScrollView(gridScrollView);
        posterAdapter.setReplaceMode(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);
        resultsRecycler.setLayoutManager(gridLayoutManager);
        resultsRecycler.setAdapter(posterAdapter);

        // route D-pad "down" from a grid item to whichever paging button is shown
        posterAdapter.setItemListener(new OnPositionListener() {
            @Override
            public void onPosition(int position) {
                try {
                    // findViewByPosition returns null for a position that is not laid out. The
                    // resulting exception is caught and logged, which leaves that item's
                    // down-focus target unchanged.
                    MaterialCardView item = resultsRecycler.getLayoutManager().findViewByPosition(position).findViewById(R.id.mainCard);
                    // When both paging cards are visible, the next card wins.
                    if (nextPageCard.getVisibility() == View.VISIBLE) {
                        item.setNextFocusDownId(nextPageCard.getId());
                    } else if (prevPageCard.getVisibility() == View.VISIBLE) {
                        item.setNextFocusDownId(prevPageCard.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled here. Any other action returns false, so the
                // default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (searchInput.getText().toString().equals(""))
                        searchInput.setError(getString(R.string.required));
                    // Empty text also has fewer than three characters, so this error replaces the
                    // required one set just above. A search runs only when the text has at least
                    // three characters.
                    if (searchInput.getText().toString().length() < 3) {
                        searchInput.setError(getString(R.string.at_least_3_characters));
                    } else {
                        emptyStateLayout.setVisibility(View.GONE);
                        resultsRecycler.setVisibility(View.VISIBLE);
                        pageIndex = 0;
                        performSearch();
                        // The soft keyboard is hidden only after a query is accepted. A rejected
                        // query keeps it open so the user can correct the text.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        searchButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path rejects only empty text, so a one- or two-character query is sent.
                // Both paths reset pageIndex, so a new query starts at its first page.
                if (searchInput.getText().toString().equals(""))
                    searchInput.setError(getString(R.string.required));
                else {
                    pageIndex = 0;
                    performSearch();
                }
            }
        });
        // The first page has nothing before it, so the previous card starts hidden.
        prevPageCard.setVisibility(View.GONE);
        nextPageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After stepping forward there is always an earlier page, so the previous card is
                // shown straight away without waiting for the response.
                pageIndex += 1;
                performSearch();
                prevPageCard.setVisibility(View.VISIBLE);
            }
        });
        prevPageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back from page 1 to page 0 leaves the previous card visible here. The
                // performSearch callback hides it once it sees pageIndex is 0. The next card is
                // shown because the page just left is known to follow.
                pageIndex -= 1;
                performSearch();
                nextPageCard.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each listener here swaps a control between a focused and an unfocused look, so that the
     * control holding D-pad focus is the one drawn highlighted.
     */
    private void initFocusListeners() {
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchInputCard.setStrokeColor(ContextCompat.getColor(getContext(), R.color.sinbad));
                } else {
                    searchInputCard.setStrokeColor(ContextCompat.getColor(getContext(), R.color.stone));
                }
            }
        });
        filterCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.disco));
                    // MULTIPLY tints the search icon while the filter card has focus.
                    // clearColorFilter brings back the untinted icon.
                    searchIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.sinbad), PorterDuff.Mode.MULTIPLY);
                } else {
                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.charade));
                    searchIcon.clearColorFilter();
                }
            }
        });

        searchButtonCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    searchButtonCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.sinbad));

                } else {
                    searchButtonCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.disco));

                }
            }
        });
        allTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    allTab.setBackgroundResource(R.drawable.ripple_myuser);

                } else {
                    // Resource id 0 removes the background, so the ripple drawable appears only
                    // while the tab has focus.
                    allTab.setBackgroundResource(0);

                }
            }
        });
        filmTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filmTab.setBackgroundResource(R.drawable.ripple_myuser);

                } else {
                    filmTab.setBackgroundResource(0);

                }
            }
        });
        serialTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    serialTab.setBackgroundResource(R.drawable.ripple_myuser);

                } else {
                    serialTab.setBackgroundResource(0);

                }
            }
        });
        // this card only passes focus on to the search field
        firstItemCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    searchInput.requestFocus();

            }
        });
        nextPageCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The focused paging card is recoloured and raised to elevation 10. Losing
                    // focus brings it back to elevation 0 with muted label and icon colours.
                    nextPageCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.sinbad));
                    nextPageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    nextPageIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
                    nextPageCard.setCardElevation(10);
                } else {
                    nextPageCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_5));
                    nextPageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.stone));
                    nextPageIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.stone));
                    nextPageCard.setCardElevation(0);
                }
            }
        });
        prevPageCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    prevPageCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.sinbad));
                    prevPageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    prevPageIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
                    prevPageCard.setCardElevation(10);
                } else {
                    prevPageCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_5));
                    prevPageLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.stone));
                    prevPageIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.stone));
                    prevPageCard.setCardElevation(0);
                }
            }
        });
    }

    /**
     * When the fragment is shown again, focus goes back to the grid card at Setting.pos instead of
     * the search field. The search menu item is also marked as selected.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus does anything. Losing focus is ignored.
                    if (!hasFocus) return;
                    // Posting defers the lookup until after pending layout, so the card can exist
                    // by then. If that position is not laid out, findViewByPosition gives null,
                    // and the caught exception sends focus to the search field instead.
                    resultsRecycler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        resultsRecycler.getLayoutManager().findViewByPosition(Setting.pos).findViewById(R.id.mainCard).requestFocus();
                                    } catch (Exception e) {
                                        searchInput.requestFocus();
                                    }
                                }
                            });

                }

            });
            // The runnable is posted with a 5 ms delay, so it runs after this method returns. It
            // closes the side menu if it is open, then focuses focusHolder, which fires the
            // listener installed just above.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (MainActivity.getInstance().menuOpen)
                        MainActivity.getInstance().collapseMenu();
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            }, 5);
            MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().searchNavCard, MainActivity.getInstance().searchNavIcon, MainActivity.getInstance().searchNavText);
        }
    }

    /**
     * Clears focus from whatever view holds it. getCurrentFocus can return null, and the resulting
     * exception is caught and logged. The method returns true in every case.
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

    @Override
    public void onClick(View v) {
        // A tab click only moves the indicator, recolours the tabs and sets searchType. The new
        // type is used by the next search that runs.
        if (v.getId() == R.id.serialTab) {
            tabIndicator.animate().x(0).setDuration(100);
            serialTab.setTextColor(Color.BLACK);
            filmTab.setTextColor(defaultTabTextColors);
            allTab.setTextColor(defaultTabTextColors);
            searchType = "serial";
        } else if (v.getId() == R.id.filmTab) {
            allTab.setTextColor(defaultTabTextColors);
            filmTab.setTextColor(Color.BLACK);
            serialTab.setTextColor(defaultTabTextColors);
            // The indicator's x offset comes from tab widths. With tabs 200 px wide, the film
            // offset is 200 and the all offset is 2 * 200 = 400. These offsets line up with the
            // tabs when the tabs are equally wide.
            int filmTabPos = serialTab.getWidth();
            tabIndicator.animate().x(filmTabPos).setDuration(100);
            searchType = "film";
        } else if (v.getId() == R.id.allTab) {
            serialTab.setTextColor(defaultTabTextColors);
            filmTab.setTextColor(defaultTabTextColors);
            allTab.setTextColor(Color.BLACK);

            int allTabPos = filmTab.getWidth() * 2;
            tabIndicator.animate().x(allTabPos).setDuration(100);
            searchType = "all";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews();
        // This runs after initViews has handed the same static list to the adapter. Clearing it
        // makes the grid start empty instead of showing posters left in the list from earlier use.
        Setting.postersModels.clear();
        // On first creation, gaining focus on focusHolder sends focus to the search field and
        // forces the soft keyboard open. onHiddenChanged later swaps in a listener that restores
        // grid focus instead.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) return;
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        // The same 5 ms post as in onHiddenChanged. The listener above is already set when this
        // runs and focusHolder takes focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (MainActivity.getInstance().menuOpen)
                    MainActivity.getInstance().collapseMenu();
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 5);
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().searchNavCard, MainActivity.getInstance().searchNavIcon, MainActivity.getInstance().searchNavText);
        return rootView;
    }

    private void performSearch() {
        gridScrollView.setVisibility(View.VISIBLE);
        pageNumberLabel.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The query is trimmed and only spaces are encoded. For example, " the office " becomes
        // "/the%20office", and other reserved characters pass through unchanged.
        String url = "/" + searchInput.getText().toString().trim().replace(" ", "%20");
        loadingBar.setVisibility(View.VISIBLE);
        // The query string carries the page and type. For example, pageIndex 2 with the film tab
        // gives "?page=2&type=film".
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.SEARCH_ENDPOINT, url, "?page=" + String.valueOf(pageIndex) + "&type=" + searchType);

        // The request's own progress display is turned off because loadingBar and loadingLayout
        // show the loading state.
        apiRequest.setShowProgress(false);

        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    loadingBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray postersArray = jsonObject.getJSONArray("posters");
                        // The list is cleared only after getJSONArray succeeds. A response with no
                        // posters array throws before this line, so the previous results stay in
                        // the grid.
                        Setting.postersModels.clear();
                        // The label shows pageIndex + 1, so page index 0 is displayed as the page
                        // string followed by 1.
                        pageNumberLabel.setText(getString(R.string.page) + String.valueOf(pageIndex + 1));
                        for (int i = 0; i < postersArray.length(); i++) {
                            PostersModel postersModel = new PostersModel(postersArray.getJSONObject(i));
                            Setting.postersModels.add(postersModel);
                        }
                        // With the menu closed, focus first goes to the results container. The
                        // adapter is then notified, and a posted runnable focuses the first card
                        // once the grid has laid it out. That runnable also hides the previous
                        // card on page 0.
                        if (!MainActivity.getInstance().menuOpen) {
                            resultsContainer.requestFocus();
                            resultsRecycler.getAdapter().notifyDataSetChanged();
                            resultsRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        resultsRecycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCard).requestFocus();
                                        if (pageIndex == 0)
                                            prevPageCard.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // With the menu open, focus is left where it is. The grid only
                            // refreshes, replays its layout animation and hides the previous card
                            // on page 0.
                            resultsRecycler.getAdapter().notifyDataSetChanged();
                            resultsRecycler.scheduleLayoutAnimation();
                            if (pageIndex == 0)
                                prevPageCard.setVisibility(View.GONE);
                        }
                        // The count is read from the adapter after the list is refilled. Zero
                        // results shows the empty state, hides the grid and the page label, and
                        // returns focus to the search field.
                        if (posterAdapter.getItemCount() == 0) {
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            resultsRecycler.setVisibility(View.GONE);
                            pageNumberLabel.setVisibility(View.GONE);
                            searchInput.requestFocus();
                        } else if (posterAdapter.getItemCount() < 48) {
                            // fewer than 48 results: no further page to offer; the grid shows
                            // again in case an earlier empty result hid it
                            emptyStateLayout.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.VISIBLE);
                            if (pageIndex == 0)
                                pageNumberLabel.setVisibility(View.GONE);
                            nextPageCard.setVisibility(View.GONE);
                        } else {
                            emptyStateLayout.setVisibility(View.GONE);
                            resultsRecycler.setVisibility(View.VISIBLE);
                            nextPageCard.setVisibility(View.VISIBLE);
                            pageNumberLabel.setVisibility(View.VISIBLE);
                        }
                        // The loading overlay is hidden once the response has been applied. The
                        // JSONException branch below hides it as well.
                        loadingLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
