/*
 * Binds a list of PostersModel items to poster cards in a RecyclerView meant for D-pad focus
 * navigation. Each bind loads the poster image with Glide, fills in the title, year and rating,
 * and installs click and focus listeners that capture the bound position. A poster click opens a
 * DetailFragment, or a PostersFragment for the "all" tile, through MainActivity. Focusing a poster
 * highlights it, scrolls the outer ScrollView, marks it focused in the list and shows it on the
 * home slider. The gridRow and columnCount values decide where D-pad focus may leave a card.
 * setScrollView and setClickListener must be called before posters can be focused or clicked,
 * because both handlers use those fields without a null check.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DetailFragment;
import app.browse.HomeFragment;
import app.browse.PostersFragment;
import app.dialog.DialogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.filamingo.android.R;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SliderModel;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import app.listener.OnPositionBoundListener;
import app.listener.OnPositionListener;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is inflated once per holder, but all state and listeners are set again in bindPoster,
 * so recycled holders carry nothing over.
 */
public class PosterAdapter2 extends RecyclerView.Adapter<PosterAdapter2.PosterViewHolder2> {

    private LayoutInflater inflater;
    private List<PostersModel> items;
    /**
     * Used only when no item is flagged as focused yet; its first attached child receives focus.
     */
    public RecyclerView recyclerView;
    /**
     * Scrolled programmatically on every poster focus; it must be set before any focus change.
     */
    public ScrollView scrollView;

    /**
     * Read only in the gridRow 3 focus branch, as the divisor for the last-row size.
     */
    private int columnCount;
    /**
     * Selects focus rules: 0 collapses the menu and blocks up from nextCard, 2 blocks down from
     * nextCard, 3 computes last-row limits.
     */
    private int gridRow = 0;
    /**
     * Shared by all holders and computed only when a gridRow 3 poster gains focus. Until then it
     * is 0, and the nextCard check position + 0 > count - 1 is false for every valid position.
     */
    private int lastRowCount;
    private Context context;

    /**
     * Copied into PostersFragment's static fields only when the "all" tile is clicked.
     */
    private String categoryId = "-1";
    private String categoryName = "";

    private boolean replaceOnOpen = false;

    private OnPositionListener onPositionListener;
    private OnPositionBoundListener onPositionsBoundListener;

    /**
     * The list is kept by reference, so the focus handler's setFocused calls change the caller's
     * items.
     */
    public PosterAdapter2(Context context, List<PostersModel> data, RecyclerView recyclerView, int gridRow, int columnCount) {
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
        this.recyclerView = recyclerView;
        this.columnCount = columnCount;
        this.gridRow = gridRow;
    }

