package app.listener;

import com.filamingo.android.Model.SourceModel;

/**
 * Receives the source chosen in a source list, with the season and episode suffixes of its name.
 */
public interface BackPressHandler {
    void onSourceSelected(SourceModel source, String seasonSuffix, String episodeSuffix);
}
