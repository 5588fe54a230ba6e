/*
 * Holds one blog post's title, description, creation text and image address as final strings set
 * once by the constructor; the getters hand them back exactly as stored, with no parsing or
 * formatting.
 */
package com.filamingo.android.Model;

/**
 * A blog post; created is shown as given.
 */
public class BlogModel {
    private final String title;
    private final String description;
    private final String created;
    private final String image;

    public BlogModel(String id, String title, String description, String created, String type, String image) {
        this.title = title;
        this.description = description;
        this.created = created;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated() {
        return created;
    }

    public String getImage() {
        return image;
    }
}
