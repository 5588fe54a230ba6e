/*
 * Renders a list of comments in a RecyclerView. Each card shows the author, the creation text, the
 * decoded content and an image, plus reply and action cards styled for focus-based navigation.
 * onCreateViewHolder inflates item_comment, and the holder looks up every child view once.
 * onBindViewHolder forwards to bindItem, which fills the views from the CommentModel at that
 * position and attaches focus listeners that restyle the cards. bindItem also pins the last card's
 * focus-down target to itself, so moving down stops at the end of the list.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.CommentModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

/**
 * Represents the comment adapter
 */
public class CommentAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Every element must be a CommentModel. The list size also decides which position bindItem
     * treats as the last one.
     */
    private List comments;

    public interface CommentClickListener {

    }

    public CommentAdapter(Context context, List comments) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
    }

    // No click listener is ever registered, so this is always null.
    static CommentClickListener getListener(CommentAdapter adapter) {
        return null;
    }

    /**
     * Bind model to recycler view
     *
     * @param holder {@link CommentViewHolder}.
     * @param position item position.
     */
    public void bindItem(final CommentViewHolder holder, final int position) {
        CommentModel model = (CommentModel) comments.get(position);
        holder.userView.setText(model.getUser());
        // The creation value is shown exactly as the model returns it, with no date formatting
        // here.
        holder.dateView.setText(model.getCreated());
        holder.contentView.setText(Setting.decodeBase64(model.getContent()));

        // Glide loads the image asynchronously into imageView. A new request on the same view
        // replaces its earlier one, so a recycled holder does not keep loading the previous
        // comment's image. skipMemoryCache(true) keeps this load out of Glide's memory cache, and
        // the cross-fade animates the image in.
        Glide.with(context)
                .load(model.getImage())
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageView);

        // When focused, the action card shows white text on the primary color with elevation 10.
        // When focus leaves, it returns to gray text on the placeholder color with no elevation.
        holder.actionCard.setOnFocusChangeListener(new MaterialCardView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // colorText starts as gray and switches to white on focus, so the icon tint always
                // matches the label color set in the branches below.
                int colorText = R.color.gray;
                if (b) {
                    colorText = R.color.white;
                    holder.actionLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.actionCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.actionCard.setCardElevation(10f);
                } else {
                    holder.actionLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    holder.actionCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.placeholder));
                    holder.actionCard.setCardElevation(0f);
                }
                holder.actionIcon.setColorFilter(ContextCompat.getColor(context, colorText));
            }
        });

        // The reply card uses the same focus styling as the action card, applied to its own label,
        // background and icon.
        holder.replyCard.setOnFocusChangeListener(new MaterialCardView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                int colorText = R.color.gray;
                if (b) {
                    colorText = R.color.white;
                    holder.replyLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.replyCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.replyCard.setCardElevation(10f);
                } else {
                    holder.replyLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));
                    holder.replyCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.placeholder));
                    holder.replyCard.setCardElevation(0f);
                }
                holder.replyIcon.setColorFilter(ContextCompat.getColor(context, colorText));
            }
        });

        holder.cardView.setOnFocusChangeListener(new MaterialCardView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The outer card shows a 1-pixel stroke only while it is focused.
                holder.cardView.setStrokeWidth(b ? 1 : 0);
            }
        });

        // On the last item, pressing down keeps focus on this card instead of moving it out of the
        // list. With 4 comments, for example, only position 3 targets itself.
        if (position == comments.size() - 1) {
            holder.cardView.setNextFocusDownId(holder.cardView.getId());
        } else {
            // Other positions are reset to NO_ID so that a recycled holder which once showed the
            // last item goes back to normal focus search.
            holder.cardView.setNextFocusDownId(View.NO_ID);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.item_comment, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the comments list, so an empty list shows no cards.
        return this.comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommentViewHolder) holder, position);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MaterialCardView cardView;
        private MaterialCardView replyCard;
        private MaterialCardView actionCard;
        private TextView userView;
        private TextView dateView;
        private TextView contentView;
        private TextView replyLabel;
        private TextView actionLabel;
        private ImageView replyIcon;
        private ImageView actionIcon;
        private ImageView imageView;

        /**
         * Every child view is looked up once here, so each rebind in bindItem reuses these
         * references instead of searching the layout again.
         */
        CommentViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            userView = itemView.findViewById(R.id.user_view);
            dateView = itemView.findViewById(R.id.date_view);
            contentView = itemView.findViewById(R.id.content_view);
            imageView = itemView.findViewById(R.id.image_view);
            replyLabel = itemView.findViewById(R.id.reply_label);
            actionLabel = itemView.findViewById(R.id.action_label);
            replyCard = itemView.findViewById(R.id.reply_card);
            actionCard = itemView.findViewById(R.id.action_card);
            replyIcon = itemView.findViewById(R.id.reply_icon);
            actionIcon = itemView.findViewById(R.id.action_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            getListener(CommentAdapter.this);
        }
    }
}
