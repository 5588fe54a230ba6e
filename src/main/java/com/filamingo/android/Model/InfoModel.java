package com.filamingo.android.Model;

/**
 * One stored name/value entry (register or info data).
 */
public class InfoModel {
    private final String name;
    private final String value;

    public InfoModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
