package app.listener;

/**
 * Receives the position at which a list reached its loaded end, to load the next page.
 */
public interface OnPositionBoundListener {
    void onPositionBound(int position);
}
