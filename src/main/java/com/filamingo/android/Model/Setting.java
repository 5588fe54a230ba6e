/*
 * Keeps app-wide state as public static fields and wraps the preferences file that stores account
 * data. Register and info data are read by parsing the stored JSON text, turned into InfoModel
 * pairs by toModels, then looked up by name through value. The parsed info array is cached in two
 * static fields and parsed again only when the stored text changes. The static lists and counters
 * last for the whole process and are shared by every screen.
 */
package com.filamingo.android.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * State the screens share, and the stored account data. The register data (JWT, token, id, name,
 * url, username, phone, ...) and the info data (SUBSCRIBED, SUBSCRIBED_DAYS, ...) are JSON arrays
 * of {name, value} in the app's preferences under "register" and "info"; storing register data
 * signs the user in ("isUser", cleared again on logout) and keeps the user id under "UserId".
 */
public class Setting {

    public static final String PREFERENCES = "settings";

    /**
     * One filter instance is shared by every list screen; restoring it means calling setDefault on
     * this object.
     */
    public static FilterModel filterModel = new FilterModel();
    public static ArrayList<PostersModel> postersModels = new ArrayList<>();
    public static ArrayList<PostersModel> customModels = new ArrayList<>();
    public static ArrayList<PostersModel> filmsModels = new ArrayList<>();
    public static ArrayList<PostersModel> seriesModels = new ArrayList<>();
    public static ArrayList<PostersModel> myListModels = new ArrayList<>();
    public static ArrayList<PostersModel> lastSeenModels = new ArrayList<>();
    public static ArrayList<HomeListModel> homeListModels = new ArrayList<>();
    public static ArrayList<HomeListModel> homeListModels2 = new ArrayList<>();
    public static ArrayList<SliderModel> sliderModels = new ArrayList<>();
    public static ArrayList<SliderModel> sliderModels2 = new ArrayList<>();
    public static ArrayList<StarsModel> starsModels = new ArrayList<>();
    public static ArrayList<StarsModel> starsModels2 = new ArrayList<>();
    public static ArrayList<CategoryModel> categoryModels = new ArrayList<>();
    public static ArrayList<BlogModel> blogModels = new ArrayList<>();
    public static ArrayList<CommentModel> commentModels = new ArrayList<>();
    public static ArrayList<SubscriptionModel> subscriptionModels = new ArrayList<>();
    public static ArrayList<BuyHistoryModel> buyHistoryModels = new ArrayList<>();
    public static ArrayList<SubtitleModel> subtitleModels = new ArrayList<>();
    public static ArrayList<ColorModel> colorModels = new ArrayList<>();
    public static ArrayList<RadioListModel> radioListModels = new ArrayList<>();
    public static ArrayList<Info2Model> genres = new ArrayList<>();
    public static ArrayList<Info2Model> countries = new ArrayList<>();
    public static ArrayList<Object> downloadModels = new ArrayList<>();

    public static int pos;
    public static int pos_star;
    public static int pos_blog;
    public static int pos_category;
    public static View view;
    public static boolean sub;
    public static boolean refresh;
    public static String ModelString;
    public static String id;
    public static String rate_max_txt_value;
    public static String rate_min_txt_value;

    /**
     * infoString is the text that infoJson was last parsed from; comparing it with the stored text
     * decides whether to parse again.
     */
    private static String infoString;
    private static JSONArray infoJson;

    /**
     * Returns the private preferences file named by PREFERENCES; every read and write in this
     * class goes through it.
     */
    public static SharedPreferences getPreferencesEnc(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static JSONArray getRegisterJson(Context context) {
        try {
            // A missing key yields "[]", an empty array, and corrupt text also falls back to an
            // empty array, so callers never get null.
            return new JSONArray(getPreferencesEnc(context).getString("register", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * commit writes synchronously, so isLoggedIn and getId see the new data as soon as this
     * returns. If there is no entry named id, UserId is stored as "" but the user is still marked
     * signed in.
     */
    public static void setRegisterModels(JSONArray register, Context context) {
        getPreferencesEnc(context).edit()
                .putString("register", register.toString())
                .putString("UserId", value(toModels(register), "id"))
                .putBoolean("isUser", true)
                .commit();
    }

    public static ArrayList<InfoModel> getRegisterModels(Context context) {
        return toModels(getRegisterJson(context));
    }

    /**
     * The same array object while the stored text is unchanged, so entries put into it are read
     * back by getInfoModels and CheckSub.
     */
    public static JSONArray getInfoJson(Context context) {
        String stored = getPreferencesEnc(context).getString("info", "[]");
        // On the first call infoString is null, so the comparison fails and the text is parsed;
        // later calls reuse the same array until the stored text differs.
        if (!stored.equals(infoString)) {
            try {
                infoJson = new JSONArray(stored);
            } catch (JSONException e) {
                // Corrupt text caches an empty array against that text, so it is not parsed again
                // until the text changes.
                infoJson = new JSONArray();
            }
            infoString = stored;
        }
        return infoJson;
    }

    public static ArrayList<InfoModel> getInfoModels(Context context) {
        return toModels(getInfoJson(context));
    }

    public static boolean isLoggedIn(Context context) {
        return getPreferencesEnc(context).getBoolean("isUser", false);
    }

    public static String getId(Context context) {
        return value(getRegisterModels(context), "id");
    }

    /** True when the stored info data says the user has an active subscription. */
    public static boolean CheckSub(Context context) {
        // The match is exact and case-sensitive: "true", or no SUBSCRIBED entry at all, gives
        // false.
        return value(getInfoModels(context), "SUBSCRIBED").equals("TRUE");
    }

    /**
     * Builds a fresh list on each call, so checked flags set on one list do not carry over. The
     * ids are the order values FilterModel puts in the URL, with its default "created" first.
     */
    public static ArrayList<RadioListModel> getOrderRadioList() {
        ArrayList<RadioListModel> list = new ArrayList<>();
        list.add(new RadioListModel("جدیدترین", "created"));
        list.add(new RadioListModel("سال انتشار", "year"));
        list.add(new RadioListModel("امتیاز IMDb", "imdb"));
        list.add(new RadioListModel("امتیاز کاربران", "rating"));
        return list;
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 10 dp at density 1.5 gives 15 px; 3 dp at density 1.5 gives 4.5, which rounds
        // to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Comment text arrives as Base64 of its UTF-8 bytes. */
    public static String decodeBase64(String text) {
        // Malformed Base64 makes decode throw IllegalArgumentException, which reaches the caller.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static ArrayList<InfoModel> toModels(JSONArray array) {
        ArrayList<InfoModel> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for elements that are not objects, and those are skipped; a
            // missing name or value becomes an empty string.
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                models.add(new InfoModel(entry.optString("name"), entry.optString("value")));
            }
        }
        return models;
    }

    /** The value of the last entry with that name, as the callers read it; "" when there is none. */
    private static String value(ArrayList<InfoModel> models, String name) {
        String value = "";
        for (InfoModel model : models) {
            // There is no break, so a later duplicate overwrites an earlier one: entries id=1 then
            // id=2 yield "2".
            if (model.getName().equals(name)) {
                value = model.getValue();
            }
        }
        return value;
    }
}
