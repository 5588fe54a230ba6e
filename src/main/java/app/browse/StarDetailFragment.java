/*
 * Shows one star's photo, name, dates and bio, with a horizontal row of their posters below. The
 * star to show comes from the static field star, which must be set before the fragment creates its
 * view. setupViews fills the text and photo, measures the bio after layout to decide whether to
 * truncate it, and only then creates the poster adapter. loadPosters fetches the posters in
 * parallel and fills the shared posters list. Focus is driven through MainActivity's focusHolder,
 * whose listener this fragment replaces to send focus to a poster card, both on creation and when
 * shown again.
 */
package app.browse;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PosterAdapter3;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.StarsModel;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarDetailFragment extends Fragment {

    HorizontalScrollView postersScroll;
    LinearLayout postersLoader;
    View rootView;
    /**
     * Static and reassigned in setupViews each time a view is created, so it refers to the card of
     * the most recently created instance.
     */
    public static MaterialCardView bioCard;
    ImageView photoView;
    RecyclerView postersList;
    TextView nameText;
    TextView birthdayText;
    TextView bornText;
    TextView bioText;

    /**
     * Read by setupViews and loadPosters without a null check. If it is null, the exceptions are
     * caught: setupViews shows the action_failed toast, and loadPosters' failure is only logged.
     */
    public static StarsModel star;
    /**
     * Shared with the adapter by reference, so filling it and calling notifyDataSetChanged updates
     * the row without a new adapter.
     */
    public ArrayList posters= new ArrayList<>();
    PosterAdapter3 postersAdapter;
    /**
     * Set inside the post in setupViews before the adapter is built, so the adapter is handed the
     * measured value.
     */
    boolean bioTruncated;
    /**
     * Static, shared across instances. It chooses which poster card gets focus when onHiddenChanged
     * shows the fragment again.
     */
    public static int posterIndex;

    /**
     * Requests this star's posters with the star id as a path suffix. On a response it rebuilds
     * the posters list, reveals the row in place of the loader, and focuses the first card after
     * layout.
     */
    private void loadPosters() {
        String secondParam = "";
        String endpoint = "/" + star.getId();
        ArrayList<InfoModel> models = Setting.getRegisterModels(getContext());
        for (InfoModel model: models) {
            if (model.getName().equals("token") || model.getName().equals("id")) {
                secondParam = model.getValue();
            }
        }

        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.starPosters, endpoint, "");
        apiRequest.setShowProgress( false);

        try {
            apiRequest.execute();
            apiRequest.setCallback(new ResultCallback() {
                @Override
                public void onResult(String response, String requestTag) {
                    try {
                        // A JSONException at any point leaves the list as far as it got, possibly
                        // cleared and empty. The view updates below still run.
                        JSONObject jsonRootObject = new JSONObject(response);
                        JSONArray jsonArray = jsonRootObject.getJSONArray("posters");
                        // Clearing before the loop keeps a repeated response from doubling the
                        // entries.
                        posters.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            PostersModel model = new PostersModel(jo);
                            posters.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter is set in a post that never runs when the screen was left first.
                    if (postersAdapter == null) return;
                    // postersList's adapter is postersAdapter once the null check passed, so both
                    // calls notify the same adapter.
                    postersList.getAdapter().notifyDataSetChanged();
                    postersAdapter.notifyDataSetChanged();
                    postersLoader.setVisibility(View.GONE);
                    postersScroll.setVisibility(View.VISIBLE);
                    // Posted so the RecyclerView has laid out the new items; before that,
                    // findViewByPosition(0) returns null.
                    postersList.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                View itemView = postersList.getLayoutManager().findViewByPosition(0);
                                MaterialCardView cardView = itemView.findViewById(R.id.card);
                                cardView.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and fills the star details, then defers the bio measurement and adapter
     * setup to a post, starts the poster request, and styles bioCard on focus.
     */
    private void setupViews() {
        postersLoader = rootView.findViewById(R.id.lin_loader_poster);
        postersScroll = rootView.findViewById(R.id.horizontal_scroll);

        bioCard = rootView.findViewById(R.id.cardView_bio);
        photoView = rootView.findViewById(R.id.imageView);
        nameText = rootView.findViewById(R.id.textView_name);
        birthdayText = rootView.findViewById(R.id.textView_birthday);
        bioText = rootView.findViewById(R.id.textView_star_bio);
        bornText = rootView.findViewById(R.id.textView_born);
        postersList = rootView.findViewById(R.id.posters_recyclerview);
        try {
            // skipMemoryCache(true) makes Glide skip its in-memory cache for this load, and the
            // cross-fade animates the photo in when it arrives.
            Glide.with(getActivity()).load(star.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(photoView);
            nameText.setText(star.getName());
            birthdayText.setText(star.getBirthday());
            bornText.setText(star.getBorn());
            bioText.setText(star.getBio());
            // getLineCount() is only meaningful after layout, so the check runs in a post on the
            // bio view.
            bioText.post(new Runnable() {
                @Override
                public void run() {
                    // Over three lines, the text is cut to three with an ellipsis and bioCard
                    // becomes the way to the full text. With three or fewer, the card is hidden
                    // because nothing is cut.
                    if (bioText.getLineCount() > 3) {
                        bioText.setMaxLines(3);
                        bioText.setEllipsize(TextUtils.TruncateAt.END);
                        bioCard.setVisibility(View.VISIBLE);
                        bioTruncated = true;

                        bioCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each click builds a new dialog holding the untruncated bio, with
                                // a scroll movement method so a long bio can be moved through
                                // inside the fixed dialog.
                                final Dialog bioDialog = new Dialog(getContext());
                                bioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                bioDialog.setCancelable(true);
                                bioDialog.setContentView(R.layout.dialog_detail_humanity);
                                bioDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView bio = bioDialog.findViewById(R.id.textView_bio);
                                LinearLayout linearLayout = bioDialog.findViewById(R.id.linear_lyt_h_title);
                                TextView title = bioDialog.findViewById(R.id.textView_title);
                                TextView label = bioDialog.findViewById(R.id.textView_label);
                                ImageView posterView = bioDialog.findViewById(R.id.imageView);
                                linearLayout.setVisibility(View.GONE);
                                Glide.with(getContext()).load(star.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(posterView);
                                title.setText(star.getName());
                                bio.setText(star.getBio());
                                bio.requestFocus();
                                bio.setMovementMethod(new ScrollingMovementMethod());
                                bioDialog.show();
                            }
                        });
                    } else {
                        bioCard.setVisibility(View.GONE);
                        bioTruncated = false;
                    }

                    // The adapter is built here, after the bio measurement, so bioTruncated is
                    // final when passed in.
                    LinearLayoutManager llm =
                            new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                    postersAdapter = new PosterAdapter3(getContext(), posters, postersList, 2, bioTruncated);
                    postersAdapter.setSelectionEnabled(true);
                    postersList.setLayoutManager(llm);
                    postersList.setAdapter(postersAdapter);
                    postersList.getAdapter().notifyDataSetChanged();
                    postersAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.action_failed), Toast.LENGTH_SHORT).show();
        }

        // loadPosters runs outside the post, so its response can arrive before the adapter exists;
        // the null check in its callback covers that order.
        try {
            loadPosters();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus swaps bioCard between the surface and focus colors and raises it to elevation 10,
        // then back to 0.
        bioCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bioCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurfaceFocus));
                    bioCard.setCardElevation(10);
                } else {
                    bioCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorSurface));
                    bioCard.setCardElevation(0);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_star_show, container, false);
        // The list is static per instance, but a re-created view would otherwise start with the
        // previous posters still in it.
        posters.clear();
        setupViews();
        // Focus reaching the activity's focusHolder is forwarded to a poster card. Failures, such
        // as no card existing yet, are dropped without logging.
        MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    View itemView = postersList.getLayoutManager().findViewByPosition(0);
                    MaterialCardView cardView = itemView.findViewById(R.id.card);
                    cardView.requestFocus();
                } catch (Exception e) {
                }
            }
        });
        // Requesting focus right after setting the listener fires it at once. At that moment the
        // row usually has no card yet, so the try block in the listener swallows the failure.
        MainActivity.getInstance().focusHolder.requestFocus();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, focus on focusHolder is redirected to the card at posterIndex. The
        // listener is set before the delayed requestFocus below, so that request goes through the
        // new redirect.
        if (!hidden) {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    postersList.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // findViewByPosition returns null for a position that is not laid
                                // out or is scrolled off screen. The null item view then throws,
                                // and the exception is logged.
                                View itemView = postersList.getLayoutManager().findViewByPosition(posterIndex);
                                MaterialCardView cardView = itemView.findViewById(R.id.card);
                                cardView.requestFocus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity is collapsed first if expanded, then focusHolder is focused,
                    // which triggers the redirect above.
                    if (MainActivity.getInstance().menuOpen) {
                        MainActivity.getInstance().collapseMenu();
                    }
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            }, 5);
        }
    }
}
