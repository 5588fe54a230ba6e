/*
 * Shows a single-choice list of RadioListModel titles with radio buttons. The checked state lives
 * in the models: a card click clears the flag on every model, sets it on the clicked one and
 * reports its position to the listener from setOnItemSelectedListener. The click updates no view
 * and does not notify the adapter, so radio buttons show the new state only when rows are bound
 * again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.RadioListModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import app.listener.OnPositionListener;

import java.util.List;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.RadioViewHolder> {

    private RadioCallback callback;
    private LayoutInflater inflater;
    private List items;
    private Context context;
    private OnPositionListener clickListener;

    public RadioListAdapter(Context context, List data) {
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.context = context;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_item_radio_list, parent, false);
        return new RadioViewHolder(view);
    }

    public void setOnItemSelectedListener(OnPositionListener listener){
        clickListener = listener;
    }


    public void bindItem(RadioViewHolder holder, int position) {

        // Elements must be RadioListModel, or the cast throws.
        final RadioListModel item = (RadioListModel) items.get(position);

        // Focus only swaps the card background between the primary and menu colours.
        holder.card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, hasFocus ? R.color.primary : R.color.card_menu));
            }
        });

        // Read from the model on each bind, so a recycled row never keeps another item's check.
        holder.radioButton.setChecked(item.isIs_checked());

        holder.titleText.setText(item.getTitle());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing all flags first leaves exactly one checked model after any click.
                for(RadioListModel model : (List<RadioListModel>)items){
                    model.setIs_checked(false);
                }

                item.setIs_checked(true);
                // The listener must be set before any card is clicked, since this call is not
                // guarded.
                clickListener.onPosition(position);

            }

        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {

        bindItem(holder, position);
    }


    public class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RadioButton radioButton;
        private TextView titleText;
        private MaterialCardView card;

        RadioViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            radioButton = itemView.findViewById(R.id.radioButton);
            titleText = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {

            }
        }
    }

    public interface RadioCallback {

    }
}
