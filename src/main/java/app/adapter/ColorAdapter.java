/*
 * Shows a list of color swatches in a RecyclerView and lets the user pick one, marking the pick
 * with a check card. bindItem paints each card from its ColorModel's color string and shows the
 * check card when the model is flagged selected. It also installs focus and click listeners. A
 * click updates the selection flags in the shared colors list. Through the RecyclerView passed to
 * the constructor, it also hides the check mark of the previously selected item when that item's
 * view is on screen.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.ColorModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the color adapter
 */
public class ColorAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Every element must be a ColorModel. The is_selected flags in this list hold the selection
     * state, and clicks change them in place.
     */
    private List colors;
    /**
     * Used only to find the on-screen view of another position when its check mark has to be
     * hidden.
     */
    private RecyclerView recyclerView;

    public interface ColorClickListener {

    }

    public ColorAdapter(Context context, List colors, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    // No click listener is ever registered, so this is always null.
    static ColorClickListener getListener(ColorAdapter adapter) {
        return null;
    }

    /**
     * Bind model to recycler view
     *
     * @param holder {@link ColorViewHolder}.
     * @param position item position.
     */
    public void bindItem(final ColorViewHolder holder, final int position) {
        ColorModel color = (ColorModel) colors.get(position);
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for anything it cannot parse.
        holder.cardView.setCardBackgroundColor(Color.parseColor(color.getColor()));
        // Both branches set visibility because a recycled holder keeps whatever the previous item
        // left.
        if (color.isIs_selected()) {
            holder.checkCard.setVisibility(MaterialCardView.VISIBLE);
        } else {
            holder.checkCard.setVisibility(MaterialCardView.GONE);
        }
        holder.cardView.setOnFocusChangeListener(new MaterialCardView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // A focused card gets a 5-pixel stroke as a highlight, and losing focus sets the
                // stroke back to 0.
                holder.cardView.setStrokeWidth(b ? 5 : 0);
            }
        });
        holder.cardView.setOnClickListener(new MaterialCardView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped card's check mark is shown at once, while its model flag is only set
                // at the end of the click.
                holder.checkCard.setVisibility(MaterialCardView.VISIBLE);
                // This loop finds the first other position that is flagged selected. For example,
                // if position 2 was selected and position 5 is tapped, the loop stops at i = 2,
                // queues hiding that item's check card, clears its flag and ends.
                for (int i = 0; i < colors.size(); i++) {
                    if (((ColorModel) colors.get(i)).isIs_selected() && i != position) {
                        final int selectedPosition = i;
                        // The view lookup is posted to the RecyclerView's message queue, so it
                        // runs after the current click has been handled.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                View itemView = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
                                // The previously selected item may be scrolled off screen
                                if (itemView == null) {
                                    return;
                                }
                                // If that item comes back on screen later, bindItem hides its
                                // check card from the model flag cleared below.
                                final MaterialCardView checkCard = itemView.findViewById(R.id.check_card);
                                checkCard.setVisibility(MaterialCardView.GONE);
                            }
                        });
                        ((ColorModel) colors.get(i)).setIs_selected(false);
                        break;
                    }
                }
                // This second pass clears the first flag still set anywhere in the list. That can
                // be the tapped item itself if it was already selected, and its flag is set again
                // just below.
                for (Iterator<ColorModel> iterator = colors.iterator(); iterator.hasNext();) {
                    ColorModel colorModel = iterator.next();
                    if (colorModel.isIs_selected()) {
                        colorModel.setIs_selected(false);
                        break;
                    }
                }
                // color is the model captured when this holder was bound, so the flag lands on the
                // item the tapped card is showing.
                color.setIs_selected(true);
            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.item_color, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ColorViewHolder) holder, position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MaterialCardView cardView;
        private MaterialCardView checkCard;

        ColorViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            checkCard = itemView.findViewById(R.id.check_card);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            getListener(ColorAdapter.this);
        }
    }
}
