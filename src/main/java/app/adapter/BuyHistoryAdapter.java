/*
 * Shows a list of BuyHistoryModel records, one card each, with amount, payment date, title,
 * transaction id and status. onBindViewHolder passes each holder to bindHistory, which fills the
 * text, colors the status card by the status text and attaches a listener that recolors the card
 * on focus changes.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Model.BuyHistoryModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class BuyHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements must be BuyHistoryModel; bindHistory casts each one.
     */
    private List items;
    private Context context;
    private LayoutInflater inflater;

    public BuyHistoryAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public void bindHistory(final BuyHistoryViewHolder holder, int position) {

        final BuyHistoryModel model = (BuyHistoryModel) items.get(position);

        holder.amount.setText(model.getAmount());

        holder.paymentDate.setText(model.getPaymentdate());

        holder.title.setText(model.getPtitle());

        holder.transactionId.setText(model.getTransactionid());

        holder.status.setText(model.getStatus());
        // The match is exact, so any other text, even the same word with extra spaces, takes the
        // pending color; a null status throws NullPointerException since equals is called on it.
        if (model.getStatus().equals("موفق")) {
            holder.statusCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_success));
        } else {
            holder.statusCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.status_pending));
        }

        // The listener is replaced on every bind, and it recolors only the outer card: blue while
        // focused, colorItem otherwise.
        holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.cardView.setCardBackgroundColor(hasFocus?ContextCompat.getColor(context, R.color.blue):ContextCompat.getColor(context, R.color.colorItem));
            }
        });
    }

    @Override
    public BuyHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_buy_history, parent, false);
        BuyHistoryViewHolder viewHolder = new BuyHistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only BuyHistoryViewHolder instances.
        bindHistory((BuyHistoryViewHolder) holder, position);
    }

    public class BuyHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView amount;
        private TextView paymentDate, title, status, transactionId;
        private MaterialCardView cardView, statusCardView;

        BuyHistoryViewHolder(View itemView) {
            super(itemView);

            // cd is the outer card recolored on focus; cdStatus carries the success or pending
            // color.
            cardView = itemView.findViewById(R.id.cd);
            statusCardView = itemView.findViewById(R.id.cdStatus);
            status = itemView.findViewById(R.id.status);
            paymentDate = itemView.findViewById(R.id.paymentDate);
            amount = itemView.findViewById(R.id.amount);
            title = itemView.findViewById(R.id.ptitle);
            transactionId = itemView.findViewById(R.id.transactionId);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No click listener is attached to this adapter
        }
    }

    public interface BuyHistoryListener {

    }

}
