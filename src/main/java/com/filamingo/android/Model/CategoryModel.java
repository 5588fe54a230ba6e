/*
 * Pairs a category's id and title with an icon reference; the three strings are fixed at
 * construction and read back unchanged through the getters.
 */
package com.filamingo.android.Model;

public class CategoryModel {
    private final String id;
    private final String title;
    private final String icon;

    public CategoryModel(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
