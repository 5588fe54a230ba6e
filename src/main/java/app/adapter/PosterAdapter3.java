/*
 * Binds PostersModel items into focusable poster cards for a remote-driven RecyclerView, with
 * nearly all behaviour set up as listeners inside bindItem. A click opens a DetailFragment
 * carrying the item's model string, or, on the item flagged as last, a PostersFragment for the
 * category given through setCategory. Gaining focus highlights the card, moves the single focused
 * flag in the shared list to this item, and makes it the only entry of the home slider through
 * static fields on HomeFragment and Setting. In grid mode (layoutType 3), focus on the bottom row
 * stops downward focus and asks the load-more listener for more items.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SliderModel;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import app.browse.DetailFragment;
import app.browse.HomeFragment;
import app.browse.PostersFragment;
import app.browse.StarDetailFragment;

import app.listener.ItemClickListener;
import app.listener.OnPositionListener;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterAdapter3 extends RecyclerView.Adapter<PosterAdapter3.PosterViewHolder> {

    private PosterCallback callback;
    private LayoutInflater inflater;
    private List items;
    private Context context;
    /**
     * Chooses focus behaviour: 0 collapses the main menu on focus, 2 keeps downward focus on each
     * card, and 3 is the grid with bottom-row paging. Any other value gets none of these.
     */
    private int layoutType = 0;
    public RecyclerView recyclerView;
    /**
     * Stays "-1" and "" until setCategory is called, and is read only by the "more" tile's click.
     */
    private String categoryId = "-1";
    private String categoryName = "";
    /**
     * When true, a click stores the clicked card in Setting.view before the detail screen opens.
     */
    private boolean trackFocus = false;
    private OnPositionListener loadMoreListener;
    private ItemClickListener itemFocusListener;
    private boolean selectionEnabled = false;
    /**
     * False keeps upward focus on the card itself. True sends it to StarDetailFragment.bioCard,
     * which must then exist when rows are bound.
     */
    private boolean useDefaultFocus = false;

    /**
     * Scratch values, recomputed on every focus in grid mode.
     */
    private int lastRowRemainder;
    private int spanCount;
    /**
     * Passed to the item focus listener in place of the bound position. Nothing in this class
     * changes it from 0.
     */
    private int selectedPosition= 0;

    /**
     * The recycler is kept to read the grid's span count and to reach the first attached card.
     * layoutType and useDefaultFocus are fixed for the adapter's life.
     */
    public PosterAdapter3(Context context, List data,  RecyclerView recycler,int layoutType, boolean useDefaultFocus) {
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
        recyclerView= recycler;
        this.layoutType=layoutType;
        this.useDefaultFocus=useDefaultFocus;
    }

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_poster, parent, false);


        return new PosterViewHolder(view);
    }

    public void bindItem(PosterViewHolder holder, int position) {

        // The list must hold only PostersModel; any other element throws ClassCastException here.
        final PostersModel item = (PostersModel) items.get(position);

        if (!useDefaultFocus) {
            holder.posterCard.setNextFocusUpId(holder.posterCard.getId());
        }else {
            holder.posterCard.setNextFocusUpId(StarDetailFragment.bioCard.getId());
        }

        // Every focus id is set in both branches because holders are recycled, so an old override
        // would otherwise stay on a reused card.
        if (position == getItemCount() - 1) {
            holder.posterCard.setNextFocusLeftId(holder.posterCard.getId());
        } else {
            holder.posterCard.setNextFocusLeftId(View.NO_ID);
        }


        // A null type throws and is caught. The info card then keeps whatever visibility the
        // recycled holder last had.
        try {
            if (item.getType().equals("movie")) {
                holder.movieInfoCard.setVisibility(View.GONE);
            } else {
                holder.movieInfoCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The same image is loaded three times: unrounded into the blur layer, and with 70-pixel
        // rounded corners into the two foreground images. skipMemoryCache makes every bind reload
        // it rather than reuse Glide's memory cache.
        Glide.with(context).load(item.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(holder.blurImage);
        Glide.with(context).load(item.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.cardImage);
        Glide.with(context).load(item.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.posterImage);

        holder.titleText.setText(item.getTitle());

        if (item.isPersian()) {
            holder.persianBadge.setVisibility(View.VISIBLE);
        } else {
            holder.persianBadge.setVisibility(View.GONE);
        }
        holder.yearText.setText(item.getYear());
        DecimalFormat df = new DecimalFormat("#.##");
        df.format(item.getImdb());
        holder.ratingText.setText(item.getImdb() + "");

        // The tail item turns into a "more" tile: detail and info cards are hidden and the title
        // is replaced. Its click writes the category into PostersFragment's static fields before
        // adding the fragment.
        if (item.isLast()) {
            holder.moreCard.setVisibility(View.VISIBLE);
            holder.detailCard.setVisibility(View.GONE);
            holder.movieInfoCard.setVisibility(View.GONE);
            holder.titleText.setText(R.string.more);
            holder.posterCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostersFragment.categoryId = categoryId;
                    PostersFragment.categoryTitle = categoryName;
                    MainActivity.getInstance().addFragment(new PostersFragment());
                }
            });
            // Overrides the earlier left-focus choice, so the "more" tile pins left focus wherever
            // it sits.
            holder.posterCard.setNextFocusLeftId(holder.posterCard.getId());
        } else {
            holder.moreCard.setVisibility(View.GONE);
            holder.detailCard.setVisibility(View.VISIBLE);

            // Regular items get a fresh click listener on every bind, replacing the "more"
            // listener a recycled holder may carry.
            holder.posterCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (trackFocus) {
                        Setting.view =    holder.posterCard;
                    }
                    Fragment fragment = new DetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("model", item.getModelString());
                    fragment.setArguments(bundle);
                    MainActivity.getInstance().addFragment(fragment);
                }
            });
        }
        // The stroke colour is fixed; focus is shown only by switching the stroke width between 5
        // and 0.
        int color = ContextCompat.getColor(context, R.color.focus_border);
        holder.posterCard.setStrokeColor(color);
        holder.posterCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // Publishes the focused position through a static field that other screens can
                    // read.
                    StarDetailFragment.posterIndex = position;
                    holder.titleText.setSelected(true);
                    if (layoutType==0) {
                        MainActivity.getInstance().collapseMenu();
                    }else if (layoutType==3) {
                        // Bottom-row test. With 10 items and 4 spans the remainder is 2, so
                        // position 8 gives 8+2=10>9 (bottom) and position 7 gives 9>9 (not
                        // bottom). With 8 items the remainder 0 becomes 4, so positions 4 to 7
                        // count as bottom. The layout manager must be a GridLayoutManager.
                        spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        lastRowRemainder = items.size() % spanCount;
                        if (lastRowRemainder == 0) {
                            lastRowRemainder = spanCount;
                        }
                        if (position + lastRowRemainder > items.size()-1) {

                            // Down focus stays on the card, and the listener is told on every
                            // focus of a bottom-row card, so it can get the same position more
                            // than once. A null listener's exception is caught.
                            holder.posterCard.setNextFocusDownId(holder.posterCard.getId());
                            try {
                                loadMoreListener.onPosition(position);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Clears the pin for non-bottom cards, which matters when a recycled
                            // holder was on the bottom row.
                            holder.posterCard.setNextFocusDownId(View.NO_ID);

                        }
                    }

                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.posterCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.focus_border));
                    holder.posterCard.setStrokeWidth(5);

                    // Move the focused flag to this poster and show it in the home slider;
                    // if no poster was focused yet, fall back to the first one.
                    boolean first = true;
                    // The flags change before the slider update, so they stay moved even when the
                    // HomeFragment statics are null and the caught exception skips the slider. If
                    // this item already held the flag, it is cleared and set again.
                    for (PostersModel model : (List<PostersModel>) items) {
                        if (model.isFocused()) {
                            model.setFocused(false);

                            item.setFocused(true);
                            first = false;
                            try {
                                // The slider data is replaced with one entry built from this item,
                                // its dots are hidden and its adapter is reattached and notified.
                                Setting.sliderModels2.clear();
                                HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);
                                SliderModel sliderModel = new SliderModel("-1", item.getTitle(), "4", item.getCover());
                                try {
                                    sliderModel.setPoster(new JSONObject(item.getModelString()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Setting.sliderModels2.add(sliderModel);
                                HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);
                                HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                                HomeFragment.sliderActive = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    if (first) {
                        // Here item 0 gets the flag, not the focused item, and the first attached
                        // child, which need not be adapter position 0, is asked for focus. That
                        // request can fire its own listener, which then finds item 0 flagged. An
                        // empty list throws on get(0) and is caught.
                        try {
                            ((PostersModel) items.get(0)).setFocused(true);
                            ((MaterialCardView)(recyclerView.getChildAt(0).findViewById(R.id.card))).requestFocus();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            Setting.sliderModels2.clear();
                            HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);
                            SliderModel sliderModel = new SliderModel("-1", ((PostersModel) items.get(0)).getTitle(), "4", ((PostersModel) items.get(0)).getCover());
                            try {
                                sliderModel.setPoster(new JSONObject(((PostersModel) items.get(0)).getModelString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Setting.sliderModels2.add(sliderModel);
                            HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);
                            HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                            HomeFragment.sliderActive = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Losing focus undoes the highlight but leaves the focused flag and slider as
                    // they are.
                    holder.titleText.setSelected(false);
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.dark));
                    holder.posterCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bg_poster));
                    holder.posterCard.setStrokeWidth(0);
                }
                if (hasFocus) {
                    // Runs for every gained focus after the highlight. A missing listener's
                    // exception is caught.
                    try {
                        itemFocusListener.onItemClick(selectedPosition, holder.posterCard);


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


            }
        });
        // Set after the listener, so in layoutType 2 every card keeps down focus on itself.
        if(layoutType==2){
            holder.posterCard.setNextFocusDownId(holder.posterCard.getId());
        }
        // Any focus change on the surrounding area, gained or lost, hands focus to the card, so
        // the card is the part that shows the highlight.
        holder.focusArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.posterCard.requestFocus();
            }
        });

    }



    public void setSelectionEnabled(boolean enabled){
        selectionEnabled = enabled;
    }

    /**
     * Used only in layoutType 3 when a bottom-row card gains focus.
     */
    public void setLoadMoreListener(OnPositionListener listener){
        loadMoreListener = listener;
    }

    /** The category the "more" tile opens. */
    public void setCategory(String id, String name){
        categoryId = id;
        categoryName = name;
    }


    @Override
    public int getItemCount() {
        // Counts the "more" tile too, since it is an ordinary list element flagged as last.
        return items.size();
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder, int position) {

        bindItem(holder, position);
    }


    /**
     * Looks up each child view once per holder so bindItem only rewires listeners and content.
     * posterCard is the R.id.card view that the focus fallback also finds.
     */
    public class PosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MaterialCardView movieInfoCard;
        private MaterialCardView extraCard;
        private TextView ratingText;
        private TextView yearText;
        private TextView titleText;
        private ImageView posterImage;
        private ImageView blurImage;
        private ImageView cardImage;
        private RelativeLayout focusArea;
        private MaterialCardView posterCard;
        private MaterialCardView detailCard;
        private MaterialCardView moreCard;
        private RelativeLayout persianBadge;

        PosterViewHolder(View itemView) {
            super(itemView);

            posterImage = itemView.findViewById(R.id.posterImage);
            focusArea = itemView.findViewById(R.id.focusArea);
            movieInfoCard = itemView.findViewById(R.id.movieInfoCard);
            cardImage = itemView.findViewById(R.id.cardImage);
            extraCard = itemView.findViewById(R.id.extraCard);
            ratingText = itemView.findViewById(R.id.ratingText);
            yearText = itemView.findViewById(R.id.yearText);
            blurImage = itemView.findViewById(R.id.blurImage);
            persianBadge = itemView.findViewById(R.id.persianBadge);
            titleText = itemView.findViewById(R.id.titleText);
            posterCard = itemView.findViewById(R.id.card);
            moreCard = itemView.findViewById(R.id.moreCard);
            detailCard = itemView.findViewById(R.id.detailCard);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {

            }
        }
    }

    public interface PosterCallback {

    }
}
