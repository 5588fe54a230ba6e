package com.filamingo.android.Model;

/**
 * One entry of a single-choice list; the id is the value stored when it is picked.
 */
public class RadioListModel {
    private final String title;
    private final String id;
    private boolean is_checked;

    public RadioListModel(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public RadioListModel(String title) {
        this(title, title);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIs_checked() {
        return is_checked;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }
}
