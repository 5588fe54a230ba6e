/*
 * Renders a row of season cards on the detail screen and tracks which season is selected. The
 * selection is held both as a flag in each SeasonModel and as the index in selectedIndex. Clicking
 * an unselected card clears the previous model, repaints its card if it is on screen, marks the
 * new one and reports the position to the listener from setClickListener. Focus scrolls
 * DetailFragment's scroll container toward its bottom and recolours the card by focus and
 * selection. Downward focus points at DetailFragment.episodeRecycler, so that static view must
 * exist before binding.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.SeasonModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import app.browse.DetailFragment;

import app.listener.OnPositionListener;

import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder> {

    private SeasonCallback callback;
    private LayoutInflater inflater;
    private List items;
    private Context context;
    private OnPositionListener clickListener;
    /**
     * Starts at 0 and changes only on clicks; each click on an unselected card clears the flag of
     * the model at this index.
     */
    private int selectedIndex = 0;
    /**
     * Used only to find the previously selected card so it can be repainted at once.
     */
    private RecyclerView recyclerView;


    public SeasonAdapter(Context context, List data,RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
        this.recyclerView = recyclerView;

    }

    public void setClickListener(OnPositionListener listener) {
        clickListener = listener;
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_season, parent, false);
        return new SeasonViewHolder(view);
    }

    public void bindItem(SeasonViewHolder holder, int position) {

        final SeasonModel item = (SeasonModel) items.get(position);

        // The last card pins left focus and the first pins right focus, so sideways keys cannot
        // leave the row at either end. Other cards reset to NO_ID for recycled holders.
        if (position == items.size()-1){
            holder.card.setNextFocusLeftId(holder.card.getId());
        } else {
            holder.card.setNextFocusLeftId(View.NO_ID);
        }
        if (position == 0){
            holder.card.setNextFocusRightId(holder.card.getId());
        } else {
            holder.card.setNextFocusRightId(View.NO_ID);
        }
        holder.card.setNextFocusDownId(DetailFragment.episodeRecycler.getId());
        holder.titleText.setText(item.getTitle());

        holder.card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    try {
                        // Posting defers the scroll to a later pass of the UI thread. If the
                        // static container is null, the exception is caught and the card is still
                        // recoloured.
                        DetailFragment.scrollContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                DetailFragment.scrollContainer.smoothScrollTo(0, DetailFragment.scrollContainer.getBottom());
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Focused colours: dark stroke, white text, and a focus-border background only
                    // for the selected season. Unfocused cards reverse the stroke and colour by
                    // selection.
                    holder.card.setStrokeColor(ContextCompat.getColor(context, R.color.dark));
                    holder.card.setCardBackgroundColor(
                            ContextCompat.getColor(context, item.isSelected()? R.color.focus_border : R.color.dark));

                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    holder.card.setStrokeColor(ContextCompat.getColor(context, R.color.focus_border));
                    if (!item.isSelected()) {
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bg));
                        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.dark));

                    }else {
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.focus_border));
                        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));

                    }

                }
                holder.card.invalidate();
            }
        });

        // Initial paint from the model flag, so recycled cards match their season until focus
        // changes.
        if (item.isSelected()){
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context,R.color.focus_border));
            holder.titleText.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context,R.color.bg));
            holder.titleText.setTextColor(ContextCompat.getColor(context,R.color.dark));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the already selected card does nothing. Otherwise the old model is
                // cleared through selectedIndex.
                if (!item.isSelected()) {
                    ((SeasonModel)items.get(selectedIndex)).setSelected(false);
                    try {
                        // If the old row is off screen, findViewByPosition returns null and the
                        // lookup throws. The caught exception leaves that row to be repainted from
                        // its cleared flag on its next bind.
                        View itemView = recyclerView.getLayoutManager().findViewByPosition(selectedIndex);
                        MaterialCardView card = itemView.findViewById(R.id.card);
                        TextView titleText = itemView.findViewById(R.id.title);
                        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bg));
                        titleText.setTextColor(ContextCompat.getColor(context, R.color.dark));

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    item.setSelected(true);

                    // The listener is unguarded and must be set before clicks. It runs before
                    // selectedIndex moves to the new position.
                    clickListener.onPosition(position);
                    selectedIndex = position;

                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.focus_border));
                    holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per season in the shared list.
        return items.size();
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder holder, int position) {

        bindItem(holder, position);
    }


    public class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView titleText;
        private MaterialCardView card;

        SeasonViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            card = itemView.findViewById(R.id.card);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {

            }
        }
    }

    public interface SeasonCallback {

    }
}
