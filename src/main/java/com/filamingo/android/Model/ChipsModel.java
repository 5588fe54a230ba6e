package com.filamingo.android.Model;

/**
 * A chip: its text, colour resource and icon resource (-1 for none).
 */
public class ChipsModel {
    private final String title;
    private final int color;
    private final int icon;

    public ChipsModel(String title, int color, int icon) {
        this.title = title;
        this.color = color;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public int getIcon() {
        return icon;
    }
}
