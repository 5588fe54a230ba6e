package com.filamingo.android.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A film or series, read from its JSON object. Keys: id and title (required); type ("movie" or
 * "serie"), image, cover, year, classification, playas ("1" = free to play), rating, imdb,
 * persian, genres [{id, title}], countries [{title}], sources [source objects]; description,
 * duration and trailer {url, type} stay null when missing, and a missing description or trailer
 * makes the detail screen fetch the full poster. A model made with isLast true is the "more" tile
 * at the end of a row.
 */
public class PostersModel {
    private String id;
    private String title;
    private String type;
    private String image;
    private String cover;
    private String description;
    private String duration;
    private String year;
    private String classification;
    private String playas;
    private float rating;
    private double imdb;
    private boolean persian;
    private JSONObject trailer;
    private JSONArray countries = new JSONArray();
    private final List<GenresModel> genresModels = new ArrayList<>();
    private final ArrayList<SourceModel> sourceModels = new ArrayList<>();
    private String modelString;
    private boolean last;
    private boolean focused;

    public PostersModel(JSONObject json) throws JSONException {
        id = json.getString("id");
        title = json.getString("title");
        type = json.optString("type", "movie");
        image = json.optString("image");
        cover = json.optString("cover");
        description = json.has("description") ? json.getString("description") : null;
        duration = json.has("duration") ? json.getString("duration") : null;
        trailer = json.optJSONObject("trailer");
        year = json.optString("year");
        classification = json.optString("classification");
        playas = json.optString("playas", "0");
        rating = (float) json.optDouble("rating", 0);
        imdb = json.optDouble("imdb", 0);
        persian = json.optBoolean("persian");
        if (json.has("countries")) {
            countries = json.getJSONArray("countries");
        }
        JSONArray genres = json.optJSONArray("genres");
        for (int i = 0; genres != null && i < genres.length(); i++) {
            genresModels.add(new GenresModel(genres.getJSONObject(i).getString("id"), genres.getJSONObject(i).getString("title")));
        }
        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            sourceModels.add(new SourceModel(sources.getJSONObject(i)));
        }
        modelString = json.toString();
    }

    public PostersModel(boolean last) {
        this.last = last;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public JSONObject getTrailer() {
        return trailer;
    }

    public String getYear() {
        return year;
    }

    public String getClassification() {
        return classification;
    }

    public String getPlayas() {
        return playas;
    }

    public float getRating() {
        return rating;
    }

    public double getImdb() {
        return imdb;
    }

    public boolean isPersian() {
        return persian;
    }

    public JSONArray getCountries() {
        return countries;
    }

    public List<GenresModel> getGenresModels() {
        return genresModels;
    }

    public ArrayList<SourceModel> getSourceModels() {
        return sourceModels;
    }

    /** The poster's JSON as received, so it can be handed on and read again. */
    public String getModelString() {
        return modelString;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
