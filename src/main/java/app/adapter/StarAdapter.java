/*
 * Binds StarsModel entries into star tiles, either in a grid (columns constructor) or in a compact
 * home-screen row (compact constructor). A click opens StarDetailFragment through MainActivity
 * after storing the star in a static field, or opens StarsFragment when the entry is the "last"
 * placeholder tile. On focus, a tile is highlighted and its star is written into HomeFragment's
 * slider as a single SliderModel. In compact mode focus also scrolls HomeFragment.homeScrollView;
 * in grid mode it blocks down-navigation on the last row and reports the position to the
 * pagination listener. Most coordination goes through static state in Setting, HomeFragment,
 * StarsFragment and StarDetailFragment.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.HomeFragment;
import app.browse.StarDetailFragment;
import app.browse.StarsFragment;
import app.listener.OnPositionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SliderModel;
import com.filamingo.android.Model.StarsModel;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class StarAdapter extends RecyclerView.Adapter {

    public interface StarCallback {
    }

    private Context context;
    private LayoutInflater inflater;
    private List stars;
    private RecyclerView recyclerView;
    /**
     * -1 means no grid: the compact constructor leaves it there, so position < columns is never
     * true and the last-row block is skipped.
     */
    private int columns = -1;
    /**
     * When false, focusing a tile no longer updates Setting.pos_star.
     */
    private boolean focusEnabled = true;

    /**
     * Grid mode: columns drives the first-row up-focus and the last-row rules.
     */
    public StarAdapter(Context context, List stars, RecyclerView recyclerView, int columns) {
        this.inflater = LayoutInflater.from(context);
        this.stars = stars;
        this.context = context;
        this.recyclerView = recyclerView;
        this.columns = columns;
    }

    /**
     * columns stays -1 here; compact makes focus scroll the home screen and record the tile in
     * Setting.view.
     */
    public StarAdapter(Context context, List stars, RecyclerView recyclerView, boolean compact) {
        this.inflater = LayoutInflater.from(context);
        this.stars = stars;
        this.context = context;
        this.recyclerView = recyclerView;
        this.compact = compact;
    }

    /**
     * Receives the adapter position of a focused tile in the grid's last row.
     */
    private OnPositionListener listener;

    public void setPaginationListener(OnPositionListener listener) {
        this.listener = listener;
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
    }

    public class StarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView posterView;
        private TextView nameText, roleText;
        private LinearLayout lastLayout, contentLayout;
        private MaterialCardView cardView;

        StarViewHolder(View itemView) {
            super(itemView);
            roleText = itemView.findViewById(R.id.roleText);
            lastLayout = itemView.findViewById(R.id.lastLayout);
            nameText = itemView.findViewById(R.id.nameText);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            posterView = itemView.findViewById(R.id.posterView);
            cardView = itemView.findViewById(R.id.cardView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            getCallback(StarAdapter.this);
        }
    }

    private boolean compact;
    /**
     * Recomputed on every grid focus from the current list size, so it always matches the list at
     * focus time.
     */
    private int offset;

    @Override
    public StarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.star_launch_item, parent, false);
        return new StarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStar((StarViewHolder) holder, position);
    }

    public void bindStar(StarViewHolder holder, int position) {
        StarsModel starsModel = (StarsModel) stars.get(position);
        // With 4 columns, positions 0–3 send up-focus to StarsFragment.searchInput; if that static
        // is not available the exception is printed and binding continues.
        if (position < columns) {
            try {
                holder.contentLayout.setNextFocusUpId(StarsFragment.searchInput.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.contentLayout.setNextFocusUpId(View.NO_ID);
        }
        // skipMemoryCache(true) makes Glide skip its memory cache, so a rebound tile loads its
        // image again, with a cross-fade.
        Glide.with(context)
                .load(starsModel.getImage())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.posterView);
        holder.nameText.setText(starsModel.getName());

        // getRole must not return null; an empty role hides the role text with GONE so it takes no
        // space.
        if (!starsModel.getRole().equals(""))
        {
            holder.roleText.setVisibility(View.VISIBLE);
            holder.roleText.setText(starsModel.getRole());
        }
        else
        {
            holder.roleText.setVisibility(View.GONE);
        }
        // The placeholder tile hides the poster, shows lastLayout and the "more" label, and opens
        // the full StarsFragment.
        if (starsModel.isLast()) {
            holder.lastLayout.setVisibility(View.VISIBLE);
            holder.posterView.setVisibility(View.GONE);
            holder.nameText.setText(R.string.more);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.getInstance().addFragment(new StarsFragment());
                }
            });
        } else {
            holder.lastLayout.setVisibility(View.GONE);
            holder.posterView.setVisibility(View.VISIBLE);
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (compact) {
                        // Compact mode records the tile in Setting.view before the detail screen
                        // opens.
                        Setting.view = holder.contentLayout;
                    }
                    // StarDetailFragment reads the star from this static, so it is set before the
                    // fragment is added.
                    StarDetailFragment.star = starsModel;
                    MainActivity.getInstance().addFragment(new StarDetailFragment());
                }
            });
        }
        holder.contentLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // On the final item, left-focus points at the tile itself so a left press does
                    // not move focus.
                    if (position == (getItemCount() - 1)) {
                        holder.contentLayout.setNextFocusLeftId(holder.contentLayout.getId());
                    } else {
                        holder.contentLayout.setNextFocusLeftId(View.NO_ID);
                    }
                    if (compact) {
                        Setting.view = holder.contentLayout;
                        // Measure the scroll that reveals the view, then animate to it
                        HomeFragment.homeScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                int oldY = HomeFragment.homeScrollView.getScrollY();
                                HomeFragment.homeScrollView.scrollTo(0, 0);
                                // Same measuring technique as the source list, but 105 pixels
                                // below the tile are revealed as well.
                                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight() + 105);
                                view.requestRectangleOnScreen(rect, true);
                                int newY = HomeFragment.homeScrollView.getScrollY();
                                HomeFragment.homeScrollView.scrollTo(0, oldY);
                                HomeFragment.homeScrollView.smoothScrollTo(0, newY);
                            }
                        });
                    }
                    try {
                        // The slider is reduced to one entry carrying this star, with "-1" ids and
                        // empty strings; the dots are hidden because there is only one page.
                        Setting.sliderModels2.clear();
                        HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);
                        SliderModel sliderModel = new SliderModel("-1", "", "-1", "");
                        sliderModel.setStarsModel(starsModel);
                        Setting.sliderModels2.add(sliderModel);
                        HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);
                        HomeFragment.sliderAdapterBackup.notifyDataSetChanged();
                        HomeFragment.sliderActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (columns != -1) {
                        // offset is the number of tiles in the last row. For example, 10 stars in
                        // 4 columns give offset 2, so only positions 8 and 9 meet the test; 8
                        // stars give offset 4, the whole last row. Grid mode needs
                        // setPaginationListener to be called first.
                        offset = stars.size() % columns == 0 ? columns : stars.size() % columns;
                        // When this is true, down-focus points at the tile itself so focus cannot
                        // leave the grid downward, and the listener gets the position.
                        if ((position + offset) >= getItemCount()) {
                            holder.contentLayout.setNextFocusDownId(holder.contentLayout.getId());
                            listener.onPosition(position);
                        } else {
                            holder.contentLayout.setNextFocusDownId(View.NO_ID);
                        }
                    }
                    if (focusEnabled) {
                        // Stores the adapter position of the tile that has just gained focus.
                        Setting.pos_star = position;
                    }
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.focus_highlight));
                    holder.roleText.setTextColor(ContextCompat.getColor(context, R.color.focus_highlight));
                    // Focus shows a highlight color on both texts and a 5-pixel stroke; losing
                    // focus restores light and subtitle colors and removes the stroke.
                    holder.cardView.setStrokeWidth(5);
                    boolean found = false;
                    // Only the first flagged model is cleared; if one was found, this tile's model
                    // takes the flag.
                    for (StarsModel starModel : (List<StarsModel>) stars) {
                        if (starModel.isFocused()) {
                            starModel.setFocused(false);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        starsModel.setFocused(true);
                    } else {
                        // No item was marked focused: fall back to the first one
                        try {
                            ((StarsModel) stars.get(0)).setFocused(true);
                            ((LinearLayout) recyclerView.getChildAt(0).findViewById(R.id.contentLayout)).requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (!b) {
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.light_foreground));
                    holder.roleText.setTextColor(ContextCompat.getColor(context, R.color.normal_subtitle2));
                    holder.cardView.setStrokeWidth(0);
                }
                // Forces a redraw so the color and stroke changes show at once.
                holder.contentLayout.invalidate();
            }
        });
    }

    @Override
    public int getItemCount() {
        return stars.size();
    }

    static StarCallback getCallback(StarAdapter adapter) {
        return null;
    }
}
