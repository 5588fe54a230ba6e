/*
 * Fills a RecyclerView with one row per SourceModel, showing its quality text and an icon chosen
 * from its type string. onCreateViewHolder inflates list_item_view, and onBindViewHolder passes
 * each row to bindSource, which sets focus styling on three cards and a click action on the first
 * card. When the first card gains focus, the NestedScrollView given through setScrollView scrolls,
 * and the static HomeFragment.suppressFocusJump flag is read and cleared. Clicking the first card
 * starts PlayerActivity with the source's fields and then dismisses the dialog passed to the
 * constructor.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.HomeFragment;

import com.filamingo.android.Model.SourceModel;
import com.filamingo.android.R;
import com.filamingo.android.View.player.PlayerActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter {

    /**
     * setScrollView must be called before any first card can gain focus, because the focus
     * listener posts to this view without a null check.
     */
    private NestedScrollView scrollView;

    /**
     * This is a raw list: bindSource casts each element to SourceModel, so any other element type
     * throws ClassCastException when its row is bound.
     */
    private List items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * This dialog is dismissed right after the player is started, so choosing a quality closes the
     * picker.
     */
    private Dialog dialog;
    private String label;
    /**
     * The title is joined with the quality for the player's title extra, e.g. "Film" and "720p"
     * give "Film : 720p".
     */
    private String title;

    public QualityAdapter(Context context, List items, String label, String title, Dialog dialog) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.label = label;
        this.title = title;
        this.dialog = dialog;
    }


    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_view, parent, false);
        return new QualityViewHolder(view);
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }


    @Override
    public int getItemCount() {
        // The list is read on each call and is assumed non-null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSource((QualityViewHolder) holder, position);
    }

    /**
     * This runs on every bind, including for recycled holders. Each setOn...Listener call replaces
     * the view's previous listener, so old rows' listeners don't build up. Each new listener
     * captures this holder and this row's model.
     */
    public void bindSource(QualityViewHolder holder, int position) {
        final SourceModel model = (SourceModel) items.get(position);

        holder.qualityText.setText(model.getQuality());

        holder.firstCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus styles the card and queues the scroll. Losing focus restores the
                // resting colors and removes the stroke.
                if (b) {
                    // Measure where the focused card needs to be, then scroll there smoothly
                    scrollView.post(new Runnable() {
                        // Posting delays the measurement until this message runs on the UI thread,
                        // after the focus change has been handled.
                        public void run() {
                            int oldY = scrollView.getScrollY();
                            // Starting from the top makes newY the offset that
                            // requestRectangleOnScreen picks from a fixed start, whatever the
                            // earlier scroll position was.
                            scrollView.scrollTo(0, 0);
                            Rect rect;
                            // The flag is static and used only once: the first focus after it is
                            // set gets the exact card rectangle and clears the flag, and later
                            // focuses get the extra margin.
                            if (HomeFragment.suppressFocusJump) {
                                HomeFragment.suppressFocusJump = false;
                                rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                            } else {
                                // Extending the rectangle 50 px below the card asks for room past
                                // it. For example, a 200 px high card requests 250 px, so up to 50
                                // px of the content below also comes into view.
                                rect = new Rect(0, 0, view.getWidth(), view.getHeight()+50);
                            }
                            // Passing true makes the scroll happen at once, so getScrollY on the
                            // next line already reflects it.
                            view.requestRectangleOnScreen(rect, true);
                            int newY = scrollView.getScrollY();
                            // Restoring oldY undoes the jump made for measuring, so the only
                            // position change left is the one handed to smoothScrollTo.
                            scrollView.scrollTo(0, oldY);
                            scrollView.smoothScrollTo(0, newY);
                        }
                    });
                    // A stroke width of 1 and a tinted thumbnail mark the focused state; the else
                    // branch undoes both.
                    holder.firstCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocused));
                    holder.firstCard.setStrokeWidth(1);
                    holder.thumbnail.setColorFilter(ContextCompat.getColor(context, R.color.colorCardViewFocusedStroke));
                } else {
                    holder.firstCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewBackGround));
                    holder.firstCard.setStrokeWidth(0);
                    holder.thumbnail.setColorFilter(ContextCompat.getColor(context, R.color.colorCardViewStroke));
                }
            }
        });

        // The second and third cards only swap background color and elevation; they have no scroll
        // handling.
        holder.secondCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.secondCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocused));
                    holder.secondCard.setCardElevation(10);
                } else {
                    holder.secondCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocusedStroke));
                    holder.secondCard.setCardElevation(0);
                }
            }
        });

        holder.thirdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.thirdCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocused));
                    holder.thirdCard.setCardElevation(10);
                } else {
                    holder.thirdCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocusedStroke));
                    holder.thirdCard.setCardElevation(0);
                }
            }
        });

        holder.firstCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every extra comes from this row's model except image, kind, subtitle and
                // offline, which are fixed to an empty string, "movie", an empty string and false.
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("url", model.getUrl());
                intent.putExtra("type", model.getType());
                intent.putExtra("image", "");
                intent.putExtra("kind", "movie");
                intent.putExtra("title", title + " : " + model.getQuality());
                intent.putExtra("subtitle", "");
                intent.putExtra("offline", false);
                context.startActivity(intent);
                // The dismiss call comes after startActivity, so if startActivity throws, the
                // dialog stays open.
                dialog.dismiss();
            }
        });

        // A switch on a String throws NullPointerException when getType() returns null. Types
        // other than these six show no icon, as a fresh holder does.
        switch (model.getType()) {
            case "embed":
                holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_action_cloud_light));
                break;
            case "webm":
                holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_action_file_webm_light));
                break;
            case "mkv":
                holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_action_file_mkv_light));
                break;
            case "mp4":
                holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_action_file_mp4_light));
                break;
            case "m3u8":
                holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_action_file_m3u8_light));
                break;
            case "mov":
                holder.typeIcon.setImageDrawable(context.getDrawable(R.drawable.ic_action_file_mov_light));
                break;
            default:
                holder.typeIcon.setImageDrawable(null);
                break;
        }
    }

    public interface QualityListener {
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding doesn't repeat the
     * findViewById calls. The holder also registers itself as the row's click listener.
     */
    public class QualityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private ImageView typeIcon;
        private TextView qualityText;
        private TextView detailText;
        private TextView subtitleText;
        private TextView sizeText;
        private MaterialCardView firstCard;
        private MaterialCardView secondCard;
        private MaterialCardView thirdCard;

        /**
         * Each id is looked up in list_item_view. An id missing from that layout leaves its field
         * null, and a bind that uses that field then throws.
         */
        QualityViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            typeIcon = itemView.findViewById(R.id.typeIcon);
            qualityText = itemView.findViewById(R.id.quality_text);
            detailText = itemView.findViewById(R.id.detail_text);
            subtitleText = itemView.findViewById(R.id.subtitle_text);
            sizeText = itemView.findViewById(R.id.size_text);
            firstCard = itemView.findViewById(R.id.firstCard);
            secondCard = itemView.findViewById(R.id.secondCard);
            thirdCard = itemView.findViewById(R.id.thirdCard);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No item listener is ever attached, so clicks on the row itself do nothing
        }
    }
}
