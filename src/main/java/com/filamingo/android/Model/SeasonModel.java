/*
 * Builds a season from its id, title, number text and a JSON array of episodes, turning each
 * element into an EpisodeModel at construction; a mutable flag marks the season chosen in the
 * list.
 */
package com.filamingo.android.Model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A season with its episodes; seasonCountNumber is its 1-based number.
 */
public class SeasonModel {
    private final String id;
    private final String title;
    private final String seasonCountNumber;
    private final List<EpisodeModel> episodeModels = new ArrayList<>();
    /**
     * Starts false, and setting it on one season does not clear the flag on the others.
     */
    private boolean selected;

    public SeasonModel(String id, String title, String seasonCountNumber, JSONArray episodes) throws JSONException {
        this.id = id;
        this.title = title;
        this.seasonCountNumber = seasonCountNumber;
        // episodes must not be null; a malformed episode object throws JSONException, and then no
        // season is built.
        for (int i = 0; i < episodes.length(); i++) {
            episodeModels.add(new EpisodeModel(episodes.getJSONObject(i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSeasonCountNumber() {
        return seasonCountNumber;
    }

    public List<EpisodeModel> getEpisodeModels() {
        return episodeModels;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
