/*
 * Shows a settings screen for subtitle appearance and the app cache. It reads stored values
 * through Setting.getPreferencesEnc, and each control writes its change back with commit(). After
 * each change, applyPreviewStyle re-reads the same keys and restyles the sample text, so the
 * preferences, not the widgets, are what the preview shows. The cache card deletes the cache
 * directory tree and refreshes the size label from getCacheSize. onCreateView inflates the layout
 * before setupViews runs, shows App.version, and sends focus from MainTabs.contentFrame to the
 * subtitle card.
 */
package app.browse;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.DialogHelper;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.google.android.material.card.MaterialCardView;

import java.io.File;

public class SettingsFragment extends Fragment {

    /**
     * rootView is set in onCreateView and must exist before setupViews, because all the lookups
     * below go through it.
     */
    View rootView;
    TextView sampleText;
    TextView cacheSizeText;
    TextView fontSizeText;
    MaterialCardView subtitleCard;
    MaterialCardView decreaseSizeCard;
    MaterialCardView increaseSizeCard;
    MaterialCardView foregroundColorCard;
    MaterialCardView backgroundColorCard;
    MaterialCardView clearCacheCard;
    MaterialCardView backgroundColorPreview;
    MaterialCardView foregroundColorPreview;
    Switch subtitleSwitch;

