/*
 * Builds one episode from its JSON object, reading the scalar fields and turning each entry of the
 * optional sources array into a SourceModel. Only id and title are required: the constructor
 * throws JSONException if either is absent, and defaults fill in the rest.
 */
package com.filamingo.android.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An episode: JSON keys id, title, description, duration, image, playas ("1" = free to play)
 * and sources. A missing description or duration reads "null", which the list hides.
 */
public class EpisodeModel {
    private final String id;
    private final String title;
    private final String description;
    private final String duration;
    private final String image;
    private final String playas;
    private final ArrayList<SourceModel> sourceModels = new ArrayList<>();

    public EpisodeModel(JSONObject json) throws JSONException {
        id = json.getString("id");
        title = json.getString("title");
        // This is the literal text "null" rather than a Java null, so these getters never return
        // null and callers must compare against the string.
        description = json.optString("description", "null");
        duration = json.optString("duration", "null");
        image = json.optString("image");
        // When the key is absent, the default "0" means the episode is not free to play.
        playas = json.optString("playas", "0");
        JSONArray sources = json.optJSONArray("sources");
        // The null check inside the loop condition turns a missing sources key into an empty list
        // instead of a NullPointerException.
        for (int i = 0; sources != null && i < sources.length(); i++) {
            // A source without id, type or url throws here, which aborts the whole episode.
            sourceModels.add(new SourceModel(sources.getJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage() {
        return image;
    }

    public String getPlayas() {
        return playas;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this episode.
     */
    public ArrayList<SourceModel> getSourceModels() {
        return sourceModels;
    }
}
