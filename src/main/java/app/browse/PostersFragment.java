/*
 * Shows a paged grid of posters for one category, with previous and next cards and a page number
 * field for moving between pages. onCreateView clears the shared Setting.customModels list, resets
 * the page state and calls setupViews, which binds MovieGridAdapter to that list and issues the
 * first loadPosters. Each loadPosters builds a path from the static categoryId, sortOrder and
 * pageIndex; its callback either refills Setting.customModels and updates the labels and nav
 * cards, or, on an empty page, keeps the current posters. Focus is steered through MainActivity's
 * focusHolder, whose listener this fragment replaces each time it is created or shown again.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MovieGridAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.OnPositionListener;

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

public class PostersFragment extends androidx.fragment.app.Fragment {
    ProgressBar loadingIndicator;
    RecyclerView posterList;
    MovieGridAdapter posterAdapter;
    /**
     * Static, so it must be set before the view is created; the empty default makes loadPosters
     * show the connection toast and request the endpoint with no path.
     */
    public static String categoryId = "";
    /**
     * Shown in the title view when the views are set up.
     */
    public static String categoryTitle;
    LinearLayout loadingPanel, headerLayout;
    MaterialCardView prevCard, nextCard;
    ScrollView scrollView;
    TextInputEditText pageInput;
    TextView pageLabel, nextLabel, prevLabel, titleView;
    ImageView nextIcon, prevIcon;
    /**
     * Zero-based page asked for by the next loadPosters; the page label and input show it plus
     * one.
     */
    int pageIndex = 0;
    /**
     * The pageIndex of the posters on screen; an empty page steps pageIndex back to it.
     */
    int shownPage = 0;
    /**
     * Used in the path only for ordinary categories; the three special ids put their own listing
     * name in its place.
     */
    String sortOrder = "created";
    View rootView;


    /**
     * The title view takes focus first, so focus has a place to rest while the grid is replaced.
     * Example: categoryId "7" on pageIndex 2 gives "/7/0/created/2", and "-1" on page 0 gives
     * "/0/0/created/0".
     */
    private void loadPosters() {
        titleView.requestFocus();
        loadingPanel.setVisibility(View.VISIBLE);
        String extra = "";
        // "-2", "-1" and "0" select the day offers, newest and updated series listings
        if (categoryId.equals("-2")) {
            extra = "/0/0/dayoffer/"+String.valueOf(pageIndex);
        } else if (categoryId.equals("-1")) {
            extra = "/0/0/created/"+String.valueOf(pageIndex);
        } else if (categoryId.equals("0")) {
            extra = "/0/0/updated_series/"+String.valueOf(pageIndex);
        } else if (categoryId.equals("")) {
            // An empty id still sends the request, with no path, after the toast.
            extra = "";
            Toast.makeText(getContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        } else {
            extra = "/" + categoryId + "/0/" + sortOrder + "/"+String.valueOf(pageIndex);
        }
        loadingIndicator.setVisibility(View.VISIBLE);
        Log.d("djflkdjflkdjfklkfjdkljf", "extra: " + extra);
        ApiRequest request = new ApiRequest(getActivity(), ApiEndpoints.POSTERS, extra);
        request.setShowProgress(false);
        try {
            request.execute();
            request.setCallback(new ResultCallback() {
                @Override
                public void onResult(String responseBody, String requestTag) {
                    // The spinner hides as soon as any response arrives; the loading panel stays
                    // until the branch below finishes.
                    loadingIndicator.setVisibility(View.GONE);
                    try {
                        // A body that is not an object with a "posters" array jumps to the catch,
                        // which hides the loading panel and keeps the grid as it was.
                        JSONArray jsonArray = new JSONObject(responseBody).getJSONArray("posters");

                        // An empty page leaves the current posters on screen; focus moves to the
                        // previous card and the next card is hidden because nothing follows.
                        if(jsonArray.length() == 0) {
                            prevCard.requestFocus();
                            nextCard.setVisibility(View.GONE);
                            // When the empty page is the second one, focus goes to the last poster
                            // of the first page, the previous card is hidden, and the item
                            // listener is swapped.
                            if(pageIndex==1)
                            {
                                // Posted so the lookup runs after layout; a view not yet laid out
                                // comes back null, the call throws, and the catch tries once more
                                // after 300 ms.
                                posterList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The last index of the shown list, for example 47
                                            // when a full page of 48 is on screen.
                                            View view = posterList.getLayoutManager().findViewByPosition(Setting.customModels.size() - 1);
                                            MaterialCardView card = view.findViewById(R.id.mainCard);
                                            card.requestFocus();
                                            prevCard.setVisibility(View.GONE);
                                        } catch (Exception e) {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        View view = posterList.getLayoutManager().findViewByPosition(Setting.customModels.size() - 1);
                                                        MaterialCardView card = view.findViewById(R.id.mainCard);
                                                        card.requestFocus();
                                                        prevCard.setVisibility(View.GONE);
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }
                                                }
                                            },300);
                                        }
                                    }
                                });
                                // Points each card's down-focus at itself, so the cursor stays in
                                // the grid once both nav cards are hidden.
                                posterAdapter.setItemListener(new OnPositionListener() {
                                    @Override
                                    public void onPosition(int pos) {
                                        try {
                                            View view = posterList.getLayoutManager().findViewByPosition(pos);
                                            MaterialCardView card = view.findViewById(R.id.mainCard);
                                            card.setNextFocusDownId(card.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else
                            {
                                // On any other empty page, pageIndex is moved back so it again
                                // names the page still shown (a typed page may lie far past it).
                                pageIndex = shownPage;
                            }
                            // Returning here skips the label, input and list updates, so the
                            // screen still names the page on show.
                            loadingPanel.setVisibility(View.GONE);
                            return;
                        }
                        // For pageIndex 2 the label shows the page text followed by 3, and the
                        // input holds "3".
                        pageLabel.setText(getString(R.string.page) + String.valueOf(pageIndex + 1));
                        pageInput.setText(String.valueOf((pageIndex + 1)));
                        // Set only for a non-empty page, which is what lets an empty result move
                        // pageIndex back.
                        shownPage = pageIndex;
                        // Cleared only now that a non-empty array has arrived; an element that
                        // fails to parse ends the loop with the list partly filled.
                        Setting.customModels.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostersModel model = new PostersModel(jsonArray.getJSONObject(i));
                            Setting.customModels.add(model);
                        }

                        // With the side menu closed, focus moves to the first poster after layout,
                        // with one retry after 300 ms if its view isn't ready; with the menu open,
                        // the grid refreshes without taking focus.
                        if (!MainActivity.getInstance().menuOpen) {
                            posterList.getAdapter().notifyDataSetChanged();
                            posterList.scheduleLayoutAnimation();
                            posterList.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        View view = posterList.getLayoutManager().findViewByPosition(0);
                                        MaterialCardView card = view.findViewById(R.id.mainCard);
                                        card.requestFocus();
                                        // Page 0 has no page before it, so the previous card is
                                        // hidden.
                                        if (pageIndex == 0) {
                                            prevCard.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    View view = posterList.getLayoutManager().findViewByPosition(0);
                                                    MaterialCardView card = view.findViewById(R.id.mainCard);
                                                    card.requestFocus();
                                                    if (pageIndex == 0) {
                                                        prevCard.setVisibility(View.GONE);
                                                    }
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        },300);
                                    }
                                }
                            });
                        } else {
                            posterList.getAdapter().notifyDataSetChanged();
                            posterList.scheduleLayoutAnimation();
                            if (pageIndex == 0) {
                                prevCard.setVisibility(View.GONE);
                            }
                        }

                        loadingPanel.setVisibility(View.GONE);
                        // Fewer than 48 posters means there is no further page
                        if (pageIndex == 0 && jsonArray.length() < 48) {
                            pageLabel.setVisibility(View.GONE);
                            nextCard.setVisibility(View.GONE);
                        }
                        if (jsonArray.length() < 48) {
                            nextCard.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingPanel.setVisibility(View.GONE);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Must run after rootView is inflated. The adapter holds the shared Setting.customModels list,
     * so loadPosters updates the grid by refilling that list and notifying; the grid lays out 8
     * posters per row, so a full page of 48 fills 6 rows.
     */
    private void setupViews() {
        pageInput = rootView.findViewById(R.id.fdfdjf);
        pageLabel = rootView.findViewById(R.id.fsdfsfd);
        prevCard = rootView.findViewById(R.id.prev_card);
        nextCard = rootView.findViewById(R.id.sdfsdf);
        nextLabel = rootView.findViewById(R.id.fds);
        prevLabel = rootView.findViewById(R.id.ereccv);
        nextIcon = rootView.findViewById(R.id.fdfd);
        prevIcon = rootView.findViewById(R.id.eerac);
        loadingPanel = rootView.findViewById(R.id.fdsfsd);
        scrollView = rootView.findViewById(R.id.summarys);
        posterList = rootView.findViewById(R.id.lfdfd);
        titleView = rootView.findViewById(R.id.fdsfsdf);
        loadingIndicator = rootView.findViewById(R.id.fdsf);
        headerLayout = rootView.findViewById(R.id.header_layout);
        setupFocusEffects();

        titleView.setText(categoryTitle);
        posterAdapter = new MovieGridAdapter(
                getContext(),
                requireActivity(),
                Setting.customModels,
                posterList,
                3,
                8
        );

        posterAdapter.setScrollView(scrollView);
        posterAdapter.setReplaceMode(true);
        posterAdapter.setHasHeader(true);

        posterList.setLayoutManager(new GridLayoutManager(getContext(), 8));
        posterList.setAdapter(posterAdapter);

        // Given a card position, points that card's down-focus at the next card when it is
        // visible, else at the previous card, else leaves it; a view not yet laid out throws and
        // is only logged.
        posterAdapter.setItemListener(new OnPositionListener() {
            @Override
            public void onPosition(int pos) {
                try {
                    View view = posterList.getLayoutManager().findViewByPosition(pos);
                    MaterialCardView card = view.findViewById(R.id.mainCard);
                    if (nextCard.getVisibility() == View.VISIBLE) {
                        card.setNextFocusDownId(nextCard.getId());
                    } else if (prevCard.getVisibility() == View.VISIBLE) {
                        card.setNextFocusDownId(prevCard.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The first load starts before the click listeners are set; the previous card is hidden
        // right after because page 0 has none.
        loadPosters();

        prevCard.setVisibility(View.GONE);
        nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageIndex moves before the load, and the previous card is shown at once because
                // any later page has one; if the new page is empty, the callback hides the next
                // card.
                pageIndex++;
                loadPosters();
                prevCard.setVisibility(View.VISIBLE);
            }
        });

        prevCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next card shows again because the page just left follows this one; the
                // callback hides the previous card when pageIndex reaches 0.
                pageIndex--;
                loadPosters();
                nextCard.setVisibility(View.VISIBLE);
            }
        });
        pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled, and other actions are left to the default
                // handling; Math.max turns "0" or a negative entry into page 0.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // The input is 1-based, so entering "3" sets pageIndex to 2. Input that is
                        // not a number is consumed without loading.
                        pageIndex = Math.max(0, Integer.parseInt(pageInput.getText().toString()) - 1);
                    } catch (NumberFormatException e) {
                        // Returning true consumes the action, so bad input neither loads nor
                        // changes pageIndex.
                        return true;
                    }
                    loadPosters();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A focused nav card takes the highlight background, contrasting text and icon color and an
     * elevation of 10; losing focus restores the surface look with no elevation. Both cards follow
     * the same rule.
     */
    private void setupFocusEffects() {
        nextCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_light));
                    nextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.text_on_surface));
                    nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_on_surface));
                    nextCard.setCardElevation(10.0f);
                } else {
                    nextCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.surface));
                    nextLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.text));
                    nextIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text));
                    nextCard.setCardElevation(0f);
                }
            }
        });
        prevCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_light));
                    prevLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.text_on_surface));
                    prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_on_surface));
                    prevCard.setCardElevation(10.0f);
                } else {
                    prevCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.surface));
                    prevLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.text));
                    prevIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text));
                    prevCard.setCardElevation(0f);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.posters_segment, container, false);
        // The list is cleared before the adapter is built so posters from the previous category
        // don't show while the first page loads; a view built again starts on that page too.
        Setting.customModels.clear();
        // shownPage resets with pageIndex so an empty first result falls back to page 0, not to a
        // page from an earlier view.
        pageIndex = shownPage = 0;
        setupViews();
        // focusHolder belongs to the activity; this listener sends focus to the first poster after
        // layout, and the delayed step below fires it.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                posterList.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            View view = posterList.getLayoutManager().findViewByPosition(0);
                            MaterialCardView card = view.findViewById(R.id.mainCard);
                            card.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The 5 ms delay lets the view attach before focus is requested; an open menu is collapsed
        // first so focusHolder can take focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().menuOpen)
                    MainActivity.getInstance().collapseMenu();
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 5);
        return rootView;
    }

    /**
     * When shown again, the focusHolder listener is pointed back at this grid, now at the card at
     * position Setting.pos instead of the first one, and the same delayed collapse and focus step
     * fires it.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    posterList.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                View view = posterList.getLayoutManager().findViewByPosition(Setting.pos);
                                MaterialCardView card = view.findViewById(R.id.mainCard);
                                card.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.getInstance().menuOpen)
                        MainActivity.getInstance().collapseMenu();
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            }, 5);
        }
    }
}