    /**
     * When true, a poster click replaces the current fragment; when false, the detail page is
     * added on top.
     */
    public void setReplaceOnOpen(boolean replace) { // chooses how the detail page is opened
        replaceOnOpen = replace;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setLoadMoreListener(OnPositionBoundListener listener) {
        onPositionsBoundListener = listener;
    }

    /**
     * Takes effect on the next click, because the click handler reads the fields at click time.
     */
    public void setCategory(String id, String name) { // what the "all" tile opens
        categoryId = id;
        categoryName = name;
    }

    @Override
    public PosterViewHolder2  onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_poster, parent, false);
        return new PosterViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder2 holder, int position) {
        bindPoster(holder, position);
    }

    public void setClickListener(OnPositionListener listener2) {
        onPositionListener = listener2;
    }

    public interface PosterListener {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every listener set here captures position, so a holder acts for that index until it is bound
     * again.
     */
    public void bindPoster(PosterViewHolder2 holder, int position) {
        PostersModel poster = items.get(position);

        // Rebinding must also reset non-last items to NO_ID, or a recycled holder would keep the
        // self-pointing left focus of a former last item.
        if (position == getItemCount() - 1) {
            holder.posterCard.setNextFocusLeftId(holder.posterCard.getId());
            holder.nextCard.setNextFocusLeftId(holder.nextCard.getId());
        } else {
            holder.posterCard.setNextFocusLeftId(View.NO_ID);
            holder.nextCard.setNextFocusLeftId(View.NO_ID);
        }

        // A null type throws inside the try, and movieCard keeps whatever visibility the recycled
        // holder last had.
        try {
            if (poster.getType().equals("movie")) {
                holder.movieCard.setVisibility(View.GONE);
            } else {
                holder.movieCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same image is requested three times. skipMemoryCache makes each request bypass
        // Glide's memory cache, and two targets get corners rounded by 70 pixels.
        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnailImage);
        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.backdropImage);
        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.posterImage);

        holder.titleText.setText(poster.getTitle());

        if (poster.isPersian())
            holder.persianBadge.setVisibility(View.VISIBLE);
        else
            holder.persianBadge.setVisibility(View.GONE);

        holder.yearText.setText(poster.getYear());

        // "#.0" always prints one decimal but no leading zero, so 7.56 shows "7.6" and 0.5 shows
        // ".5".
        DecimalFormat format = new DecimalFormat("#.0");

        holder.ratingText.setText(format.format(poster.getImdb()));

        // The "all" tile overrides the movieCard visibility set above and replaces the title with
        // the "all" string resource.
        if (poster.isLast()) {
            holder.movieCard.setVisibility(View.GONE);
            holder.allButtonCard.setVisibility(View.VISIBLE);
            holder.buttonCard.setVisibility(View.GONE);
            holder.titleText.setText(R.string.all);
            holder.posterCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PostersFragment reads its category from static fields, so they are set
                    // before the fragment is created.
                    PostersFragment.categoryId = categoryId;
                    PostersFragment.categoryTitle = categoryName;
                    PostersFragment postersPag = new PostersFragment();
                    MainActivity.getInstance().replaceFragment(postersPag);
                }
            });
            holder.posterCard.setNextFocusLeftId(holder.posterCard.getId());
            holder.nextCard.setNextFocusLeftId(holder.nextCard.getId());
        } else {
            holder.allButtonCard.setVisibility(View.GONE);
            holder.buttonCard.setVisibility(View.VISIBLE);

            // The regular branch resets the all-tile views, because a recycled holder may have
            // shown the tile before.
            holder.posterCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Throws NullPointerException if setClickListener was never called.
                    onPositionListener.onPosition(position);
                    Fragment detailPag = new DetailFragment();

                    Bundle bundle = new Bundle();

                    // DetailFragment receives the poster only as its model string under the
                    // "model" key.
                    bundle.putString("model", poster.getModelString());

                    detailPag.setArguments(bundle);

                    if (replaceOnOpen)
                        MainActivity.getInstance().replaceFragment(detailPag);
                    else
                        MainActivity.getInstance().addFragment(detailPag);
                }
            });
        }
        // The stroke color is fixed and focus only switches its width between 0 and 5.
        holder.posterCard.setStrokeColor(ContextCompat.getColor(context, R.color.red));
        holder.posterCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    if (position == getItemCount() - 1) {
                        holder.posterCard.setNextFocusLeftId(holder.posterCard.getId());
                        holder.nextCard.setNextFocusLeftId(holder.nextCard.getId());
                    }

                    // Runs after layout. It saves the scroll, jumps to the top and asks for a
                    // rectangle twice the card's height, so the card and the same height below it
                    // come into view. It reads the resulting offset, restores the old one and
                    // smooth-scrolls to it, which animates the move instead of jumping.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            int oldScroll = scrollView.getScrollY();
                            scrollView.scrollTo(0, 0);
                            Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight() * 2);
                            view.requestRectangleOnScreen(rect, true);
                            int newScroll = scrollView.getScrollY();
                            scrollView.scrollTo(0, oldScroll);
                            scrollView.smoothScrollTo(0, newScroll);
                        }
                    });

                    holder.titleText.setSelected(true);
                    // gridRow 0 is the top row, so focusing it collapses the main menu.
                    if (gridRow == 0) {

                        MainActivity.getInstance().collapseMenu();

                    } else if (gridRow == 3) {

                        if (position == getItemCount() - 1) {
                            holder.posterCard.setNextFocusLeftId(holder.posterCard.getId());
                            holder.nextCard.setNextFocusLeftId(holder.nextCard.getId());
                        }

                        // For a grid with columnCount columns, lastRowCount is the size of the
                        // final partial row. For example, 20 items in 6 columns gives 2, so
                        // positions 18 and 19 count as last-row items. An exact fit counts a full
                        // row. A columnCount of zero throws ArithmeticException.
                        lastRowCount = items.size() % columnCount;
                        if (lastRowCount == 0)
                            lastRowCount = columnCount;

                        // With 20 items, 6 columns and lastRowCount 2, position 18 gives 20 > 19,
                        // so down is blocked. Position 17 gives 19 > 19, false, so it keeps the
                        // default search.
                        if (position + lastRowCount > (items.size() - 1)) {
                            holder.nextCard.setNextFocusDownId(holder.nextCard.getId());
                        }else holder.nextCard.setNextFocusDownId(View.NO_ID);
                    }
                    // Stores the focused position in a static field that other code can read.
                    Setting.pos = position;
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.card_content_white));
                    holder.posterCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.red));
                    holder.posterCard.setStrokeWidth(5);
                    // Moves the single isFocused flag. The first flagged item is cleared and this
                    // poster is flagged, which also covers refocusing the already flagged poster.
                    boolean found = false;
                    for (PostersModel item : items) {
                        if (item.isFocused()) {
                            item.setFocused(false);
                            poster.setFocused(true);
                            found = true;
                            break;
                        }
                    }
                    // When no item is flagged, item 0 is flagged and focus goes to the first
                    // attached child's card. That re-enters this handler, which then finds the
                    // flag.
                    if (!found) {
                        items.get(0).setFocused(true);
                        MaterialCardView layout = recyclerView.getChildAt(0).findViewById(R.id.poster_card);
                        layout.requestFocus();
                    }

                    // Any exception here, such as HomeFragment's static views not being set, is
                    // printed, and the card is still invalidated afterwards.
                    try {
                        Setting.sliderModels2.clear();
                        HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);
                        // The home slider is reduced to a single slide for the focused poster, so
                        // its dots indicator is hidden.
                        SliderModel sliderModel = new SliderModel("-1", poster.getTitle(), "4", poster.getCover());
                        try {
                            // If the model string is not valid JSON, the slide is still added
                            // without a poster object.
                            sliderModel.setPoster(new JSONObject(poster.getModelString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Setting.sliderModels2.add(sliderModel);
                        HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);
                        HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // Losing focus undoes every visual change made on focus, so the card returns
                    // to gray text, the default background and no stroke.
                    holder.titleText.setSelected(false);
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.card_content_gray));
                    holder.posterCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_background));
                    holder.posterCard.setStrokeWidth(0);
                }
                holder.posterCard.invalidate();
            }
        });

        // These fixed focus locks are set at bind time. The gridRow 3 down lock is decided later,
        // on focus.
        if (gridRow == 2) {
            holder.nextCard.setNextFocusDownId(holder.nextCard.getId());
        }

        if (gridRow == 0) {
            holder.nextCard.setNextFocusUpId(holder.nextCard.getId());
        }

        // Uses the shared lastRowCount. When this card sits in the last row, down focus is blocked
        // and the load-more listener gets the position. A missing listener is caught and printed.
        holder.nextCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                MaterialCardView card = holder.nextCard;
                if (b) {
                    card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_button_background));

                    if ((position + lastRowCount) > (getItemCount() - 1)) {

                        holder.nextCard.setNextFocusDownId(holder.nextCard.getId());
                        try {
                            onPositionsBoundListener.onPositionBound(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.nextCard.setNextFocusDownId(View.NO_ID);
                    }
                } else {
                    card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_background));
                }
            }
        });

        // The cast requires the adapter's context to be an Activity, or a click throws
        // ClassCastException.
        holder.nextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMyListRemoveDialog((Activity) context, position);
            }
        });
    }

    // stores and recycles views as they are scrolled off screen
    public class PosterViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * All views are looked up once per holder, and bindPoster only changes their state.
         */
        private MaterialCardView allButtonCard, posterCard, buttonCard, movieCard, nextCard,
                extraCard;
        private TextView titleText, ratingText, yearText;
        private RelativeLayout persianBadge;
        private ImageView posterImage, backdropImage, thumbnailImage;

        PosterViewHolder2(View view) {
            super(view);

            posterImage = view.findViewById(R.id.image_poster_poster);
            backdropImage = view.findViewById(R.id.image_poster_backdrop);
            movieCard = view.findViewById(R.id.button_card_movie);
            nextCard = view.findViewById(R.id.next_card_poster);
            extraCard = view.findViewById(R.id.card_view_season_viewholder_extra_card);

            ratingText = view.findViewById(R.id.text_poster_rating);
            yearText = view.findViewById(R.id.text_poster_year);
            thumbnailImage = view.findViewById(R.id.image_poster_thumnail);

            persianBadge = view.findViewById(R.id.container_poster_persian);

            titleText = view.findViewById(R.id.text_poster_title);
            posterCard = view.findViewById(R.id.poster_card);
            allButtonCard = view.findViewById(R.id.poster_button_rectangle_card);
            buttonCard = view.findViewById(R.id.button_card_poster);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // the row itself has no click action
        }
    }
}
