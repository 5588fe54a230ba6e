package app.listener;

/**
 * Told when the filter dialog has changed the filter, so the list can reload.
 */
public interface DialogListener {
    void onFilterChanged();
}
