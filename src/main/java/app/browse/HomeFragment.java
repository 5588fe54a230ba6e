/*
 * Builds the home screen: an auto-advancing slider of featured items, a horizontal head row, a
 * stars row, and a vertical list that starts with the first home list, all filled from lists held
 * statically in Setting. onCreateView inflates the layout, then setupViews binds views and
 * adapters and calls setupSlider, and then setupMainFocus decides where focus lands when
 * MainActivity's focusHolder gains it. A java.util.Timer drives the slider and posts each tick to
 * the main thread. The timer is cancelled on pause, stop and destroy, and onResume rebuilds it
 * through setupSlider. Many views are public static fields, so they point at the most recently
 * inflated hierarchy.
 */
package app.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.filamingo.android.Model.HomeListModel;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.HomeListAdapter;
import app.adapter.PosterAdapter;
import app.adapter.SliderPagerAdapter;
import app.adapter.StarAdapter;

public class HomeFragment extends Fragment {

    public static LinearLayout topLayout;
    LinearLayout navLayout;
    LinearLayout featureLayout;
    LinearLayout bannerLayout;

    public static boolean suppressFocusJump = false;

    public static ViewPager sliderPager;
    public static SliderPagerAdapter sliderAdapter;
    public static SliderPagerAdapter sliderAdapterBackup;

    public static boolean sliderActive = false;
    /**
     * Index of the slide that last held the pager's focus; onPageSelected uses it to return that
     * slide's watch-now card to its unfocused look.
     */
    public int currentSlide = 0;
    /**
     * Milliseconds between automatic slide changes; setupSlider replaces the 3000 default with the
     * TIME_SLIDER setting times 1000, so a value of "5" gives 5000.
     */
    long slidePeriod = 3000;
    /**
     * Page the next timer tick moves to. It counts down: setupSlider starts it at the slide count,
     * each tick uses it and then decrements it, -1 wraps back to the count, and onPageSelected
     * resets it to one before the shown page.
     */
    int pendingSlide = 0;
    /**
     * Delay before the first tick; at 0 the slider advances as soon as the timer is scheduled.
     */
    final long slideDelay = 0;
    Timer sliderTimer;
    public static WormDotsIndicator sliderDotsIndicator;
    public static ScrollView homeScrollView;
    /**
     * Chooses where focus goes when titleView gains it: the first head-row card when true, the
     * slider otherwise. The first redirect clears it, and focus returning to the slider sets it
     * again.
     */
    boolean firstFocus = true;
    boolean userMovedSlider = true;
    PosterAdapter homeRowAdapter;
    TextView titleView;
    View rootView;
    StarAdapter starsAdapter;
    public static RecyclerView headRow;
    public static RecyclerView starsRow;
    HomeListAdapter homeListAdapter;
    RecyclerView homeListRecycler;
    /**
     * Index of the next entry of Setting.homeListModels to show; setupViews resets it to 0 and
     * leaves it at 1 once the first list is placed.
     */
    public static int homeListIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        setupViews();

