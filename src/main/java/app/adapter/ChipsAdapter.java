/*
 * Displays a list of chip items in a RecyclerView, each a card with a title, a background color
 * and an optional icon. The constructor keeps the context and the item list. RecyclerView then
 * calls onCreateViewHolder to inflate item_chip views and onBindViewHolder, which hands each
 * holder to bindItem to fill it from the ChipsModel at that position.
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

import com.filamingo.android.Model.ChipsModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

/**
 * Represents the chips adapter
 */
public class ChipsAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw list read by position. Every element must be a ChipsModel, or bindItem fails with a
     * ClassCastException.
     */
    private List models;

    public interface ChipClickListener {

    }

    public ChipsAdapter(Context context, List models) {
        // The inflater is obtained once here and reused for every view the adapter creates.
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
    }

    // No click listener is ever registered, so this is always null.
    static ChipClickListener getListener(ChipsAdapter adapter) {
        return null;
    }

    /**
     * Bind model to recycler view
     *
     * @param holder {@link ChipViewHolder}.
     * @param position item position.
     */
    public void bindItem(final ChipViewHolder holder, final int position) {
        ChipsModel model = (ChipsModel) models.get(position);
        holder.titleView.setText(model.getTitle());
        // getColor is treated as a color resource id, which ContextCompat resolves to an actual
        // color using the adapter's context.
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, model.getColor()));
        // An icon value of -1 hides the icon view, and any other value is used as a drawable
        // resource id. Visibility is set in both branches because holders are recycled and could
        // still carry an earlier item's state.
        if (model.getIcon() == -1) {
            holder.iconView.setVisibility(ImageView.GONE);
        } else {
            holder.iconView.setVisibility(ImageView.VISIBLE);
            holder.iconView.setImageResource(model.getIcon());
        }
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed only to supply layout params.
        View view = inflater.inflate(R.layout.item_chip, parent, false);
        ChipViewHolder holder = new ChipViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count is taken straight from the list, so an empty list shows no chips.
        return this.models.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChipViewHolder) holder, position);
    }

    public class ChipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MaterialCardView cardView;
        private TextView titleView;
        private ImageView iconView;

        ChipViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.title_view);
            iconView = itemView.findViewById(R.id.icon_view);
            // The whole item view is made clickable and forwards its clicks to onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            getListener(ChipsAdapter.this);
        }
    }
}
