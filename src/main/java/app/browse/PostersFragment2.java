/*
 * Shows a paged grid of film posters from the API, with previous and next cards, a typed page
 * number, a filter dialog and a link to search. The requested page is pageIndex, which loadPosters
 * appends to the filter's URL. Its callback either refills the shared Setting.filmsModels list and
 * focuses the first card, or, for an empty page, hides the next card and rolls the index back.
 * shownPage keeps the last page that returned posters. Filter options come from a second endpoint
 * and fill Setting.genres and Setting.countries before the dialog opens; applying a filter
 * restarts at page 0. MainActivity's focusHolder hands focus into the grid after creation and each
 * time the fragment is shown again.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.Info2Model;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MovieGridAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.BackHandler;
import app.listener.DialogListener;
import app.listener.OnPositionListener;
import app.dialog.DialogHelper;

/**
 * All paging state lives in pageIndex and shownPage. The poster data itself lives in static
 * Setting lists that the adapter shares.
 */
public class PostersFragment2 extends androidx.fragment.app.Fragment implements BackHandler {

    View rootView;

    MovieGridAdapter postersAdapter;

    RecyclerView recyclerView;

    LinearLayout filterLayout;

    ProgressBar progressBar;

    MaterialCardView filterCard, searchCard;

    ScrollView scrollView;

    LinearLayout loadingLayout;

    MaterialCardView prevCard, nextCard;

    ImageView nextIcon, prevIcon;

    TextView nextLabel, prevLabel, pageLabel;

    TextInputEditText pageInput;

    /**
     * The zero-based page that was last requested; the label and the input show pageIndex + 1. The
     * previous and next cards, a typed page number and a filter change each set it before calling
     * loadPosters.
     */
    int pageIndex = 0;

    /**
     * The pageIndex of the posters on screen; an empty page steps pageIndex back to it.
     */
    int shownPage = 0;