        // The host is cast to MainActivity; any other host throws ClassCastException, which is
        // logged, and the fragment goes on without registering itself.
        try {
            ((MainActivity) getActivity()).setHomeFragment(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come after setupViews and before the delayed request below, since that request
        // gives focus to focusHolder and fires the listener installed here.
        setupMainFocus();

        // Runs 100 ms later, once the views exist: closes MainActivity's menu if it is open, then
        // focuses focusHolder so the listener from setupMainFocus moves focus into the page.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ( MainActivity.getInstance().menuOpen) {
                    MainActivity.getInstance().collapseMenu();
                }
                MainActivity.getInstance().focusHolder.requestFocus();
            }
        }, 100);

        // Returns false for every key, including back after showing a short toast, so no key event
        // is consumed here.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK)
                {
                    Toast.makeText(getContext(),"ds",Toast.LENGTH_SHORT).show();
                    return false;
                }
                return false;
            }
        });
        return rootView;
    }

    private void setupViews() {
        try {
            topLayout = rootView.findViewById(R.id.topLayout);
            navLayout = rootView.findViewById(R.id.navLayout);
            featureLayout = rootView.findViewById(R.id.featureLayout);
            bannerLayout = rootView.findViewById(R.id.bannerLayout);
            homeScrollView = rootView.findViewById(R.id.scrollView);
            titleView = rootView.findViewById(R.id.title);
            sliderPager = rootView.findViewById(R.id.sliderPager);
            homeListRecycler = rootView.findViewById(R.id.recyclerView);
            headRow = rootView.findViewById(R.id.topRecycler);
            starsRow = rootView.findViewById(R.id.starsRecycler);
            sliderDotsIndicator = rootView.findViewById(R.id.sliderDots);
        }
        catch ( NullPointerException e) {

            e.printStackTrace();
        }


        // Reset before the first home list is placed below, so a rebuilt view starts again from
        // index 0.
        homeListIndex = 0;
        //set navigation layout focus listener
        setupFocusListeners();

        //setup slider
        setupSlider();

        //setup home head rows
        try {
            // Any failure in this block is logged and leaves the head row without an adapter and
            // the title unset. For example, an empty first list makes get(size - 1) throw.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
            // Appends a PostersModel(true) end marker to the first list only when its last item is
            // not one already, so building the view again does not add a second marker to the
            // shared list.
            if (!Setting.homeListModels2.get(0).getPostersModels().get(Setting.homeListModels2.get(0).getPostersModels().size() -1 ).isLast() ) {
                Setting.homeListModels2.get(0).getPostersModels().add(new PostersModel(true));
            }
            homeRowAdapter = new PosterAdapter(getContext(), Setting.homeListModels2.get(0).getPostersModels(), headRow, 0, Setting.homeListModels2.get(0).getId(), Setting.homeListModels2.get(0).getTitle(), true);
            homeRowAdapter.setReplaceOnClick(true);
            headRow.setLayoutManager(horizontalLayoutManager);
            headRow.setAdapter(homeRowAdapter);
            headRow.getAdapter().notifyDataSetChanged();
            titleView.setText(Setting.homeListModels2.get(0).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delayed by 10 ms because headRow.getRight() is still 0 before layout; the scroll then
        // moves the horizontal scroll view to the row's right edge.
        HorizontalScrollView firstScroll = rootView.findViewById(R.id.scrollViewBrowse);
        firstScroll.postDelayed(new Runnable() {
            public void run() {
                firstScroll.smoothScrollTo(headRow.getRight(), 0);
            }
        }, 10);


        //setup stars row
        starsAdapter = new StarAdapter(getContext(), Setting.starsModels, starsRow, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        starsRow.setLayoutManager(layoutManager);
        starsRow.setAdapter(starsAdapter);
        starsRow.getAdapter().notifyDataSetChanged();

        // Looks up the same scrollViewBrowse view as above and, after the same 10 ms delay,
        // scrolls it to the right edge of the stars row.
        final HorizontalScrollView starsScroll = rootView.findViewById(R.id.scrollViewBrowse);
        starsScroll.postDelayed(new Runnable() {
            public void run() {
                starsScroll.smoothScrollTo(starsRow.getRight(), 0);
            }
        }, 10);


        //setup home recycler
        try {
            // Only the first home list is given to the adapter, and homeListIndex then moves to 1.
            // If Setting.homeListModels is empty, get(0) throws, the failure is logged, and the
            // index stays at 0.
            List<HomeListModel> homeModels = new ArrayList<>();
            homeModels.add(Setting.homeListModels.get(homeListIndex));

            homeListIndex++;
            homeListAdapter = new HomeListAdapter(getContext(), homeModels, homeListRecycler);
            RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getContext());
            layoutManager2.setItemPrefetchEnabled(false);
            homeListRecycler.setLayoutManager(layoutManager2);
            homeListRecycler.setAdapter(homeListAdapter);
            homeListRecycler.getAdapter().notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns two views into focus redirects: navLayout gaining focus opens the search page through
     * MainActivity, and titleView passes its focus on to the head row or the slider.
     */
    private void setupFocusListeners(){
        navLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if ( hasFocus ) {
                    MainActivity.getInstance().openFragment(new SearchFragment(), MainActivity.getInstance().searchNavCard, MainActivity.getInstance().searchNavIcon, MainActivity.getInstance().searchNavText);

                }
            }
        });

        titleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On the first focus, the first head-row card gets focus. If its view holder
                    // is not laid out yet, focus stays on the title, but firstFocus is still
                    // cleared, so the next title focus goes to the slider.
                    if (firstFocus) {
                        RecyclerView.ViewHolder viewHolder1 = headRow.findViewHolderForAdapterPosition(0 );
                        if ( viewHolder1 != null ) {
                            viewHolder1.itemView.findViewById(R.id.card_focus).requestFocus();
                        }
                        firstFocus = false;
                    }
                    else {
                        sliderPager.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * The branch is picked once per call from MainActivity.sliderFocused, and the chosen listener
     * replaces any earlier one on focusHolder.
     */
    public void setupMainFocus() {
        //set main focus listeners
        if ( MainActivity.getInstance().sliderFocused) {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Focus goes to the slider and the page scrolls to the top; firstFocus is set
                    // so that a later title focus goes to the head row first.
                    if (hasFocus) {
                        sliderPager.requestFocus();
                        homeScrollView.scrollTo(0, 0);
                        firstFocus = true;
                    }
                }
            });
        }
        else {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {

                        // The pager is made unfocusable while focus is restored to Setting.view,
                        // so it cannot take the focus itself, and is made focusable again
                        // afterwards. If the request throws, for example on a null Setting.view,
                        // the first head-row card gets focus instead.
                        sliderPager.setFocusable(false);
                        firstFocus = false;
                        suppressFocusJump = true;
                        try {
                            Setting.view.requestFocus();
                        } catch (Exception e) {
                            RecyclerView.ViewHolder viewHolder1 = headRow.findViewHolderForAdapterPosition(0);
                            if (viewHolder1 != null) {
                                viewHolder1.itemView.findViewById(R.id.card_focus).requestFocus();
                            }
                        }

                        sliderPager.setFocusable(true);
                    }
                }
            });
        }
    }

    /**
     * Called from setupViews, from onResume after onPause dropped the timer, and from the pager's
     * own focus listener; each call builds new adapters and a new Timer.
     */
    public void setupSlider() {
        sliderActive = false;
        sliderAdapter = new SliderPagerAdapter(getContext(), Setting.sliderModels);

        sliderAdapterBackup = new SliderPagerAdapter(getContext(), Setting.sliderModels2);
        sliderPager.setAdapter(sliderAdapter);
        sliderDotsIndicator.setViewPager(sliderPager); // bind dots to pager
        sliderDotsIndicator.setVisibility(View.VISIBLE);
        // Starts the countdown at the slide count, e.g. 4 for four slides, so the first tick asks
        // for the far end.
        pendingSlide = Setting.sliderModels.size();

        // The pager takes focus itself instead of passing it to slide contents, so the slide's
        // watch-now card is styled by hand below and clicks are forwarded to it.
        sliderPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        sliderPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // With sliderActive set, gaining focus cancels the running timer, rebuilds the
                // slider, scrolls the page to the top and marks home in the menu.
                if (sliderActive && hasFocus) {
                    MainActivity.getInstance().sliderFocused = true;
                    firstFocus = true;
                    if (sliderTimer != null) {
                        sliderTimer.cancel();
                    }
                    setupSlider();
                    homeScrollView.smoothScrollTo(0, 0);
                    MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().homeNavCard, MainActivity.getInstance().homeNavIcon, MainActivity.getInstance().homeNavText);
                }
                else {
                    // Otherwise the watch-now card of the shown slide is restyled: secondary
                    // colours and elevation 10 on focus, surface colours and elevation 0 on loss.
                    // Any exception while looking up the slide's views is logged, and the styling
                    // is skipped.
                    try {
                        MaterialCardView cardWatchNow = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNowCard);
                        TextView title = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNowTitle);
                        ImageView watchIcon = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNow);
                        if (hasFocus) {
                            if (!userMovedSlider) {
                                pendingSlide = sliderPager.getCurrentItem();
                                userMovedSlider = false;
                            }
                            currentSlide = sliderPager.getCurrentItem();
                            cardWatchNow.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.secondary));
                            title.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSecondary));
                            watchIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSecondary));
                            cardWatchNow.setCardElevation(10);
                            MainActivity.getInstance().selectMenuItem(MainActivity.getInstance().homeNavCard, MainActivity.getInstance().homeNavIcon, MainActivity.getInstance().homeNavText);
                        }
                        else {
                            cardWatchNow.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.surface));
                            title.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSurfaceVariant));
                            watchIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSurfaceVariant));
                            cardWatchNow.setCardElevation(0);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        sliderPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards a click on the pager to the watch-now card of the shown slide, since
                // blocked descendants keep that card from taking focus and clicks itself.
                MaterialCardView cardWatchNow = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNowCard);
                cardWatchNow.callOnClick();
            }
        });

        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page change, whether from a tick or from the user, resets the countdown to
                // one before the new page, so the next tick steps back one page from wherever the
                // pager now is.
                pendingSlide = sliderPager.getCurrentItem() - 1;

                TextView title;
                ImageView watchIcon;
                try {
                    // Clears the focused look from the card of currentSlide. If any lookup fails,
                    // the failure is logged and the method returns without styling the new page.
                    MaterialCardView cardWatchNow = Setting.sliderModels.get(currentSlide).getView().findViewById(R.id.watchNowCard);
                    title = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNowTitle);
                    watchIcon = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNow);
                    cardWatchNow.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.surface));
                    title.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSurfaceVariant));
                    watchIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSurfaceVariant));
                    cardWatchNow.setCardElevation(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The new page's card gets the focused look only while the pager holds focus;
                    // failures here are ignored.
                    if (sliderPager.isFocused()) {
                        MaterialCardView cardWatchNow = Setting.sliderModels.get(sliderPager.getCurrentItem()).getView().findViewById(R.id.watchNowCard);
                        cardWatchNow.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.secondary));
                        title.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSecondary));
                        watchIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.onSecondary));
                        cardWatchNow.setCardElevation(10);
                    }
                } catch (Exception e) {
                }
            }
        });


        //handle slider

        final Handler handler = new Handler();
        // Runs on the main thread: a countdown of -1 wraps to the slide count, then the pager
        // smoothly moves to the counted page and the count drops by one. With three slides, -1
        // becomes 3 before the call.
        final Runnable advanceSlide = new Runnable() {
            @Override
            public void run() {
                if(pendingSlide == -1) {
                    pendingSlide = Setting.sliderModels.size();
                }
                sliderPager.setCurrentItem(pendingSlide--, true);
            }
        };

        // Timer ticks run on the timer's own thread, so each tick only posts advanceSlide to the
        // handler created on this thread, where changing the pager is allowed.
        sliderTimer = new Timer();
        List<InfoModel> infoModels = Setting.getInfoModels(getContext());
        for (InfoModel infoModel : infoModels) {
            switch (infoModel.getName()) {
                case "TIME_SLIDER":
                    // The TIME_SLIDER value is read as whole seconds; a non-numeric value throws
                    // NumberFormatException out of setupSlider before the timer is scheduled.
                    // Other names are ignored.
                    slidePeriod = Long.parseLong(infoModel.getValue()) * 1000;
                    break;
            }
        }
        sliderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(advanceSlide);
            }
        }, slideDelay, slidePeriod );
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the ticks for good when the fragment is destroyed; a cancelled Timer cannot be
        // scheduled again.
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
    }

    /**
     * Stops the slider ticks; onResume starts them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sliderTimer != null) {
            sliderTimer.cancel();
            // Clearing the field is what tells onResume that a new timer has to be built.
            sliderTimer = null;
        }
    }

    /**
     * Starts the slider ticks again after a pause that kept the view (setupSlider makes the timer).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sliderTimer == null) {
            setupSlider();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, focus returns to Setting.view; any failure, such as a
        // null view, is logged.
        if ( !hidden ) {
            try {
                Setting.view.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels without clearing the field; after onPause has already cleared it, this check
        // skips the call.
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
    }

}
