/*
 * Pages through the subscriber's list from the MY_LIST endpoint and moves D-pad focus between the
 * poster grid and its paging controls. onCreateView resets Setting.myListModels and the page
 * counters, then calls bindViews, which wires the views, the adapter and the listeners and issues
 * the first loadPosters call. The next button, the previous button and the page field each change
 * currentPage and call loadPosters again. A non-empty reply replaces Setting.myListModels, the
 * list the adapter was built over, and focuses the first card. An empty reply hides next and rolls
 * the page back. Focus on MainActivity.focusHolder acts as an anchor whose listener forwards focus
 * into the grid.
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

import app.adapter.PosterAdapter2;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.listener.BackHandler;
import app.listener.OnPositionBoundListener;
import app.listener.OnPositionListener;

import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged grid of the subscriber's list, 8 columns wide. The static views and selectedPosition are
 * shared by every instance and point at whatever onCreateView bound last.
 */
public class HomePostersFragment extends Fragment implements BackHandler {
    View rootView;
    ScrollView scrollView;
    LinearLayout loadingLayout;
    MaterialCardView nextButton,prevButton;
    TextInputLayout pageInputLayout;
    public static RecyclerView postersList;
    PosterAdapter2 postersAdapter;
    TextView nextLabel,prevLabel,pageLabel;
    ImageView nextIcon,prevIcon;
    /**
     * Zero-based page index sent in the request path; the page field shows this value plus one.
     */
    int currentPage = 0;
    /**
     * The currentPage of the posters on screen; an empty page steps currentPage back to it.
     */
    int shownPage = 0;
    TextInputEditText pageInput;
    public static LinearLayout emptyLayout;
    ProgressBar progressBar;
    /**
     * Set by the click listener from bindViews. onHiddenChanged puts focus back on this cell when
     * the fragment is shown again.
     */
    public static int selectedPosition;
    public static LinearLayout contentLayout;

