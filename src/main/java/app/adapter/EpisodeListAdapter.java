/*
 * Lists the episodes of one season as RecyclerView rows with an image, title, description and
 * duration. A marker card appears when any source of the episode has a stored long entry in the
 * preferences from Setting.getPreferencesEnc. A click checks Setting.CheckSub or the episode's
 * playas value, then loads subtitles for the episode and opens a source sheet labelled with
 * series, season and episode number; without access it opens a subscribe dialog. The episode list
 * is static, so each constructor call replaces it for every instance, and getItemCount and binding
 * read whichever list was set last.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DetailFragment;
import app.dialog.DialogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.EpisodeModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SourceModel;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.listener.BackPressHandler;

public class EpisodeListAdapter extends RecyclerView.Adapter {
	/**
	 * Shared by all instances; the adapter built most recently decides the contents of every list.
	 */
	public static List episodes;
	private LayoutInflater inflater;
	private Context context;
	private Fragment fragment;
	private BackPressHandler callback;
	private String seriesTitle;
	private String seasonNumber;
	private String seasonTitle;
public EpisodeListAdapter(Context context, List episodes, String seasonTitle, String seasonNumber, String seriesTitle, Fragment fragment, BackPressHandler callback) {
		inflater = LayoutInflater.from(context);
		EpisodeListAdapter.episodes = episodes;
		this.context = context;
		this.callback = callback;
		this.seasonTitle = seasonTitle;
		this.seasonNumber = seasonNumber;
		this.seriesTitle = seriesTitle;
		this.fragment = fragment;

	}
    public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private MaterialCardView cardView;
		private TextView descriptionText;
		private ImageView posterImage;
		private ImageView badgeIcon;
		private MaterialCardView thumbnailCard;
		private TextView durationText;
		private ImageView iconView;
		private TextView titleText;


        EpisodeViewHolder(View view) {
            super(view);
			cardView = view.findViewById(R.id.card_view);
			descriptionText = view.findViewById(R.id.info_label);
			posterImage = view.findViewById(R.id.poster);
				    badgeIcon = view.findViewById(R.id.action_icon);
			thumbnailCard = view.findViewById(R.id.thumbnail_card);
			durationText = view.findViewById(R.id.episode_duration);
		    iconView = view.findViewById(R.id.download_icon);
			titleText = view.findViewById(R.id.episode_title);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
			// Clicks on the row itself do nothing.
        }
    }

    public void bindEpisode(EpisodeViewHolder holder, int pos) {
		final EpisodeModel model = (EpisodeModel) episodes.get(pos);
		// DetailFragment.rootLayout must be set before any row is bound, since its id is read
		// here.
		holder.cardView.setNextFocusUpId(DetailFragment.rootLayout.getId());
		// Left from the last row and right from the first row stay on the same card; every other
		// direction uses the default focus search (NO_ID).
		if (pos == getItemCount() - 1) {
			holder.cardView.setNextFocusLeftId(holder.cardView.getId());
        } else {
			holder.cardView.setNextFocusLeftId(View.NO_ID);
		}
		if (pos == 0) {
			holder.cardView.setNextFocusRightId(holder.cardView.getId());
		} else {
			holder.cardView.setNextFocusRightId(View.NO_ID);
		}

		Glide.with(context)
				.load(model.getImage())
				.skipMemoryCache(true)
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(holder.posterImage);
        holder.titleText.setText(model.getTitle());
		// The literal text "null" counts as missing and is shown as empty.
		if(!model.getDescription().equals("null"))
			holder.descriptionText.setText(model.getDescription());
		else
			holder.descriptionText.setText("");
		if(!model.getDuration().equals("null"))
			holder.durationText.setText(model.getDuration());
		else
			holder.durationText.setText("");
		// The badge is shown only while the card has focus.
		holder.badgeIcon.setVisibility(View.GONE);
		SharedPreferences sharedPreferences = Setting.getPreferencesEnc(context);
		// Show the card when any source of the episode has a stored entry, else hide it.
		holder.thumbnailCard.setVisibility(View.GONE);
		for (SourceModel source : model.getSourceModels()) {
            if (sharedPreferences.getLong(source.getId(), -1) != -1) {
                holder.thumbnailCard.setVisibility(View.VISIBLE);

            }
        }

         // The stroke colour is fixed here; focus only toggles its width between 5 and 0.
         holder.cardView.setStrokeColor(ContextCompat.getColor(context, R.color.purple_500));
		holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.descriptionText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.white));
					holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.purple_500));
					holder.cardView.setStrokeWidth(5);
					holder.badgeIcon.setVisibility(View.VISIBLE);
				} else {
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
					holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
					holder.descriptionText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
					holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
					holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));

					holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_background));
					holder.cardView.setStrokeWidth(0);
					holder.badgeIcon.setVisibility(View.GONE);

				}
				holder.cardView.invalidate();
            }
        });
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allowed if the user is subscribed or the episode's playas is "1"; otherwise the
				// subscribe dialog is shown and nothing loads.
				if (!Setting.CheckSub(context) && !model.getPlayas().equals("1")) {
					new DialogHelper().showSubscribeDialog((Activity)context);
					return;
				}
				DetailFragment.loadSubtitlesForSource((Activity)context, model.getId());


				// The episode number shown is pos + 1 (position 0 gives "1"), and the label joins
				// the season title, two spaces and the episode title.
				new DialogHelper().showPosterSheet(
						(Activity) context,
						model.getSourceModels(),
						seriesTitle,
						seasonTitle + "  " + model.getTitle(),
						seasonNumber,
						String.valueOf(pos + 1),
						model.getId(),
						fragment,
						callback);
			}
		});


	}


	@NonNull
	@Override
	public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated without attaching, so the RecyclerView adds the row itself.
		View view = inflater.inflate(R.layout.episode_list_item, parent, false);
		EpisodeViewHolder holder = new EpisodeViewHolder((view));
		return holder;
    }

    @Override
    public int getItemCount() {
		return episodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindEpisode((EpisodeViewHolder) holder, position);
    }

    public interface EpisodeActions {
	}

}
