/*
 * Receives a request's outcome text together with the tag the request was made with.
 */
package app.api;

public interface ResultCallback {
    void onResult(String result, String requestTag);
}
