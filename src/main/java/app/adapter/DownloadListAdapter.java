/*
 * Shows the download missions of one shared download manager as RecyclerView rows, each with a
 * poster, title, quality, progress bar, status text and an action card. bindMission registers a
 * fresh DownloadMissionListener on the row's mission, and that mission's callbacks rewrite the
 * row's views directly, sending progress and finish events through refreshItemState. Pause and
 * resume go to DService as an intent carrying the mission uuid and a "PAUSE" or "RESUME" type.
 * Finished rows and the poster card hand off to the DownloadActionCallback, which must be set with
 * setListener before any row is bound, because refreshItemState and the click handlers call it
 * without a null check.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Controller.downloader.DownloadManager2;
import com.filamingo.android.Controller.downloader.DownloadManager3;
import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.services.DService;
import com.filamingo.android.R;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

import app.download.DownloadError;

public class DownloadListAdapter extends RecyclerView.Adapter {
	/**
	 * The item source: the row count and each position's mission are read from it, and the same
	 * instance is passed on to the callback.
	 */
	private final DownloadManager2 missions;
	private LayoutInflater inflater;
	private Context context;


	private DownloadActionCallback listener;
	public DownloadListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Every adapter reads the same shared instance, so rows reflect whatever that manager
		// holds when they are bound.
		missions = DownloadManager3.getInstance();
		this.context = context;

    }
	/**
	 * Both click paths report the row's root view, the holder and the whole manager to the
	 * callback, which decides what to do with the mission.
	 */
	private void onPosterClick(DownloadViewHolder holder,View view) {

		listener.onMissionAction(holder.itemView,holder,missions);
	}

	private void onCardClick(DownloadViewHolder holder,View view) {

		listener.onMissionAction(holder.itemView,holder,missions);

	}
    /**
     * Keeps the bound mission and its listener, so that attach, detach and rebinding can
     * unregister the listener they added.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Set in bindMission to the index the holder was last bound to.
		 */
		public int position;

        private TextView titleText;

        private  TextView infoText;
		private  ProgressBar progressBar;
		private  MaterialCardView cardView;
		private  MaterialCardView actionCard;
		private TextView qualityText ;
		private  ImageView posterImage;
		private MaterialCardView posterCard;
		private TextView actionText;
		private ImageView actionIcon;
		private TextView statusText;


		DownloadMissionListener missionListener;
		DownloadMission mission;

        DownloadViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.download_media_name);
            infoText = view.findViewById(R.id.download_media_info);
			cardView = view.findViewById(R.id.card_view);
			actionCard = view.findViewById(R.id.download_media_action_card);
		    posterCard = view.findViewById(R.id.download_media_poster_card);
			progressBar = view.findViewById(R.id.progress_bar);
            posterImage = view.findViewById(R.id.poster);
		 	qualityText = view.findViewById(R.id.info_label);
			actionText= view.findViewById(R.id.action_text);
			actionIcon= view.findViewById(R.id.action_icon);
			statusText = view.findViewById(R.id.status_text);

            view.setOnClickListener(this);
			// Missions outlive this list, so a row off the window (scrolled away or its screen
			// closed) stops listening to its mission, and listens again, brought up to date, when
			// it is back.
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					if (mission == null)
						return;
					// Removing before adding stops a double registration when bindMission has
					// already added this listener just before the view attaches.
					mission.removeListener(missionListener);
					mission.addListener(missionListener);
					// Brings the row up to date with progress it missed while it was detached and
					// not listening.
					refreshItem(DownloadViewHolder.this, null);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (mission != null)
						mission.removeListener(missionListener);
				}
			});
        }

        @Override
        public void onClick(View view) {
          // Clicks on the row itself do nothing.
        }
    }

    /**
     * Static, holding explicit references to one adapter and one holder; bindMission makes a new
     * instance on each bind.
     */
    private static class DownloadMissionListener implements DownloadMission.MissionListener {
		private final DownloadListAdapter adapter;
		private final DownloadViewHolder holder;


		DownloadMissionListener(DownloadListAdapter adapter, DownloadViewHolder holder) {
			this.adapter = adapter;
			this.holder = holder;
        }

        @Override
		public void onStart() {
			holder.actionIcon.setImageResource(R.drawable.download_canpause);
			holder.actionText.setText("توقف دانلود");
			holder.statusText.setText("در حال دانلود...");

        }
        @Override
		public void onFinish() {
			// A holder that has not been bound yet has no mission to report on.
			if (holder.mission == null)
                return;
			holder.statusText.setText("کامل شده");
			holder.infoText.setText(holder.mission.getFileSizeStr());
			// Passing true forces the finished layout even if mission.isFinished() does not yet
			// report it.
			adapter.refreshItemState(holder,null,true);
        }

		@Override
		public void onError(DownloadError error) {
			// The action card shows resume, so a click sends "RESUME" once the mission's canStart
			// allows it.
			holder.infoText.setText("");
			holder.actionIcon.setImageResource(R.drawable.download_canstart);
			holder.actionText.setText("ادامه دانلود");
			holder.statusText.setText("خطا: " + error.getMessage());

        }

        @Override
		public void onRetry() {
			holder.statusText.setText("در حال تلاش مجدد...");
        }

        @Override
		public void onPrepare() {
			holder.statusText.setText("آماده سازی...");
		}

        @Override
		public void onCancel() {

        }

        @Override
		public void onProgress(DownloadMission.DownloadProgressInfo info) {

			// Swaps the placeholder title for the mission's task name once one is known. The match
			// is exact, trailing space included, so any other title is left alone.
			if( TextUtils.equals(holder.titleText.getText().toString(),"در حال آماده سازی ... ")&&!TextUtils.isEmpty(holder.mission.getTaskName()))
							holder.titleText.setText(holder.mission.getTaskName());
			// Passes the snapshot so that sizes and speed come from the event rather than from the
			// mission.
			adapter.refreshItem(holder,info);

        }

        @Override
		public void onRemove() {


        }

		@Override
		public void onPause() {
			holder.actionIcon.setImageResource(R.drawable.download_canstart);
			holder.statusText.setText("دانلود متوقف شده");
			holder.actionText.setText("ادامه دانلود");

		}

		@Override
		public void onQueued() {
			holder.statusText.setText("در انتظار...");

		}

    }
	private void refreshItem(DownloadViewHolder holder,DownloadMission.DownloadProgressInfo info) {
		refreshItemState(holder, info, false);
    }
	/**
	 * Three cases: finished (by the flag or by the mission) shows the play layout, otherwise the
	 * state is read from the mission when info is null, or from info when it is given. The
	 * finished branch calls onMissionFinished on every refresh of a finished row, each bind and
	 * reattach included, not just once.
	 */
	private void refreshItemState(DownloadViewHolder holder,DownloadMission.DownloadProgressInfo info, boolean finished) {
		if (holder.mission == null) {
            return;
        }
		if (finished || holder.mission.isFinished()) {

			listener.onMissionFinished();
			holder.statusText.setText("دانلود شده");
			holder.progressBar.setVisibility(View.GONE);
			holder.actionIcon.setImageResource(R.drawable.download_canstart);
			holder.actionText.setText("پخش");
			// Replaces the pause/resume click handler, so a finished row's action card reports to
			// the callback instead of the service.
			holder.actionCard.setOnClickListener(v -> onCardClick(holder, v));
			holder.infoText.setText(holder.mission.getFileSizeStr());
        } else {
			// With no snapshot, the running state decides between the pause and the resume action.
			if (info == null) {
				holder.progressBar.setProgress((int) holder.mission.getProgress());

				// Joins total and downloaded size with File.separator ("/" on Android), then the
				// speed. For example, "700 MB", "120 MB" and "1 MB/s" give "700 MB/120 MB | 1
				// MB/s".
				holder.infoText.setText(holder.mission.getFileSizeStr() + File.separator + holder.mission.getDownloadedSizeStr() + " | " +holder.mission.getSpeed());
				if(holder.mission.isRunning()) {
					holder.statusText.setText(holder.mission.getStatus().toString());
					holder.actionIcon.setImageResource(R.drawable.download_canpause);
					holder.actionText.setText("توقف دانلود");
				}
				else {
					holder.statusText.setText(holder.mission.getStatus().toString());
					holder.actionIcon.setImageResource(R.drawable.download_canstart);
					holder.actionText.setText("ادامه دانلود");

				}

			} else {
				// Progress is still read from the mission here; only the text comes from the
				// snapshot.
				holder.progressBar.setProgress((int) holder.mission.getProgress());

				holder.infoText.setText( info.getFileSizeStr() + File.separator + info.getDownloadedSizeStr() + " | " + info.getSpeed());
            }
        }
    }
    public void setListener(DownloadActionCallback listener) {
        this.listener = listener;
    }

    public interface DownloadActionCallback {
        void onMissionAction(View view, DownloadViewHolder holder, DownloadManager2 missions);
        void onListRefresh();
		void onMissionFinished();


	}
    @Override
    public int getItemCount() {
        // Follows the manager's current count, so the list changes only when the adapter is
        // notified.
        return missions.getCount();
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindMission((DownloadViewHolder) holder, position);
	}
	public void bindMission(DownloadViewHolder holder, int pos) {
		// pos indexes straight into the manager, so it must be below getCount().
		final DownloadMission mission = missions.getMission(pos);

        // A holder rebound while on the window still listens to the mission it showed before.
        if (holder.missionListener != null && holder.mission != null) {
            holder.mission.removeListener(holder.missionListener);
        }

        // The listener is created per bind, so an old listener never updates a holder that now
        // shows another mission.
        mission.addListener(holder.missionListener = new DownloadMissionListener(this, holder));
        holder.mission = mission;
        holder.position = pos;



		// The poster is fetched on every bind without the memory cache.
		Glide.with(context)
				.load(holder.mission.getPoster())
				.skipMemoryCache(true)
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(holder.posterImage);
		holder.titleText.setText(holder.mission.getTitle());
		holder.qualityText.setText(holder.mission.getQuality());
		holder.progressBar.setProgress((int) holder.mission.getProgress());
		if(holder.mission.isFinished()) {
			holder.statusText.setText("دانلود شده");
			holder.progressBar.setVisibility(View.GONE);
			holder.actionIcon.setImageResource(R.drawable.download_canstart);
			holder.actionText.setText("پخش");
			holder.actionCard.setOnClickListener(v -> onPosterClick(holder, v));

        } else {
			// Made visible again because a recycled holder may have been hidden by a finished
			// mission.
			holder.progressBar.setVisibility(View.VISIBLE);
		}
		// canPause is checked first, so a mission that allows both is paused; if neither is
		// allowed, nothing is sent.
		holder.actionCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent serviceIntent ;
				if(holder.mission.canPause()){
				serviceIntent = new Intent(context, DService.class);
				serviceIntent.putExtra("requestID", holder.mission.getUuid());
				serviceIntent.putExtra("type", "PAUSE");}
				else if (holder.mission.canStart()){
					serviceIntent = new Intent(context, DService.class);
					serviceIntent.putExtra("requestID", holder.mission.getUuid());
					serviceIntent.putExtra("type", "RESUME");}
				else return;
				// On newer Android versions this starts the service as a foreground service, which
				// must then call startForeground.
				ContextCompat.startForegroundService(context, serviceIntent);
			}
		});

		holder.posterCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Casts the context to Activity, so the adapter must be built with an Activity
				// context.
				new DialogHelper().showDownloadOptionsDialog(((Activity)context),mission.getTitle(),holder.mission,listener,mission.getPostersModel());
			}
		});
		// Focus on the row card moves to the action card.
		holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					holder.actionCard.requestFocus();
			}
		});



holder.actionCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
					holder.actionCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.purple_500));
					holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.white));
					holder.actionIcon.setColorFilter(ContextCompat.getColor(context, R.color.white));
					holder.actionCard.setCardElevation(10);
				} else {
					holder.actionCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
					holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
					holder.actionIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
					holder.actionCard.setCardElevation(0);
                }
            }
        });
		holder.posterCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					holder.posterCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.purple_500));
				} else {
					holder.posterCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
				}
			}
		});
		// Runs last, so that for a finished mission its onCardClick handler replaces the service
		// handler set above, and the status and action texts match the current state.
		refreshItem(holder ,null);
    }

	@NonNull
	@Override
	public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.download_list_item, parent, false);
		DownloadViewHolder holder = new DownloadViewHolder((view));
		return holder;
    }

    public interface DownloadActions {
	}

}
