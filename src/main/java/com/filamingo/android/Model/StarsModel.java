/*
 * Holds an actor's profile fields, fixed by the constructor, together with three pieces of UI
 * state: a role text, the last flag and a focus flag. The role starts empty and is set later by
 * callers through setRole.
 */
package com.filamingo.android.Model;

/**
 * An actor. isLast marks a "more" tile; no caller makes one, so it stays false.
 */
public class StarsModel {
    private final String id;
    private final String name;
    private final String bio;
    private final String birthday;
    private final String born;
    private final String image;
    /**
     * An empty string rather than null until setRole is called, so it can be shown directly.
     */
    private String role = "";
    private boolean last;
    /**
     * Focus state for the list item; setFocused changes only this model, not the others in the
     * same list.
     */
    private boolean focused;

    public StarsModel(String id, String name, String bio, String birthday, String born, String image) {
        this.id = id;
        this.name = name;
        this.bio = bio;
        this.birthday = birthday;
        this.born = born;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBorn() {
        return born;
    }

    public String getImage() {
        return image;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
