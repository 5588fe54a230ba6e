/*
 * Binds CategoryModel entries to focusable cards treated as a grid of columnCount columns.
 * bindCategory loads the icon and title and fixes focus edges; on focus gain it restyles the card,
 * stores Setting.pos_category and, for last-row cards, reports the position to the
 * OnPositionListener. A click writes the category into static fields of CategoryFragment and
 * PostersFragment, then has MainActivity swap in a new PostersFragment.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.CategoryFragment;
import app.browse.PostersFragment;
import app.listener.OnPositionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.CategoryModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private int remainder;
    private int columnCount;
    private LayoutInflater inflater;
    /**
     * Must be set through setListener before any last-row card gains focus, because the focus
     * listener calls it with no null check.
     */
    private OnPositionListener listener;

    /**
     * columnCount must be non-zero, since binding computes items.size() % columnCount.
     */
    public CategoryAdapter(Context context, List items, int columnCount) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.columnCount = columnCount;
    }

    public void setListener(OnPositionListener listener){
        this.listener = listener;
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {

        final CategoryModel model = (CategoryModel) items.get(position);

        // Only the final item keeps focus when left is pressed, position 9 of 10 for example; the
        // else branch resets recycled holders.
        if (position == getItemCount() - 1) {
            holder.card.setNextFocusLeftId(holder.card.getId());
        } else {
            holder.card.setNextFocusLeftId(View.NO_ID);
        }

        // skipMemoryCache(true) keeps the icon out of Glide's memory cache, so each rebind loads
        // it anew.
        Glide.with(context)
                .load(model.getIcon())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.icon);

        holder.title.setText(model.getTitle());
        // A TextView ellipsized as a marquee scrolls its text only while selected.
        holder.title.setSelected(true);

        holder.card.setStrokeColor(ContextCompat.getColor(context, R.color.colorAccent));

        // Used to detect the last partial row. With 10 items and 3 columns, remainder is 1, so
        // only position 9 passes (9 + 1 > 9). With 8 items, remainder is 2, so positions 6 and 7
        // pass. When the count divides evenly, the whole last row passes.
        remainder = items.size() % columnCount == 0 ? columnCount : items.size() % columnCount;

        holder.card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    // Unlike the left edge, the top edge is set at focus time: positions below
                    // columnCount keep focus when up is pressed.
                    if (position < columnCount) {
                        holder.card.setNextFocusUpId(holder.card.getId());
                    } else {
                        holder.card.setNextFocusUpId(View.NO_ID);
                    }
                    // Items in the last row keep focus when moving down
                    if (position + remainder > items.size() - 1) {
                        holder.card.setNextFocusDownId(holder.card.getId());
                        // Fires on every focus gain in the last row, repeated visits included.
                        // remainder is the shared field from the latest bind, so it reflects the
                        // list size at that bind.
                        listener.onPosition(position);
                    } else {
                        holder.card.setNextFocusDownId(View.NO_ID);
                    }

                    // Shared static written on each focus gain with the position this holder was
                    // bound to.
                    Setting.pos_category = position;
                    // Focused style is white title, accent background, stroke 5 and elevation 10;
                    // the else branch resets each of these to the plain values.
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.card.setStrokeWidth(5);
                    holder.card.setCardElevation(10);
                } else {
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCard));
                    holder.card.setStrokeWidth(0);
                    holder.card.setCardElevation(5);
                }
                holder.card.invalidate();
            }
        });

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These static fields are written before replaceFragment is called, so they hold
                // this category when the new fragment is swapped in.
                CategoryFragment.selectedPosition = position;

                PostersFragment.categoryId = model.getId();
                PostersFragment.categoryTitle = model.getTitle();
                // PostersFragment is created with no arguments, so the category id and title are
                // handed over through the static fields set above.
                MainActivity.getInstance().replaceFragment(new PostersFragment());
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = inflater.inflate(R.layout.item_category, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances.
        bindCategory((CategoryViewHolder) holder, position);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;
        private MaterialCardView card;

        CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.name);
            card = itemView.findViewById(R.id.cdParticle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No click listener is attached to this adapter
        }
    }

    public interface CategoryListener {

    }
}
