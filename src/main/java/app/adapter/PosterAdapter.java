/*
 * Binds poster cards for a list of PostersModel and handles what happens when a card gains D-pad
 * focus. bindPoster loads the poster image into three views, fills the text, and wires the card
 * either as a "more" card that opens PostersFragment or as a poster that opens DetailFragment with
 * the poster's JSON. On focus, the card is restyled, home rows scroll HomeFragment.homeScrollView,
 * and grids (focusMode 3) detect their last row and call loadMoreListener. The focused flag moves
 * among items, the HomeFragment slider is rebuilt for the focused poster, and itemFocusListener is
 * notified. State is shared through static fields of Setting, HomeFragment and PostersFragment.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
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

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.ItemClickListener;
import app.listener.OnPositionListener;
import app.browse.DetailFragment;
import app.browse.HomeFragment;
import app.browse.PostersFragment;

public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List items;
    public RecyclerView recyclerView;
    /**
     * Selects focus behaviour. 0 collapses MainActivity's side menu on focus, 2 keeps down-focus
     * on every card, and 3 treats the list as a grid with last-row handling. Other values get none
     * of these.
     */
    private int focusMode = 0;
    /**
     * listId and listTitle are handed to PostersFragment when the "more" card is clicked. The
     * four-argument constructor leaves them at "-1" and "".
     */
    private String listId = "-1";
    private String listTitle = "";
    /**
     * When true, focus records the card in Setting.view and scrolls HomeFragment.homeScrollView. A
     * click also records the card in Setting.view.
     */
    private boolean homeRow = false;
    /**
     * Index of this row in the home list. It is sent to itemFocusListener and compared with the
     * last index of Setting.homeListModels.
     */
    private int rowPosition = 0;
    /**
     * Chooses replaceFragment over addFragment when a poster click opens DetailFragment.
     */
    private boolean replaceOnClick = false;
    /**
     * When true, cards whose position is below spanCount keep up-focus on themselves.
     */
    private boolean topFocusEnabled = false;

    public interface PosterCallback{}

    public PosterAdapter(Context context, List items, RecyclerView recyclerView,int focusMode) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
        this.focusMode = focusMode;
    }

    public void setReplaceOnClick(boolean replaceOnClick) {
        this.replaceOnClick = replaceOnClick;
    }

    public PosterAdapter(Context context, List items, RecyclerView recyclerView,int focusMode, String listId,String listTitle,boolean homeRow) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
        this.focusMode = focusMode;
        this.listId = listId;
        this.listTitle = listTitle;
        this.homeRow = homeRow;
    }
    public PosterAdapter(Context context, List items, RecyclerView recyclerView,int focusMode, String listId,String listTitle,boolean homeRow,int rowPosition) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
        this.focusMode = focusMode;
        this.listId = listId;
        this.listTitle = listTitle;
        this.homeRow = homeRow;
        this.rowPosition = rowPosition;
    }

    /**
     * The grid column count, read from the grid's layout manager when a card gains focus in
     * focusMode 3, where it is a modulo divisor.
     */
    private int spanCount;
    /**
     * Number of cards in the grid's last row, or spanCount when the last row is full.
     */
    private int extraCount;
    /**
     * Called with the card's position when focus enters the grid's last row in focusMode 3. If it
     * is unset, the resulting exception is caught.
     */
    private OnPositionListener loadMoreListener;
    /**
     * Told of every focus gain, with rowPosition. HomeListAdapter uses it to append the next home
     * row.
     */
    private ItemClickListener itemFocusListener;

    public void bindPoster(PosterViewHolder holder, int position) {
        PostersModel poster = (PostersModel) items.get(position);
        // The last card sets its left focus target to itself, so D-pad left keeps focus there.
        // Every other card is reset to default focus search.
        if(position == getItemCount()-1)
        {
            holder.focusCard.setNextFocusLeftId(holder.focusCard.getId());
        }
        else holder.focusCard.setNextFocusLeftId(View.NO_ID);
        // spanCount is only read in focusMode 3 when a card gains focus. Until then it is 0, and
        // no position satisfies position < 0.
        if(topFocusEnabled) {
            if (position < spanCount) {
                holder.focusCard.setNextFocusUpId(holder.focusCard.getId());
            }
        }
        // If getType() returns null, equals throws and coverCard keeps whatever visibility it had
        // from a previous binding.
        try {
            if(poster.getType().equals("movie"))
                holder.coverCard.setVisibility(View.GONE);
            else holder.coverCard.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The same image feeds three views. Only the backdrop and poster get
        // RoundedCorners(70).
        Glide
                .with(context)
                .load(poster.getImage())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.thumbView);

        Glide
                .with(context)
                .load(poster.getImage())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70)))
                .into(holder.backdropView);

        Glide
                .with(context)
                .load(poster.getImage())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70)))
                .into(holder.posterView);

        holder.titleView.setText(poster.getTitle());
        if(poster.isPersian()) {
            holder.persianBadge.setVisibility(View.VISIBLE);
        }
        else holder.persianBadge.setVisibility(View.GONE);
        holder.yearView.setText(poster.getYear());
        DecimalFormat format = new DecimalFormat("#.##");
        String numberAsString = format.format(poster.getImdb());
        holder.ratingView.setText(poster.getImdb()+"");

        // This is the marker entry added by HomeListAdapter. It shows moreCard, hides the poster
        // and cover cards, and titles itself with R.string.more.
        if(poster.isLast()) {
            holder.moreCard.setVisibility(View.VISIBLE);
            holder.lastCard.setVisibility(View.GONE);
            holder.coverCard.setVisibility(View.GONE);
            holder.titleView.setText(R.string.more);
            holder.focusCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category is passed through static fields, set before the new
                    // PostersFragment is created.
                    PostersFragment.categoryId = listId;
                    PostersFragment.categoryTitle = listTitle;
                    MainActivity.getInstance().replaceFragment(new PostersFragment());
                }
            });
            holder.focusCard.setNextFocusLeftId(holder.focusCard.getId());
        }
        else {

            holder.moreCard.setVisibility(View.GONE);
            holder.lastCard.setVisibility(View.VISIBLE);
            holder.focusCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For home rows, the card that opened the detail screen is kept in
                    // Setting.view.
                    if(homeRow == true)
                        Setting.view = holder.focusCard;
                    Log.d("fkdjfkldjfl","MovieAdapter: "+poster.getModelString());
                    Fragment fragment = new DetailFragment();
                    Bundle args = new Bundle();
                    // DetailFragment receives the poster's model string under the key "model".
                    args.putString("model",poster.getModelString());
                    fragment.setArguments(args);
                    if(replaceOnClick) {
                        MainActivity.getInstance().replaceFragment(fragment);
                    }
                    else {
                        MainActivity.getInstance().addFragment(fragment);
                    }
                }
            });
        }

        // The stroke colour is set once here. Focus changes only switch the stroke width between 5
        // and 0.
        holder.focusCard.setStrokeColor(ContextCompat.getColor(context,R.color.orange));
        holder.focusCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    if (homeRow == true) {
                        Setting.view = holder.focusCard;
                        // Measures and then animates the scroll. It saves scrollY, jumps to 0, and
                        // asks for the card's rect to be on screen; the rect is 105 px taller
                        // unless suppressFocusJump is set, and that flag is consumed once. It then
                        // reads the resulting scrollY, restores the old value and smooth-scrolls
                        // to the new one.
                        HomeFragment.homeScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                int last_scroll_y = HomeFragment.homeScrollView.getScrollY();
                                HomeFragment.homeScrollView.scrollTo(0, 0);
                                if(HomeFragment.suppressFocusJump) {
                                    HomeFragment.suppressFocusJump = false;
                                    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                                }
                                else {
                                    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight() + 105), true);
                                }
                                int next_scroll_y = HomeFragment.homeScrollView.getScrollY();
                                HomeFragment.homeScrollView.scrollTo(0, last_scroll_y);
                                HomeFragment.homeScrollView.smoothScrollTo(0, next_scroll_y);
                            }
                        });

                        // On the last home row, down-focus stays on the card, since no row exists
                        // below it.
                        if(rowPosition == Setting.homeListModels.size()-1) {
                            holder.focusCard.setNextFocusDownId(holder.focusCard.getId());
                        }
                    }
                    holder.titleView.setSelected(true);
                    if(focusMode == 0) {
                        MainActivity.getInstance().collapseMenu();
                        MainActivity.getInstance().menuOpen = false;
                        MainActivity.getInstance().sideMenu.stopNestedScroll();
                    }
                    else if(focusMode == 3) {
                        // Example: 10 items with 4 spans gives extraCount 2, so positions 8 and 9
                        // satisfy position+2 > 9 and count as the last row. With 8 items, 8%4 is
                        // 0, so extraCount becomes 4, and positions 4 to 7 satisfy position+4 > 7.
                        spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        extraCount = items.size()%spanCount;
                        if(extraCount == 0)
                            extraCount = spanCount;
                        if((position+extraCount)>(items.size()-1)) {
                            holder.focusCard.setNextFocusDownId(holder.focusCard.getId());
                            try {
                                loadMoreListener.onPosition(position);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else holder.focusCard.setNextFocusDownId(View.NO_ID);
                    }
                    holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.white));
                    holder.focusCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.orange));
                    holder.focusCard.setStrokeWidth(5);

                    // Keeps one focused flag across items. The first flagged item is cleared and
                    // this poster is flagged, then the slider is reset to a single SliderModel of
                    // type "4" built from this poster, with the dots hidden and sliderActive set.
                    // If the JSON fails to parse, the item is added without a poster object.
                    boolean focusedFound = false;
                    for (Iterator<PostersModel> iterator = items.iterator(); iterator.hasNext(); ) {
                        PostersModel model = iterator.next();
                        if (model.isFocused() == true) {
                            model.setFocused(false);
                            poster.setFocused(true);
                            try {
                                Setting.sliderModels2.clear();
                                HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);
                                SliderModel lastItem = new SliderModel("-1",poster.getTitle(),"4",poster.getCover());
                                try {
                                    JSONObject object = new JSONObject(poster.getModelString());
                                    lastItem.setPoster(object);
                                }
                                catch (JSONException e)
                                {e.printStackTrace();}
                                Setting.sliderModels2.add(lastItem);
                                HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);
                                HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                                HomeFragment.sliderActive = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            focusedFound = true;
                            break;
                        }
                    }
                    // No item was marked focused yet: fall back to the first one
                    if (!focusedFound) {
                        // Flags item 0 and requests focus on the first child's card. Focus landing
                        // on another card runs that card's listener with item 0 already flagged.
                        try {
                            ((PostersModel)items.get(0)).setFocused(true);
                            ((MaterialCardView) recyclerView.getChildAt(0).findViewById(R.id.card_focus)).requestFocus();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Without a flagged item, the slider is built from item 0 rather than from
                        // the poster that gained focus.
                        try {
                            Setting.sliderModels2.clear();
                            HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);
                            SliderModel lastItem = new SliderModel("-1",((PostersModel)items.get(0)).getTitle(),"4",((PostersModel)items.get(0)).getCover());
                            try {
                                JSONObject object = new JSONObject(((PostersModel)items.get(0)).getModelString());
                                lastItem.setPoster(object);
                            }
                            catch (JSONException e)
                            {e.printStackTrace();}
                            Setting.sliderModels2.add(lastItem);
                            HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);
                            HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                            HomeFragment.sliderActive = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                else {
                    // Loss of focus restores the unfocused look: grey title, base card colour and
                    // no stroke.
                    holder.titleView.setSelected(false);
                    holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.light_gray));
                    holder.focusCard.setCardBackgroundColor(ContextCompat.getColor(context,R.color.card_base_color));
                    holder.focusCard.setStrokeWidth(0);
                }
                // Runs after all other focus handling, so HomeListAdapter appends rows only once
                // styling and the slider are updated.
                if(hasFocus) {
                    try {
                        itemFocusListener.onItemClick(rowPosition,holder.focusCard);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // In focusMode 2, down-focus never leaves the card.
        if(focusMode == 2) {
            holder.focusCard.setNextFocusDownId(holder.focusCard.getId());
        }
        // Any focus change on infoLayout, gained or lost, sends focus back to focusCard, so the
        // card stays the only focus target in the cell.
        holder.infoLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.focusCard.requestFocus();
            }
        });
    }

    public void setItemFocusListener(ItemClickListener itemFocusListener) {
        this.itemFocusListener = itemFocusListener;
    }

    public void setLoadMoreListener(OnPositionListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell inflates cell_poster_item, which holds every view the holder looks up below.
        View view = inflater.inflate(R.layout.cell_poster_item, parent, false);
        PosterViewHolder holder = new PosterViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder, int position) {
        bindPoster(holder, position);
    }

    public class PosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView backdropView;
        private ImageView posterView;
        private ImageView thumbView;
        private TextView titleView;
        private TextView yearView;
        private TextView ratingView;
        private MaterialCardView focusCard;
        private MaterialCardView lastCard;
        private MaterialCardView coverCard;
        private MaterialCardView moreCard;
        private RelativeLayout infoLayout;
        private MaterialCardView trailerCard;
        private RelativeLayout persianBadge;

        PosterViewHolder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.img_poster);
            infoLayout = itemView.findViewById(R.id.layout_info);
            coverCard = itemView.findViewById(R.id.card_cover);
            backdropView = itemView.findViewById(R.id.img_backdrop);
            trailerCard = itemView.findViewById(R.id.card_trailer);
            ratingView = itemView.findViewById(R.id.txt_rating);
            yearView = itemView.findViewById(R.id.txt_year);
            thumbView = itemView.findViewById(R.id.img_thumb);
            persianBadge = itemView.findViewById(R.id.persian_badge);
            titleView = itemView.findViewById(R.id.txt_title);
            focusCard = itemView.findViewById(R.id.card_focus);
            moreCard = itemView.findViewById(R.id.card_more);
            lastCard = itemView.findViewById(R.id.card_last);
            itemView.setOnClickListener(this);
        }

        /**
         * Clicks are handled by the listeners set on focusCard in bindPoster.
         */
        @Override
        public void onClick(View v) {
            // Clicks are handled by the focus card
        }
    }
}
