/*
 * Shows the detail screen for one poster, a movie or a series, that arrives as a JSON string in
 * the "model" argument. loadPosterDetails parses that string into the static poster and, when the
 * description or trailer is missing, first fetches the full record. Only then does populateViews
 * bind the views, wire the click and D-pad focus handlers and start the async loaders for cast,
 * favourite state and similar posters. Movies also load subtitles, and series load seasons. The
 * static startDownload and downloadSubtitle read the static poster and the shared
 * Setting.subtitleModels, so a download always describes whichever poster was loaded last.
 * focusIndex and MainActivity's focusHolder together steer focus back to the main action.
 */
package app.browse;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Controller.services.DService;
import com.filamingo.android.Model.ChipsModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.SeasonModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SourceModel;
import com.filamingo.android.Model.StarsModel;
import com.filamingo.android.Model.SubtitleModel;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.filamingo.android.View.Activity.MainActivity;
import com.filamingo.android.View.player.PlayerActivity;
import com.fuzzproductions.ratingbar.RatingBar;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.adapter.ChipsAdapter;
import app.adapter.EpisodeListAdapter;
import app.adapter.PosterAdapter;
import app.adapter.SeasonAdapter;
import app.adapter.StarAdapter;
import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;
import app.dialog.ContentHelper;
import app.dialog.DialogHelper;
import com.filamingo.android.Controller.downloader.DownloadRegistry;
import app.download.DownloadService;
import app.listener.BackHandler;
import app.listener.BackPressHandler;
import app.listener.OnPositionListener;

/**
 * The fragment itself is passed as both listener arguments to EpisodeListAdapter and to
 * DialogHelper.showBottomSheetList, which is why it implements BackHandler and BackPressHandler.
 */
public class DetailFragment extends Fragment implements BackHandler, BackPressHandler {
    /**
     * The loaders clear and refill these three lists in place and then notify the adapters that
     * populateViews built over them. resetState also empties them.
     */
    public ArrayList<PostersModel> posters = new ArrayList<>();
    public ArrayList<StarsModel> stars = new ArrayList<>();
    public ArrayList<SeasonModel> seasons = new ArrayList<>();
    /**
     * Static fields, assigned in populateViews from the latest inflated layout. The static
     * download helpers and other screens can reach the recyclers through the class.
     */
    public static RecyclerView posterRecycler;
    public static RecyclerView episodeRecycler;
    ImageView downloadIcon;
    ImageView logoImage;
    ImageView imdbIcon;
    ImageView ratingIcon;
    ImageView castIcon;
    ImageView genreIcon;
    ImageView favoriteIcon;
    ImageView shareIcon;
    ImageView trailerIcon;
    TextView nameText;
    TextView castText;
    TextView writerText;
    TextView directorText;
    TextView yearText;
    TextView languageText;
    TextView favoriteText;
    TextView posterImage;
    TextView awardsText;
    TextView similarTitle;
    /**
     * Set by loadPosterDetails, first from the argument JSON and again from the details response
     * if one is fetched. startDownload is static and reads this field for the title, images, id,
     * duration and JSON of every download it starts.
     */
    public static PostersModel poster;
    LinearLayout loadingStarsLayout;
    /**
     * Code of the action that last changed focus: 1 play, 2 similar, 3 watch, 4 trailer, 5
     * subtitle, 6 comments, 7 add-to-list, 8 share, 9 download, -1 the expand card. The starting
     * value 0 matches no case in the cover image's focus switch, so focus then stays on the cover.
     */
    int focusIndex = 0;
    /**
     * Holds the server's favourite state. loadFavoriteState sets it, and the toggleFavorite
     * callback flips it. toggleFavorite reads it to choose between an "add" and a "delete"
     * request.
     */
    boolean isFavorite = false;
    /**
     * Written inside the runnable that populateViews posts to descriptionText, once the line count
     * of the laid-out text is known.
     */
    boolean hasLongDescription = false;
    /**
     * Index into seasons of the season whose episodes are shown. The season click listener updates
     * it, and onResume rebuilds the episode list from it.
     */
    int selectedSeason = 0;
    LinearLayout similarLayout, playLayout;
    RecyclerView seasonsRecycler;
    PosterAdapter posterAdapter;
    StarAdapter starsAdapter;
    ContentHelper contentHelper;
    MaterialCardView trailerCard;
    public static HorizontalScrollView episodeScroll;
    public static NestedScrollView scrollContainer;
    RecyclerView starsRecycler, chipsRecycler;
    EpisodeListAdapter episodeAdapter;
    SeasonAdapter seasonsAdapter;
    MaterialCardView expandCard;
    ChipsAdapter chipsAdapter;
    RatingBar ratingBar;
    public static RelativeLayout rootLayout;
    ImageView coverImage;
    LinearLayout downloadLayout, shareLayout, addToListLayout, commentsLayout, subtitleLayout, trailerLayout, watchLayout;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. All
     * input comes through the "model" argument instead.
     */
    public DetailFragment() {
    }

