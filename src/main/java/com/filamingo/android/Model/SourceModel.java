/*
 * Reads one playable source from its JSON object: id, type and url are required and throw
 * JSONException when absent, while quality defaults to an empty string. The episode name is not in
 * the JSON, so callers set it afterwards.
 */
package com.filamingo.android.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playable source: JSON keys id, type (mp4, mkv, webm, m3u8, mov or embed), url and quality.
 */
public class SourceModel {
    private final String id;
    private final String type;
    private final String url;
    private final String quality;
    /**
     * Stays null until setEpisodeName is called.
     */
    private String episodeName;

    public SourceModel(JSONObject json) throws JSONException {
        id = json.getString("id");
        type = json.getString("type");
        url = json.getString("url");
        quality = json.optString("quality");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }
}