    /**
     * Looks up the views, styles their focus, builds the adapter, wires every click and editor
     * listener, and starts the first load.
     */
    private void initViews() {

        pageInput = rootView.findViewById(R.id.pgi);

        pageLabel = rootView.findViewById(R.id.page);

        prevCard = rootView.findViewById(R.id.prev);

        nextCard = rootView.findViewById(R.id.nxt);

        nextLabel = rootView.findViewById(R.id.nxt_label);

        prevLabel = rootView.findViewById(R.id.prev_label);

        nextIcon = rootView.findViewById(R.id.nxt_icon);

        prevIcon = rootView.findViewById(R.id.prev_icon);

        loadingLayout = rootView.findViewById(R.id.loadingView);

        searchCard = rootView.findViewById(R.id.country);

        scrollView = rootView.findViewById(R.id.layout_scroll);

        filterCard = rootView.findViewById(R.id.filter);

        recyclerView = rootView.findViewById(R.id.group);

        progressBar = rootView.findViewById(R.id.progress);

        filterLayout = rootView.findViewById(R.id.layout_filter);

        // Must run after the lookups above, because its listeners capture the filter, search,
        // previous and next cards and their labels and icons.
        setupFocusListeners();

        // The adapter is built on Setting.filmsModels, the same list that loadPosters clears and
        // refills in place, so notifyDataSetChanged is enough to show a new page.
        postersAdapter = new MovieGridAdapter(
                getContext(),
                requireActivity(),
                Setting.filmsModels,
                recyclerView, 3, 8
        );

        postersAdapter.setScrollView(scrollView);

        postersAdapter.setReplaceMode(true);

        // The grid uses 8 columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 8));

        recyclerView.setAdapter(postersAdapter);

        // For each position the adapter reports, the card's down-focus points at the next card if
        // it is visible, otherwise at the previous card. If neither is visible, the card keeps its
        // default down-focus.
        postersAdapter.setItemListener(new OnPositionListener() {

            @Override
            public void onPosition(int position) {

                try {

                    MaterialCardView card = recyclerView.
                            getLayoutManager()
                            .findViewByPosition(position)
                            .findViewById(R.id.mainCard);

                    if (nextCard.getVisibility() == View.VISIBLE)
                        card.setNextFocusDownId(nextCard.getId());
                    else if (prevCard.getVisibility() == View.VISIBLE)
                        card.setNextFocusDownId(prevCard.getId());


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The first load is asynchronous, so the previous card is hidden at once here rather than
        // waiting for the result.
        loadPosters();

        prevCard.setVisibility(View.GONE);

        nextCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The previous card is shown straight away, before the response arrives. If the
                // new page is empty, the callback hides the next card and adjusts pageIndex.
                pageIndex += 1;

                loadPosters();

                prevCard.setVisibility(View.VISIBLE);

            }
        });

        prevCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // pageIndex stays non-negative only because the previous card is hidden whenever
                // page 0 is shown. The next card is shown again because a page before this one can
                // always be followed by another.
                pageIndex -= 1;

                loadPosters();

                nextCard.setVisibility(View.VISIBLE);

            }
        });

        filterCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Options are fetched fresh from the API on every click, and only then does the
                // dialog open.
                loadFilterOptions();

            }
        });

        searchCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens search through MainActivity, passing the search navigation views so the
                // matching entry is highlighted.
                MainActivity.getInstance().openFragment(new SearchFragment(),
                        MainActivity.getInstance().searchNavCard, MainActivity.getInstance().searchNavIcon,
                        MainActivity.getInstance().searchNavText);

            }
        });

        pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME done action is handled here. Any other action returns false, so the
                // editor's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    try {
                        // Typed numbers are one-based: "3" gives pageIndex 2, and "0" or "-5"
                        // clamp to 0. Non-numeric text consumes the action without loading
                        // anything. The visibility of the previous and next cards is not changed
                        // on this path.
                        pageIndex = Math.max(0, Integer.parseInt(pageInput.getText().toString()) - 1);
                    } catch (NumberFormatException e) {
                        return true;
                    }

                    loadPosters();

                    return true;
                }

                return false;

            }
        });

    }

    private void setupFocusListeners() {

        // The filter card is white while focused. When it loses focus it returns to the default
        // background only if the filter is reset, so a white unfocused card means a filter is
        // active. loadPosters applies the same rule.
        filterCard.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {

                filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

            } else {

                if (Setting.filterModel.isReset()) {

                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBG));

                } else {

                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

                }

            }

        });

        searchCard.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {

                searchCard.setCardBackgroundColor
                        (ContextCompat.getColor(getContext(), R.color.white));

            } else {

                // The search card always returns to the default background, since it carries no
                // state.
                searchCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBG));

            }

        });


        // The next and previous cards share one style. Focused, they are white with an accent
        // label and icon and an elevation of 10. Unfocused, they take the filmBody background with
        // w1 text and icon and no elevation.
        nextCard.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {

                nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

                nextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.app_next_page));

                nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.app_next_page));

                nextCard.setCardElevation(10.F);

            } else {

                nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.filmBody));

                nextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.w1));

                nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.w1));

                nextCard.setCardElevation(0.F);

            }

        });

        prevCard.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {

                prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

                prevLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.app_next_page));

                prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.app_next_page));

                prevCard.setCardElevation(10.F);

            } else {

                prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.filmBody));

                prevLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.w1));

                prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.w1));

                prevCard.setCardElevation(0.F);

            }

        });


    }

    private void loadPosters() {

        // The filter indicator color is applied again here, because a filter change leads straight
        // into this method.
        if (Setting.filterModel.isReset()) {

            filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBG));

        } else {

            filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

        }

        // Focus is parked on the filter card while the page loads. The callback then moves it into
        // the grid.
        filterCard.requestFocus();

        // The loading overlay stays visible until the callback hides it on the empty-page,
        // filled-page or JSON-error path.
        loadingLayout.setVisibility(View.VISIBLE);

        // The zero-based page index is appended as text to the filter URL; for example, index 2
        // appends "2".
        String url = Setting.filterModel.getUrl() + pageIndex;

        ApiRequest apiRequest
                = new ApiRequest(getActivity(), ApiEndpoints.posters, url);

        // No progress dialog is shown; the loading overlay serves as the indicator.
        apiRequest.setShowProgress(false);

        try {

            apiRequest.execute();

            apiRequest.setCallback(new ResultCallback() {

                @Override
                public void onResult(String result, String requestTag) {

                    // The progress bar is hidden on every result, whatever its content.
                    progressBar.setVisibility(View.GONE);

                    try {

                        // The response must be an object with a "posters" array. Otherwise the
                        // JSONException is logged and loadingLayout is hidden.
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("posters");

                        if (jsonArray.length() == 0) {

                            // Focus moves to the previous card before the next card is hidden, so
                            // focus is not left on a view that disappears.
                            prevCard.requestFocus();

                            nextCard.setVisibility(View.GONE);

                            loadingLayout.setVisibility(View.GONE);

                            // When the empty page is index 1, focus goes to the card at
                            // Setting.filmsModels.size() - 1 and previous is hidden. Grid cards
                            // then keep down-focus on themselves.
                            if (pageIndex == 1) {

                                // Posted so the lookup runs after pending layout. If the card is
                                // not attached yet, the lookup is tried once more 300 ms later,
                                // and a second failure is only logged.
                                recyclerView.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {

                                            // size() - 1 is the last card of the page still in the
                                            // list, because the list is only cleared when a
                                            // response has posters.
                                            MaterialCardView card =
                                                    recyclerView.getLayoutManager()
                                                            .findViewByPosition(Setting.filmsModels.size() - 1)
                                                            .findViewById(R.id.mainCard);

                                            card.requestFocus();

                                            prevCard.setVisibility(View.GONE);

                                        } catch (Exception e) {

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {

                                                    try {

                                                        MaterialCardView card =
                                                                recyclerView.getLayoutManager()
                                                                        .findViewByPosition(Setting.filmsModels.size() - 1)
                                                                        .findViewById(R.id.mainCard);

                                                        card.requestFocus();

                                                        prevCard.setVisibility(View.GONE);

                                                    } catch (Exception e) {

                                                        e.printStackTrace();

                                                    }

                                                }
                                            }, 300);

                                        }

                                    }
                                });

                                // With both navigation cards hidden, this listener points every
                                // reported card's down-focus at itself. No other code in this
                                // fragment switches it back to the one set in initViews.
                                postersAdapter.setItemListener(new OnPositionListener() {

                                    @Override
                                    public void onPosition(int position) {

                                        try {

                                            MaterialCardView card = recyclerView.
                                                    getLayoutManager()
                                                    .findViewByPosition(position)
                                                    .findViewById(R.id.mainCard);

                                            card.setNextFocusDownId(card.getId());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            } else {

                                // Steps back to the page still shown (a typed page may lie far
                                // past it). This keeps pageIndex in line with the label, which
                                // was not updated.
                                pageIndex = shownPage;

                            }

                        } else {

                            // The label, the input and shownPage are updated only here, so all
                            // three always describe the last page that returned posters.
                            pageLabel.setText(getString(R.string.app_page) + (pageIndex + 1));

                            pageInput.setText(String.valueOf(pageIndex + 1));

                            shownPage = pageIndex;

                            // The list is cleared and refilled in place because the adapter holds
                            // a reference to this same list.
                            Setting.filmsModels.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                PostersModel model = new PostersModel(jsonArray.getJSONObject(i));

                                Setting.filmsModels.add(model);
                            }

                            // While the menu is open, the grid is refreshed without taking focus,
                            // so focus stays in the menu. With the menu closed, the first card is
                            // also focused.
                            if (!MainActivity.getInstance().menuOpen) {

                                recyclerView.getAdapter().notifyDataSetChanged();

                                recyclerView.scheduleLayoutAnimation();

                                // Posted after the notify so position 0 can be bound. On failure
                                // it is retried once after 300 ms, the same as in the empty-page
                                // branch.
                                recyclerView.post(()  -> {

                                    try {

                                        MaterialCardView card =
                                                recyclerView.getLayoutManager()
                                                        .findViewByPosition(0)
                                                        .findViewById(R.id.mainCard);

                                        card.requestFocus();

                                        // On page 0 the previous card is hidden only after the
                                        // focus request, so focus is already on the grid.
                                        if (pageIndex == 0) prevCard.setVisibility(View.GONE);


                                    } catch (Exception e) {

                                        new Handler().postDelayed(() -> {

                                            try {

                                                MaterialCardView card2 =
                                                        recyclerView.getLayoutManager()
                                                                .findViewByPosition(0)
                                                                .findViewById(R.id.mainCard);

                                                card2.requestFocus();

                                                if (pageIndex == 0) {

                                                    prevCard.setVisibility(View.GONE);

                                                }

                                            } catch (Exception e1) {

                                                e1.printStackTrace();

                                            }

                                        }, 300);

                                    }

                                });

                            } else {

                                recyclerView.getAdapter().notifyDataSetChanged();
                                recyclerView.scheduleLayoutAnimation();

                                if (pageIndex == 0) {
                                    prevCard.setVisibility(View.GONE);
                                }

                            }

                            // Reached on both menu branches once the grid has been refreshed.
                            loadingLayout.setVisibility(View.GONE);

                        }

                    } catch (JSONException e) {

                        // A missing "posters" key, a non-object response or a malformed element
                        // all end here. Only the loading overlay is hidden; pageIndex keeps the
                        // requested value.
                        e.printStackTrace();

                        loadingLayout.setVisibility(View.GONE);

                    }


                }
            });

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * Requests the genre and country lists with a progress indicator, rebuilds the shared Setting
     * lists from each entry's "id" and "title", and then opens the filter dialog.
     */
    private void loadFilterOptions() {

        ApiRequest apiRequest =
                new ApiRequest(getActivity(), ApiEndpoints.filterOptions, "");

        apiRequest.setShowProgress(true);

        try {

            apiRequest.execute();

            apiRequest.setCallback(new ResultCallback() {

                @Override
                public void onResult(String result, String requestTag) {

                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        JSONArray genresArray = jsonObject.getJSONArray("genres");

                        JSONArray countriesArray = jsonObject.getJSONArray("countries");

                        // Both lists are cleared before refilling, so opening the dialog again
                        // does not duplicate entries. If an entry lacks "id" or "title", the
                        // JSONException stops the fill and no dialog opens.
                        Setting.genres.clear();
                        Setting.countries.clear();

                        for (int i = 0; i < genresArray.length(); i++) {

                            Setting.genres.add
                                    (new Info2Model(genresArray.getJSONObject(i).getString("id"),
                                            genresArray.getJSONObject(i).getString("title")));

                        }

                        for (int i = 0; i < countriesArray.length(); i++) {

                            Setting.countries.add
                                    (new Info2Model(countriesArray.getJSONObject(i).getString("id"),
                                            countriesArray.getJSONObject(i).getString("title")));

                        }

                        // The dialog reports an applied filter through onFilterChanged, which
                        // reloads from page 0.
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showFilterDialog(getActivity());
                        dialogHelper.setListener(new DialogListener() {
                            @Override
                            public void onFilterChanged() {

                                // Applying a filter restarts at page 0 with an empty list, and
                                // the next card an empty page hid shows again.
                                Setting.filmsModels.clear();

                                pageIndex = 0;

                                nextCard.setVisibility(View.VISIBLE);

                                loadPosters();

                            }
                        });

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }

                }

            });

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * Focus handling is only rebuilt when the fragment becomes visible; hiding it changes nothing
     * here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (!hidden) {

            // Unlike the listener in onCreateView, this one targets the card at Setting.pos
            // instead of the first card. A position with no attached view is caught and logged.
            MainActivity.getInstance().focusHolder
                    .setOnFocusChangeListener(
                            (v, hasFocus) -> {
                                recyclerView.post(() -> {

                                    try {

                                        recyclerView.getLayoutManager()
                                                        .findViewByPosition(Setting.pos)
                                                        .findViewById(
                                                                R.id.mainCard)
                                                .requestFocus();

                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }

                                });
                            }
                    );

            new Handler().postDelayed(() -> {

                // The same 5 ms deferred handoff as in onCreateView: close the menu, then focus the
                // content view so the listener above runs.
                if (MainActivity.getInstance().menuOpen)
                    MainActivity.getInstance().collapseMenu();

                MainActivity.getInstance().focusHolder.requestFocus();

            }, 5);

            // Marks the films entry as the selected item in the main menu.
            MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().filmsItem,
                    MainActivity.getInstance().filmsIcon,
                    MainActivity.getInstance().filmsTitle);
        }
    }

    /**
     * getCurrentFocus returns null when nothing is focused, and the resulting exception is logged.
     * true is always returned, so back is treated as handled.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_posters, container, false);

        // The filter, the shared list and both page counters are reset before initViews starts the
        // first load, so a newly created view always begins at page 0 with the default filter.
        Setting.filterModel.setDefault();

        Setting.filmsModels.clear();

        pageIndex = shownPage = 0;

        initViews();

        // Sends focus to the first card whenever the shared holder's focus changes.
        // onHiddenChanged later replaces this listener with one that targets Setting.pos.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener((v, hasFocus) -> {

            recyclerView.post(() -> {

                try {

                    recyclerView.getLayoutManager().findViewByPosition(0)
                            .findViewById(R.id.mainCard).requestFocus();

                } catch (Exception e) {

                    e.printStackTrace();

                }

            });

        });

        // Runs 5 ms later: it closes the menu if it is open, then focuses the holder, which
        // triggers the listener above.
        new Handler().postDelayed(() -> {

            if (MainActivity.getInstance().menuOpen) MainActivity.getInstance().collapseMenu();

            MainActivity.getInstance().focusHolder.requestFocus();

        }, 5);

        // Marks the films entry as the selected item in the main menu.
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().filmsItem,
                MainActivity.getInstance().filmsIcon, MainActivity.getInstance().filmsTitle);

        return rootView;

    }
}
