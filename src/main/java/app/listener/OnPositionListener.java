package app.listener;

/**
 * Receives the adapter position of the item that was clicked, focused or reached.
 */
public interface OnPositionListener {
    void onPosition(int position);
}
