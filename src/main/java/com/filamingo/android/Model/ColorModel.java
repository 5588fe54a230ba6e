package com.filamingo.android.Model;

/**
 * A colour choice ("#RRGGBB" or "#AARRGGBB") in the subtitle colour picker.
 */
public class ColorModel {
    private final String color;
    private boolean is_selected;

    public ColorModel(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
