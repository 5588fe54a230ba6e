/*
 * Holds one subtitle's title, type and address for display, plus a sourceId that callers set after
 * construction to link it to a source.
 */
package com.filamingo.android.Model;

/**
 * A subtitle file; type is its extension (srt, vtt, ...).
 */
public class SubtitleModel {
    private final String id;
    private final String title;
    private final String type;
    private final String url;
    /**
     * Stays null until setSourceId is called.
     */
    private String sourceId;

    public SubtitleModel(String id, String title, String type, String url) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
