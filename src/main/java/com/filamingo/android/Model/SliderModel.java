/*
 * Describes one page of the home slider: id, title, type and image are fixed in the constructor,
 * and the content for that type is attached afterwards through setters. Any content field that is
 * never set stays null, except url, which starts empty. A view can also be attached with setView
 * and read back with getView.
 */
package com.filamingo.android.Model;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home slider page. type picks what it shows: "1" a link (url), "4" a poster, "5" a genre,
 * "-1" a star; id "-1" marks a page made on the device.
 */
public class SliderModel {
    private final String id;
    private final String title;
    private final String type;
    private final String image;
    /**
     * Starts as an empty string rather than null, so a page that is not a link still returns a
     * usable url.
     */
    private String url = "";
    private PostersModel postersModel;
    private GenresModel genresModel;
    private StarsModel starsModel;
    private View view;

    public SliderModel(String id, String title, String type, String image) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.image = image;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PostersModel getPostersModel() {
        return postersModel;
    }

    /**
     * The JSON is parsed here; a poster without id or title throws before the assignment, leaving
     * any previous postersModel in place.
     */
    public void setPoster(JSONObject poster) throws JSONException {
        postersModel = new PostersModel(poster);
    }

    public GenresModel getGenresModel() {
        return genresModel;
    }

    public void setGenresModel(GenresModel genresModel) {
        this.genresModel = genresModel;
    }

    public StarsModel getStarsModel() {
        return starsModel;
    }

    public void setStarsModel(StarsModel starsModel) {
        this.starsModel = starsModel;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
