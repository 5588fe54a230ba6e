package app.storage;

import android.content.Context;

import com.filamingo.android.Model.Setting;

/**
 * Reads the app's preferences (the ones Setting.getPreferencesEnc opens).
 */
public class PreferenceStore {
    private final Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /** The stored text, or "" when there is none. */
    public String getString(String key) {
        return Setting.getPreferencesEnc(context).getString(key, "");
    }
}
