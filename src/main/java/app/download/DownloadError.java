package app.download;

/** Why a download stopped; the downloads list shows its message. */
public class DownloadError extends Exception {
    public DownloadError(String message) {
        super(message);
    }
}
