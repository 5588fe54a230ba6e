/*
 * Tests the about dialog the app opens when its home load cannot reach the server.
 * startWithoutServer signs in through AppRun and points App.baseUrl at a local port with nothing
 * listening. It then builds a new MainActivity and waits for a dialog holding about_close, before
 * pointing the URL back at the test server. The tests click the dialog's buttons and check the
 * restart intents, the DownloadManager request, the site QR code and the channel's view intent.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.filamingo.android.View.Activity.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.AppRun;
import app.api.ApiEndpoints;
import app.browse.BlogFragment;
import app.browse.DownloadsFragment;

/** J36: the about dialog, as the start opens it when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AboutDialogTest {

    /**
     * Restores the server URL even when a test throws inside startWithoutServer before that
     * method's own restore runs.
     */
    @After
    public void restoreServer() {
        App.baseUrl = AppRun.SERVER.baseUrl();
    }

    /** Starts the app, signed in, with its server unreachable: the home load opens the about dialog. */
    private static MainActivity startWithoutServer() throws Exception {
        // Starts once through AppRun so the sign-in data and server exist; that first activity is
        // not used.
        AppRun.start();
        // Port 0 lets the system pick a free port; closing the socket at the end of the try block
        // leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            App.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The about dialog is recognised by its about_close view, since other dialogs could be the
        // latest.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.about_close) != null);
        // Points back at the server before returning, so that restarted activities and later
        // button clicks reach it.
        App.baseUrl = AppRun.SERVER.baseUrl();
        return main;
    }

    /** J36: home restarts the app on the downloads screen, restart on the blog. */
    @Test
    public void restartsOnDownloadsOrBlog() throws Exception {
        // Pairs each button id with the fragment the restarted activity must show: home leads to
        // downloads, restart to the blog.
        Object[][] buttons = {{R.id.about_home, DownloadsFragment.class}, {R.id.about_restart, BlogFragment.class}};
        for (Object[] button : buttons) {
            // Each button needs its own fresh start, since a click finishes the activity.
            MainActivity main = startWithoutServer();
            Dialog about = ShadowDialog.getLatestDialog();
            about.findViewById((Integer) button[0]).performClick();
            assertTrue(main.isFinishing());
            Intent restart = shadowOf(main).getNextStartedActivity();
            // Builds the new activity from the exact intent the click started, so any target
            // screen it carries is honoured.
            MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            AppRun.idleUntil(() -> ((Class<?>) button[1]).isInstance(AppRun.shown(again)));
        }
    }

    /** The update goes to the download manager, the channel opens in a viewer, the site shows as a QR code. */
    @Test
    public void downloadsUpdateOpensChannelShowsSiteCode() throws Exception {
        MainActivity main = startWithoutServer();
        Dialog about = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.about_download).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request must be queued by the single click.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(ApiEndpoints.APP_DOWNLOAD_URL, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/app.apk"));

        about.findViewById(R.id.about_visit_site).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        // The site dialog shows the QR code as a bitmap in info_poster; its ARGB pixels go through
        // a luminance source and a HybridBinarizer to ZXing's QRCodeReader, which returns the
        // encoded text.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.info_poster)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String site = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(site, site.startsWith("https://"));

        about.findViewById(R.id.about_telegram_channel).performClick();
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals(ApiEndpoints.TELEGRAM_URL, channel.getDataString());
    }
}
