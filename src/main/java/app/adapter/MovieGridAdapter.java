/*
 * Binds a list of PostersModel items into grid cards built for D-pad navigation, filling images,
 * text and badges and wiring click and focus behavior on each card. onBindViewHolder hands each
 * position to bindMovie, which loads one image URL into three ImageViews and sets up either a
 * browse card (isLast) that opens PostersFragment or a regular card that opens a DetailFragment
 * carrying the poster's model string. Each focus gain writes shared static state: Setting.pos, the
 * focused flag on the models, and a one-slide list in Setting.sliderModels2 shown by
 * HomeFragment's pager. setScrollView must be called before any card gains focus, because the
 * focus handler posts work to that ScrollView.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DetailFragment;
import app.browse.PostersFragment;
import app.browse.SearchFragment;
import app.browse.HomeFragment;
import app.listener.OnPositionListener;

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

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieGridAdapter extends RecyclerView.Adapter<MovieGridAdapter.MovieViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List items;
    /**
     * Cards per row. Positions below it form the top row, and it drives the bottom-row test in the
     * focus handler, where a zero value would divide by zero.
     */
    private int columns;
    private OnPositionListener itemListener;
    private int startIndex = 0;
    /**
     * lastKey and lastQuery are copied into PostersFragment's static categoryId and categoryTitle
     * when the browse card is clicked.
     */
    private String lastKey = "-1";
    private String lastQuery = "";
    /**
     * When true, a detail screen replaces the current fragment; when false, it is added on top
     * through MainActivity.
     */
    private boolean replaceMode = false;

    /**
     * Outer ScrollView that is scrolled when a card gains focus; it has no default and is set
     * through setScrollView.
     */
    public ScrollView scrollView;

    /**
     * Used only on the focus fallback, to reach the main card of the first attached child view.
     */
    public RecyclerView recyclerView;
    /**
     * When true, top-row cards point D-pad up at themselves instead of at the search field.
     */
    private boolean hasHeader = false;
    /**
     * Number of cards in the grid's last row, recomputed on every focus gain.
     */
    private int rowOffset;


    /**
     * The list is kept by reference rather than copied, so the caller's later changes appear here
     * once the adapter is notified.
     */
    public MovieGridAdapter(Context context, Activity activity, List items, RecyclerView recyclerView, int startIndex, int columns) {
        this.inflater = LayoutInflater.from(context);

        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
        this.columns = columns;
        this.startIndex = startIndex;
    }

    public void setItemListener(OnPositionListener itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the item layout's params are applied.
        View mItemView = inflater.inflate(R.layout.item_movie, parent, false);

        return new MovieViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        this.bindMovie(holder, position);
    }

    /**
     * Every focus target, visibility and listener below is written on each bind, in both branches,
     * because a recycled holder keeps whatever its previous item set.
     */
    public void bindMovie(final MovieViewHolder holder, final int position) {
        final PostersModel poster = (PostersModel) items.get(position);

        // Top-row cards send D-pad up to SearchFragment's search field. If reading that static
        // field throws, for example when it is null, the catch hands up movement back to default
        // focus search.
        if (position < columns) {
            try {

                holder.mainCard.setNextFocusUpId(SearchFragment.searchInput.getId());

            } catch (Exception ignored) {
                holder.mainCard.setNextFocusUpId(View.NO_ID);

            }
        } else {
            holder.mainCard.setNextFocusUpId(View.NO_ID);
        }

        // Runs after the block above, so with a header the top row's up target becomes the card
        // itself and up movement stops there.
        if (hasHeader) {
            if (position < columns) {
                holder.mainCard.setNextFocusUpId(holder.mainCard.getId());
            }
        }

        try {
            // Only the type string movie hides the type badge. A null type throws, gets printed,
            // and leaves the badge as the recycled view had it.
            if (poster.getType().equals("movie")) {
                holder.typeCard.setVisibility(View.GONE);
            } else {
                holder.typeCard.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One image URL feeds three views: unchanged into the cover, and with rounded corners into
        // the back and front images. skipMemoryCache makes each request bypass Glide's memory
        // cache.
        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(holder.coverImage);

        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.backImage);

        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.frontImage);


        holder.titleText.setText(poster.getTitle());


        if (poster.isPersian()) {
            holder.persianBadge.setVisibility(View.VISIBLE);

        } else {
            holder.persianBadge.setVisibility(View.GONE);

        }


        holder.yearText.setText(poster.getYear());

        DecimalFormat df = new DecimalFormat("#.##");
        df.format(poster.getImdb());
        holder.ratingText.setText("" + poster.getImdb());

        // Browse card: the title becomes the browse string, the side and type cards are hidden,
        // and a click opens the full category list using lastKey and lastQuery.
        if (poster.isLast()) {
            holder.lastCard.setVisibility(View.VISIBLE);
            holder.sideCard.setVisibility(View.GONE);
            holder.typeCard.setVisibility(View.GONE);
            holder.titleText.setText(R.string.browse);

            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostersFragment.categoryId = lastKey;
                    PostersFragment.categoryTitle = lastQuery;
                    MainActivity.getInstance().replaceFragment(new PostersFragment());

                }
            });


            // D-pad left points at the card itself, so focus stays on the browse card.
            holder.mainCard.setNextFocusLeftId(holder.mainCard.getId());

        } else {
            holder.lastCard.setVisibility(View.GONE);
            holder.sideCard.setVisibility(View.VISIBLE);
            // Cleared for regular cards so that a recycled holder does not keep the browse card's
            // self-pointing left target.
            holder.mainCard.setNextFocusLeftId(View.NO_ID);


            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("fkdjfkldjfl", "MovieGridAdapter: " + poster.getModelString());

                    Fragment detailFragment = new DetailFragment();
                    Bundle bundle = new Bundle();
                    // The detail screen receives the poster's whole model string under the key
                    // model.
                    bundle.putString("model", poster.getModelString());

                    detailFragment.setArguments(bundle);

                    if (replaceMode) {
                        MainActivity.getInstance().replaceFragment(detailFragment);

                    } else {
                        MainActivity.getInstance().addFragment(detailFragment);

                    }
                }
            });
        }


        // The stroke color is set once; focus only toggles the stroke width between 5 and 0 to
        // show or hide it.
        holder.mainCard.setStrokeColor(ContextCompat.getColor(context, R.color.orange));
        holder.mainCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The final card keeps D-pad left on itself. This target is cleared again only
                    // when the holder is rebound to a regular card.
                    if (position == getItemCount() - 1) {
                        holder.mainCard.setNextFocusLeftId(holder.mainCard.getId());
                    }


                    // scroll so that the focused card and the space below it become visible
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Measures the target without animating. It remembers the current
                            // offset, jumps to the top, and lets requestRectangleOnScreen jump
                            // until a rectangle twice the card's height is visible. It then reads
                            // the new offset, jumps back and smooth-scrolls to it, so the user
                            // sees an animated scroll instead of the immediate one.
                            int firstScroll = scrollView.getScrollY();
                            scrollView.scrollTo(0,0);
                            Rect bounds = new Rect(0, 0, v.getWidth(), v.getHeight()*2);

                            v.requestRectangleOnScreen(bounds, true);
                            int secondScroll = scrollView.getScrollY();
                            scrollView.scrollTo(0,firstScroll);
                            scrollView.smoothScrollTo(0,secondScroll);
                        }
                    });


                    holder.titleText.setSelected(true);


                    // Example: 10 items in 4 columns give 2, so only positions 8 and 9 pass the
                    // check below. 8 items give 0, which is replaced by 4, so positions 4 to 7
                    // pass.
                    rowOffset = (getItems().size() % getColumns());
                    if (rowOffset == 0) {
                        rowOffset = getColumns();
                    }


                    if (position + rowOffset > getItemCount() - 1) {
                        // Pointing down at the card itself keeps D-pad down on the bottom row
                        // instead of leaving the grid. NO_ID below clears the target so default
                        // focus search applies again.
                        holder.mainCard.setNextFocusDownId(holder.mainCard.getId());

                        // Bottom-row focus is reported to the OnPositionListener with this card's
                        // position. If no listener was set, the call throws and the exception is
                        // only printed.
                        try {
                            getItemListener().onPosition(position);
                        } catch (Exception e) {
                            e.printStackTrace();


                        }
                    } else {
                        holder.mainCard.setNextFocusDownId(View.NO_ID);

                    }





                    // Shared static record of the most recently focused position.
                    Setting.pos = position;


                    holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    holder.mainCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
                    holder.mainCard.setStrokeWidth(5);

                    // Hands the focused flag from the first flagged model to this poster. The scan
                    // stops at the first match. If no model is flagged, nothing changes here and
                    // the fallback below runs.
                    boolean foundFocused = false;
                    Iterator iterator = getItems().iterator();
                    while (iterator.hasNext()) {
                        PostersModel model = (PostersModel) iterator.next();
                        if (model.isFocused()) {
                            model.setFocused(false);
                            poster.setFocused(true);
                            foundFocused = true;
                            break;

                        }


                    }

                    // no item was marked as focused yet: fall back to the first one
                    if (!foundFocused) {
                        // Flags item 0 and requests focus on the first attached child's main card.
                        // This runs the listener again for that card, now with a flag present.
                        // Failures, such as an empty grid, are printed.
                        try {
                            ((PostersModel) getItems().get(0)).setFocused(true);
                            ((MaterialCardView) recyclerView.getChildAt(0).findViewById(R.id.mainCard)).requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Rebuilds the home slider as a single slide: it clears the shared list, puts
                    // the backup adapter back on the pager, adds one SliderModel and notifies the
                    // adapter. If any HomeFragment static field is null, the call throws here and
                    // the exception is printed.
                    try {
                        Setting.sliderModels2.clear();
                        HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);

                        // Uses this poster when a flag was handed over and item 0 otherwise,
                        // matching the fallback above.
                        PostersModel sliderPoster = foundFocused ? poster : (PostersModel) getItems().get(0);
                        SliderModel tempSliderModel = new SliderModel("-1", sliderPoster.getTitle(), "4", sliderPoster.getCover());
                        try {
                            // The model string is parsed into a JSONObject; on a parse error, the
                            // slide is added without it.
                            tempSliderModel.setPoster(new JSONObject(sliderPoster.getModelString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Setting.sliderModels2.add(tempSliderModel);

                        // With only one slide, the dots indicator is hidden.
                        HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);


                        HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                        HomeFragment.sliderActive = true;


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    // Losing focus restores the unfocused colors and removes the stroke; the
                    // model's focused flag is left as it is.
                    holder.titleText.setSelected(false);
                    holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_radioactive));
                    holder.mainCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_grey_800));
                    holder.mainCard.setStrokeWidth(0);
                }
            }
        });


        // Any focus change on the badge area, gained or lost, asks the main card for focus,
        // passing D-pad focus on to it.
        holder.badgeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.mainCard.requestFocus();
            }
        });


    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Read during bindMovie, so it takes effect on each card's next bind.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;

    }


    /**
     * Read when a regular card is clicked, so it applies to clicks after this call.
     */
    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;

    }


    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }


    /**
     * Holds the child views looked up by id once per inflated item, so binding only sets values on
     * them.
     */
    public class MovieViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private TextView titleText;
        private RelativeLayout persianBadge;


        private TextView yearText;
        private TextView ratingText;

        private ImageView backImage;
        private ImageView frontImage;

        private MaterialCardView typeCard;


        private MaterialCardView mainCard;
        private MaterialCardView sideCard;

        private MaterialCardView lastCard;
        private ImageView coverImage;
        private RelativeLayout badgeLayout;
        private MaterialCardView ratingCard;

        MovieViewHolder(View itemView) {
            super(itemView);

            frontImage = itemView.findViewById(R.id.frontImage);

            badgeLayout = itemView.findViewById(R.id.badgeLayout);


            typeCard = itemView.findViewById(R.id.typeCard);

            backImage = itemView.findViewById(R.id.backImage);
            ratingCard = itemView.findViewById(R.id.ratingCard);
            ratingText = itemView.findViewById(R.id.ratingText);
            yearText = itemView.findViewById(R.id.yearText);
            coverImage = itemView.findViewById(R.id.coverImage);
            persianBadge = itemView.findViewById(R.id.persianBadge);

            titleText = itemView.findViewById(R.id.itemTitle);


            mainCard = itemView.findViewById(R.id.mainCard);


            lastCard = itemView.findViewById(R.id.lastCard);

            sideCard = itemView.findViewById(R.id.sideCard);


            itemView.setOnClickListener(this); // bind the listener

        }


        @Override
        public void onClick(View v) {
            MovieGridListener listener = getMovieGridListener();
        }
    }

    public interface MovieGridListener {
    }

    private java.util.List getItems() {
        return items;
    }

    private int getColumns() {
        return columns;
    }

    private OnPositionListener getItemListener() {
        return itemListener;
    }

    private Context getContext() {
        return context;
    }

    private MovieGridListener getMovieGridListener() {
        return null;
    }

}
