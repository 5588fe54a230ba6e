/*
 * Callback that receives a time in milliseconds on each tick.
 */
package events;

public interface TimeListener {
    void onTick(long timeMs);
}
