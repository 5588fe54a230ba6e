/*
 * Binds PostersModel items into item_lastseen cards, each with a main card and a trailer card,
 * using D-pad focus rules picked by layoutType. bindPoster fills images, text and badges, then
 * wires clicks: the browse card (isLast) opens PostersFragment, other cards open a DetailFragment
 * that is added or replaced according to replaceMode, and the trailer card calls
 * DialogHelper.showLastSeenRemoveDialog for that position. On focus, layoutType 0 collapses
 * MainActivity's menu. layoutType 3 sends the top row up to LastSeenFragment.heroCard and reports
 * bottom-row focus to the OnPositionListener. Every focus gain also writes Setting.pos, moves the
 * focused flag between models, and publishes the poster as the single slide of HomeFragment's
 * slider.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DetailFragment;
import app.browse.LastSeenFragment;
import app.browse.PostersFragment;
import app.browse.HomeFragment;
import app.dialog.DialogHelper;
import app.listener.OnPositionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.filamingo.android.R;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SliderModel;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterListAdapter extends RecyclerView.Adapter<PosterListAdapter.PosterViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List items;
    /**
     * Cards per row, read only when layoutType is 3, for the top-row and bottom-row checks.
     */
    private int columns;
    /**
     * Receives the position of a bottom-row card that gains focus in layoutType 3.
     */
    private OnPositionListener listener;
    /**
     * Copied into PostersFragment's static category id and title when the browse card is clicked.
     */
    private String lastKey = "-1";
    private String lastQuery = "";
    /**
     * Selects replaceFragment over addFragment for the detail screen.
     */
    private boolean replaceMode = false;

    /**
     * Used on the focus fallback to reach the first attached child's main card.
     */
    public RecyclerView recyclerView;
    /**
     * Focus mode from the constructor's type argument: 0 collapses the menu and blocks up from the
     * trailer card, 2 blocks down from the trailer card, and 3 applies the grid rules.
     */
    private int layoutType = 0;
    /**
     * Number of cards in the last row, recomputed on each focus gain in layoutType 3.
     */
    private int focusRemainder;


    /**
     * The list is kept by reference rather than copied, so the caller's changes appear here after
     * the adapter is notified.
     */
    public PosterListAdapter(Context context, List items, RecyclerView recyclerView, int type, int columns) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
        this.columns = columns;
        this.layoutType = type;

    }

    public void setListener(OnPositionListener listener) {
        this.listener = listener;
    }


    @Override
    public PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View mItemView = inflater.inflate(R.layout.item_lastseen, parent, false);
        return new PosterViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(PosterViewHolder holder, int position) {
        this.bindPoster(holder, position);
    }

    /**
     * Visibility and focus targets are set in both branches on every bind, because holders are
     * recycled with the previous item's settings.
     */
    public void bindPoster(final PosterViewHolder holder, final int position) {
        final PostersModel poster = (PostersModel) items.get(position);
        try {
            // Only type movie hides the type badge. A null type throws, gets printed, and leaves
            // the badge unchanged.
            if (poster.getType().equals("movie")) {
                holder.typeCard.setVisibility(View.GONE);
            } else {
                holder.typeCard.setVisibility(View.VISIBLE);

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // The same URL goes into three views, the back and front ones with rounded corners, and
        // each request bypasses Glide's memory cache.
        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(holder.coverImage);

        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.backImage);

        Glide.with(context).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(70))).into(holder.frontImage);


        holder.titleText.setText(poster.getTitle());
        if (poster.isPersian()) {
            holder.persianBadge.setVisibility(View.VISIBLE);
        } else {
            holder.persianBadge.setVisibility(View.GONE);

        }
        holder.yearText.setText(poster.getYear());
        DecimalFormat df = new DecimalFormat("#.0");
        df.format(poster.getImdb());
        holder.ratingText.setText("" + poster.getImdb());

        // Browse card: the type and side cards are hidden, the title becomes the browse string,
        // and a click opens PostersFragment with lastKey and lastQuery.
        if (poster.isLast()) {
            holder.typeCard.setVisibility(View.GONE);
            holder.lastCard.setVisibility(View.VISIBLE);
            holder.sideCard.setVisibility(View.GONE);
            holder.titleText.setText(R.string.browse);

            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostersFragment.categoryId = lastKey;
                    PostersFragment.categoryTitle = lastQuery;
                    MainActivity.getInstance().replaceFragment(new PostersFragment());

                }
            });

            // D-pad left stays on both cards of the browse card.
            holder.mainCard.setNextFocusLeftId(holder.mainCard.getId());
            holder.trailerCard.setNextFocusLeftId(holder.trailerCard.getId());

        } else {
            holder.lastCard.setVisibility(View.GONE);
            holder.sideCard.setVisibility(View.VISIBLE);
            // Cleared for regular cards so that a recycled holder drops the browse card's self
            // targets.
            holder.mainCard.setNextFocusLeftId(View.NO_ID);
            holder.trailerCard.setNextFocusLeftId(View.NO_ID);

            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment detailFragment = new DetailFragment();
                    Bundle bundle = new Bundle();
                    // The detail screen gets the poster's model string under the key model.
                    bundle.putString("model", poster.getModelString());

                    detailFragment.setArguments(bundle);

                    if (replaceMode) {
                        MainActivity.getInstance().replaceFragment(detailFragment);

                    } else {
                        MainActivity.getInstance().addFragment(detailFragment);

                    }
                }
            });
        }


        // The stroke color is fixed here; focus toggles only the stroke width.
        holder.mainCard.setStrokeColor(ContextCompat.getColor(context, R.color.orange));

        holder.mainCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once focused, the final item keeps D-pad left on both of its cards.
                    if (position == getItemCount() - 1) {
                        holder.mainCard.setNextFocusLeftId(holder.mainCard.getId());
                        holder.trailerCard.setNextFocusLeftId(holder.trailerCard.getId());

                    }
                    holder.titleText.setSelected(true);
                    // In layoutType 0, any focused card collapses MainActivity's menu.
                    if (layoutType == 0) {

                        MainActivity.getInstance().collapseMenu();

                    } else if (layoutType == 3) {
                        // In layoutType 3, top-row cards send D-pad up to LastSeenFragment's
                        // heroCard, and other rows reset to default search.
                        if (position < columns) {
                            holder.mainCard.setNextFocusUpId(LastSeenFragment.heroCard.getId());

                        } else holder.mainCard.setNextFocusUpId(View.NO_ID);

                        // Example: 10 items and 4 columns give 2, so positions 8 and 9 pass the
                        // check below. When the count divides evenly the value is a full row of
                        // columns. columns must not be zero when layoutType is 3.
                        focusRemainder = (getItems().size() % getColumns());
                        if (focusRemainder == 0) {
                            focusRemainder = getColumns();
                        }


                        // Bottom-row trailer cards keep D-pad down on themselves, and the listener
                        // gets the position; without a listener, the call throws and is printed.
                        // Only the trailer card's down target changes here, not the main card's.
                        if (position + focusRemainder > getItemCount() - 1) {
                            holder.trailerCard.setNextFocusDownId(holder.trailerCard.getId());

                            try {
                                getListener().onPosition(position);
                            } catch (Exception e) {
                                e.printStackTrace();


                            }
                        } else {
                            holder.trailerCard.setNextFocusDownId(View.NO_ID);

                        }


                    }


                    // Shared static record of the most recently focused position.
                    Setting.pos = position;


                    holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    holder.mainCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
                    holder.mainCard.setStrokeWidth(5);

                    // Moves the focused flag from the first flagged model to this poster. When no
                    // model is flagged, item 0 gets the flag and the first attached child's main
                    // card is asked for focus, which runs this listener again for that card.
                    boolean foundFocused = false;
                    Iterator iterator = getItems().iterator();
                    while (iterator.hasNext()) {
                        PostersModel model = (PostersModel) iterator.next();
                        if (model.isFocused()) {
                            model.setFocused(false);
                            poster.setFocused(true);
                            foundFocused = true;
                            break;


                        }


                    }

                    // no item was marked as focused yet: fall back to the first one
                    if (!foundFocused) {
                        ((PostersModel) getItems().get(0)).setFocused(true);
                        ((MaterialCardView) recyclerView.getChildAt(0).findViewById(R.id.mainCard)).requestFocus();
                    }
                    // Replaces the home slider's content with one slide built from this poster.
                    // The slide includes the model string parsed as JSON when that parse succeeds.
                    // If a HomeFragment static field is null, the call throws and the exception is
                    // printed.
                    try {
                        Setting.sliderModels2.clear();
                        HomeFragment.sliderPager.setAdapter(HomeFragment.sliderAdapterBackup);

                        SliderModel tempSliderModel = new SliderModel("-1", poster.getTitle(), "4", poster.getCover());
                        try {
                            tempSliderModel.setPoster(new JSONObject(poster.getModelString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Setting.sliderModels2.add(tempSliderModel);

                        // The dots are hidden because there is only one slide.
                        HomeFragment.sliderDotsIndicator.setVisibility(View.INVISIBLE);


                        HomeFragment.sliderAdapterBackup.notifyDataSetChanged();


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    // Losing focus restores the unfocused colors and stroke; the model's focused
                    // flag stays set.
                    holder.titleText.setSelected(false);
                    holder.titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_radioactive));
                    holder.mainCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.material_grey_800));

                    holder.mainCard.setStrokeWidth(0);
                }

                // Redraws the card after the color and stroke changes in either branch.
                holder.mainCard.invalidate();
            }
        });

        // layoutType 2 keeps D-pad down on the trailer card, and layoutType 0 below keeps up on
        // it. layoutType has no setter, so these targets hold for the adapter's lifetime.
        if (layoutType == 2) {
            holder.trailerCard.setNextFocusDownId(holder.trailerCard.getId());

        }

        if (layoutType == 0) {
            holder.trailerCard.setNextFocusUpId(holder.trailerCard.getId());
        }


        // The trailer card shows focus through its background color alone.
        holder.trailerCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.trailerCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), hasFocus ? R.color.orange_radioactive : R.color.material_grey_800));


            }
        });


        holder.trailerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper dialogHelper = new DialogHelper();
                // The cast requires the adapter's context to be an Activity. The position passed
                // is the one captured when this holder was bound.
                dialogHelper.showLastSeenRemoveDialog((Activity) getContext(), position);

            }
        });


    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    private java.util.List getItems() {
        return items;
    }

    private int getColumns() {
        return columns;
    }

    private OnPositionListener getListener() {
        return listener;
    }

    private Context getContext() {
        return context;
    }

    private PosterListListener getPosterListListener() {
        return null;
    }


    /**
     * Holds the child views found by id once per inflated item.
     */
    public class PosterViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private TextView titleText;
        private RelativeLayout persianBadge;


        private TextView yearText;
        private TextView ratingText;

        private ImageView backImage;
        private ImageView frontImage;
        private MaterialCardView trailerCard;
        private MaterialCardView typeCard;


        private MaterialCardView mainCard;
        private MaterialCardView sideCard;

        private MaterialCardView lastCard;
        private ImageView coverImage;
        private MaterialCardView ratingCard;

        PosterViewHolder(View itemView) {
            super(itemView);


            frontImage = itemView.findViewById(R.id.frontImage);

            trailerCard = itemView.findViewById(R.id.trailerCard);

            backImage = itemView.findViewById(R.id.backImage);
            typeCard = itemView.findViewById(R.id.typeCard);
            ratingCard = itemView.findViewById(R.id.ratingCard);
            ratingText = itemView.findViewById(R.id.ratingText);
            yearText = itemView.findViewById(R.id.yearText);
            coverImage = itemView.findViewById(R.id.coverImage);
            persianBadge = itemView.findViewById(R.id.persianBadge);

            titleText = itemView.findViewById(R.id.itemTitle);


            mainCard = itemView.findViewById(R.id.mainCard);


            lastCard = itemView.findViewById(R.id.lastCard);

            sideCard = itemView.findViewById(R.id.sideCard);


            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            PosterListListener listener = getPosterListListener();
        }
    }

    public interface PosterListListener {
    }
}