    /**
     * The boolean from deleteRecursive is ignored, so the label is refreshed whether or not every
     * file went. It then shows whatever getCacheSize still counts.
     */
    private void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheSizeText.setText(getCacheSize() + " MB ");
    }

    /**
     * Deletes depth first: a directory's children are removed before the directory itself, because
     * File.delete() fails on a non-empty directory. The first failing child stops the walk and
     * returns false, leaving later siblings and all parents in place. Null or a path that is
     * neither a file nor a directory gives false.
     */
    private boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                boolean success = deleteRecursive(new File(file, child));
                if (!success) {
                    return false;
                }
            }
            // The cache directory passed from clearCache is itself removed here once it is empty,
            // not just its contents.
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Binds the views, then loads the stored values. Each listener follows the same order: update
     * the widget, commit the preference, then call applyPreviewStyle. The defaults used here
     * (white, "#4F000000", 20, true) must match those in applyPreviewStyle, or the controls and
     * the sample disagree before anything is stored.
     */
    private void setupViews() {
        sampleText = rootView.findViewById(R.id.textView_sample);
        cacheSizeText = rootView.findViewById(R.id.textView_cache);
        backgroundColorPreview = rootView.findViewById(R.id.cardView_background_preview);
        foregroundColorPreview = rootView.findViewById(R.id.cardView_foreground_preview);
        fontSizeText = rootView.findViewById(R.id.textView_font_size);
        subtitleCard = rootView.findViewById(R.id.cardView_sub);
        decreaseSizeCard = rootView.findViewById(R.id.cardView_sub_down);
        increaseSizeCard = rootView.findViewById(R.id.cardView_sub_up);
        foregroundColorCard = rootView.findViewById(R.id.cardView_foreground_color);
        backgroundColorCard = rootView.findViewById(R.id.cardView_background_color);
        clearCacheCard = rootView.findViewById(R.id.cardView_clear_cache);
        subtitleSwitch = rootView.findViewById(R.id.switch_sub);

        // The focus listeners need the card fields, so this must come after the findViewById calls
        // above.
        setupFocusHighlight();

        SharedPreferences shareData = Setting.getPreferencesEnc(getActivity());

        // Color.parseColor takes "#RRGGBB" or "#AARRGGBB"; a stored string in any other form
        // throws here and stops setupViews.
        foregroundColorPreview.setCardBackgroundColor(Color.parseColor(shareData.getString("foregroundColor", "#FFFFFF")));
        backgroundColorPreview.setCardBackgroundColor(Color.parseColor(shareData.getString("backgroundColor", "#4F000000")));
        fontSizeText.setText(String.valueOf(shareData.getInt("FixedTextSize", 20)));
        subtitleSwitch.setChecked(shareData.getBoolean("subtitle", true));
        cacheSizeText.setText(getCacheSize() + " MB ");
        applyPreviewStyle();

        increaseSizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is the only running count: the new size is read back from it. For
                // example, "20" becomes 21, the label shows "21", and 21 is stored.
                int sz = Integer.valueOf(fontSizeText.getText().toString()) + 1;
                fontSizeText.setText(String.valueOf(sz));
                SharedPreferences.Editor editor = Setting.getPreferencesEnc(getActivity()).edit();
                editor.putInt("FixedTextSize", Integer.valueOf(fontSizeText.getText().toString()));
                // commit() stores the value before applyPreviewStyle re-reads it on the next line.
                editor.commit();
                applyPreviewStyle();
            }
        });

        decreaseSizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sz = Integer.valueOf(fontSizeText.getText().toString()) - 1;
                fontSizeText.setText(String.valueOf(sz));
                SharedPreferences.Editor editor = Setting.getPreferencesEnc(getActivity()).edit();
                editor.putInt("FixedTextSize", Integer.valueOf(fontSizeText.getText().toString()));
                editor.commit();
                applyPreviewStyle();
            }
        });

        subtitleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole card toggles the switch; the stored flag is taken from the switch
                // after the flip, so the two stay equal.
                subtitleSwitch.setChecked(!subtitleSwitch.isChecked());
                SharedPreferences.Editor editor = Setting.getPreferencesEnc(getActivity()).edit();
                editor.putBoolean("subtitle", subtitleSwitch.isChecked());
                editor.commit();
                applyPreviewStyle();
            }
        });

        foregroundColorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialogHelper = new DialogHelper();
                // The picker gets the preference key and the preview swatch to work with. The
                // dismiss listener below re-reads preferences, so whatever the dialog stored shows
                // up on the sample.
                Dialog dialog = dialogHelper.showColorPickerDialog(getActivity(), "foregroundColor", foregroundColorPreview);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        applyPreviewStyle();
                    }
                });
            }
        });

        backgroundColorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper dialogHelper = new DialogHelper();
                Dialog dialog = dialogHelper.showColorPickerDialog(getActivity(), "backgroundColor", backgroundColorPreview);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        applyPreviewStyle();
                    }
                });
            }
        });

        clearCacheCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext() is the fragment's host; the listener can only fire while the view
                // is attached.
                clearCache(getContext());
            }
        });
    }

    /**
     * Reads the current preferences each time instead of taking values from the widgets, so every
     * caller sees the committed state.
     */
    private void applyPreviewStyle() {
        SharedPreferences shareData = Setting.getPreferencesEnc(getActivity());
        sampleText.setTextColor(Color.parseColor(shareData.getString("foregroundColor", "#FFFFFF")));
        sampleText.setBackgroundColor(Color.parseColor(shareData.getString("backgroundColor", "#4F000000")));
        // The int goes to TextView.setTextSize(float), which uses sp units: 20 renders as 20sp.
        sampleText.setTextSize(shareData.getInt("FixedTextSize", 20));
        // GONE, not INVISIBLE, so the hidden sample gives up its layout space.
        sampleText.setVisibility(shareData.getBoolean("subtitle", true) ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives each focusable card a 2px outline while it has focus and none otherwise, which is the
     * only visual cue for D-pad navigation.
     */
    private void setupFocusHighlight() {
        decreaseSizeCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                decreaseSizeCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        increaseSizeCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                increaseSizeCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        subtitleCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                subtitleCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        foregroundColorCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                foregroundColorCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        backgroundColorCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                backgroundColorCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
        clearCacheCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                clearCacheCard.setStrokeWidth(hasFocus ? 2 : 0);
            }
        });
    }

    // Sums the sizes of the files directly inside the cache directory, in MB (1,000,000 bytes)
    public long getCacheSize() {
        // Only the top level is summed. A subdirectory's File.length() is not the size of its
        // contents. Integer division truncates: files of 1,500,000 and 600,000 bytes give 2,
        // and 999,999 bytes gives 0.
        File cacheDir = getContext().getCacheDir();
        long size = 0;
        for (File file: cacheDir.listFiles()) {
            size += file.length();
        }
        return size/1000000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false argument inflates without attaching; the fragment manager adds the returned
        // view to the container.
        rootView = inflater.inflate(R.layout.activity_setting, container, false);
        setupViews();

        TextView version = rootView.findViewById(R.id.textView_version);
        // App.version is a static value shown as is.
        version.setText(App.version);

        // The listener ignores hasFocus, so the contentFrame gaining or losing focus moves focus
        // to subtitleCard.
        MainTabs.contentFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                subtitleCard.requestFocus();
            }
        });

        // After 5 ms the contentFrame is focused on the main looper. That fires the listener
        // above, so the subtitle card ends up focused once the view is laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainTabs.contentFrame.requestFocus();
            }
        }, 5);

        return rootView;
    }
}
