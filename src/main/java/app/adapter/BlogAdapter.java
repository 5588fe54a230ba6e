/*
 * Binds a list of BlogModel entries to focusable cards treated as a grid of columnCount columns,
 * for movement with directional keys. onBindViewHolder hands each holder to bindBlog, which fills
 * the card and attaches its focus and click listeners. Gaining focus restyles the card, stores its
 * position and animates BlogFragment.scrollView to show it; losing focus restores the plain style.
 * A click opens a dialog with the same image, title, date and description.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.BlogFragment;
import app.browse.HomeFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.BlogModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

/**
 * Grid of blog cards driven by focus. Each bind reads the static fields BlogFragment.scrollView
 * and HomeFragment.suppressFocusJump and writes Setting.pos_blog.
 */
public class BlogAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements must be BlogModel; bindBlog casts each one at bind time.
     */
    private List items;
    private Context context;
    private int remainder;
    private int columnCount;
    private LayoutInflater inflater;

    /**
     * columnCount must be non-zero: binding computes items.size() % columnCount and (position + 1)
     * % columnCount, which throw ArithmeticException on zero.
     */
    public BlogAdapter(Context context, List items, int columnCount) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.columnCount = columnCount;
    }

    public void bindBlog(final BlogViewHolder holder, final int position) {

        final BlogModel model = (BlogModel) items.get(position);

        // Cards in the first row, positions 0 to columnCount - 1, keep focus when up is pressed;
        // the else branch matters because a recycled holder would otherwise keep the value set for
        // an earlier position.
        if (position < columnCount) {
            holder.cardView.setNextFocusUpId(holder.cardView.getId());
        } else {
            holder.cardView.setNextFocusUpId(View.NO_ID);
        }

        // skipMemoryCache(true) keeps the image out of Glide's memory cache, so a card that is
        // bound again loads it anew.
        Glide.with(context)
                .load(model.getImage())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.image);

        holder.title.setText(model.getTitle());

        holder.description.setText(model.getDescription());

        holder.date.setText(model.getCreated());

        remainder = items.size() % columnCount;

        holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.colorAccent));
        holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    // Blocks leftward moves from cards whose position + 1 is a multiple of
                    // columnCount: with 4 columns, positions 3, 7 and 11 keep focus, while
                    // position 6 gives 7 % 4 = 3 and uses the default focus search.
                    holder.cardView.setNextFocusLeftId((position + 1) % columnCount == 0 ? holder.cardView.getId() : View.NO_ID);

                    // Scroll the focused card into view, with extra room below it unless the flag asks for an exact fit
                    BlogFragment.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Finds the target by jumping to the top, letting
                            // requestRectangleOnScreen scroll at once, and reading the offset;
                            // starting from 0 ties the result to the card's place, not the current
                            // scroll. Jumping back to oldY first makes smoothScrollTo animate from
                            // where the view was instead of snapping.
                            int oldY = BlogFragment.scrollView.getScrollY();
                            BlogFragment.scrollView.scrollTo(0, 0);
                            Rect rect;
                            // The flag is cleared on use, so only one focus event gets the exact
                            // card rectangle; later ones get the taller one.
                            if (HomeFragment.suppressFocusJump) {
                                HomeFragment.suppressFocusJump = false;
                                rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                            } else {
                                rect = new Rect(0, 0, view.getWidth(), view.getHeight() + 105);
                            }
                            // The rectangle is in the card's own coordinates, so a card 200 pixels
                            // tall with the extra 105 asks for 305 pixels from its top edge to be
                            // visible.
                            view.requestRectangleOnScreen(rect, true);
                            int scrollY = BlogFragment.scrollView.getScrollY();
                            BlogFragment.scrollView.scrollTo(0, oldY);
                            BlogFragment.scrollView.smoothScrollTo(0, scrollY);
                        }
                    });

                    // Shared static written on each focus gain with the position this holder was
                    // bound to.
                    Setting.pos_blog = position;

                    // Each property set here is reset in the else branch, so a card that loses
                    // focus drops every part of the focused look.
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.description.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.date.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.white));
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.cardView.setStrokeWidth(5);
                    holder.cardView.setCardElevation(15);
                } else {
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
                    holder.description.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
                    holder.date.setTextColor(ContextCompat.getColor(context, R.color.colorTitle));
                    holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorTitle));
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCard));
                    holder.cardView.setStrokeWidth(0);
                    holder.cardView.setCardElevation(10);
                }
                holder.cardView.invalidate();
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new Dialog is built on every click, so no state carries over between openings.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_blog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView description = dialog.findViewById(R.id.description);
                TextView title = dialog.findViewById(R.id.title);
                TextView date = dialog.findViewById(R.id.date);
                ImageView image = dialog.findViewById(R.id.image);

                Glide.with(context)
                        .load(model.getImage())
                        .skipMemoryCache(true)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(image);

                title.setText(model.getTitle());
                date.setText(model.getCreated());
                description.setText(model.getDescription());

                // With focus on the description and a ScrollingMovementMethod, a long description
                // can be scrolled with directional keys.
                description.requestFocus();
                description.setMovementMethod(new ScrollingMovementMethod());

                dialog.show();
            }
        });
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; parent still lets
        // its layout parameters be resolved.
        View view = inflater.inflate(R.layout.item_blog, parent, false);
        BlogViewHolder viewHolder = new BlogViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBlog((BlogViewHolder) holder, position);
    }

    public class BlogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView description, date;
        private ImageView image;
        private ImageView icon;
        private MaterialCardView cardView;

        BlogViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            cardView = itemView.findViewById(R.id.cdParticle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No click listener is attached to this adapter
        }
    }

    public interface BlogListener {

    }
}
