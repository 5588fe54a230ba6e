/*
 * Turns a list of SourceModel entries into rows of three focusable cards, one per playable source
 * of an episode. cardA opens PlayerActivity with the source and a poster and title taken from
 * shared state, then dismisses the hosting dialog. cardB stamps the episode name on the source and
 * passes it to the BackPressHandler. cardC rebuilds the shared Setting.radioListModels from
 * Setting.subtitleModels, shows a radio picker, and downloads each subtitle that is checked when
 * the picker closes. Focus changes restyle each card, and focus on cardA also scrolls the
 * NestedScrollView, so setScrollView must run before any cardA can take focus.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DetailFragment;
import app.browse.HomeFragment;
import app.dialog.DialogHelper;
import app.listener.BackPressHandler;

import com.filamingo.android.Model.RadioListModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SourceModel;
import com.filamingo.android.Model.SubtitleModel;
import com.filamingo.android.R;
import com.filamingo.android.View.player.PlayerActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class SourceAdapter2 extends RecyclerView.Adapter {

    /**
     * showName and episodeName are joined as "show : episode" for the player title, and with no
     * separator for the subtitle path prefix.
     */
    private String showName, episodeId;
    private String episodeName, season, episode;
    /**
     * Only setScrollView assigns this, so it stays null until then; the cardA focus listener
     * dereferences it.
     */
    private NestedScrollView scrollView;
    /**
     * Dismissed right after the player activity is started from cardA.
     */
    private Dialog dialog;
    private Activity activity;
    private Fragment fragment;

    public interface SourceCallback {
    }

    private Context context;
    private LayoutInflater inflater;
    private List models;

    /**
     * Receives the source chosen through cardB, with season and episode suffixes.
     */
    private final BackPressHandler listener;

    /**
     * cardC casts context to Activity when it opens the subtitle picker, so an Activity context is
     * expected here.
     */
    public SourceAdapter2(Context context, String season, String episode, List models, BackPressHandler listener, String episodeId, String episodeName, String showName, Dialog dialog, Activity activity, Fragment fragment) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        this.season = season;
        this.episode = episode;
        this.listener = listener;
        this.episodeId = episodeId;
        this.episodeName = episodeName;
        this.showName = showName;
        this.dialog = dialog;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_table_item2, parent, false);
        return new SourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSource((SourceViewHolder) holder, position);
    }

    /**
     * Listeners are rebuilt on every bind, replacing those from the holder's previous item; each
     * closure captures this bind's position and model.
     */
    public void bindSource(SourceViewHolder holder, int position) {
        SourceModel model = (SourceModel) models.get(position);
        holder.qualityText.setText(model.getQuality());
        holder.cardA.setVisibility(View.VISIBLE);
        holder.cardA.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Measure the scroll that reveals the view, then animate to it
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            // oldY is saved so the jump to the top and the measuring step below
                            // can be undone before animating.
                            int oldY = scrollView.getScrollY();
                            // Starting from scroll 0 means the scroll that
                            // requestRectangleOnScreen produces is the absolute offset that
                            // reveals the card, whatever the scroll was before.
                            scrollView.scrollTo(0, 0);
                            Rect rect;
                            // suppressFocusJump is a one-shot flag: the first cardA focus that
                            // sees it resets it and reveals only the card itself, while every
                            // other focus also reveals 50 pixels below the card.
                            if (HomeFragment.suppressFocusJump) {
                                HomeFragment.suppressFocusJump = false;
                                rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                            } else {
                                rect = new Rect(0, 0, view.getWidth(), view.getHeight() + 50);
                            }
                            view.requestRectangleOnScreen(rect, true);
                            int newY = scrollView.getScrollY();
                            // The old position is restored so smoothScrollTo animates from where
                            // the user was to newY, instead of jumping.
                            scrollView.scrollTo(0, oldY);
                            scrollView.smoothScrollTo(0, newY);
                        }
                    });
                    // Focused look: highlight fill, 1-pixel stroke and light icon tint; the else
                    // branch restores the normal fill, zero stroke and normal tint.
                    holder.cardA.setCardBackgroundColor(ContextCompat.getColor(context, R.color.focus_highlight));
                    holder.cardA.setStrokeWidth(1);
                    holder.iconA.setColorFilter(ContextCompat.getColor(context, R.color.light_foreground));
                } else if (!b) {
                    holder.cardA.setCardBackgroundColor(ContextCompat.getColor(context, R.color.normal_background));
                    holder.cardA.setStrokeWidth(0);
                    holder.iconA.setColorFilter(ContextCompat.getColor(context, R.color.normal_icon));

                }
            }
        });
        // cardB's focus styling tints iconC, and cardC's tints iconB.
        holder.cardB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.cardB.setCardBackgroundColor(ContextCompat.getColor(context, R.color.focus_highlight));
                    holder.cardB.setStrokeWidth(1);
                    holder.iconC.setColorFilter(ContextCompat.getColor(context, R.color.light_foreground));
                } else if (!b) {
                    holder.cardB.setCardBackgroundColor(ContextCompat.getColor(context, R.color.normal_background));
                    holder.cardB.setStrokeWidth(0);
                    holder.iconC.setColorFilter(ContextCompat.getColor(context, R.color.normal_icon));

                }
            }
        });
        holder.cardC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.cardC.setCardBackgroundColor(ContextCompat.getColor(context, R.color.focus_highlight));
                    holder.cardC.setStrokeWidth(1);
                    holder.iconB.setColorFilter(ContextCompat.getColor(context, R.color.light_foreground));
                } else if (!b) {
                    holder.cardC.setCardBackgroundColor(ContextCompat.getColor(context, R.color.normal_background));
                    holder.cardC.setStrokeWidth(0);
                    holder.iconB.setColorFilter(ContextCompat.getColor(context, R.color.normal_icon));

                }
            }
        });
        holder.cardB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is re-read from the list at the captured position, and setEpisodeName
                // changes that shared list entry in place.
                SourceModel sourceModel = (SourceModel) models.get(position);
                sourceModel.setEpisodeName(episodeName);
                // For season "2" and episode "5" the handler receives "-S2" and "-E5".
                listener.onSourceSelected(sourceModel, "-S" + season, "-E" + episode);
            }
        });
        holder.cardC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps the picker rows aligned with subtitleModels, so index i in
                // radioListModels is also the subtitle index passed to downloadSubtitle.
                Setting.radioListModels.clear();
                for (SubtitleModel subtitleModel : Setting.subtitleModels) {
                    Setting.radioListModels.add(new RadioListModel(subtitleModel.getTitle()));
                }
                DialogHelper dialogHelper = new DialogHelper();
                // The dismiss listener acts on whatever is checked when the picker closes: several
                // checked rows start several downloads, and none starts nothing.
                dialogHelper.showRadioPickerForInput((Activity) context, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        for (int i = 0; i < Setting.radioListModels.size(); i++) {
                            if (Setting.radioListModels.get(i).isIs_checked()) {
                                // Plain concatenation, so showName "Show" and episodeName "Pilot"
                                // give the prefix "ShowPilot".
                                String pathPrefix = showName + episodeName;
                                DetailFragment.downloadSubtitle(context, i, pathPrefix, false);
                            }
                        }
                    }
                });
            }
        });
        holder.cardA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras carry the source's id, url and type plus fixed values: kind
                // "episode", an empty subtitle and offline false.
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("url", model.getUrl());
                intent.putExtra("type", model.getType());
                intent.putExtra("kind", "episode");
                // DetailFragment.poster is static and must be set before this card is clicked.
                intent.putExtra("image", DetailFragment.poster.getImage());
                intent.putExtra("title", showName + " : " + episodeName);
                intent.putExtra("subtitle", "");
                intent.putExtra("offline", false);
                context.startActivity(intent);
                // The hosting dialog is closed only after startActivity has been called.
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconA;
        private ImageView iconB;
        private ImageView iconC;
        private TextView qualityText;
        private TextView nameText;
        private TextView sizeText;
        private TextView extraText;
        private MaterialCardView cardA;
        private MaterialCardView cardB;
        private MaterialCardView cardC;

        SourceViewHolder(View itemView) {
            super(itemView);
            iconA = itemView.findViewById(R.id.sourceIconA);
            iconB = itemView.findViewById(R.id.sourceIconB);
            iconC = itemView.findViewById(R.id.sourceIconC);
            qualityText = itemView.findViewById(R.id.sourceQualityText);
            nameText = itemView.findViewById(R.id.sourceNameText);
            sizeText = itemView.findViewById(R.id.sizeText);
            extraText = itemView.findViewById(R.id.sourceExtraText);
            cardA = itemView.findViewById(R.id.sourceCardA);
            cardB = itemView.findViewById(R.id.sourceCardB);
            cardC = itemView.findViewById(R.id.sourceCardC);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            getCallback(SourceAdapter2.this);
        }
    }

    /**
     * Call this before the list can take focus; the cardA focus handler posts to this view.
     */
    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    static SourceCallback getCallback(SourceAdapter2 adapter) {
        return null;
    }
}
