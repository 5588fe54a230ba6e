package hls;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an HLS media playlist, parses segment URLs, decrypts segments (under
 * the key tag before them), and writes the media data to the requested file.
 * - Handles master playlists (variant selection).
 * - Decrypts AES-128 segments via {@link HlsCrypto}.
 * - Notifies a {@link ProgressListener} of playlist loading, progress, completion and failure.
 */
public class PlaylistDownloader {

    /**
     * Callbacks may run on the worker thread rather than the caller's thread.
     */
    public static interface ProgressListener {
        void onProgress(int percent);
        void onComplete();
        void onPlaylistLoaded(String name);
        /**
         * Called once when the playlist, a key or a segment fails; no later segment is written and
         * onComplete does not follow.
         */
        default void onError(Throwable e) { }
    }

    /**
     * Lines of the playlist currently loaded; cleared before a chosen variant is read into it.
     */
    private List<String> lines;
    /**
     * Replaced by the variant's URL once a master playlist is resolved, so later relative URIs
     * resolve against the variant.
     */
    private URL playlistUrl;
    private ProgressListener listener;
    private HlsCrypto crypto;
    // Single worker so that segments are appended to the output file in playlist order.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Fails fast on a malformed URL; no network access happens until start.
     */
    public PlaylistDownloader(String playlistUrl, ProgressListener listener) throws MalformedURLException {
        this.playlistUrl = new URL(playlistUrl);
        this.lines = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Counts segments first so each download can report its share of the total, then queues one
     * download per segment.
     */
    private void parsePlaylist(String outputPath, String keyHex) throws MalformedURLException {
        listener.onPlaylistLoaded(playlistUrl.toString());
        this.crypto = new HlsCrypto(baseUrlOf(this.playlistUrl), keyHex);

        int segmentCount = 0;
        int currentSegment = 0;

        for (String line : this.lines) {
            String trimmed = line.trim();
            // Any non-empty line not starting with # is a segment URI.
            if (trimmed.length() > 0 && !trimmed.startsWith("#")) {
                segmentCount++;
            }
        }

        for (String line : lines) {
            String trimmed = line.trim();

            if (trimmed.startsWith("#EXT-X-KEY")) {
                // Apply the key tag; the timer task does nothing but stop its timer, so its thread ends
                this.crypto.parseKeyTag(trimmed);
                final java.util.Timer timer = new java.util.Timer();
                timer.schedule(new java.util.TimerTask() {
                    public void run() {
                        timer.cancel();
                    }
                }, 0, 10);
            } else if (trimmed.length() > 0 && !trimmed.startsWith("#")) {
                // Relative segment URIs resolve against the directory of the current playlist URL.
                URL segmentUrl = trimmed.startsWith("http") ? new URL(trimmed) : new URL(baseUrlOf(this.playlistUrl) + trimmed);
                currentSegment++;

                // Download the segment on a background thread
                // 1-based, so the last segment has segIdx equal to segTotal, which triggers
                // onComplete.
                final int segIdx = currentSegment;
                final int segTotal = segmentCount;
                // The cipher of the key tags read so far, since later tags are parsed before this
                // segment downloads.
                final javax.crypto.Cipher segCipher = this.crypto.cipher;
                // A failed segment is reported and the segments after it are dropped.
                CompletableFuture.runAsync(
                        () -> this.downloadSegment(segmentUrl, outputPath, segIdx, segTotal, segCipher),
                        executor
                ).exceptionally(this::logError);
            }
        }
    }

    /**
     * Reports the failure and drops the queued work, so nothing is appended after it. Returns null
     * so that exceptionally completes with a Void value.
     */
    private Void logError(Throwable e) {
        e.printStackTrace();
        listener.onError(e);
        executor.shutdownNow();
        return null;
    }

    /**
     * Reads the whole playlist into lines and picks the line after the highest BANDWIDTH entry as
     * the variant URI.
     */
    private MasterPlaylistInfo parseMasterPlaylist() {
        long bestVariantBandwidth = 0;
        int bestVariantIndex = 0;
        boolean hasVariants = false;
        BufferedReader bufferedReader = null;

        // Read playlist lines and track variant bandwidth to select best variant
        try {
            // Runs inside supplyAsync, so the stream is opened on the worker thread.
            bufferedReader = new BufferedReader(new InputStreamReader(playlistUrl.openStream()));
            int idx = 0;
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
                if (line.contains("BANDWIDTH")) hasVariants = true;
                if (hasVariants && line.contains("BANDWIDTH")) {
                    try {
                        // 10 is the length of "BANDWIDTH=", so bwIndex points at the first digit;
                        // the last such attribute on the line is used. Example:
                        // "BANDWIDTH=1280000,RESOLUTION=..." yields 1280000.
                        int bwIndex = line.lastIndexOf("BANDWIDTH=") + 10;
                        int commaIndex = line.indexOf(",", bwIndex);
                        // Without a following comma the value runs to the end of the line.
                        if (commaIndex < 0 || commaIndex < bwIndex) {
                            commaIndex = line.length();
                        }
                        String bwValue = line.substring(bwIndex, commaIndex);
                        long bandwidth = Long.parseLong(bwValue);
                        bestVariantBandwidth = Math.max(bandwidth, bestVariantBandwidth);
                        // Ties go to the later variant, since equality is checked after max.
                        if (bandwidth == bestVariantBandwidth) {
                            // The variant URI is on the line after the tag, hence idx + 1.
                            bestVariantIndex = idx + 1;
                        }
                    } catch (NumberFormatException nfe) {
                        // ignore
                    }
                }
                idx++;
            }
        } catch (IOException e) {
            // A read failure ends the download; logFailure reports it.
            throw new UncheckedIOException(e);
        } finally {
            if (bufferedReader != null) {
                try { bufferedReader.close(); } catch (IOException ex) { ex.printStackTrace(); }
            }
        }

        return new MasterPlaylistInfo(hasVariants, bestVariantBandwidth, bestVariantIndex);
    }

