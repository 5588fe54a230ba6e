package com.filamingo.android.Model;

/**
 * A filter option (genre or country) with its id.
 */
public class Info2Model {
    private final String id;
    private final String title;

    public Info2Model(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
