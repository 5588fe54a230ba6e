/*
 * Holds a home row's id and title with a poster list that starts empty; callers fill it by adding
 * to the live list that getPostersModels returns.
 */
package com.filamingo.android.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of posters on the home screen.
 */
public class HomeListModel {
    private final String id;
    private final String title;
    private final List<PostersModel> postersModels = new ArrayList<>();

    public HomeListModel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<PostersModel> getPostersModels() {
        return postersModels;
    }
}