    @Override
    public void onResume() {
        // When Setting.refresh is set, the episode adapter for selectedSeason is rebuilt so the
        // episode rows are redrawn on return. For a movie, seasons stays empty, so seasons.get
        // throws and the catch below swallows it. The same catch covers views that do not exist
        // yet.
        super.onResume();
        if (Setting.refresh) {
            try {
                seasonsRecycler.requestFocus();
                episodeAdapter = new EpisodeListAdapter(getContext(), seasons.get(selectedSeason).getEpisodeModels(), seasons.get(selectedSeason).getTitle(), seasons.get(selectedSeason).getSeasonCountNumber(), poster.getTitle(), this, this);
                LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                episodeRecycler.setLayoutManager(manager);
                episodeRecycler.setAdapter(episodeAdapter);
                episodeRecycler.getAdapter().notifyDataSetChanged();
                // The 10 ms delay lets the new adapter lay out before the scroll view moves to the
                // recycler's right edge. The same pattern is used after the stars, posters and
                // seasons load.
                episodeScroll.postDelayed(new Runnable() {
                    public void run() {
                        episodeScroll.smoothScrollTo(episodeRecycler.getRight(), 0);
                    }
                }, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The callback acts only on API 30 and above: it logs when all-files
     * access is granted and shows a toast when it is not. On older versions it does nothing.
     */
    public ActivityResultLauncher storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    // The callback is declared with a raw type, so the result arrives as Object
                    // and is cast back to ActivityResult here.
                    handleResult((ActivityResult) result);
                }

                public void handleResult(ActivityResult result) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (Environment.isExternalStorageManager()) {
                            Log.d("TAG", "onActivityResult: Manage External Storage Permissions Granted");
                        } else {
                            Toast.makeText(requireContext(), "Storage Permissions Denied", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
    );

    /**
     * The subtitle and id are joined with no separator, so "S01" and "E02" give "S01E02". The
     * poster's type (movie or serie) is passed as the download type.
     */
    @Override
    public void onSourceSelected(SourceModel model, String subTitle, String id) {
        // For a series episode the joined id becomes both the title suffix and the subtitle prefix
        // inside startDownload. For example, poster "Show" with "S01E02" gives the title
        // "ShowS01E02".
        startDownload(model, requireContext(), poster.getType(), subTitle + id);
    }


    /**
     * Has three outcomes. Non-HLS sources go to DService as a foreground service, after a
     * duplicate check and an existing-file check. HLS sources go to DownloadService, but only when
     * that service is not already running. Otherwise a toast is shown. poster must already hold
     * the poster that the source belongs to, because every extra about titles and images comes
     * from it.
     */
    public static void startDownload(SourceModel model, Context context, String type, String id) {
        // HLS sources are handled by the stream download service, everything else by DService
        if (!model.getType().equals("m3u8")) {
            // A source without a URL only gets an error toast.
            if (model.getUrl() != null) {
                // A source counts as queued when any mission in DownloadRegistry has the same
                // source id. In that case a toast is shown and nothing is started.
                boolean alreadyQueued = false;
                for (DownloadMission mission : DownloadRegistry.getInstance().getMissions()) {
                    if (mission.getSourceId().equals(model.getId())) {
                        alreadyQueued = true;
                        break;
                    }
                }
                if (alreadyQueued) {
                    Toast toast = Toast.makeText(context, "در لیست دانلود وجود دارد!", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Intent intent = new Intent(context, DService.class);
                    String url = model.getUrl().trim();
                    int index = url.lastIndexOf("/");
                    String fileName = "";
                    // When the URL has no "/" after position 0, fileName stays empty. The
                    // existence check and the "title" and "fileName" extras are then all skipped,
                    // and the service starts with the other extras only.
                    if (index > 0) {
                        int queryIndex = url.lastIndexOf("?");
                        // "?" counts only when it comes after the last "/". Otherwise the segment
                        // runs to the end of the string.
                        int end = queryIndex > index ? queryIndex : url.length();
                        String name = url.substring(index + 1, end);
                        name = name.replace("%20", "_");
                        name = name.replace("-", "");
                        name = name.replace("%40", "");
                        name = name.replace("%5B", "");
                        name = name.replace("%5D", "");
                        fileName = name;
                        File file = new File(App.downloadPath + "/" + fileName);
                        // An existing file with the same cleaned name in App.downloadPath stops
                        // the download with a toast before any service starts.
                        if (file.exists()) {
                            Toast toast = Toast.makeText(context, "فایل مورد نظر از قبل وجود دارد!", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                        // The name is already the text after the last "/", so getName returns the
                        // same string here.
                        String name2 = file.getName();
                        if (type.equals("movie")) {
                            intent.putExtra("title", poster.getTitle());
                            intent.putExtra("fileName", fileName);
                        } else {
                            // Series downloads get the poster title plus the episode id as their
                            // title. The episode name goes before the extension: "Show.mkv" with
                            // episode name "E3" becomes "Show_E3.mkv". A name with no dot is kept
                            // as it is.
                            intent.putExtra("title", poster.getTitle() + id);
                            int dot = name2.lastIndexOf('.');
                            if (dot != -1) {
                                String prefix = name2.substring(0, dot);
                                String extension = name2.substring(dot + 1);
                                String newFileName = prefix + "_" + model.getEpisodeName() + "." + extension;

                                intent.putExtra("fileName", newFileName);
                            } else {
                                intent.putExtra("fileName", fileName);
                            }
                        }
                    }
                    intent.putExtra("url", model.getUrl());
                    intent.putExtra("type", type);
                    intent.putExtra("poster", poster.getImage());
                    intent.putExtra("cover", poster.getCover());
                    intent.putExtra("quality", model.getQuality());
                    intent.putExtra("sourceId", model.getId());
                    intent.putExtra("posterId", poster.getId());
                    intent.putExtra("duration", poster.getDuration());
                    intent.putExtra("posterJson", poster.getModelString());
                    // ContextCompat starts a foreground service on API 26 and above and uses a
                    // plain startService below that.
                    ContextCompat.startForegroundService(context, intent);
                    try {
                        // Every subtitle currently in Setting.subtitleModels is queued with the
                        // prefix poster title + " " + id. Passing true suppresses the per-file
                        // toast. The list holds whatever loadSubtitles or loadSubtitlesForSource
                        // stored last, and an empty list queues nothing.
                        for (int i = 0; i < Setting.subtitleModels.size(); i++) {
                            downloadSubtitle(context, i, poster.getTitle() + " " + id, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast toast = Toast.makeText(context, "مشکلی در دانلود فایل وجود دارد!", Toast.LENGTH_SHORT);
                toast.show();
            }
            // Ends the non-HLS branch so control never falls into the HLS checks below.
            return;
        } else if (!isServiceRunning(DownloadService.class, context)) {
            Intent intent = new Intent(context, DownloadService.class);
            // The type extra is always "movie" here, whatever the poster's type, and the element
            // extra carries the poster id.
            intent.putExtra("type", "movie");
            intent.putExtra("url", model.getUrl());
            intent.putExtra("title", poster.getTitle());
            intent.putExtra("image", poster.getImage());
            intent.putExtra("id", model.getId());
            intent.putExtra("element", poster.getId());
            intent.putExtra("posterJson", poster.getModelString());
            // A null duration is sent as an empty string, so the service always receives a
            // duration extra.
            if (poster.getDuration() != null)
                intent.putExtra("duration", poster.getDuration());
            else
                intent.putExtra("duration", "");
            Toast.makeText(context, "دانلود آغاز شد ...", Toast.LENGTH_SHORT).show();
            context.startService(intent);

        } else {
            Toast.makeText(context, "باید دانلود قبلی کامل شود و سپس یک دانلود جدید را شروع نمایید!", Toast.LENGTH_SHORT).show();
        }
    }

    TextView titleText, descriptionText, ratingText, genresText, durationText, countriesText;

    @Override
    public boolean onBackPressed() {
        // Always returns false and does nothing else.
        return false;
    }

    /**
     * Queues Setting.subtitleModels.get(index) with DownloadManager into App.downloadPath.
     * The file name is prefix + title + "." + type, so prefix "Show 12", title "fa" and type
     * "srt" give "Show 12fa.srt". Errors are logged, never thrown.
     */
    public static void downloadSubtitle(Context context, int index, String prefix, boolean isSeries) {
        // Every failure, from a bad index to a missing system service, ends in the catch and is
        // logged. Nothing reaches the caller.
        try {

            File downloadDir = new File(App.downloadPath);
            if (!downloadDir.exists()) {
                // Creates App.downloadPath and any missing parent folders before DownloadManager
                // is pointed at a file inside it.
                downloadDir.mkdirs();
            }
            String fileName = prefix + Setting.subtitleModels.get(index).getTitle() + "." + Setting.subtitleModels.get(index).getType();
            File subtitleFile = new File(downloadDir.getAbsolutePath() + File.separator + fileName);
            // The name is resolved to a canonical path and must still lie inside the download
            // folder. A subtitle title or type holding a separator or ".." segments that escape
            // the folder is logged and skipped without queuing.
            if (!subtitleFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                Log.e(">>>>>", "Invalid subtitle file name: " + fileName);
                return;
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String url = Setting.subtitleModels.get(index).getUrl();
            if (!url.contains("https")) {
                url = url.replace("http", "https");
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // The destination is the checked file itself, so DownloadManager writes into
            // App.downloadPath under the composed name.
            request.setDestinationUri(Uri.fromFile(subtitleFile));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }
            // Only single-subtitle calls show this toast. The loop in startDownload passes true so
            // that one download with several subtitles does not show a toast per file.
            if (!isSeries) {
                Toast.makeText(context, "دانلود کامل شد .", Toast.LENGTH_SHORT).show();
            }
            // Asks the media scanner to index the destination path. The completion listener is
            // empty.
            MediaScannerConnection.scanFile(context,
                    new String[]{subtitleFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            Log.e(">>>>>", e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned first, because loadPosterDetails and populateViews look up
        // every view in it.
        rootView = inflater.inflate(R.layout.fragment_detail_movie, container, false);
        // The "model" argument must be present. If the string fails to parse, the callback never
        // runs and the screen keeps its inflated defaults.
        loadPosterDetails(getArguments().getString("model"), new PosterCallback() {
            @Override
            public void onDetailsLoaded(PostersModel poster) {
                populateViews();
                // Runs after populateViews has started its loaders. It stores the poster's JSON
                // and id in Setting and empties the three lists, which each loader clears again
                // before refilling.
                resetState();
                // Picks the first focus target: for a movie, the expand card when the description
                // was already found long, else play; for a series, the watch action.
                if (poster.getType().equals("movie")) {
                    if (hasLongDescription)
                        expandCard.requestFocus();
                    else
                        playLayout.requestFocus();
                } else
                    watchLayout.requestFocus();
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment is shown again. It points MainActivity's focusHolder back at
        // this poster's main action, because another screen may have replaced that listener.
        if (!hidden) {
            MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (poster.getType().equals("movie")) {
                        playLayout.requestFocus();
                    } else {
                        watchLayout.requestFocus();
                    }
                }
            });
            // The 5 ms delay lets the show transaction finish before MainActivity collapses an open
            // menu and the anchor takes focus. Through the listener above, that focus then moves
            // on to the action.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    scrollContainer.smoothScrollTo(0, 0);
                    if (MainActivity.getInstance().menuOpen)
                        MainActivity.getInstance().collapseMenu();
                    MainActivity.getInstance().focusHolder.requestFocus();
                }
            }, 5);
        }

    }

    private void resetState() {
        // Setting.ModelString and Setting.id are static, so other screens see the poster opened
        // most recently.
        Setting.ModelString = poster.getModelString();
        Setting.id = poster.getId();
        posters.clear();
        seasons.clear();
        stars.clear();
        // A fresh ContentHelper is created for every poster load.
        contentHelper = new ContentHelper(getContext());
    }

    /**
     * Sends "add" when the poster is not a favourite and "delete" when it is. The icon, text and
     * isFavorite only flip in the response callback, for a JSON answer (not an error or
     * "dismiss"), based on isFavorite at that moment.
     */
    private void toggleFavorite() {
        ApiRequest favoriteRequest = new ApiRequest(getActivity(), ApiEndpoints.FAVORITE_TOGGLE, "");
        // The request body differs only in type, "add" or "delete", chosen by the current
        // isFavorite. The user id comes from Setting.getId.
        if (!isFavorite) {
            favoriteRequest.setBody(new FormBody.Builder()
                    .add("user", Setting.getId(getContext()))
                    .add("poster", poster.getId())
                    .add("type", "add")
                    .build());
        } else {
            favoriteRequest.setBody(new FormBody.Builder()
                    .add("user", Setting.getId(getContext()))
                    .add("poster", poster.getId())
                    .add("type", "delete")
                    .build());
        }
        favoriteRequest.setShowProgress(false);
        try {
            // The response is handled only in the ResultCallback. An IOException from either call
            // is printed and leaves isFavorite and the icon unchanged.
            favoriteRequest.execute();
            favoriteRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    // A response that is not a JSON object leaves the state and views as they
                    // were, so a failed request never flips the icon.
                    if (!ApiRequest.isJsonObject(result)) return;
                    if (isFavorite) {
                        // White with the "iwishlisted" text marks a poster that is not a
                        // favourite. Yellow with "wishlisted" marks a favourite. loadFavoriteState
                        // uses the same pairs.
                        favoriteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWhite));
                        favoriteText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                        favoriteText.setText(R.string.action_iwishlisted);
                        favoriteIcon.setImageResource(R.drawable.favorite_icon);
                        isFavorite = false;
                    } else {
                        favoriteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow));
                        favoriteText.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
                        favoriteText.setText(R.string.action_wishlisted);
                        favoriteIcon.setImageResource(R.drawable.favorite_selected_icon);
                        isFavorite = true;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has to run after poster is set and rootView is inflated. It looks up every view, fills text
     * and chips, builds the adapters over the shared lists, wires the click handlers and starts
     * the loaders. The movie and series branches at the end decide which actions are shown.
     */
    private void populateViews() {
        countriesText = rootView.findViewById(R.id.countriesText);
        rootLayout = rootView.findViewById(R.id.rootLayout);
        seasonsLayout = rootView.findViewById(R.id.seasons_layout);
        progressLayout = rootView.findViewById(R.id.progress_layout);
        loadingSeasons = rootView.findViewById(R.id.loading_season_layout);
        loadingPosters = rootView.findViewById(R.id.loading_posters_layout);
        expandCard = rootView.findViewById(R.id.expand_card);
        similarTitle = rootView.findViewById(R.id.tv_label_similar_movies);
        trailerCard = rootView.findViewById(R.id.trailer_card_view);
        seasonActionLayout = rootView.findViewById(R.id.seaosnActionLayout);
        seasonsRecycler = rootView.findViewById(R.id.rv_seasons_list);
        titleText = rootView.findViewById(R.id.titleText);
        descriptionText = rootView.findViewById(R.id.descriptionText);
        ratingText = rootView.findViewById(R.id.ratingText);
        genresText = rootView.findViewById(R.id.genresText);
        durationText = rootView.findViewById(R.id.durationText);
        chipsRecycler = rootView.findViewById(R.id.chips_recycler);
        coverImage = rootView.findViewById(R.id.backdropImage);
        scrollContainer = rootView.findViewById(R.id.scrollContainer);
        nameText = rootView.findViewById(R.id.nameText);
        castText = rootView.findViewById(R.id.castText);
        writerText = rootView.findViewById(R.id.writerText);
        directorText = rootView.findViewById(R.id.directorText);
        yearText = rootView.findViewById(R.id.yearText);
        languageText = rootView.findViewById(R.id.languageText);
        favoriteText = rootView.findViewById(R.id.favoriteText);
        posterImage = rootView.findViewById(R.id.posterImage);
        awardsText = rootView.findViewById(R.id.awardsText);
        downloadIcon = rootView.findViewById(R.id.downloadIcon);
        logoImage = rootView.findViewById(R.id.logoImage);
        imdbIcon = rootView.findViewById(R.id.imdbIcon);
        ratingIcon = rootView.findViewById(R.id.ratingIcon);
        castIcon = rootView.findViewById(R.id.castIcon);
        genreIcon = rootView.findViewById(R.id.genreIcon);
        favoriteIcon = rootView.findViewById(R.id.favoriteIcon);
        shareIcon = rootView.findViewById(R.id.shareIcon);
        trailerIcon = rootView.findViewById(R.id.trailerIcon);
        downloadLayout = rootView.findViewById(R.id.downloadLayout);
        shareLayout = rootView.findViewById(R.id.shewrLayout);
        addToListLayout = rootView.findViewById(R.id.addToListLayout);
        commentsLayout = rootView.findViewById(R.id.comentsLayout);
        subtitleLayout = rootView.findViewById(R.id.subtitleLayout);
        trailerLayout = rootView.findViewById(R.id.trailerLayout);
        watchLayout = rootView.findViewById(R.id.watchLayout);
        similarLayout = rootView.findViewById(R.id.similarLayout);
        playLayout = rootView.findViewById(R.id.playLayout);
        ratingBar = rootView.findViewById(R.id.posterRatingBar);
        posterRecycler = rootView.findViewById(R.id.rv_horizontal_similar_movies);
        starsRecycler = rootView.findViewById(R.id.rv_horizontal_starslist);
        episodeRecycler = rootView.findViewById(R.id.rv_horizontal_episodes_list);
        loadingStarsLayout = rootView.findViewById(R.id.loading_stars_layout);
        // Called only after every field it touches has been looked up above. Called earlier, the
        // listeners would be set on null views.
        setupFocusListeners();
        ratingBar.setEmptyDrawable(R.drawable.ic_star_small);
        ratingBar.setFilledDrawable(R.drawable.ic_star_small_green);
        // The rating bar only displays the value. Making it non-focusable keeps D-pad navigation
        // from stopping on it.
        ratingBar.setFocusable(false);
        ratingBar.setIsIndicator(true);
        // An empty cover string loads the bundled poster drawable instead. Glide skips the memory
        // cache for both images.
        if (poster.getCover().equals("")) {
            Glide.with(getContext()).load(R.drawable.poster).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(coverImage);
        } else {
            Glide.with(getContext()).load(poster.getCover()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(coverImage);
        }
        titleText.setText(poster.getTitle());
        // A rating of exactly 0 hides the bar rather than showing empty stars.
        if (poster.getRating() == 0) {
            ratingBar.setVisibility(View.GONE);
        } else
            ratingBar.setRating(poster.getRating());
        descriptionText.setText(poster.getDescription());
        // TextView.getLineCount returns 0 before layout, so the check is posted to run once the
        // text has been measured.
        descriptionText.post(new Runnable() {
            @Override
            public void run() {
                // Text longer than three lines is cut to three with an ellipsis and shows the
                // expand card. Clicking that card opens a dialog with the full, scrollable
                // description. Text of three lines or fewer hides the card.
                if (descriptionText.getLineCount() > 3) {
                    descriptionText.setMaxLines(3);
                    descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                    expandCard.setVisibility(View.VISIBLE);
                    hasLongDescription = true;
                    expandCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = new Dialog(getContext());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.dialog_description);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView dDescription = dialog.findViewById(R.id.tv_description);
                            LinearLayout bottomSheetLayout = dialog.findViewById(R.id.bottom_sheet_layout);
                            TextView titleText = dialog.findViewById(R.id.titleText);
                            TextView ratingBar = dialog.findViewById(R.id.detail_rating);
                            ImageView coverImage = dialog.findViewById(R.id.backdropImage);
                            // The dialog hides its bottom sheet and shows the poster image, not
                            // the cover, next to the title and full text. Focus on the text with
                            // ScrollingMovementMethod lets the D-pad scroll it.
                            bottomSheetLayout.setVisibility(View.GONE);
                            Glide.with(getContext()).load(poster.getImage()).skipMemoryCache(true).transition(DrawableTransitionOptions.withCrossFade()).into(coverImage);
                            titleText.setText(poster.getTitle());
                            dDescription.setText(poster.getDescription());
                            dDescription.requestFocus();
                            dDescription.setMovementMethod(new ScrollingMovementMethod());
                            dialog.show();
                        }
                    });
                } else {
                    expandCard.setVisibility(View.GONE);
                    hasLongDescription = false;
                }
                // Replaces the focusHolder listener. Whenever the holder gains or loses focus,
                // focus jumps to play for a movie or watch for a series; hasFocus is not checked.
                MainActivity.getInstance().focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        LinearLayout layout;
                        if (poster.getType().equals("movie")) {
                            layout = playLayout;
                        } else {
                            layout = watchLayout;
                        }
                        layout.requestFocus();
                    }
                });

                LinearLayout layout;
                if (poster.getType().equals("movie")) {
                    layout = playLayout;
                } else {
                    layout = watchLayout;
                }
                // Then moves focus to the same action right away, once the description has been
                // measured.
                layout.requestFocus();

            }
        });
        // The rating is followed by the fixed text "(20)". For example, 7.5 shows "7.5(20)".
        ratingText.setText(String.valueOf(poster.getRating()) + "(20)");
        // The first genre follows the label, and the rest are joined with " , ", as in "Drama ,
        // Crime". The list needs at least one genre, because get(0) throws on an empty list and
        // nothing here catches it.
        genresText.setText(getActivity().getString(R.string.label_genre) + poster.getGenresModels().get(0).getTitle());
        for (int i = 1; i < poster.getGenresModels().size(); i++) {
            genresText.setText(genresText.getText() + " , " + poster.getGenresModels().get(i).getTitle());
        }
        durationText.setText("وضعیت : " + poster.getDuration());
        try {
            // Each country is an object with a "title" key. When the array is empty or an entry
            // lacks "title", the JSONException stops here and the text keeps whatever was already
            // set.
            countriesText.setText(getActivity().getString(R.string.label_countries) + " " + poster.getCountries().getJSONObject(0).getString("title"));
            for (int i = 1; i < poster.getCountries().length(); i++) {
                countriesText.setText(countriesText.getText() + " , " + poster.getCountries().getJSONObject(i).getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<ChipsModel> models = new ArrayList<>();
        // Chip order is: classification, type label, duration with a timer icon (movies only),
        // "IMDb " + score, year, and finally the Persian label with a heart when isPersian is
        // true. The third argument is a drawable id, or -1 where none is given.
        models.add(new ChipsModel(poster.getClassification(), R.color.classification_chip, -1));
        if (poster.getType().equals("movie")) {
            models.add(new ChipsModel(getString(R.string.label_movie), R.color.colorPrimary, -1));
            models.add(new ChipsModel(poster.getDuration(), R.color.colorPrimary, R.drawable.ic_timer));
            // Movies hide the trailer card.
            trailerCard.setVisibility(View.GONE);
        } else {
            models.add(new ChipsModel(getString(R.string.label_series), R.color.colorPrimary, -1));
        }

        models.add(new ChipsModel("IMDb " + poster.getImdb(), R.color.colorPrimary, -1));
        models.add(new ChipsModel(poster.getYear(), R.color.colorPrimary, -1));
        if (poster.isPersian()) {
            models.add(new ChipsModel(getString(R.string.label_persian), R.color.colorPrimary, R.drawable.ic_heart));
        }
        chipsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        chipsAdapter = new ChipsAdapter(getContext(), models);
        chipsRecycler.setAdapter(chipsAdapter);
        chipsRecycler.getAdapter().notifyDataSetChanged();
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        // The similar-posters adapter is built over the empty posters list. loadPosters fills that
        // list later and notifies the recycler.
        posterAdapter = new PosterAdapter(getContext(), posters, posterRecycler, 2);
        posterAdapter.setReplaceOnClick(true);
        posterRecycler.setLayoutManager(manager);
        posterRecycler.setAdapter(posterAdapter);
        posterRecycler.getAdapter().notifyDataSetChanged();
        posterAdapter.notifyDataSetChanged();
        starsAdapter = new StarAdapter(getContext(), stars, starsRecycler, false);
        LinearLayoutManager starsLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        starsRecycler.setLayoutManager(starsLayoutManager);
        // Focus is turned off on the stars adapter so that D-pad navigation does not stop on cast
        // rows.
        starsAdapter.setFocusEnabled(false);
        starsRecycler.setAdapter(starsAdapter);
        seasonsAdapter = new SeasonAdapter(getContext(), seasons, seasonsRecycler);
        LinearLayoutManager manager2 = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        seasonsRecycler.setLayoutManager(manager2);
        seasonsRecycler.setAdapter(seasonsAdapter);

        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CommentsFragment reads the poster id from its static itemId, so the id is set
                // before the fragment is added.
                CommentsFragment.itemId = poster.getId();
                MainActivity.getInstance().addFragment(new CommentsFragment());
            }
        });

        watchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the watch action sends the favourite toggle request.
                toggleFavorite();
            }
        });

        trailerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                try {
                    // The trailer object needs "url" and "type". If either key is missing, the
                    // exception is printed and the player still starts with only the extras set so
                    // far.
                    intent.putExtra("url", poster.getTrailer().getString("url"));
                    intent.putExtra("type", poster.getTrailer().getString("type"));
                    intent.putExtra("image", poster.getImage());
                    intent.putExtra("kind", "trialer");
                    intent.putExtra("title", poster.getTitle());
                    intent.putExtra("subtitle", poster.getTitle() + " تریلر ");
                    intent.putExtra("offline", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        addToListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialog = new DialogHelper();
                // Opens DialogHelper's rating dialog for this poster id.
                dialog.showRatingDialog(getActivity(), poster.getId());
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialog = new DialogHelper();
                // Opens DialogHelper's report dialog with the poster id and type.
                dialog.showReportDialog(getActivity(), poster.getId(), poster.getType());
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialogHelper = new DialogHelper();
                // The shared link is App.baseUrl + "share/" + id + ".html". For example, id 42
                // gives "<baseUrl>share/42.html".
                dialogHelper.showPosterDialog(getActivity(), App.baseUrl + "share/" + poster.getId() + ".html");
            }
        });

        // These three requests run for both movies and series. Each one updates only its own
        // section when its response arrives.
        loadStars();
        loadFavoriteState();
        loadPosters();
        if (poster.getType().equals("movie")) {
            // Fills Setting.subtitleModels for this movie. The subtitle button and startDownload's
            // subtitle loop both read that list.
            loadSubtitles();
            subtitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The source bottom sheet opens only when Setting.CheckSub passes. Otherwise
                    // the subscribe dialog is shown. The fragment is passed as both handlers, so a
                    // chosen source reaches onSourceSelected.
                    if (Setting.CheckSub(getContext())) {
                        DialogHelper dialog = new DialogHelper();
                        dialog.showBottomSheetList(getActivity(), poster.getSourceModels(), "", poster.getTitle(), DetailFragment.this, DetailFragment.this);

                    } else {
                        DialogHelper dialog = new DialogHelper();
                        dialog.showSubscribeDialog(getActivity());
                    }
                }
            });
            similarTitle.setText("پیشنهاد های مشابه");
            similarLayout.setVisibility(View.GONE);
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Play opens the source list when the user is subscribed or when getPlayas
                    // equals "1". Otherwise the subscribe dialog is shown.
                    if (Setting.CheckSub(getContext()) || poster.getPlayas().equals("1")) {
                        DialogHelper dialog = new DialogHelper();
                        dialog.showSourceList(getActivity(), poster.getSourceModels(), "", poster.getTitle(), poster.getId());
                    } else {
                        DialogHelper dialog = new DialogHelper();
                        dialog.showSubscribeDialog(getActivity());
                    }
                }
            });
            seasonActionLayout.setVisibility(View.GONE);
        } else {
            similarTitle.setText("پیشنهاد های مشابه");
            // Series hide the subtitle, similar and play actions, and yearText is reused to hold a
            // fixed label.
            subtitleLayout.setVisibility(View.GONE);
            similarLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            yearText.setText("دانلود سریال");
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves focus to the first episode card. When that card is not laid out,
                    // findViewByPosition returns null, the lookup throws, and focus goes to the
                    // scroll container instead.
                    try {
                        MaterialCardView cardView = episodeRecycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view);
                        cardView.requestFocus();
                    } catch (Exception e) {
                        scrollContainer.requestFocus();
                    }

                }
            });

            similarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Moves focus to the first season card, with the same fallback to the
                        // scroll container when no card exists yet.
                        MaterialCardView cardView = seasonsRecycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.card);
                        cardView.requestFocus();
                    } catch (Exception e) {
                        scrollContainer.requestFocus();
                    }
                }
            });


            seasonActionLayout.setVisibility(View.VISIBLE);
            // Seasons are requested only for series. Their callback builds the episode list and
            // the season click handler.
            loadSeasons();
        }

    }

    private void setupFocusListeners() {

        rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the root layout gets focus, it passes focus on to the seasons list.
                if (hasFocus)
                    seasonsRecycler.requestFocus();
            }
        });

        downloadLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each action highlights itself on focus and records its code in focusIndex. The
                // code is written on both gain and loss, and every change scrolls the page to the
                // top.
                updateFocusBackground(v, hasFocus);
                focusIndex = 9;
                scrollContainer.scrollTo(0, 0);


            }
        });

        shareLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 8;
                scrollContainer.scrollTo(0, 0);


            }
        });

        addToListLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 7;
                scrollContainer.scrollTo(0, 0);


            }
        });

        commentsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 6;
                scrollContainer.scrollTo(0, 0);

            }
        });

        subtitleLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 5;
                scrollContainer.scrollTo(0, 0);


            }
        });

        trailerLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 4;
                scrollContainer.scrollTo(0, 0);

            }
        });

        watchLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 3;
                scrollContainer.scrollTo(0, 0);


            }
        });

        similarLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 2;
                scrollContainer.scrollTo(0, 0);


            }
        });

        playLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBackground(v, hasFocus);
                focusIndex = 1;
                scrollContainer.scrollTo(0, 0);

            }
        });


        expandCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Records -1 on both gain and loss. On gain, the card gets a light background and
                // elevation 10. On loss, it returns to the card color with no elevation.
                focusIndex = -1;
                if (hasFocus) {
                    try {
                        expandCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhiteLow));
                        expandCard.setCardElevation(10);
                        scrollContainer.scrollTo(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    expandCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorCard));
                    expandCard.setCardElevation(0);
                }
            }
        });

        // Hand focus back to the last focused action when the cover gets it
        coverImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the expand card is visible, it always takes focus back. Otherwise
                // focusIndex chooses the target: 4 returns focus to trailerLayout, and 0 or any
                // other unknown code returns early and leaves focus on the cover.
                if (hasFocus) {
                    View focusedView;
                    scrollContainer.scrollTo(0, 0);
                    if (expandCard.getVisibility() == View.VISIBLE) {
                        focusedView = expandCard;
                    } else {
                        switch (focusIndex) {

                            case -1:
                                focusedView = expandCard;
                                break;
                            case 1:
                                focusedView = playLayout;
                                break;
                            case 2:
                                focusedView = similarLayout;
                                break;
                            case 3:
                                focusedView = watchLayout;
                                break;
                            case 4:
                                focusedView = trailerLayout;
                                break;
                            case 5:
                                focusedView = subtitleLayout;
                                break;
                            case 6:
                                focusedView = commentsLayout;
                                break;
                            case 7:
                                focusedView = addToListLayout;
                                break;
                            case 8:
                                focusedView = shareLayout;
                                break;
                            case 9:
                                focusedView = downloadLayout;
                                break;
                            default:
                                return;
                        }
                    }
                    focusedView.requestFocus();
                }
            }
        });
    }

    private void loadFavoriteState() {
        // Asks the server whether this user has the poster in favourites, using the same user and
        // poster fields as the toggle request.
        ApiRequest isAddFavoriteRequest = new ApiRequest(getActivity(), ApiEndpoints.FAVORITE_STATUS, "");
        isAddFavoriteRequest.setBody(new FormBody.Builder()
                .add("user", Setting.getId(getContext()))
                .add("poster", poster.getId())
                .build());
        isAddFavoriteRequest.setShowProgress(false);
        try {
            isAddFavoriteRequest.execute();
            isAddFavoriteRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    try {
                        JSONObject root = new JSONObject(result);
                        // A "message" of "NO" means not a favourite, and any other value means a
                        // favourite. A body without "message" ends in the JSONException, and the
                        // state is left as it was.
                        if (root.getString("message").equals("NO")) {
                            favoriteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWhite));
                            favoriteText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                            favoriteText.setText(R.string.action_iwishlisted);
                            favoriteIcon.setImageResource(R.drawable.favorite_icon);
                            isFavorite = false;
                        } else {
                            favoriteIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow));
                            favoriteText.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow));
                            favoriteText.setText(R.string.action_wishlisted);
                            favoriteIcon.setImageResource(R.drawable.favorite_selected_icon);
                            isFavorite = true;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadStars() {
        // The path is "/" + poster id. For example, id 42 requests STARS with "/42".
        String data = "/" + poster.getId();
        ApiRequest starsRequest = new ApiRequest(getActivity(), ApiEndpoints.STARS, data);
        starsRequest.setShowProgress(false);
        try {
            starsRequest.execute();
            starsRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    try {
                        JSONArray root = new JSONArray(result);
                        stars.clear();
                        // Each entry needs id, name, bio, birthday, born, image and role. A
                        // missing key stops the loop at that entry, but entries already added stay
                        // in the list.
                        for (int i = 0; i < root.length(); i++) {
                            StarsModel model = new StarsModel(
                                    root.getJSONObject(i).getString("id"),
                                    root.getJSONObject(i).getString("name"),
                                    root.getJSONObject(i).getString("bio"),
                                    root.getJSONObject(i).getString("birthday"),
                                    root.getJSONObject(i).getString("born"),
                                    root.getJSONObject(i).getString("image")
                            );
                            model.setRole(root.getJSONObject(i).getString("role"));
                            stars.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This code sits outside the try, so the list is redrawn and the stars row
                    // shown even after a parse error. The loading placeholder is hidden in either
                    // case.
                    starsRecycler.getAdapter().notifyDataSetChanged();
                    starsAdapter.notifyDataSetChanged();
                    HorizontalScrollView starsScroll = rootView.findViewById(R.id.stars_hsv);
                    starsScroll.postDelayed(new Runnable() {
                        public void run() {
                            starsScroll.smoothScrollTo(starsRecycler.getRight(), 0);
                        }
                    }, 10);
                    starsScroll.setVisibility(View.VISIBLE);
                    loadingStarsLayout.setVisibility(View.GONE);

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadSubtitles() {
        // The path is "/" + poster id, the same form loadStars uses.
        String data = "/" + poster.getId();
        ApiRequest subtitlesRequest = new ApiRequest(getActivity(), ApiEndpoints.SUBTITLES, data);
        subtitlesRequest.setShowProgress(false);
        try {
            subtitlesRequest.execute();
            subtitlesRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    try {
                        JSONArray root = new JSONArray(result);
                        // The shared list is cleared before parsing, so a malformed response
                        // leaves it empty or only partly filled. Any earlier poster's subtitles
                        // are dropped.
                        Setting.subtitleModels.clear();
                        for (int i = 0; i < root.length(); i++) {
                            SubtitleModel model = new SubtitleModel(
                                    root.getJSONObject(i).getString("id"),
                                    root.getJSONObject(i).getString("title"),
                                    root.getJSONObject(i).getString("type"),
                                    root.getJSONObject(i).getString("url")
                            );
                            // Each subtitle is tagged with the poster id as its source id.
                            model.setSourceId(poster.getId());

                            Setting.subtitleModels.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static counterpart of loadSubtitles for callers without a fragment instance. It uses the
     * SOURCE_SUBTITLES endpoint and tags each entry with the id passed in. Both methods overwrite
     * the same Setting.subtitleModels, so the response that arrives last decides its contents.
     */
    public static void loadSubtitlesForSource(Activity activity, String posterId) {
        String data = "/" + posterId;
        ApiRequest subtitlesRequest = new ApiRequest(activity, ApiEndpoints.SOURCE_SUBTITLES, data);
        subtitlesRequest.setShowProgress(false);
        try {
            subtitlesRequest.execute();
            subtitlesRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    try {
                        JSONArray root = new JSONArray(result);
                        Setting.subtitleModels.clear();
                        for (int i = 0; i < root.length(); i++) {
                            SubtitleModel model = new SubtitleModel(
                                    root.getJSONObject(i).getString("id"),
                                    root.getJSONObject(i).getString("title"),
                                    root.getJSONObject(i).getString("type"),
                                    root.getJSONObject(i).getString("url")
                            );
                            model.setSourceId(posterId);

                            Setting.subtitleModels.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadPosters() {
        String ids = "";
        // Comma-separated genre ids of this poster
        for (int i = 0; i < poster.getGenresModels().size(); i++) {
            // The last id is added without a trailing comma. For example, genre ids 3, 7 and 12
            // give "3,7,12" and the path "/3,7,12". A poster with no genres sends just "/".
            ids = ids + (poster.getGenresModels().size() - 1 == i ? poster.getGenresModels().get(i).getId() : poster.getGenresModels().get(i).getId() + ",");
        }
        String path = "/" + ids;
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.POSTERS_BY_GENRE, path, "");
        apiRequest.setShowProgress(false);
        try {
            apiRequest.execute();
            apiRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    JSONObject root;
                    try {
                        root = new JSONObject(result);
                        JSONArray posterList = root.getJSONArray("posters");
                        posters.clear();
                        // At most ten similar posters are kept. A list of 25 keeps the first 10,
                        // and a list of 4 keeps all 4.
                        int limit = 10;
                        if (posterList.length() < 10)
                            limit = posterList.length();
                        for (int i = 0; i < limit; i++) {
                            PostersModel model = new PostersModel(
                                    posterList.getJSONObject(i)
                            );
                            posters.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing failed, so the row is shown with whatever the list
                    // holds.
                    posterRecycler.getAdapter().notifyDataSetChanged();
                    HorizontalScrollView posterHorizontalScrollView = rootView.findViewById(R.id.posters_hsv);
                    posterHorizontalScrollView.postDelayed(new Runnable() {
                        public void run() {
                            posterHorizontalScrollView.smoothScrollTo(posterRecycler.getRight(), 0);
                        }
                    }, 10);
                    // The loading placeholder is about to be hidden. If it holds focus, focus
                    // moves to focusHolder, whose listener forwards it to the main action.
                    if (getActivity().getCurrentFocus() == loadingPosters)
                        MainActivity.getInstance().focusHolder.requestFocus();
                    posterHorizontalScrollView.setVisibility(View.VISIBLE);
                    loadingPosters.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadSeasons() {
        // The path is "/" + poster id. This loader runs only for series.
        String data = "/" + poster.getId();
        ApiRequest apiRequest = new ApiRequest(getActivity(), ApiEndpoints.SEASONS, data, "");
        apiRequest.setShowProgress(false);
        try {
            apiRequest.execute();
            apiRequest.enqueue(new ResultCallback() {
                @Override
                public void onResult(String result, String requestTag) {
                    JSONObject root;
                    try {
                        root = new JSONObject(result);
                        JSONArray seasonList = root.getJSONArray("seasons");
                        seasons.clear();
                        for (int i = 0; i < seasonList.length(); i++) {
                            String id = seasonList.getJSONObject(i).getString("id");
                            String title = seasonList.getJSONObject(i).getString("title");
                            // Season number is its 1-based position in the list
                            String countNumber = (i + 1) + "";
                            JSONArray episodeList = seasonList.getJSONObject(i).getJSONArray("episodes");
                            SeasonModel model = new SeasonModel(
                                    id,
                                    title,
                                    countNumber,
                                    episodeList);
                            // The first season starts marked as selected, matching the episode
                            // list built from seasons.get(0) below.
                            if (i == 0)
                                model.setSelected(true);
                            seasons.add(model);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The response must contain at least one season. This line runs after the try
                    // even when parsing failed, and seasons.get(0) throws on an empty list.
                    episodeAdapter = new EpisodeListAdapter(getContext(), seasons.get(0).getEpisodeModels(), seasons.get(0).getTitle(), seasons.get(0).getSeasonCountNumber(), poster.getTitle(), DetailFragment.this, DetailFragment.this);
                    LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                    episodeRecycler.setLayoutManager(manager);
                    episodeRecycler.setAdapter(episodeAdapter);
                    episodeRecycler.getAdapter().notifyDataSetChanged();
                    seasonsRecycler.getAdapter().notifyDataSetChanged();
                    // Choosing a season stores its index in selectedSeason for onResume. It then
                    // rebuilds the episode adapter for that season and scrolls the episode row
                    // after the same short delay.
                    seasonsAdapter.setClickListener(new OnPositionListener() {

                        @Override
                        public void onPosition(int index) {
                            selectedSeason = index;
                            episodeAdapter = new EpisodeListAdapter(getContext(), seasons.get(index).getEpisodeModels(), seasons.get(index).getTitle(), seasons.get(index).getSeasonCountNumber(), poster.getTitle(), DetailFragment.this, DetailFragment.this);
                            LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
                            episodeRecycler.setLayoutManager(manager);
                            episodeRecycler.setAdapter(episodeAdapter);
                            episodeRecycler.getAdapter().notifyDataSetChanged();
                            episodeScroll.postDelayed(new Runnable() {
                                public void run() {
                                    episodeScroll.smoothScrollTo(episodeRecycler.getRight(), 0);
                                }
                            }, 10);
                        }
                    });
                    // The static episodeScroll is looked up only here. The season click listener
                    // and onResume read it later.
                    episodeScroll = rootView.findViewById(R.id.episodes_hsv);
                    episodeScroll.postDelayed(new Runnable() {
                        public void run() {
                            episodeScroll.smoothScrollTo(episodeRecycler.getRight(), 0);
                        }
                    }, 10);
                    // Hides both the loading placeholder and seasonsLayout, and shows the seasons
                    // list and the episode row.
                    loadingSeasons.setVisibility(View.GONE);
                    seasonsLayout.setVisibility(View.GONE);
                    seasonsRecycler.setVisibility(View.VISIBLE);
                    episodeScroll.setVisibility(View.VISIBLE);

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the passed model already has a description and a trailer, the callback runs at once,
     * still inside onCreateView. Otherwise it runs when POSTER_DETAILS answers. A string that does
     * not parse only prints the exception, and the callback is never called.
     */
    private void loadPosterDetails(String postersModelString, PosterCallback callback) {
        try {
            // Looked up here because populateViews has not run yet and has not set this field.
            progressLayout = rootView.findViewById(R.id.progress_layout);
            JSONObject root = new JSONObject(postersModelString);
            PostersModel model = new PostersModel(root);
            poster = model;
            // Fetch the full poster when the passed model lacks details
            if (poster.getDescription() == null || poster.getTrailer() == null) {
                progressLayout.setVisibility(View.VISIBLE);
                // The detail request uses the bare poster id as its path, with no leading "/".
                ApiRequest apiRequest = new ApiRequest(requireActivity(), ApiEndpoints.POSTER_DETAILS, poster.getId());
                apiRequest.setShowProgress(true);
                try {
                    apiRequest.execute();
                    apiRequest.enqueue(new ResultCallback() {
                        @Override
                        public void onResult(String result, String requestTag) {
                            JSONObject root;
                            progressLayout.setVisibility(View.GONE);
                            apiRequest.setShowProgress(false);
                            try {
                                root = new JSONObject(result);
                                PostersModel model = new PostersModel(root);
                                // The fetched record replaces the static poster before the
                                // callback, so populateViews and later downloads use the full
                                // details.
                                poster = model;
                                callback.onDetailsLoaded(model);
                            } catch (JSONException e) {
                                // an error or "dismiss": ApiRequest has already told the user
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    onBackPressed();
                    e.printStackTrace();
                }

            } else {
                progressLayout.setVisibility(View.GONE);
                callback.onDetailsLoaded(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gets the poster once its details are complete. onCreateView's implementation binds the views
     * and picks the first focus target.
     */
    public interface PosterCallback {
        void onDetailsLoaded(PostersModel poster);
    }

    /**
     * Looked up in populateViews, except progressLayout, which loadPosterDetails looks up first.
     */
    LinearLayout progressLayout, seasonsLayout, loadingSeasons, loadingPosters, seasonActionLayout;

    /**
     * The inflated layout from onCreateView. Every later findViewById, including those inside the
     * loader callbacks, searches it.
     */
    View rootView;

    /**
     * Focused actions get the primary color, and unfocused ones get the card color. A view that is
     * not a LinearLayout fails the cast, which is caught and printed.
     */
    private void updateFocusBackground(View view, boolean hasFocus) {
        try {
            LinearLayout container = (LinearLayout) view;
            container.setBackgroundColor(hasFocus ?
                    ContextCompat.getColor(getContext(), R.color.primary) :
                    ContextCompat.getColor(getContext(), R.color.colorCard));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isServiceRunning(Class serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of every service ActivityManager reports. Integer.MAX_VALUE puts
        // no limit on the number of entries returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
