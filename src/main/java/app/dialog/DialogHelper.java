package app.dialog;

import app.adapter.ColorAdapter;
import app.adapter.DownloadListAdapter;
import app.adapter.QualityAdapter;
import app.adapter.RadioListAdapter;
import app.adapter.SourceAdapter;
import app.adapter.SourceAdapter2;

import app.api.ApiEndpoints;
import app.api.ApiRequest;
import app.api.ResultCallback;

import app.browse.BlogFragment;
import app.browse.DetailFragment;
import app.browse.DownloadsFragment;
import app.browse.HomePostersFragment;
import app.browse.LastSeenFragment;
import app.browse.MainTabs;

import app.listener.BackPressHandler;
import app.listener.DialogListener;
import app.listener.OnPositionListener;

import app.qrcode.BitmapLoader;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.filamingo.android.R;
import com.filamingo.android.Controller.downloader.DownloadMission;
import com.filamingo.android.Model.ColorModel;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.PostersModel;
import com.filamingo.android.Model.RadioListModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.Model.SourceModel;
import com.filamingo.android.View.Activity.Login;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {

    /**
     * Set by showTimedPoster to the runnable it schedules; each call replaces the reference, so
     * only the most recently scheduled runnable stays reachable from this helper.
     */
    Runnable pendingRunnable;
    /**
     * Delay in milliseconds before showTimedPoster's runnable fires: 5000, that is five seconds
     * after the poster dialog is shown.
     */
    int delayMillis = 5000;
    /**
     * Receives onFilterChanged from showFilterDialog's apply and reset buttons; it has to be set
     * through setListener before that dialog is used, or those clicks have nothing to call.
     */
    private DialogListener listener;

    /**
     * Confirms activation of a subscription pack, with pack_title as the message. The dialog is
     * not cancelable, so only its two buttons close it. Confirming posts the voucher code, user
     * id, token, an extension flag and the pack id to the SUBSCRIPTION endpoint. The SUBSCRIBED
     * and SUBSCRIBED_DAYS values in the reply are then copied into the info JSON array from
     * Setting.getInfoJson, and the day count is shown in MainActivity's subscription label.
     */
    public void showSubscriptionDialog(Activity activity, String code_voucher, String id_pack, String pack_title) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_ok);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame; the same setup is repeated in most dialogs below.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Wrap-content in both directions sizes the window to its layout, and the gravity set
        // above centres it on screen.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView ok, no;
        ok = dialog.findViewById(R.id.ok);
        no = dialog.findViewById(R.id.close);
        TextView messageTmp = dialog.findViewById(R.id.message_tmp);
        messageTmp.setText(pack_title);

        // With a remote, the focused card is shown in item_selected and returns to item_unselected
        // when focus leaves; every card button in this class follows this pattern.
        ok.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ok.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });

        no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                no.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token stays empty when no register model is named "token", and the "key"
                // field is then sent empty.
                String token = "";
                ApiRequest api_subscription;
                api_subscription = new ApiRequest(activity, ApiEndpoints.SUBSCRIPTION, "");

                // Every model is scanned without a break, so if several share the name "token",
                // the last one wins.
                for (InfoModel infoModel : Setting.getRegisterModels(activity.getBaseContext())) {
                    if (infoModel.getName().equals("token")) {
                        token = infoModel.getValue();
                    }
                }

                // "1" when the user already has an active subscription
                String extension = "0";
                // extension stays "0" when there is no SUBSCRIBED entry; only the exact,
                // case-sensitive value "TRUE" turns it into "1". A later duplicate entry overrides
                // an earlier one.
                for (InfoModel infoModel : Setting.getInfoModels(activity.getBaseContext())) {
                    if (infoModel.getName().equals("SUBSCRIBED")) {
                        if (infoModel.getValue().equals("TRUE")) {
                            extension = "1";
                        } else {
                            extension = "0";
                        }
                    }
                }

                // The user id comes from Setting.getId; the five fields are the whole request
                // body.
                api_subscription.setBody(new FormBody.Builder()
                        .add("code_voucher", code_voucher)
                        .add("user", Setting.getId(activity.getBaseContext()))
                        .add("key", token)
                        .add("extension", extension)
                        .add("id_pack", id_pack)
                        .build());
                // A progress indicator is shown while the request runs, and the user cannot
                // confirm twice unnoticed.
                api_subscription.setShowProgress(true);
                try {
                    api_subscription.execute();
                    api_subscription.setCallback(new ResultCallback() {
                        @Override
                        public void onResult(String result, String code) {

                            // The dialog is dismissed before parsing, so it closes for every
                            // result, including replies that are not JSON.
                            dialog.dismiss();
                            try {
                                // The reply must be an object with a "values" array of {name,
                                // value} pairs. Example: values
                                // [{"name":"SUBSCRIBED","value":"TRUE"},{"name":"SUBSCRIBED_DAYS","value":"30"}]
                                // sets the matching info entries to "TRUE" and "30" and writes
                                // "30" into MainActivity's days label.
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray info = Setting.getInfoJson(activity.getBaseContext());

                                // Names in "values" other than the two handled here are ignored;
                                // the order of the entries in the reply does not matter.
                                for (int i = 0; i < jsonObject.getJSONArray("values").length(); i++) {
                                    if (jsonObject.getJSONArray("values").getJSONObject(i).getString("name").equals("SUBSCRIBED")) {
                                        // Each info entry with the matching name is overwritten in
                                        // place. If the info array has no such entry, nothing is
                                        // added, and for SUBSCRIBED_DAYS the label is then not
                                        // updated either.
                                        for (int ii = 0; ii < info.length(); ii++) {
                                            if (info.getJSONObject(ii).getString("name").equals("SUBSCRIBED")) {
                                                info.getJSONObject(ii).put("value", jsonObject.getJSONArray("values").getJSONObject(i).getString("value"));
                                            }
                                        }
                                    } else if (jsonObject.getJSONArray("values").getJSONObject(i).getString("name").equals("SUBSCRIBED_DAYS")) {
                                        for (int ii = 0; ii < info.length(); ii++) {
                                            if (info.getJSONObject(ii).getString("name").equals("SUBSCRIBED_DAYS")) {
                                                info.getJSONObject(ii).put("value", jsonObject.getJSONArray("values").getJSONObject(i).getString("value"));
                                                // MainActivity.getInstance() must return a live
                                                // activity here; the label shows the raw value
                                                // string from the reply.
                                                MainActivity.getInstance().subscriptionDaysText.setText(jsonObject.getJSONArray("values").getJSONObject(i).getString("value"));
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // an error or "dismiss": ApiRequest has already told the user
                                e.printStackTrace();
                                return;
                            }

                            // The success toast is shown only for a result that parsed.
                            Toast.makeText(activity, "بسته اشتراک مورد نظر با موفقیت فعال شد!", Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (IOException e) {
                    // A failure to start the request is only logged; the dialog stays open, so the
                    // user can retry or close it.
                    e.printStackTrace();
                }


            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // show() comes before requestFocus(), so the views are attached to a window when focus is
        // requested.
        dialog.show();
        // Initial focus sits on the confirm button, so the remote's centre key accepts at once.
        ok.requestFocus();
    }

    /**
     * Shows the quality list for a title, refetching the sources first when the stored ones have
     * expired. Only the first model's URL is examined, so models must not be empty: models.get(0)
     * is read unconditionally.
     */
    public void showSourceList(Activity activity, ArrayList<SourceModel> models, String title, String serie_title, String id) {

        // Source URLs carry an expiry timestamp; expired ones are fetched again
        String expiry = extractExpiry(models.get(0).getUrl());
        // extractExpiry returns either null or exactly ten digits, so this branch is taken when
        // the first URL has no expires= value followed by ten digits; the sources are then shown
        // unchanged.
        if (expiry == null || !(expiry.length() > 5)) {
            showSelectionSheet(activity, models, title, serie_title, id);
        } else {

            // The current time in whole seconds, the same unit as the ten-digit expiry. Example:
            // expiry 1234567890 against now 1234567990 is in the past, so the sources are fetched
            // again.
            long now = System.currentTimeMillis() / 1000;
            Log.e("streamhub", "now" + now);
            Log.e("streamhub", "old" + expiry);
            // Ten digits always fit in a long, so the parse cannot overflow; equality with now
            // counts as still valid.
            if (Long.parseLong(expiry) < now) {

                // Fetches the poster by id from the POSTER endpoint without a progress indicator.
                ApiRequest apiRequest = new ApiRequest(activity, ApiEndpoints.POSTER, id);
                apiRequest.setShowProgress(false);
                try {
                    apiRequest.execute();
                    apiRequest.setCallback(new ResultCallback() {
                        @Override
                        public void onResult(String result, String tag) {
                            try {

                                // The refetched sources are shown with an empty title and with the
                                // title and id taken from the response, not with the caller's
                                // title, serie_title or id.
                                PostersModel postersModel = new PostersModel(new JSONObject(result));
                                showSelectionSheet(activity, postersModel.getSourceModels(), "", postersModel.getTitle(), postersModel.getId());

                            } catch (JSONException e) {
                                // an error or "dismiss": ApiRequest has already told the user
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // The expiry is still in the future or equal to now, so the given models are shown
                // as they are.
                showSelectionSheet(activity, models, title, serie_title, id);
            }

        }

    }


    /**
     * Returns the first ten consecutive digits after "expires=", or null when there is no such
     * run. Example: "...?expires=1234567890&sig=x" gives "1234567890". A longer digit run still
     * yields only its first ten digits, because the pattern has no boundary after them.
     */
    private String extractExpiry(String url) {
        Pattern pattern = Pattern.compile("expires=(\\d{10})");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Shows a five-column grid of colour swatches for the subtitle preference named by key, and
     * returns the dialog. It rebuilds the shared Setting.colorModels, marks the stored colour as
     * selected, and on save writes the selected colour under key and paints color_shape, the
     * preview card of the caller, with it.
     */
    public Dialog showColorPickerDialog(Activity activity, String key, MaterialCardView color_shape) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_colorpicker);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_list);
        MaterialCardView save, close;
        save = dialog.findViewById(R.id.done);
        close = dialog.findViewById(R.id.close);
        String color_default = "#FFFFFF";

        // The shared list is cleared first so that repeated openings do not pile up swatches.
        // ColorAdapter is given this same list, so the save handler reads the adapter's selection
        // back from it.
        Setting.colorModels.clear();

        // The foreground default is white. Any other key gets a translucent black default and an
        // extra first swatch whose #AARRGGBB alpha byte is 00, a fully transparent colour. The
        // foreground grid therefore has 14 swatches (rows of 5, 5 and 4), and the background grid
        // has 15 (three full rows).
        if (key.equals("foregroundColor")) {
            color_default = "#FFFFFF";
        } else {
            color_default = "#4F000000";
            Setting.colorModels.add(new ColorModel("#009086BA"));
        }

        Setting.colorModels.add(new ColorModel("#000000"));
        Setting.colorModels.add(new ColorModel("#FFFFFF"));
        Setting.colorModels.add(new ColorModel("#2062af"));
        Setting.colorModels.add(new ColorModel("#58AEB7"));
        Setting.colorModels.add(new ColorModel("#F4B528"));
        Setting.colorModels.add(new ColorModel("#DD3E48"));
        Setting.colorModels.add(new ColorModel("#BF89AE"));
        Setting.colorModels.add(new ColorModel("#5C88BE"));
        Setting.colorModels.add(new ColorModel("#59BC10"));
        Setting.colorModels.add(new ColorModel("#E87034"));
        Setting.colorModels.add(new ColorModel("#f84c44"));
        Setting.colorModels.add(new ColorModel("#8c47fb"));
        Setting.colorModels.add(new ColorModel("#51C1EE"));
        Setting.colorModels.add(new ColorModel("#4F000000"));

        SharedPreferences preferences = Setting.getPreferencesEnc(activity);

        // The match is an exact, case-sensitive string comparison: a stored "#2062AF" would select
        // nothing, since the swatch is "#2062af". When nothing is stored, the default is compared
        // instead, and both defaults are present in the list.
        for (ColorModel colorModel : Setting.colorModels) {
            if (preferences.getString(key, color_default).equals(colorModel.getColor())) {
                colorModel.setIs_selected(true);
            } else {
                colorModel.setIs_selected(false);
            }

        }

        // The adapter gets the RecyclerView as well as the shared list.
        ColorAdapter subtitleColorAdapter = new ColorAdapter(activity, Setting.colorModels, recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        recyclerView.setAdapter(subtitleColorAdapter);
        // The post runs after the grid's first layout pass, when the view for position 0 exists,
        // and moves focus to that swatch's card_view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                View firstItemView = recyclerView.getLayoutManager().findViewByPosition(0);
                MaterialCardView firstCardView = firstItemView.findViewById(R.id.card_view);
                firstCardView.requestFocus();
            }
        });


        save.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                save.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });

        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first selected swatch is applied (break). If none is selected, nothing
                // is written, but the dialog still closes.
                for (ColorModel colorModel : Setting.colorModels) {

                    if (colorModel.isIs_selected()) {
                        // Color.parseColor accepts both the six-digit and the eight-digit forms
                        // used in the list above.
                        color_shape.setCardBackgroundColor(Color.parseColor(colorModel.getColor()));
                        SharedPreferences.Editor editor = Setting.getPreferencesEnc(activity).edit();
                        editor.putString(key, colorModel.getColor());
                        // commit() writes synchronously, so a subtitle renderer that reads the
                        // preference right after this dialog closes sees the new colour.
                        editor.commit();
                        break;
                    }
                }

                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Asks for confirmation and then logs out: clears the isUser flag and starts Login in a fresh
     * task, the same steps logout(activity) performs.
     */
    public void showLogoutDialog(Activity activity) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView logout, close;
        logout = dialog.findViewById(R.id.logout);
        close = dialog.findViewById(R.id.close);

        logout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                logout.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor = Setting.getPreferencesEnc(activity).edit();
                // Committed synchronously, so the flag is stored before the new activity starts.
                editor.putBoolean("isUser", false);
                editor.commit();

                Intent intent_inside = new Intent(activity, Login.class);
                intent_inside.putExtra("not", false);
                // CLEAR_TASK together with NEW_TASK removes the existing activities of the task,
                // so Back from Login cannot return to the signed-in screens.
                intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent_inside.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_inside.putExtra("EXIT", true);
                activity.startActivity(intent_inside);
                activity.finish();

                // Dismissed after finish() is requested; the dialog's window belongs to the
                // activity being finished.
                dialog.dismiss();
            }
        });

        dialog.show();

        // Initial focus is on the logout button.
        logout.requestFocus();

    }

    /**
     * Shows the search filter panel. Eight option lists are built and the entry matching each
     * field of Setting.filterModel is pre-checked and shown in its text field. Tapping a field
     * opens showListPicker over its list. Apply copies the first checked id of each list, plus the
     * two rate texts, into filterModel; reset restores defaults; both then notify the listener.
     */
    public void showFilterDialog(Activity activity) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        // Unlike the other dialogs, this one is anchored to the left edge of the screen.
        window.setGravity(Gravity.LEFT);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done, close_dlg;
        done = dialog.findViewById(R.id.done);
        close_dlg = dialog.findViewById(R.id.close_dlg);
        ImageView close = dialog.findViewById(R.id.close_iv);

        TextInputEditText rate_min_edt, rate_max_edt, year_min_edt, year_max_edt, order_edt, farsi_edt, country_edt, genre_edt;

        genre_edt = dialog.findViewById(R.id.genre_edt);
        TextInputLayout genre_lay = dialog.findViewById(R.id.genre_lay);

        country_edt = dialog.findViewById(R.id.country_edt);
        TextInputLayout country_lay = dialog.findViewById(R.id.country_lay);

        farsi_edt = dialog.findViewById(R.id.farsi_edt);
        TextInputLayout farsi_lay = dialog.findViewById(R.id.farsi_lay);

        order_edt = dialog.findViewById(R.id.order_edt);
        TextInputLayout order_lay = dialog.findViewById(R.id.order_lay);

        year_min_edt = dialog.findViewById(R.id.year_min_edt);
        TextInputLayout year_min_lay = dialog.findViewById(R.id.year_min_lay);

        year_max_edt = dialog.findViewById(R.id.year_max_edt);
        TextInputLayout year_max_lay = dialog.findViewById(R.id.year_max_lay);

        rate_max_edt = dialog.findViewById(R.id.rate_max_edt);
        rate_min_edt = dialog.findViewById(R.id.rate_min_edt);
        TextInputLayout rate_min_lay = dialog.findViewById(R.id.rate_min_lay);
        TextInputLayout rate_max_lay = dialog.findViewById(R.id.rate_max_lay);

        ArrayList<RadioListModel> genre_list = new ArrayList<>();
        ArrayList<RadioListModel> country_list = new ArrayList<>();
        ArrayList<RadioListModel> farsi_list = new ArrayList<>();
        // The order options are taken prebuilt from Setting.getOrderRadioList() rather than
        // created here.
        ArrayList<RadioListModel> order_list = Setting.getOrderRadioList();
        ArrayList<RadioListModel> year_max_list = new ArrayList<>();
        ArrayList<RadioListModel> year_min_list = new ArrayList<>();
        ArrayList<RadioListModel> rate_max_list = new ArrayList<>();
        ArrayList<RadioListModel> rate_min_list = new ArrayList<>();

        // Id "0" stands for "all"; a filterModel genre or country of "0" pre-selects this first
        // entry.
        genre_list.add(new RadioListModel("همه ژانرها", "0"));
        for (int i = 0; i < Setting.genres.size(); i++) {
            genre_list.add(new RadioListModel(Setting.genres.get(i).getTitle(), Setting.genres.get(i).getId()));
        }

        country_list.add(new RadioListModel("همه کشورها", "0"));
        for (int i = 0; i < Setting.countries.size(); i++) {
            country_list.add(new RadioListModel(Setting.countries.get(i).getTitle(), Setting.countries.get(i).getId()));
        }

        // Dubbing ids: "0" no preference, "1" dubbed, "2" subtitled, with labels from string
        // resources.
        farsi_list.add(new RadioListModel(activity.getString(R.string.noMatter), "0"));
        farsi_list.add(new RadioListModel(activity.getString(R.string.thoseDubbed), "1"));
        farsi_list.add(new RadioListModel(activity.getString(R.string.thoseSubtitled), "2"));

        // Both year lists run from the current year down to 1900 inclusive, newest first: a
        // current year Y gives Y − 1899 entries, each with the same title and id.
        int now_year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = now_year; i >= 1900; i--) {
            year_min_list.add(new RadioListModel(String.valueOf(i), String.valueOf(i)));
            year_max_list.add(new RadioListModel(String.valueOf(i), String.valueOf(i)));
        }

        // A float counter makes the titles and ids "10.0", "9.0" … "1.0", ten entries;
        // String.valueOf(float) always includes the ".0".
        for (float i = 10; i > 0; i--) {
            rate_min_list.add(new RadioListModel(String.valueOf(i), String.valueOf(i)));
            rate_max_list.add(new RadioListModel(String.valueOf(i), String.valueOf(i)));
        }

        // The maximum year defaults to the current year; the matching loop below replaces it when
        // filterModel holds a year that is in the list.
        year_max_edt.setText(String.valueOf(now_year));

        // Each matching loop checks only the first entry whose id equals the stored value. When no
        // entry matches, nothing is checked and the field keeps its earlier text.
        for (RadioListModel radioListModel : genre_list) {
            if (radioListModel.getId().equals(Setting.filterModel.getGenre())) {
                radioListModel.setIs_checked(true);
                genre_edt.setText(radioListModel.getTitle());
                break;
            }
        }

        for (RadioListModel radioListModel : country_list) {
            if (radioListModel.getId().equals(Setting.filterModel.getCountry())) {
                radioListModel.setIs_checked(true);
                country_edt.setText(radioListModel.getTitle());
                break;
            }
        }

        for (RadioListModel radioListModel : farsi_list) {
            if (radioListModel.getId().equals(Setting.filterModel.getFarsi())) {
                radioListModel.setIs_checked(true);
                farsi_edt.setText(radioListModel.getTitle());
                break;
            }
        }

        for (RadioListModel radioListModel : order_list) {
            if (radioListModel.getId().equals(Setting.filterModel.getOrder())) {
                radioListModel.setIs_checked(true);
                order_edt.setText(radioListModel.getTitle());
                break;
            }
        }

        for (RadioListModel radioListModel : year_min_list) {
            if (radioListModel.getId().equals(Setting.filterModel.getYear_min())) {
                radioListModel.setIs_checked(true);
                year_min_edt.setText(radioListModel.getTitle());
                break;
            }
        }

        for (RadioListModel radioListModel : year_max_list) {
            if (radioListModel.getId().equals(Setting.filterModel.getYear_max())) {
                radioListModel.setIs_checked(true);
                year_max_edt.setText(radioListModel.getTitle());
                break;
            }
        }

        // The rate fields take the stored strings directly, without matching them against the rate
        // lists.
        rate_max_edt.setText(Setting.filterModel.getRate_max());
        rate_min_edt.setText(Setting.filterModel.getRate_min());

        // The close icon dismisses without touching filterModel or notifying the listener.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // This card resets: filterModel goes back to its defaults, and the listener is told after
        // the dialog is dismissed.
        close_dlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.filterModel.setDefault();
                dialog.dismiss();
                listener.onFilterChanged();
            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For each list the first checked entry, in list order, is copied into
                // filterModel. If no entry is checked, that field keeps its previous value; a
                // field left untouched keeps the entry pre-checked when the dialog opened.
                for (RadioListModel r : genre_list) {
                    if (r.isIs_checked()) {
                        Setting.filterModel.setGenre(r.getId());
                        break;
                    }
                }

                for (RadioListModel r : country_list) {
                    if (r.isIs_checked()) {
                        Setting.filterModel.setCountry(r.getId());
                        break;
                    }
                }

                for (RadioListModel r : farsi_list) {
                    if (r.isIs_checked()) {
                        Setting.filterModel.setFarsi(r.getId());
                        break;
                    }
                }

                for (RadioListModel r : order_list) {
                    if (r.isIs_checked()) {
                        Setting.filterModel.setOrder(r.getId());
                        break;
                    }
                }

                for (RadioListModel r : year_min_list) {
                    if (r.isIs_checked()) {
                        Setting.filterModel.setYear_min(r.getId());
                        break;
                    }
                }

                for (RadioListModel r : year_max_list) {
                    if (r.isIs_checked()) {
                        Setting.filterModel.setYear_max(r.getId());
                        break;
                    }
                }

                // Rates come from the typed text, not from the rate lists, so text typed by hand
                // is stored as typed.
                Setting.filterModel.setRate_max(rate_max_edt.getText().toString());
                Setting.filterModel.setRate_min(rate_min_edt.getText().toString());
                // The reset flag is cleared before the listener is told about the new filter.
                Setting.filterModel.setReset(false);

                // The listener is notified before the dismiss, while the dialog is still showing.
                listener.onFilterChanged();

                dialog.dismiss();
            }
        });

        // Each layout opens a picker over its own list; the picker writes the chosen title into
        // the matching text field and moves focus back to it.
        genre_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, genre_edt, genre_list);
            }
        });
        country_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, country_edt, country_list);
            }
        });
        farsi_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, farsi_edt, farsi_list);
            }
        });
        order_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, order_edt, order_list);
            }
        });
        year_max_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, year_max_edt, year_max_list);
            }
        });
        year_min_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, year_min_edt, year_min_list);
            }
        });
        rate_min_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, rate_min_edt, rate_min_list);
            }
        });
        rate_max_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListPicker(activity, rate_max_edt, rate_max_list);
            }
        });

        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close_dlg.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        // The close icon is tinted purple_500 while focused and white otherwise, since it is an
        // image and not a card.
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setColorFilter(hasFocus ? ContextCompat.getColor(activity, R.color.purple_500) : ContextCompat.getColor(activity, R.color.white));
            }
        });
        // Focus gain saves the current text in Setting.rate_max_txt_value and clears the field for
        // new input; focus loss restores the saved text only if the field is still empty. Example:
        // "7.0" is saved and cleared on focus; leaving without typing restores "7.0", while typing
        // "8" keeps "8".
        rate_max_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Setting.rate_max_txt_value = rate_max_edt.getText().toString();
                    rate_max_edt.setText("");
                } else {
                    if (rate_max_edt.getText().toString().equals("")) {
                        rate_max_edt.setText(Setting.rate_max_txt_value);
                    }
                }


            }
        });
        // Same save, clear and restore cycle for the minimum rate, using
        // Setting.rate_min_txt_value.
        rate_min_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Setting.rate_min_txt_value = rate_min_edt.getText().toString();
                    rate_min_edt.setText("");
                } else {
                    if (rate_min_edt.getText().toString().equals("")) {
                        rate_min_edt.setText(Setting.rate_min_txt_value);
                    }
                }

            }
        });


        dialog.show();

        // Initial focus is on the genre field, the first in the panel.
        genre_lay.requestFocus();

    }

    /**
     * Signs the user out without asking: sets isUser to false with a synchronous commit, then
     * starts Login with the task cleared and finishes the given activity. showMessageWithLogout
     * calls it.
     */
    public void logout(Activity activity) {

        SharedPreferences.Editor editor = Setting.getPreferencesEnc(activity).edit();
        editor.putBoolean("isUser", false);
        editor.commit();

        Intent intent_inside = new Intent(activity, Login.class);
        intent_inside.putExtra("not", false);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_inside.putExtra("EXIT", true);
        activity.startActivity(intent_inside);
        activity.finish();

    }

    /**
     * Shows a poster image that cannot be cancelled with Back, with a single close button, and
     * schedules a PosterTimeoutRunnable to run delayMillis after the dialog appears.
     */
    public void showTimedPoster(Activity activity, String url) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_poster_timed);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView close;
        close = dialog.findViewById(R.id.ok);
        ImageView poster = dialog.findViewById(R.id.info_poster);

        // BitmapLoader hands back the bitmap directly, so the image is set before the dialog is
        // shown.
        poster.setImageBitmap(BitmapLoader.from(url).toBitmap());
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Focus goes to the close button after show(), when the dialog is attached.
        close.requestFocus();

        String days = "";
        for (InfoModel infoModel : Setting.getInfoModels(activity.getBaseContext())) {
            if (infoModel.getName().equals("SUBSCRIBED_DAYS")) {
                days = infoModel.getValue();
            }
        }

        // A Handler built without a Looper argument binds to the looper of the calling thread, so
        // this method must be called on a thread that has one, normally the main thread.
        final Handler handler = new Handler();

        // The runnable gets this helper, the activity, the dialog and the handler, and is stored
        // in pendingRunnable before it is posted.
        pendingRunnable = new PosterTimeoutRunnable(this, activity, dialog, handler);

        // Post the runnable with a delay
        handler.postDelayed(pendingRunnable, delayMillis);

    }

    /**
     * Confirms removal from the last-seen row: position -1 clears everything, any other value
     * removes that one row. The JSON array stored under "lastSeen" and the in-memory
     * Setting.lastSeenModels are both changed, and LastSeenFragment's list is notified.
     */
    public void showLastSeenRemoveDialog(Activity activity, int position) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_lastseen_mylist_remove);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView yes, close;
        yes = dialog.findViewById(R.id.yes);
        close = dialog.findViewById(R.id.close);

        yes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                yes.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = Setting.getPreferencesEnc(activity);

                try {
                    // When "lastSeen" is missing, the empty-string default is not valid JSON.
                    // JSONArray then throws, nothing is removed, and the dialog still closes.
                    JSONArray last_seen = new JSONArray(preferences.getString("lastSeen", ""));

                    // -1 clears the whole history; stored entries are in reverse order
                    if (position == -1) {
                        last_seen = new JSONArray();
                        Setting.lastSeenModels.clear();
                    } else {
                        // Maps the list position to the stored index, which counts from the other
                        // end. Example: with 5 stored entries, list position 1 removes stored
                        // index 5 − 1 − 1 = 3. position must be a valid index in both collections.
                        last_seen.remove(last_seen.length() - 1 - position);
                        Setting.lastSeenModels.remove(position);
                    }

                    // The shortened array is committed synchronously, before the list is notified.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("lastSeen", last_seen.toString());
                    editor.commit();

                    if (position != -1) {


                        // For a row other than the first, the removal is animated and rows from
                        // position onward are rebound so they pick up their new indexes. Example:
                        // removing position 2 of 5 calls notifyItemRemoved(2) and then
                        // notifyItemRangeChanged(2, 4), the list size after removal.
                        if (position != 0) {

                            LastSeenFragment.lastSeenList.getAdapter().notifyItemRemoved(position);
                            LastSeenFragment.lastSeenList.getAdapter().notifyItemRangeChanged(position, Setting.lastSeenModels.size());

                        } else {


                            RecyclerView recyclerView = LastSeenFragment.lastSeenList;

                            // Get the view holder of the item after the removed one
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(1);

                            // No view holder at position 1 means there was no second row on
                            // screen, for example when the removed row was the only one. The empty
                            // state is then shown and focused, and the whole list is refreshed.
                            if (viewHolder == null) {

                                LastSeenFragment.emptyStateContainer.setVisibility(View.VISIBLE);
                                LastSeenFragment.emptyStateContainer.requestFocus();
                                LastSeenFragment.lastSeenList.getAdapter().notifyDataSetChanged();

                            } else {
                                // Focus is moved to the R.id.mainCard view inside that item's view
                                // before the adapter is told about the removal, so focus has
                                // somewhere to land when the removed row disappears.
                                View itemView = viewHolder.itemView;
                                itemView.findViewById(R.id.mainCard).requestFocus();

                                LastSeenFragment.lastSeenList.getAdapter().notifyItemRemoved(position);
                                LastSeenFragment.lastSeenList.getAdapter().notifyItemRangeChanged(position, Setting.lastSeenModels.size());
                            }


                        }


                    } else {

                        // After a full clear, the empty state is shown and focused and the list is
                        // fully refreshed.
                        LastSeenFragment.emptyStateContainer.setVisibility(View.VISIBLE);
                        LastSeenFragment.emptyStateContainer.requestFocus();
                        LastSeenFragment.lastSeenList.getAdapter().notifyDataSetChanged();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The dialog closes whether or not the stored JSON could be parsed.
                dialog.dismiss();
            }
        });

        dialog.show();
        // Initial focus is on the confirm button.
        yes.requestFocus();

    }

    /**
     * Confirms removal of a poster from the user's list. The server is asked to delete it first,
     * and only a JSON reply removes Setting.myListModels[position] and updates
     * HomePostersFragment's postersList. The dialog itself closes as soon as the request has been
     * started.
     */
    public void showMyListRemoveDialog(Activity activity, int position) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_lastseen_mylist_remove);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView yes, close;
        yes = dialog.findViewById(R.id.yes);
        close = dialog.findViewById(R.id.close);

        yes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                yes.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ApiRequest apiRequest = new ApiRequest(activity, ApiEndpoints.MY_LIST, "");
                // The poster id is read when the user confirms; position must still index
                // Setting.myListModels at that moment.
                apiRequest.setBody(new FormBody.Builder()
                        .add("user", Setting.getId(activity))
                        .add("poster", Setting.myListModels.get(position).getId())
                        .add("type", "delete")
                        .build());
                apiRequest.setShowProgress(true);
                try {
                    apiRequest.execute();
                    apiRequest.setCallback(new ResultCallback() {
                        @Override
                        public void onResult(String result, String tag) {
                            // A reply that is not a JSON object (an error or a dismissal) leaves
                            // the list and its screen untouched.
                            if (!ApiRequest.isJsonObject(result)) return;

                            Setting.myListModels.remove(position);

                            // Removing the first row moves focus to the next row's poster_card
                            // before the adapter is notified, so focus has somewhere to land.
                            // Without a second row, the empty layout is shown and focused, the
                            // list is refreshed, and the method returns before the per-item
                            // notifications.
                            if (position == 0) {

                                RecyclerView recyclerView = HomePostersFragment.postersList;

                                // Get the view holder of the item after the removed one
                                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(1);

                                if (viewHolder == null) {

                                    HomePostersFragment.emptyLayout.setVisibility(View.VISIBLE);
                                    HomePostersFragment.emptyLayout.requestFocus();
                                    HomePostersFragment.postersList.getAdapter().notifyDataSetChanged();
                                    return;

                                } else {
                                    View view = viewHolder.itemView;
                                    view.findViewById(R.id.poster_card).requestFocus();
                                }

                            }

                            // For every other case, the removal is animated and rows from position
                            // onward are rebound, with the list size after removal as the count.
                            HomePostersFragment.postersList.getAdapter().notifyItemRemoved(position);
                            HomePostersFragment.postersList.getAdapter().notifyItemRangeChanged(position, Setting.myListModels.size());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Dismissed right after the request is started, without waiting for its result; it
                // also closes when starting the request fails.
                dialog.dismiss();
            }
        });

        dialog.show();
        yes.requestFocus();

    }

    /**
     * Shows a source list in a bottom sheet. The behavior is given the full display height as its
     * peek height; on a 1920×1080 display that is 1080.
     */
    public void showBottomSheetList(Activity activity, ArrayList<SourceModel> list, String title, String
            serie_name, Fragment fragment, BackPressHandler backPressHandler) {

        // Reads the display size in pixels; the height is used as the sheet's peek height below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // dialog.getBehavior().setMaxWidth(width - 200): material 1.2.1 has no setMaxWidth, so the sheet spans the display
        dialog.getBehavior().setPeekHeight(height);

        dialog.setContentView(R.layout.bottom_sheet_list_tmp);
        dialog.setCancelable(true);

        TextView tv_title, tv_sub;
        ImageView close;
        RecyclerView rv_list;
        tv_title = dialog.findViewById(R.id.title_tv);
        tv_sub = dialog.findViewById(R.id.message_tmp);
        close = dialog.findViewById(R.id.close_iv);
        rv_list = dialog.findViewById(R.id.rv_list);
        NestedScrollView scr = dialog.findViewById(R.id.scr);
        // More than four sources give the scroll area a fixed height from Setting.dpToPx(390,
        // activity), and the list scrolls inside it. Four or fewer let it wrap its content, so a
        // 3-source list takes only the room it needs.
        if (list.size() > 4) {
            // The height is changed directly on the existing params; the sheet has not been shown
            // yet, so the value is read at its first layout.
            scr.getLayoutParams().height = Setting.dpToPx(390, activity);
        } else {
            ViewGroup.LayoutParams params = scr.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scr.setLayoutParams(params);
        }
        tv_title.setText(title);
        tv_sub.setText(serie_name);

        // The adapter receives the back-press handler, the series name, the activity (twice) and
        // the fragment, and below it also gets the scroll view.
        SourceAdapter adapter = new SourceAdapter(activity, list, backPressHandler, serie_name, activity, fragment);
        adapter.setScrollView(scr);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
        rv_list.setAdapter(adapter);
        rv_list.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();


        // The close icon is tinted purple_500 while focused and white otherwise.
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setColorFilter(hasFocus ? ContextCompat.getColor(activity, R.color.purple_500) : ContextCompat.getColor(activity, R.color.white));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Offers actions for one download entry, with the name as the heading. Details opens
     * DetailFragment for postersModel through MainActivity, delete removes the download and asks
     * the list to refresh, and close just dismisses.
     */
    public void showDownloadOptionsDialog(Activity activity, String name, DownloadMission downloadMission, DownloadListAdapter.DownloadActionCallback
            refreshList, PostersModel postersModel) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_download_options);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView details, delete, close_dlg;
        details = dialog.findViewById(R.id.show_details_txt);
        delete = dialog.findViewById(R.id.yes);
        close_dlg = dialog.findViewById(R.id.close);

        TextView txt = dialog.findViewById(R.id.title_tv);
        txt.setText(name);

        details.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                details.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        delete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                delete.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close_dlg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close_dlg.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });


        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new DetailFragment();
                Bundle bundle = new Bundle();
                // The poster model is passed as a string under the key "model" in the fragment's
                // arguments.
                bundle.putString("model", postersModel.getModelString());
                fragment.setArguments(bundle);


                // MainActivity.getInstance() must be live; the new fragment is added through it
                // before the dialog closes.
                MainActivity.getInstance().addFragment(fragment);
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // delete() is called before onListRefresh(), so the refresh runs after the
                // deletion call has returned.
                downloadMission.delete();
                refreshList.onListRefresh();

                dialog.dismiss();
            }
        });
        close_dlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();

        // Initial focus is on the details button.
        details.requestFocus();

    }

    /**
     * Shows a message with a single OK button. It is not cancelable, so OK or the caller, using
     * the returned Dialog, must close it. The title view is left as the layout defines it.
     */
    public Dialog showMessageDialog(Activity activity, String message) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);
        TextView msg, title;
        msg = dialog.findViewById(R.id.message_tmp);
        title = dialog.findViewById(R.id.title_tv);
        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // An empty message keeps the text the layout already defines instead of blanking it.
        if (!message.equals("")) {
            msg.setText(message);
        }

        dialog.show();

        done.requestFocus();

        return dialog;
    }

    /**
     * Shows a titled message whose only button is relabelled with the logout string. Because the
     * dialog is not cancelable and that is its only button, the only way out is signing out
     * through logout(activity).
     */
    public void showMessageWithLogout(Activity activity, String title, String message) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);
        TextView msg, title_txt;
        msg = dialog.findViewById(R.id.message_tmp);
        title_txt = dialog.findViewById(R.id.title_tv);
        TextView ok_tv = dialog.findViewById(R.id.ok_tv);
        ok_tv.setText(activity.getString(R.string.logout));
        title_txt.setText(title);

        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logout() starts Login and finishes the activity; the dismiss follows so the
                // dialog does not outlive it.
                logout(activity);
                dialog.dismiss();
            }
        });

        if (!message.equals("")) {
            msg.setText(message);
        }

        dialog.show();

        done.requestFocus();

    }

    /**
     * Shows a message under a fixed title in the shared message layout. It is not cancelable and
     * is returned so the caller decides when it closes.
     */
    public Dialog showPermissionDialog(Activity activity, String message) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);
        TextView msg, title;
        msg = dialog.findViewById(R.id.message_tmp);
        title = dialog.findViewById(R.id.title_tv);
        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (!message.equals("")) {
            msg.setText(message);
        }
        // The title is a fixed string literal and replaces the layout's title; an empty message
        // again keeps the layout's message text.
        title.setText("مجوز دسترسی به حافظه");

        dialog.show();

        done.requestFocus();

        return dialog;
    }

    /**
     * Shows a poster with a heading and one action button. Note the mapping: the message argument
     * becomes the heading (title_tv), and title_str becomes the button label (ok_tv). Pressing the
     * button opens url_poster with ACTION_VIEW and closes the dialog.
     */
    public void showImageInfoDialog(Activity activity, String url_poster, String message, String
            title_str) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_info_poster);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);
        ImageView info_poster;
        TextView msg, title;
        title = dialog.findViewById(R.id.title_tv);
        msg = dialog.findViewById(R.id.ok_tv);
        info_poster = dialog.findViewById(R.id.info_poster);
        title.setText(message);
        msg.setText(title_str);

        // The button is made visible explicitly before the image is loaded.
        done.setVisibility(View.VISIBLE);
        info_poster.setImageBitmap(BitmapLoader.from(url_poster).toBitmap());

        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same URL that supplied the poster bitmap is opened by whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url_poster);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();

        done.requestFocus();

    }

    /**
     * Must be called before showFilterDialog's apply or reset buttons are used; a later call
     * replaces the listener.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a bottom sheet of qualities for one title through QualityAdapter. The adapter gets the
     * title id, the series name and the sheet itself. showSourceList calls this method with either
     * the caller's sources or freshly fetched ones.
     */
    public void showSelectionSheet(Activity activity, ArrayList<SourceModel> list, String title, String
            serie_name, String id) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // dialog.getBehavior().setMaxWidth(width - 200): material 1.2.1 has no setMaxWidth, so the sheet spans the display
        dialog.getBehavior().setPeekHeight(height);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);

        dialog.setContentView(R.layout.bottom_sheet_list_tmp);
        dialog.setCancelable(true);

        TextView tv_title, tv_sub;
        ImageView close;
        RecyclerView rv_list;
        tv_title = dialog.findViewById(R.id.title_tv);
        tv_sub = dialog.findViewById(R.id.message_tmp);
        close = dialog.findViewById(R.id.close_iv);
        rv_list = dialog.findViewById(R.id.rv_list);

        tv_title.setText(title);
        tv_sub.setText(serie_name);

        NestedScrollView scr = dialog.findViewById(R.id.scr);
        // More than four entries cap the scroll area at 390 units through Setting.dpToPx;
        // otherwise it wraps its content.
        if (list.size() > 4) {
            scr.getLayoutParams().height = Setting.dpToPx(390, activity);
        } else {
            ViewGroup.LayoutParams params = scr.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scr.setLayoutParams(params);
        }

        QualityAdapter adapter = new QualityAdapter(activity, list, id, serie_name, dialog);
        adapter.setScrollView(scr);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
        rv_list.setAdapter(adapter);
        rv_list.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();


        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setColorFilter(hasFocus ? ContextCompat.getColor(activity, R.color.purple_500) : ContextCompat.getColor(activity, R.color.white));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Shows a bottom sheet of sources for one episode through SourceAdapter2. The adapter gets the
     * episode title and caption, the series id and name, the sheet title, the sheet itself, the
     * activity, the fragment and the back-press handler.
     */
    public void showPosterSheet(Activity activity, ArrayList<SourceModel> list, String title, String
            serie_name, String episodeTitle, String episodeCaption, String id_serie, Fragment fragment, BackPressHandler
                                        backPressHandler) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // dialog.getBehavior().setMaxWidth(width - 200): material 1.2.1 has no setMaxWidth, so the sheet spans the display
        dialog.getBehavior().setPeekHeight(height);

        dialog.setContentView(R.layout.bottom_sheet_list_tmp);
        dialog.setCancelable(true);

        TextView tv_title, tv_sub;
        ImageView close;
        RecyclerView rv_list;
        tv_title = dialog.findViewById(R.id.title_tv);
        tv_sub = dialog.findViewById(R.id.message_tmp);
        close = dialog.findViewById(R.id.close_iv);
        rv_list = dialog.findViewById(R.id.rv_list);
        NestedScrollView scr = dialog.findViewById(R.id.scr);

        if (list.size() > 4) {
            scr.getLayoutParams().height = Setting.dpToPx(390, activity);
        } else {
            ViewGroup.LayoutParams params = scr.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scr.setLayoutParams(params);
        }

        tv_title.setText(title);
        tv_sub.setText(serie_name);

        // The series name is read back from tv_sub, which was just set from serie_name; a null
        // serie_name therefore reaches the adapter as an empty string, since TextView shows null
        // as empty text.
        SourceAdapter2 adapter = new SourceAdapter2(activity, episodeTitle, episodeCaption, list, backPressHandler, id_serie, tv_sub.getText().toString(), title, dialog, activity, fragment);
        adapter.setScrollView(scr);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
        rv_list.setAdapter(adapter);
        rv_list.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();


        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setColorFilter(hasFocus ? ContextCompat.getColor(activity, R.color.purple_500) : ContextCompat.getColor(activity, R.color.white));
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Blocks the screen until the user types the expected answer into the field with id
     * message_tmp. The dialog is not cancelable and OK only dismisses on a match, so a wrong
     * answer leaves it open with a warning toast.
     */
    public void showAgeVerificationDialog(Activity activity) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age_verify);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);

        TextInputEditText ageInput;
        ageInput = dialog.findViewById(R.id.message_tmp);

        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepts the answer in Latin or Persian digits
                if (ageInput.getText().toString().equals("16") || ageInput.getText().toString().equals("۱۶")) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "بیشتر دقت کنید!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();

        // Focus goes to the input field so typing can start at once.
        ageInput.requestFocus();

    }

    /**
     * Shows Setting.radioListModels as a single-choice list. The tapped entry's title is written
     * into textView and the dialog closes. Callers must fill Setting.radioListModels before
     * calling; the returned Dialog lets them close it early.
     */
    public Dialog showRadioPickerDialog(Activity activity, TextView textView) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_list);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView recycler_view = dialog.findViewById(R.id.rv_list);

        RadioListAdapter adapter = new RadioListAdapter(activity, Setting.radioListModels);
        recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        recycler_view.setAdapter(adapter);
        recycler_view.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();


        adapter.setOnItemSelectedListener(new OnPositionListener() {
            @Override
            public void onPosition(int position) {
                textView.setText(Setting.radioListModels.get(position).getTitle());
                dialog.dismiss();
            }
        });

        dialog.show();

        // Posted so it runs after the first layout. With an empty list, findViewByPosition(0)
        // returns null, and the resulting exception is caught and only logged, so no row gets
        // focus.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View firstItemView = recycler_view.getLayoutManager().findViewByPosition(0);
                    MaterialCardView firstCardView = firstItemView.findViewById(R.id.item_text_card);
                    firstCardView.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return dialog;
    }

    /**
     * Same list picker over Setting.radioListModels, for a text input. After a choice, the title
     * is written into the field, focus moves back to it, and the dialog closes. showReportDialog
     * fills the shared list for this method.
     */
    public Dialog showRadioPickerForInput(Activity activity, TextInputEditText textView) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_list);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView recycler_view = dialog.findViewById(R.id.rv_list);

        RadioListAdapter adapter = new RadioListAdapter(activity, Setting.radioListModels);
        recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        recycler_view.setAdapter(adapter);
        recycler_view.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();


        adapter.setOnItemSelectedListener(new OnPositionListener() {
            @Override
            public void onPosition(int position) {
                // Any failure while writing the title or moving focus is logged, and the dialog
                // still closes.
                try {
                    textView.setText(Setting.radioListModels.get(position).getTitle());
                    textView.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View firstItemView = recycler_view.getLayoutManager().findViewByPosition(0);
                    MaterialCardView firstCardView = firstItemView.findViewById(R.id.item_text_card);
                    firstCardView.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return dialog;
    }

    /**
     * Picker over a caller-supplied list, used by the filter panel's fields. The chosen title goes
     * into the text field and focus returns to it. The models list itself is what the adapter
     * shows, so check marks set on its entries are what showFilterDialog reads back on apply.
     */
    public void showListPicker(Activity activity, TextInputEditText textView, ArrayList<RadioListModel> models) {


        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_list);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView recycler_view = dialog.findViewById(R.id.rv_list);

        RadioListAdapter adapter = new RadioListAdapter(activity, models);
        recycler_view.setLayoutManager(new LinearLayoutManager(activity));
        recycler_view.setAdapter(adapter);
        recycler_view.getAdapter().notifyDataSetChanged();
        adapter.notifyDataSetChanged();


        adapter.setOnItemSelectedListener(new OnPositionListener() {
            @Override
            public void onPosition(int position) {
                textView.setText(models.get(position).getTitle());
                textView.requestFocus();
                dialog.dismiss();
            }
        });

        dialog.show();

        // First-row focus is attempted after layout; here the row's card has the id R.id.card,
        // unlike item_text_card in the two pickers above.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View firstItemView = recycler_view.getLayoutManager().findViewByPosition(0);
                    MaterialCardView firstCardView = firstItemView.findViewById(R.id.card);
                    firstCardView.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Lets the user rate a poster: the bar starts at 1, and send posts user id, token, poster id
     * and rating to the RATE endpoint. The dialog closes when any result arrives.
     */
    public void showRatingDialog(Activity activity, String id) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView send, close;
        send = dialog.findViewById(R.id.ok);
        close = dialog.findViewById(R.id.close);

        AppCompatRatingBar rate_bar = dialog.findViewById(R.id.rate_bar);
        rate_bar.setRating(1);

        send.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                send.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ratings below 1 are refused with a toast and nothing is sent. Because the bar
                // starts at 1, this only happens when the user lowers it.
                if (rate_bar.getRating() >= 1) {
                    // The token lookup is the same as in the subscription dialog: the last
                    // register model named "token" wins, and the value is empty when none exists.
                    String token = "";
                    for (InfoModel infoModel : Setting.getRegisterModels(activity.getBaseContext())) {
                        if (infoModel.getName().equals("token")) {
                            token = infoModel.getValue();
                        }
                    }

                    ApiRequest api_rate;
                    api_rate = new ApiRequest(activity, ApiEndpoints.RATE, "");
                    // The rating is sent as String.valueOf(float): 4 stars gives "4.0" and half a
                    // star more gives "4.5".
                    api_rate.setBody(new FormBody.Builder()
                            .add("user", Setting.getId(activity))
                            .add("key", token)
                            .add("poster", id)
                            .add("value", String.valueOf(rate_bar.getRating()))
                            .build());
                    api_rate.setShowProgress(true);
                    try {
                        api_rate.execute();
                        api_rate.setCallback(new ResultCallback() {
                            @Override
                            public void onResult(String result, String tag) {
                                // The dialog closes for any result; the success toast appears only
                                // for a JSON answer, not for an error or "dismiss".
                                dialog.dismiss();
                                if (!ApiRequest.isJsonObject(result)) return;
                                Toast.makeText(activity, "امتیاز با موفقیت ثبت شد!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(activity, "حداقل امتیاز مجاز 1 است!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // Focus starts on the rating bar so the remote can adjust it right away.
        rate_bar.requestFocus();


    }

    /**
     * Lets the user report a problem with a movie or series. The type picker lists options from
     * the info models, and send posts user id, item id, type, the chosen report type text and the
     * free-text message to the REPORT endpoint. The dialog closes when any result arrives.
     */
    public void showReportDialog(Activity activity, String id, String type) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_report);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView send, close;
        send = dialog.findViewById(R.id.ok);
        close = dialog.findViewById(R.id.close);

        TextInputLayout type_l;
        type_l = dialog.findViewById(R.id.type_l);
        TextInputEditText type_t;
        type_t = dialog.findViewById(R.id.type_t);
        TextInputEditText message;
        message = dialog.findViewById(R.id.message_tmp);

        send.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                send.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending is allowed only once the type field no longer holds the literal
                // placeholder text; the chosen option's text is then sent as type_report.
                if (!type_t.getText().toString().equals("انتخاب نوع مشکل")) {
                    ApiRequest api_report;
                    api_report = new ApiRequest(activity, ApiEndpoints.REPORT, "");
                    api_report.setBody(new FormBody.Builder()
                            .add("user", Setting.getId(activity))
                            .add("id", id)
                            .add("type", type)
                            .add("type_report", type_t.getText().toString())
                            .add("message", message.getText().toString())
                            .build());
                    api_report.setShowProgress(true);
                    try {
                        api_report.execute();
                        api_report.setCallback(new ResultCallback() {
                            @Override
                            public void onResult(String result, String tag) {
                                dialog.dismiss();
                                if (!ApiRequest.isJsonObject(result)) return;
                                Toast.makeText(activity, "گزارش شما با موفقیت ثبت شد!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, R.string.type_report_VLD, Toast.LENGTH_SHORT).show();
                }

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both the layout and the text field open the same picker, so a click on either surface
        // works.
        type_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadioPickerForInput(activity, type_t);
            }
        });
        type_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadioPickerForInput(activity, type_t);
            }
        });

        // Report types come as a comma-separated list from the info models
        Setting.radioListModels.clear();
        // Starts empty, so when no matching info entry exists, split gives one empty string and
        // the picker shows a single blank option.
        String reportTypes = "";
        // "movie" reads REPORT_TYPE_MOVIE; any other type, not only "serie", reads
        // REPORT_TYPE_SERIE. The first matching entry wins.
        for (InfoModel infoModel : Setting.getInfoModels(activity)) {

            if (type.equals("movie")) {
                if (infoModel.getName().equals("REPORT_TYPE_MOVIE")) {
                    reportTypes = infoModel.getValue();
                    break;
                }
            } else {
                if (infoModel.getName().equals("REPORT_TYPE_SERIE")) {
                    reportTypes = infoModel.getValue();
                    break;
                }
            }

        }
        // split does not trim, and it drops trailing empty pieces. Example: "A, B," gives two
        // options, "A" and " B" with its leading space, and that exact text is sent as
        // type_report.
        String[] listItems = reportTypes.split(",");

        // The shared list is refilled here, after the picker handlers are attached, and before the
        // dialog is shown or a picker can open.
        for (int i = 0; i < listItems.length; i++) {
            Setting.radioListModels.add(new RadioListModel(listItems[i]));
        }

        dialog.show();

        // Initial focus is on the type field, the first thing to fill in.
        type_l.requestFocus();

    }

    /**
     * Shows the subtitle settings and returns the dialog. It starts from four preferences:
     * foregroundColor (default white), backgroundColor (default translucent black), FixedTextSize
     * (default 20) and subtitle (default true). Every control writes its change immediately with a
     * synchronous commit. There is no separate save step.
     */
    public Dialog showSubtitleSettingsDialog(Activity activity) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_subtitles);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView close, subtitle_foreground, subtitle_background, foreground_card, background_card, font_minus, font_plus, font_shadow;
        Switch switch_subtitle;
        TextView font_text;
        close = dialog.findViewById(R.id.close);
        subtitle_foreground = dialog.findViewById(R.id.subtitle_foreground);
        subtitle_background = dialog.findViewById(R.id.subtitle_background);
        background_card = dialog.findViewById(R.id.background_card);
        foreground_card = dialog.findViewById(R.id.foreground_card);
        font_text = dialog.findViewById(R.id.font_text);
        font_minus = dialog.findViewById(R.id.font_minus);
        font_plus = dialog.findViewById(R.id.font_plus);
        switch_subtitle = dialog.findViewById(R.id.switch_subtitle);
        font_shadow = dialog.findViewById(R.id.font_shadow);


        SharedPreferences preferences = Setting.getPreferencesEnc(activity);
        foreground_card.setCardBackgroundColor(Color.parseColor(preferences.getString("foregroundColor", "#FFFFFF")));
        background_card.setCardBackgroundColor(Color.parseColor(preferences.getString("backgroundColor", "#4F000000")));
        font_text.setText(String.valueOf(preferences.getInt("FixedTextSize", 20)));
        switch_subtitle.setChecked(preferences.getBoolean("subtitle", true));

        font_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card flips the switch and stores the switch's new state under "subtitle".
                switch_subtitle.setChecked(!switch_subtitle.isChecked());
                SharedPreferences.Editor editor = Setting.getPreferencesEnc(activity).edit();
                editor.putBoolean("subtitle", switch_subtitle.isChecked());
                editor.commit();
            }
        });
        subtitle_foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate helper opens the colour picker under the same preference key; on save
                // it paints the preview card shown in this dialog.
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showColorPickerDialog(activity, "foregroundColor", foreground_card);
            }
        });
        subtitle_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showColorPickerDialog(activity, "backgroundColor", background_card);
            }
        });
        font_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size is stepped by one from the number on screen and stored at once.
                // Example: 20 becomes 21. No bound is applied, so repeated presses keep going in
                // either direction.
                int val = Integer.valueOf(font_text.getText().toString()) + 1;
                font_text.setText(String.valueOf(val));

                SharedPreferences.Editor editor = Setting.getPreferencesEnc(activity).edit();
                // The stored value is parsed back from the text just set, so it equals val.
                editor.putInt("FixedTextSize", Integer.valueOf(font_text.getText().toString()));
                editor.commit();
            }
        });
        font_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int val = Integer.valueOf(font_text.getText().toString()) - 1;
                font_text.setText(String.valueOf(val));

                SharedPreferences.Editor editor = Setting.getPreferencesEnc(activity).edit();
                editor.putInt("FixedTextSize", Integer.valueOf(font_text.getText().toString()));
                editor.commit();
            }
        });

        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        font_shadow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // These cards show focus by a 2-unit stroke instead of a background colour change.
                font_shadow.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        subtitle_foreground.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                subtitle_foreground.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        subtitle_background.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                subtitle_background.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        font_minus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                font_minus.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        font_plus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                font_plus.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });

        dialog.show();

        // Initial focus is on the foreground colour card.
        subtitle_foreground.requestFocus();

        return dialog;
    }

    /**
     * Shows a poster image with one button that only closes the dialog; Back also closes it.
     */
    public void showPosterDialog(Activity activity, String url) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_info_poster);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);
        ImageView info_poster;
        info_poster = dialog.findViewById(R.id.info_poster);

        info_poster.setImageBitmap(BitmapLoader.from(url).toBitmap());
        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        done.requestFocus();

    }

    /**
     * Shows the about panel with the app version and six actions: restart to the downloads screen,
     * download the app, restart, open the Telegram channel, show the site image, and close. The
     * dialog is returned to the caller.
     */
    public Dialog showAboutDialog(Activity activity, boolean isLeanback) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_about);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView home, site, telegram, close, download, restart;
        home = dialog.findViewById(R.id.about_home);
        site = dialog.findViewById(R.id.about_visit_site);
        telegram = dialog.findViewById(R.id.about_telegram_channel);
        close = dialog.findViewById(R.id.about_close);
        download = dialog.findViewById(R.id.about_download);
        restart = dialog.findViewById(R.id.about_restart);
        TextView ver_tv = dialog.findViewById(R.id.ver_tv);

        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // The label is the version string resource followed by the package's versionName. If
            // the lookup fails, the error is only logged and the label keeps its layout text.
            ver_tv.setText(activity.getString(R.string.version) + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        home.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                home.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        download.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                download.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        restart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                restart.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        site.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                site.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        telegram.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                telegram.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts MainActivity in a cleared task with DownloadsFragment requested, then
                // dismisses.
                restartAppToHome(activity);
                dialog.dismiss();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queues APP_DOWNLOAD_URL with the system DownloadManager; the download continues
                // in the system service after this dialog closes.
                Uri uri = Uri.parse(ApiEndpoints.APP_DOWNLOAD_URL);


                // The notification stays visible during the download and after it completes;
                // metered networks are allowed, roaming is not.
                DownloadManager.Request request = new DownloadManager.Request(uri)
                        .setTitle("streamhubTv App")
                        .setDescription("")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(false);

                // Save the file to the Downloads directory
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ApiEndpoints.APP_DOWNLOAD_URL.substring(ApiEndpoints.APP_DOWNLOAD_URL.lastIndexOf("/") + 1));

                // The file name is the part of the URL after its last "/": ".../files/app.apk"
                // saves as "app.apk".
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);


                // The returned download id is not kept, and this dialog stays open after queuing.
                downloadManager.enqueue(request);

                Toast.makeText(activity, "دانلود آغاز شد.در پوشه دانلود دستگاه ذخیره می شود.", Toast.LENGTH_LONG).show();
            }
        });
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts MainActivity in a cleared task with BlogFragment requested, then
                // dismisses.
                restartApp(activity);
                dialog.dismiss();
            }
        });
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens TELEGRAM_URL with ACTION_VIEW and then finishes the current activity,
                // leaving the about dialog's host behind.
                Uri uri = Uri.parse(ApiEndpoints.TELEGRAM_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image dialog is only opened while the activity is neither finishing nor
                // destroyed, since a dialog needs a live activity window.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                    new DialogHelper().showPosterImageDialog(activity, "https://streamhub.example");
            }
        });

        dialog.show();

        // Initial focus is on the site button.
        site.requestFocus();

        return dialog;
    }

    /**
     * Asks the user to subscribe. Setting.sub is set before openFragment, so anything openFragment
     * runs already sees it as true. MainActivity.getInstance() must be live.
     */
    public void showSubscribeDialog(Activity activity) {

        // Offers a subscription: subscribe opens MainTabs through MainActivity together with the
        // account menu's card, icon and label views, and then closes; close only dismisses.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_subscription);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView subscribe, close;
        subscribe = dialog.findViewById(R.id.ok);
        close = dialog.findViewById(R.id.close);

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting.sub = true;
                MainActivity.getInstance().openFragment(new MainTabs(), MainActivity.getInstance().accountMenuCard, MainActivity.getInstance().accountMenuIcon, MainActivity.getInstance().accountMenuLabel);
                dialog.dismiss();
            }
        });


        subscribe.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                subscribe.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                close.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // Initial focus is on the subscribe button.
        subscribe.requestFocus();

    }

    /**
     * Shows an image from url in the dialog_poster layout, with one button that closes it; Back
     * also closes it.
     */
    public void showPosterImageDialog(Activity activity, String url) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_poster);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        MaterialCardView done;
        done = dialog.findViewById(R.id.ok);
        ImageView info_poster;
        info_poster = dialog.findViewById(R.id.info_poster);

        info_poster.setImageBitmap(BitmapLoader.from(url).toBitmap());
        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                done.setCardBackgroundColor(hasFocus ? ContextCompat.getColor(activity, R.color.item_selected) : ContextCompat.getColor(activity, R.color.item_unselected));
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        done.requestFocus();

    }

    /**
     * Restarts MainActivity with BlogFragment's class name under FRAGMENT_KEY. CLEAR_TASK with
     * NEW_TASK removes the existing activities first; "not" = false and "EXIT" = true are passed
     * as extras. The calling activity is finished.
     */
    private void restartApp(Activity activity) {
        Intent intent_inside = new Intent(activity, MainActivity.class);
        intent_inside.putExtra("not", false);
        intent_inside.putExtra(MainActivity.FRAGMENT_KEY, BlogFragment.class.getName());
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_inside.putExtra("EXIT", true);
        activity.startActivity(intent_inside);
        activity.finish();
    }

    /**
     * Same restart as restartApp, but with DownloadsFragment's class name under FRAGMENT_KEY; the
     * about dialog's home button uses it.
     */
    private void restartAppToHome(Activity activity) {
        Intent intent_inside = new Intent(activity, MainActivity.class);
        intent_inside.putExtra("not", false);
        intent_inside.putExtra(MainActivity.FRAGMENT_KEY, DownloadsFragment.class.getName());
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent_inside.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_inside.putExtra("EXIT", true);
        activity.startActivity(intent_inside);
        activity.finish();
    }

}
