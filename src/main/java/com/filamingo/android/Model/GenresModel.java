/*
 * Pairs a genre's id with its title; both strings are fixed at construction and read back
 * unchanged.
 */
package com.filamingo.android.Model;

public class GenresModel {
    private final String id;
    private final String title;

    public GenresModel(String id, String title) {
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
