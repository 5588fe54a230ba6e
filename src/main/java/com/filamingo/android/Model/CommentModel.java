/*
 * Holds one comment's author, content, image and creation text for display; the fields are final,
 * and the getters return them as stored.
 */
package com.filamingo.android.Model;

/**
 * A comment; content is Base64 text (see Setting.decodeBase64).
 */
public class CommentModel {
    private final String user;
    private final String content;
    private final String image;
    private final String created;

    public CommentModel(String id, String user, String content, boolean enabled, String image, String created) {
        this.user = user;
        this.content = content;
        this.image = image;
        this.created = created;
    }

    public String getUser() {
        return user;
    }

    /**
     * Returns the text still encoded, so it must be decoded before it is shown.
     */
    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getCreated() {
        return created;
    }
}