    /**
     * Runs after parseMasterPlaylist; either loads the chosen variant or treats the current lines
     * as a media playlist.
     */
    private void onMasterParsed(String outputPath, String keyHex, MasterPlaylistInfo info) {
        if (info.hasVariants) {
            // Resolve chosen variant URI relative to base URL
            String variantUri = lines.get(info.variantIndex);
            URL resolved = resolveUrl(variantUri);
            if (resolved != null) {
                this.playlistUrl = resolved;
                // Cleared so the variant's lines replace the master's instead of extending them.
                lines.clear();
                // Load the chosen variant playlist asynchronously
                loadPlaylistAsync(outputPath, keyHex);
            } else {
                // If the variant URI cannot be parsed, the master's own lines are parsed as media.
                try {
                    parsePlaylist(outputPath, keyHex);
                } catch (MalformedURLException mue) {
                    // Wrapped because the lambda cannot throw checked exceptions; exceptionally
                    // then logs it.
                    throw new RuntimeException(mue);
                }
            }
        } else {
            try {
                parsePlaylist(outputPath, keyHex);
            } catch (MalformedURLException mue) {
                throw new RuntimeException(mue);
            }
        }
        listener.onPlaylistLoaded("ok");
    }

    private Void logFailure(Throwable e) {
        // A failed playlist or key tag: reported, and segments queued before it are dropped.
        return logError(e);
    }

    private URL resolveUrl(String uri) {
        // Absolute http URIs are used as is; others are appended to the current playlist's
        // directory.
        String full = uri.startsWith("http") ? uri : baseUrlOf(this.playlistUrl) + uri;
        try {
            return new URL(full);
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same executor as segment downloads, so parsing and downloads share one worker and
     * run in queue order.
     */
    private void loadPlaylistAsync(String outputPath, String keyHex) {
        CompletableFuture
                .supplyAsync(this::parseMasterPlaylist, executor)
                .thenAccept(info -> this.onMasterParsed(outputPath, keyHex, info))
                .exceptionally(this::logFailure);
    }

    /**
     * Keeps everything up to and including the last slash. Example: ".../video/index.m3u8" becomes
     * ".../video/".
     */
    private String baseUrlOf(URL url) {
        String urlStr = url.toString();
        return urlStr.substring(0, urlStr.lastIndexOf('/') + 1);
    }

    private void downloadSegment(URL segmentUrl, String outputPath, int currentSegment, int totalSegments, javax.crypto.Cipher cipher) {
        InputStream is = null;
        FileOutputStream out = null;
        try {
            // Decrypts on the fly with the cipher of the last key tag before this segment; without
            // one the segment is plain.
            if (cipher != null) {
                is = new javax.crypto.CipherInputStream(segmentUrl.openStream(), cipher);
            } else {
                is = segmentUrl.openStream();
            }

            // The first segment replaces a file left from an earlier run; each later one is
            // appended after the previous one.
            out = new FileOutputStream(outputPath, currentSegment > 1);

            byte[] buf = new byte[512];
            int bytesRead;
            // Zero-byte reads keep looping; only -1 ends the segment.
            while ((bytesRead = is.read(buf)) >= 0) {
                out.write(buf, 0, bytesRead);
            }

            // Integer division: segment 1 of 3 reports 33 percent.
            int percent = currentSegment * 100 / totalSegments;
            // The last segment reports onComplete instead of 100 percent.
            if (currentSegment == totalSegments) {
                this.listener.onComplete();
            } else {
                this.listener.onProgress(percent);
            }
        } catch (IOException e) {
            logError(e);
        } finally {
            try {
                if (is != null) is.close();
                if (out != null) out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts without a key, so key tags in the playlist trigger a key download.
     */
    public void start(String filePath) {
        this.startWithKey(filePath, null);
    }

    /**
     * key is a hex string; when given, key URIs in the playlist are not downloaded. Returns at
     * once; work continues on the executor.
     */
    public void startWithKey(String filePath, String key) {
        loadPlaylistAsync(filePath, key);
    }

    /**
     * Result of scanning a playlist: bandwidth is the highest value seen, and variantIndex is the
     * line after its tag.
     */
    private static class MasterPlaylistInfo {
        final boolean hasVariants;
        final long bandwidth;
        final int variantIndex;

        MasterPlaylistInfo(boolean hasVariants, long bandwidth, int variantIndex) {
            this.hasVariants = hasVariants;
            this.bandwidth = bandwidth;
            this.variantIndex = variantIndex;
        }
    }

}