    /**
     * Requests page currentPage at the path "/<subscriber id>/<currentPage>"; for example, id 42
     * on the third page gives "/42/2". Focus is parked on pageLabel, and the loading overlay with
     * its progress bar stays up until the reply is handled.
     */
    private void loadPosters(){
        pageLabel.requestFocus();
        String subscriberId = String.valueOf(Setting.getId(getContext()));
        String link = "/"+subscriberId + "/" + currentPage;
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.MY_LIST,link);
        apiRequest.setShowProgress(false);
        // An IOException from execute is only logged.
        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    // A reply that fails to parse hides loadingLayout and leaves the grid
                    // unchanged.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // The reply must be an object holding a "posters" array. A missing key
                        // lands in the JSONException branch below.
                        JSONObject json = new JSONObject(response);
                        JSONArray postersData = json.getJSONArray("posters");
                        if (postersData.length()==0){
                            // the requested page is empty: step back to the last page that had posters
                            prevButton.requestFocus();
                            nextButton.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            // currentPage is 1 here only when the second page came back empty, so
                            // the grid still holds page 0. Focus goes to that page's last card,
                            // and previous is hidden because no other page exists.
                            if (currentPage==1){
                                // Posting waits for the pending layout pass. If the card is still
                                // not laid out, findViewByPosition returns null and the resulting
                                // exception falls into the catch, which tries once more after 300
                                // ms.
                                postersList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The position is the last card of page 0; for
                                            // example, a full page of 48 posters gives position
                                            // 47.
                                            MaterialCardView m = postersList.getLayoutManager().findViewByPosition(Setting.myListModels.size()-1).findViewById(R.id.poster_card);
                                            m.requestFocus();
                                            prevButton.setVisibility(View.GONE);
                                        }catch (Exception e){
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        MaterialCardView m = postersList.getLayoutManager().findViewByPosition(Setting.myListModels.size()-1).findViewById(R.id.poster_card);
                                                        m.requestFocus();
                                                        prevButton.setVisibility(View.GONE);
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            },300);
                                        }
                                    }
                                });

                                // Installs a position listener that points a card's next-down
                                // focus at the card itself, so pressing down on it goes nowhere.
                                // Unlike the listener from bindViews, this one does not record
                                // selectedPosition.
                                postersAdapter.setClickListener(new OnPositionListener() {
                                    @Override
                                    public void onPosition(int position) {
                                        try {
                                            MaterialCardView m = postersList.getLayoutManager().findViewByPosition(position).findViewById(R.id.poster_card);
                                            m.setNextFocusDownId(m.getId());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                // Moves currentPage back to the page shown (a typed page may lie
                                // far past it). Nothing is reloaded, so the grid keeps what it
                                // showed before.
                                currentPage = shownPage;
                            }
                        }else{
                            // For a non-empty page, the field shows the one-based number (index 2
                            // shows "3"). shownPage records this page as the target for later
                            // rollbacks.
                            pageInput.setText(String.valueOf(currentPage+1));
                            shownPage = currentPage;
                            // The list is refilled in place rather than swapped out, since the
                            // adapter was constructed over this same list.
                            Setting.myListModels.clear();
                            emptyLayout.setVisibility(View.GONE);
                            for (int i=0; i<postersData.length(); i++){
                                PostersModel poster = new PostersModel(postersData.getJSONObject(i));
                                Setting.myListModels.add(poster);
                            }
                            // While MainActivity's menu is open, the grid refreshes without taking
                            // focus, so focus stays in the menu. Otherwise the first card is
                            // focused after layout, with one retry 300 ms later if it is not laid
                            // out yet.
                            if (!MainActivity.getInstance().menuOpen){
                                postersList.getAdapter().notifyDataSetChanged();
                                postersList.scheduleLayoutAnimation();
                                postersList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MaterialCardView m = postersList.getLayoutManager().findViewByPosition(0).findViewById(R.id.poster_card);
                                            m.requestFocus();
                                            // Previous is hidden only on the first page. On other
                                            // pages its visibility stays as the click handlers
                                            // left it.
                                            if (currentPage==0){
                                                prevButton.setVisibility(View.GONE);
                                            }
                                        }catch (Exception e){
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        MaterialCardView m = postersList.getLayoutManager().findViewByPosition(0).findViewById(R.id.poster_card);
                                                        m.requestFocus();
                                                        if (currentPage==0){
                                                            prevButton.setVisibility(View.GONE);
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            },300);
                                        }
                                    }
                                });
                            }else{
                                postersList.getAdapter().notifyDataSetChanged();
                                postersList.scheduleLayoutAnimation();
                                if (currentPage==0){
                                    prevButton.setVisibility(View.GONE);
                                }
                            }
                            // fewer than a full page of 48 posters means there is no next page
                            if (postersData.length()<48){
                                // A short first page means it is the only page, so the page field
                                // and its layout are hidden along with next.
                                if (currentPage==0){
                                    pageInput.setVisibility(View.GONE);
                                    pageInputLayout.setVisibility(View.GONE);
                                }
                                nextButton.setVisibility(View.GONE);
                            }
                            loadingLayout.setVisibility(View.GONE);
                        }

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

    /**
     * Finds every view first, because setupFocusHighlights and the adapter use them. It then
     * builds an 8-column grid over Setting.myListModels, installs the adapter listeners, starts
     * the first load and wires the paging controls.
     */
    private void bindViews(){
        pageLabel = rootView.findViewById(R.id.page_label);
        pageInputLayout = rootView.findViewById(R.id.page_input_layout);
        pageInput = rootView.findViewById(R.id.page_input);
        prevButton = rootView.findViewById(R.id.prev_button);
        nextButton = rootView.findViewById(R.id.next_button);
        nextLabel = rootView.findViewById(R.id.next_label);
        prevLabel = rootView.findViewById(R.id.prev_label);
        nextIcon = rootView.findViewById(R.id.next_icon);
        prevIcon = rootView.findViewById(R.id.prev_icon);
        loadingLayout = rootView.findViewById(R.id.progress_layout);
        scrollView = rootView.findViewById(R.id.scroll_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        postersList = rootView.findViewById(R.id.list);
        progressBar = rootView.findViewById(R.id.progress_bar);
        contentLayout = rootView.findViewById(R.id.content_layout);

        setupFocusHighlights();

        postersAdapter = new PosterAdapter2(getContext(), Setting.myListModels, postersList, 3,8);
        postersAdapter.setScrollView(scrollView);
        postersAdapter.setReplaceOnOpen(true);
        postersList.setLayoutManager(new GridLayoutManager(getContext(), 8));
        postersList.setAdapter(postersAdapter);
        postersAdapter.setClickListener(new OnPositionListener() {
            @Override
            public void onPosition(int position) {
                selectedPosition = position;
            }
        });
        // When the adapter reports a bound position, the next_card_poster view at that position
        // gets its down focus pointed at next if next is visible, or else at previous if that is
        // visible. This lets D-pad down leave the grid for a paging button. With neither button
        // visible, the target is left unchanged. A view that is not laid out throws, and the
        // exception is logged.
        postersAdapter.setLoadMoreListener(new OnPositionBoundListener() {
            @Override
            public void onPositionBound(int position) {
                try {
                    MaterialCardView m = postersList.getLayoutManager().findViewByPosition(position).findViewById(R.id.next_card_poster);
                    if (nextButton.getVisibility()==View.VISIBLE){
                        m.setNextFocusDownId(nextButton.getId());
                    }else if (prevButton.getVisibility()==View.VISIBLE){
                        m.setNextFocusDownId(prevButton.getId());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        loadPosters();
        // currentPage is 0 after onCreateView, so there is no earlier page to go back to.
        prevButton.setVisibility(View.GONE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page (index 0 becomes 1) and shows previous, since a page before
                // this one now exists. Next stays visible until a short or empty reply hides it.
                currentPage = currentPage + 1;
                loadPosters();
                prevButton.setVisibility(View.VISIBLE);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page and shows next again. Previous stays visible until the reply
                // for index 0 hides it.
                currentPage = currentPage - 1;
                loadPosters();
                nextButton.setVisibility(View.VISIBLE);
            }
        });

        pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME done action is handled. Returning false for any other action leaves
                // it to the default handling.
                if (actionId== EditorInfo.IME_ACTION_DONE){
                    try {
                        // The input is one-based, so "3" loads index 2, and "0" or less gives the
                        // first page. Paging button visibility is not reset here.
                        currentPage = Math.max(0, Integer.parseInt(pageInput.getText().toString())-1);
                    }catch (NumberFormatException e){
                        // ignore input that is not a page number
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
     * Both paging buttons share one scheme. A focused button gets the secondary background, a
     * white label and icon, and elevation 10. An unfocused button returns to the background
     * colour, disabledText for label and icon, and elevation 0. This method needs the views bound
     * by bindViews.
     */
    private void setupFocusHighlights(){
        nextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    nextButton.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.secondary));
                    nextLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    nextIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.white));
                    nextButton.setCardElevation(10.0F);
                }else{
                    nextButton.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.background));
                    nextLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.disabledText));
                    nextIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.disabledText));
                    nextButton.setCardElevation(0.0F);
                }
            }
        });

        prevButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    prevButton.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.secondary));
                    prevLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                    prevIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.white));
                    prevButton.setCardElevation(10.0F);
                }else{
                    prevButton.setCardBackgroundColor(ContextCompat.getColor(getContext(),R.color.background));
                    prevLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.disabledText));
                    prevIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.disabledText));
                    prevButton.setCardElevation(0.0F);
                }
            }
        });

    }
    /**
     * When shown again, rebinds the anchor so focus returns to the selectedPosition card instead
     * of the first card as set in onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    postersList.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // selectedPosition stays 0 until a card is clicked. If that
                                // position has no laid-out view on the current page, the exception
                                // is logged and focus stays on the anchor.
                                MaterialCardView m = postersList.getLayoutManager().findViewByPosition(selectedPosition).findViewById(R.id.poster_card);
                                m.requestFocus();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // After 5 ms, the menu is collapsed if it is open and focus is put on focusHolder,
            // which fires the listener above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.getInstance().menuOpen){
                        MainActivity.getInstance().collapseMenu();
                    }
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            },5);
            // Marks the my-list entry as the selected item in MainActivity's menu.
            MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().myListMenuCard, MainActivity.getInstance().myListMenuText,MainActivity.getInstance().myListMenuIcon);
        }
    }
    /**
     * Clears focus from whichever view holds it and always returns true. When nothing holds focus,
     * the call throws inside the try and the exception is only logged.
     */
    @Override
    public boolean onBackPressed() {
        try {
            getActivity().getCurrentFocus().clearFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clearing myListModels before bindViews makes the grid start empty, not on a page left over
     * from an earlier instance; a view built again starts on the first page too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_posters_fragment, container, false);
        Setting.myListModels.clear();
        currentPage = shownPage = 0;

        bindViews();

        // The first anchor listener focuses card 0. onHiddenChanged later swaps in one that uses
        // selectedPosition.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                postersList.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MaterialCardView m = postersList.getLayoutManager().findViewByPosition(0).findViewById(R.id.poster_card);
                            m.requestFocus();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Collapses the menu if it is open, then focuses the anchor so that its listener moves
        // focus to card 0 once the grid has laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.getInstance().menuOpen){
                    MainActivity.getInstance().collapseMenu();
                }
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        },5);
        // Highlights the my-list entry in MainActivity's menu.
        MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().myListMenuCard, MainActivity.getInstance().myListMenuText,MainActivity.getInstance().myListMenuIcon);

        return rootView;
    }

}
