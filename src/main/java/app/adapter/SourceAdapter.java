/*
 * Fills a RecyclerView with one row per SourceModel from list_item_source, showing the quality and
 * a type icon. bindSource gives the second and third cards focus styling that also tints their
 * check and status icons. Clicking the second card passes that row's source to the
 * BackPressHandler's onSourceSelected. Clicking the third card rebuilds the shared
 * Setting.radioListModels from Setting.subtitleModels and opens a radio picker through
 * DialogHelper. When that picker is dismissed, each checked subtitle is downloaded through
 * DetailFragment.downloadSubtitle.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.BackPressHandler;
import app.browse.DetailFragment;
import app.dialog.DialogHelper;

import com.filamingo.android.Model.RadioListModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SourceModel;
import com.filamingo.android.Model.SubtitleModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class SourceAdapter extends RecyclerView.Adapter {

    private NestedScrollView scrollView;

    /**
     * This is a raw list: every element is cast to SourceModel when bound or clicked.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Receives source selections from the second card. It is final and set only once, in the
     * constructor.
     */
    private final BackPressHandler playbackController;
    /**
     * Passed to every subtitle download started from the picker.
     */
    private String title;
    /**
     * Cast to Activity when the subtitle picker opens, so it must be an Activity context.
     */
    private Context context;
    private Activity activity;
    private Fragment fragment;

    public SourceAdapter(Context context, List items, BackPressHandler playbackController, String title,
                         Activity activity, Fragment fragment) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.playbackController = playbackController;
        this.title = title;
        this.activity = activity;
        this.fragment = fragment;
    }


    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_source, parent, false);
        return new SourceViewHolder(view);
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSource((SourceViewHolder) holder, position);
    }

    /**
     * Runs for every bind, recycled holders included. Each listener set here replaces the one from
     * the row's previous bind.
     */
    public void bindSource(SourceViewHolder holder, int position) {
        final SourceModel model = (SourceModel) items.get(position);

        holder.qualityText.setText(model.getQuality());

        holder.secondCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // A focused second card gets a stroke, and its check icon gets the focused tint.
                // The else branch reverses both so the card returns to its resting look.
                if (b) {
                    holder.secondCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocused));
                    holder.secondCard.setStrokeWidth(1);
                    holder.checkIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorCardViewFocusedStroke));
                } else {
                    holder.secondCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewBackGround));
                    holder.secondCard.setStrokeWidth(0);
                    holder.checkIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorCardViewStroke));
                }
            }
        });

        holder.thirdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.thirdCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewFocused));
                    holder.thirdCard.setStrokeWidth(1);
                    holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorCardViewFocusedStroke));
                } else {
                    holder.thirdCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardViewBackGround));
                    holder.thirdCard.setStrokeWidth(0);
                    holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorCardViewStroke));
                }
            }
        });

        holder.secondCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the source at the position given at bind time, with empty strings for the
                // two remaining arguments.
                playbackController.onSourceSelected((SourceModel) items.get(position), "", "");
            }
        });

        holder.thirdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps the picker entries matched index for index with
                // Setting.subtitleModels. For example, three subtitles give entries 0 to 2.
                // Without the clear, entries from earlier clicks would pile up in front and shift
                // those indexes.
                Setting.radioListModels.clear();
                for (SubtitleModel model : Setting.subtitleModels) {
                    Setting.radioListModels.add(new RadioListModel(model.getTitle()));
                }
                (new DialogHelper()).showRadioPickerForInput((Activity) context, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Every entry is checked, so each checked entry starts its own
                                // download, and none checked starts nothing. The index i is passed
                                // as the subtitle position, which relies on the one-to-one order
                                // built just above.
                                for (int i = 0; i < Setting.radioListModels.size(); i++) {
                                    if (Setting.radioListModels.get(i).isIs_checked()) {
                                        DetailFragment.downloadSubtitle(context, i, title, false);
                                    }
                                }
                            }
                        });
            }
        });

        // A type outside these six cases leaves the icon unchanged.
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
        }
    }

    public interface SourceListener {
    }

    /**
     * Looks up the row's child views, including the check and status icons, once per inflated
     * layout, and registers itself as the row's click listener.
     */
    public class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private ImageView typeIcon;
        private ImageView statusIcon;
        private ImageView checkIcon;
        private TextView qualityText;
        private TextView detailText;
        private TextView subtitleText;
        private TextView sizeText;
        private MaterialCardView firstCard;
        private MaterialCardView secondCard;
        private MaterialCardView thirdCard;

        /**
         * The ids must exist in list_item_source. A missing one leaves its field null, and any
         * bind or focus change that uses it then throws.
         */
        SourceViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            statusIcon = itemView.findViewById(R.id.statusIcon);
            checkIcon = itemView.findViewById(R.id.checkIcon);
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
