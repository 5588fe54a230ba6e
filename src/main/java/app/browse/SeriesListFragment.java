/*
 * Shows one page at a time of series posters in an eight-column grid backed by the shared
 * Setting.seriesModels list, which is cleared and refilled from each page response. loadPosters
 * builds the request URL from the shared filter model plus the zero-based pageIndex. Its callback
 * replaces the list, updates the page label and input, shows or hides the paging cards and moves
 * focus. The next and previous cards and the page input change pageIndex and call loadPosters
 * again. The filter card fetches genre and country options before opening a filter dialog, and a
 * filter change restarts at page 0. Focus enters the grid through MainActivity's focusHolder: a
 * listener set on creation and when unhidden relays focus to a poster, and a delayed request fires
 * it.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MovieGridAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.dialog.DialogHelper;
import app.listener.BackHandler;
import app.listener.DialogListener;
import app.listener.OnPositionListener;

import com.filamingo.android.R;
import com.filamingo.android.Model.Info2Model;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesListFragment extends Fragment implements BackHandler {

    /**
     * Inflated layout. initViews finds every other view inside it, so it must be assigned first.
     */
    View rootView;

    /**
     * Poster grid. Focus code looks up cards by adapter position through its layout manager, which
     * returns only views that are laid out, so every lookup is wrapped in a catch.
     */
    RecyclerView posterList;

    LinearLayout containerLayout;
    ProgressBar progressBar;
    /**
     * filterCard is bound to R.id.reset_card and opens the filter dialog; searchCard is bound to
     * R.id.filter_card and opens search.
     */
    MaterialCardView filterCard, searchCard;
    ScrollView scrollView;
    MovieGridAdapter posterAdapter;

    /**
     * Made visible when a request starts and hidden once a result with posters, or an empty
     * result, has been handled.
     */
    LinearLayout pageLoader;
    /**
     * Their visibility decides where DOWN focus goes from a poster, through the item listener set
     * in initViews.
     */
    MaterialCardView prevCard, nextCard;
    TextView nextText, prevText;
    TextView pageText;
    ImageView nextIcon, prevIcon;

    TextInputEditText pageInput;

    /**
     * Zero-based page appended to the filter URL; the label and input show pageIndex + 1. The
     * paging cards and the page input set it before reloading, and an empty result can step it
     * back.
     */
    int pageIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.series_list, container, false);

        // Both shared objects are reset before initViews, because the adapter is built over
        // Setting.seriesModels and the first loadPosters reads the filter URL. Each new instance
        // of this fragment therefore starts unfiltered on page 0.
        Setting.filterModel.setDefault();
        Setting.seriesModels.clear();

        initViews();

        // Any focus that reaches focusHolder is passed on to the first poster. The post lets
        // pending layout run first. If position 0 has no view yet, the lookup throws and the error
        // is only logged.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                posterList.post(() -> {

                    try {
                        MaterialCardView card = posterList.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCard);

                        card.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });


            }
        });

        // The 5 ms delay lets the new view attach before focusHolder takes focus, which then fires
        // the relay above. An open side menu is closed first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MainActivity.getInstance().menuOpen) {
                    MainActivity.getInstance().collapseMenu();
                }
                
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 5);

        // Highlights the series entry in the side menu.
        MainActivity.getInstance().selectMenuItem(
                MainActivity.getInstance().seriesMenu,
                MainActivity.getInstance().seriesMenuIcon,
                MainActivity.getInstance().seriesMenuText
        );

        return rootView;
    }

    /**
     * Loads the page at pageIndex for the current filter. The request runs asynchronously, and its
     * callback updates the grid, the page label and input, and the paging cards. The filter card is
     * grey only while the filter is at its default.
     */
    private void loadPosters() {
        if (Setting.filterModel.isReset()) {
            filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.edit_text));
        } else {
            filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }
        // Focus waits on the filter card while the request runs, and the result handler moves it
        // on.
        filterCard.requestFocus();

        pageLoader.setVisibility(View.VISIBLE);

        // Example: with pageIndex 2 the filter URL gets "2" appended, which is the page shown to
        // the user as 3.
        String url = Setting.filterModel.getUrl() + String.valueOf(pageIndex);

        progressBar.setVisibility(View.VISIBLE);

        // The fragment's own progressBar is shown instead of the request's progress display.
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.SERIES, url, "");

        apiRequest.setShowProgress(false);

        try {
            apiRequest.execute();

            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {

                    // A response that is not JSON or has no "posters" array throws JSONException.
                    // It is logged, and the grid and pageLoader stay as they were.
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject json = new JSONObject(result);

                        JSONArray array = json.getJSONArray("posters");

                        // Empty page. There is nothing beyond it, so the next card is hidden and
                        // focus goes to the previous card. Setting.seriesModels is not cleared
                        // here, so the grid keeps the posters it already showed.
                        if (array.length() == 0) {

                            prevCard.requestFocus();

                            nextCard.setVisibility(View.GONE);

                            pageLoader.setVisibility(View.GONE);

                            // At index 1 the empty page follows a single full page. Focus goes to
                            // a poster chosen by Setting.seriesModels' size, and the previous card
                            // is hidden only if that focus move succeeds. The retry after 300 ms
                            // covers a row that is not laid out yet.
                            if (pageIndex == 1) {

                                posterList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Example: if the list still holds 8 posters from the
                                            // page before, the target is position 7.
                                            MaterialCardView card = posterList.getLayoutManager().findViewByPosition(Setting.seriesModels.size() - 1).findViewById(R.id.mainCard);
                                            card.requestFocus();

                                            prevCard.setVisibility(View.GONE);

                                        } catch (Exception e) {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        MaterialCardView card = posterList.getLayoutManager().findViewByPosition(Setting.seriesModels.size() - 1).findViewById(R.id.mainCard);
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

                                // Replaces the listener from initViews. From now on, each poster
                                // that reports its position points its DOWN focus at itself
                                // instead of at a paging card.
                                posterAdapter.setItemListener(new OnPositionListener() {
                                    @Override
                                    public void onPosition(int position) {

                                        try {
                                            MaterialCardView card = posterList.getLayoutManager().findViewByPosition(position).findViewById(R.id.mainCard);

                                            card.setNextFocusDownId(card.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });

                            } else {
                                // pageIndex goes back by one so it again names the page before the
                                // empty one. Example: an empty page 4 leaves pageIndex at 3, and
                                // pressing previous then loads 2.
                                pageIndex = pageIndex - 1;
                            }
                        } else {

                            // Example: pageIndex 0 shows the page title followed by "1".
                            pageText.setText(getString(R.string.page_title) + String.valueOf(pageIndex + 1));

                            pageInput.setText(String.valueOf(pageIndex + 1));

                            // The adapter holds this same list, so clearing it first leaves only
                            // this page's posters. An entry that fails to parse is skipped, and
                            // the rest are still added.
                            Setting.seriesModels.clear();

                            for (int i = 0; i < array.length(); i++) {

                                try {
                                    PostersModel model = new PostersModel(array.getJSONObject(i));

                                    Setting.seriesModels.add(model);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // With the menu closed, focus has to land on the first poster once the
                            // new rows exist. The post waits for the pending layout, and one retry
                            // follows 300 ms later. With the menu open the grid is refreshed
                            // without moving focus.
                            if (!MainActivity.getInstance().menuOpen) {

                                // The list was changed in place, so the adapter must be told to
                                // rebind before the layout animation runs.
                                posterList.getAdapter().notifyDataSetChanged();

                                posterList.scheduleLayoutAnimation();

                                posterList.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            MaterialCardView card = posterList.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCard);

                                            card.requestFocus();

                                            // The previous card is hidden only when the focus move
                                            // succeeds and this is the first page.
                                            if (pageIndex == 0) {
                                                prevCard.setVisibility(View.GONE);
                                            }

                                        } catch (Exception e) {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        MaterialCardView card = posterList.getLayoutManager().findViewByPosition(0).findViewById(R.id.mainCard);

                                                        card.requestFocus();

                                                        if (pageIndex == 0) {
                                                            prevCard.setVisibility(View.GONE);
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 300);
                                        }
                                    }
                                });

                            } else {

                                // The menu is open, so focus stays where it is and only the grid
                                // and the first-page state are updated.
                                posterList.getAdapter().notifyDataSetChanged();

                                posterList.scheduleLayoutAnimation();

                                if (pageIndex == 0) {
                                    prevCard.setVisibility(View.GONE);
                                }
                            }

                            pageLoader.setVisibility(View.GONE);
                        }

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
     * Requests genre and country options, refills Setting.genres and Setting.countries, and only
     * then opens the filter dialog. If the response fails to parse, no dialog is shown. A filter
     * change clears the posters and reloads from page 0, and loadPosters then recolors the filter
     * card to match.
     */
    private void loadFilterOptions() {

        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.FILTER_OPTIONS, "");
        // Unlike loadPosters, this request uses its own progress display.
        apiRequest.setShowProgress(true);

        try {
            apiRequest.execute();

            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    try {
                        JSONObject json = new JSONObject(result);

                        // Each entry must have "id" and "title" strings. One missing field aborts
                        // the whole parse before the dialog opens, with the lists already cleared.
                        JSONArray genres = json.getJSONArray("genres");
                        JSONArray countries = json.getJSONArray("countries");

                        Setting.genres.clear();
                        Setting.countries.clear();

                        for (int i = 0; i < genres.length(); i++) {
                            Info2Model model = new Info2Model(
                                    genres.getJSONObject(i).getString("id"),
                                    genres.getJSONObject(i).getString("title")
                            );

                            Setting.genres.add(model);
                        }

                        for (int i = 0; i < countries.length(); i++) {
                            Info2Model model = new Info2Model(
                                    countries.getJSONObject(i).getString("id"),
                                    countries.getJSONObject(i).getString("title")
                            );

                            Setting.countries.add(model);
                        }

                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showFilterDialog(getActivity());
                        dialogHelper.setListener(new DialogListener() {
                            @Override
                            public void onFilterChanged() {

                                Setting.seriesModels.clear();

                                pageIndex = 0;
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
     * Order matters: views are looked up, focus listeners are attached, the adapter and the
     * eight-column layout manager are set up, and only then is the first page requested.
     */
    private void initViews() {

        pageInput = rootView.findViewById(R.id.page_input);
        pageText = rootView.findViewById(R.id.page_title);
        prevCard = rootView.findViewById(R.id.prev_card);
        nextCard = rootView.findViewById(R.id.next_card);
        nextText = rootView.findViewById(R.id.next_text);
        prevText = rootView.findViewById(R.id.prev_text);
        nextIcon = rootView.findViewById(R.id.next_icon);
        prevIcon = rootView.findViewById(R.id.prev_icon);
        pageLoader = rootView.findViewById(R.id.page_loader);
        searchCard = rootView.findViewById(R.id.filter_card);
        scrollView = rootView.findViewById(R.id.category_scroll);
        filterCard = rootView.findViewById(R.id.reset_card);
        posterList = rootView.findViewById(R.id.poster_list);
        progressBar = rootView.findViewById(R.id.progressBar);
        containerLayout = rootView.findViewById(R.id.container);

        initFocusListeners();

        posterAdapter = new MovieGridAdapter(
                getContext(),
                requireActivity(),
                Setting.seriesModels,
                posterList,
                3,
                8
        );

        posterAdapter.setScrollView(scrollView);

        posterAdapter.setReplaceMode(true);

        // Eight columns per row.
        posterList.setLayoutManager(new GridLayoutManager(getContext(), 8));
        posterList.setAdapter(posterAdapter);

        // Default DOWN routing from a poster: to the next card if it is visible, otherwise to the
        // previous card. If neither is visible, the poster's focus target is left as it was. The
        // listener is replaced after an empty page at index 1.
        posterAdapter.setItemListener(new OnPositionListener() {
            @Override
            public void onPosition(int position) {

                try {
                    MaterialCardView card = posterList.getLayoutManager().findViewByPosition(position).findViewById(R.id.mainCard);

                    if (nextCard.getVisibility() == View.VISIBLE)
                        card.setNextFocusDownId(nextCard.getId());
                    else if (prevCard.getVisibility() == View.VISIBLE)
                        card.setNextFocusDownId(prevCard.getId());

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // The request is asynchronous, so the previous card is hidden right away for page 0,
        // before any result arrives.
        loadPosters();

        prevCard.setVisibility(View.GONE);

        // Next: pageIndex moves up and the previous card is shown at once, since the new index is
        // above 0, even though the result is still pending.
        nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex++;

                loadPosters();

                prevCard.setVisibility(View.VISIBLE);
            }
        });

        // Previous: pageIndex moves down and the next card is shown again. If the result is page
        // 0, the callback hides the previous card.
        prevCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex--;

                loadPosters();

                nextCard.setVisibility(View.VISIBLE);
            }
        });

        filterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFilterOptions();
            }
        });

        searchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().openFragment(
                        new SearchFragment(),
                        MainActivity.getInstance().searchNavCard,
                        MainActivity.getInstance().searchNavIcon,
                        MainActivity.getInstance().searchNavText
                );
            }
        });

        // Only the Done action is handled, and it is always consumed. Example: "3" gives pageIndex
        // 2, and "0" or "-5" is clamped to 0 by Math.max.
        pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Ignore input that is not a page number
                    try {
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

    private void initFocusListeners() {

        // The filter card stays in the accent color while focused. When it loses focus it turns
        // grey only if the filter is at its default, which matches the coloring in loadPosters.
        filterCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                } else if (Setting.filterModel.isReset()) {
                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.edit_text));
                } else {
                    filterCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                }
            }
        });

        // The search card is accent while focused and grey otherwise, whatever the filter state.
        searchCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    searchCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

                } else {
                    searchCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.edit_text));
                }
            }
        });

        // A focused paging card is shown with an accent background, primary text and icon, and
        // elevation 10. Losing focus restores the background, the title color and elevation 0. The
        // previous card below mirrors this.
        nextCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

                    nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                    nextCard.setCardElevation(10);

                } else {

                    nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));

                    nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.title));
                    nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.title));

                    nextCard.setCardElevation(0);

                }

            }
        });

        prevCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

                    prevText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));

                    prevCard.setCardElevation(10);

                } else {

                    prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));

                    prevText.setTextColor(ContextCompat.getColor(getContext(), R.color.title));
                    prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.title));

                    prevCard.setCardElevation(0);
                }
            }
        });
    }

    /**
     * Clears focus from whichever view holds it and always returns true. When nothing is focused,
     * getCurrentFocus returns null and the resulting exception is caught.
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again, focus is relayed the same way as in onCreateView, but to the poster at
        // Setting.pos instead of position 0. The delayed focusHolder request closes an open menu
        // first.
        if (!hidden) {

            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    posterList.post(() -> {

                        try {
                            MaterialCardView card = posterList.getLayoutManager().findViewByPosition(Setting.pos).findViewById(R.id.mainCard);

                            card.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    });


                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (MainActivity.getInstance().menuOpen) {
                        MainActivity.getInstance().collapseMenu();
                    }

                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            }, 5);

            // Highlights the series entry in the side menu again whenever the fragment is shown.
            MainActivity.getInstance().selectMenuItem(
                    MainActivity.getInstance().seriesMenu,
                    MainActivity.getInstance().seriesMenuIcon,
                    MainActivity.getInstance().seriesMenuText
            );
        }
    }
}
