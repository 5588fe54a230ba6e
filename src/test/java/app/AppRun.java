package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.filamingo.android.View.Activity.Login;
import com.filamingo.android.View.Activity.MainActivity;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ApiServer;

/**
 * Runs the app as its host does: the API stand-in on 127.0.0.1 (a free port, one per class
 * loader), the launcher activity started under Robolectric, sign-in through Login, and the main
 * looper run until what a test waits for shows.
 */
public final class AppRun {
    public static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer server = new ApiServer(0);
            server.start();
            System.setProperty("api.base.url", server.baseUrl());
            App.baseUrl = App.newsBaseUrl = server.baseUrl();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and the request threads posting to it) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for the app");
    }

    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Signs in through the Login screen with the given user name, as a user does. */
    public static void signIn(String username) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.login_username)).setText(username);
        login.findViewById(R.id.login_button).performClick();
        idleUntil(() -> Setting.isLoggedIn(login));
    }

    private static ActivityController<MainActivity> last;

    /**
     * Starts the launcher activity signed in as "demo" and waits until Home shows. The activity a
     * previous start left is destroyed first, so its timers stop.
     */
    public static MainActivity start() {
        if (last != null) {
            try {
                last.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // the activity belonged to an earlier test's application
            }
        }
        if (!Setting.isLoggedIn(RuntimeEnvironment.getApplication())) {
            signIn("demo");
        }
        last = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = last.get();
        idleUntil(() -> shown(main) instanceof app.browse.HomeFragment);
        return main;
    }

    /** Runs the steps with the app pointed at a closed port on this machine, then back at the stand-in. */
    public static void withServerDown(Runnable steps) throws IOException {
        String closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        runAt(closed, steps);
    }

    /** Runs the steps with every request answered by a success that holds no list ({"code":200} alone). */
    public static void withListlessAnswers(Runnable steps) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            runAt("http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/", steps);
        } finally {
            server.stop(0);
        }
    }

    /** Runs the steps with the app pointed at the given server, then back at the stand-in. */
    private static void runAt(String baseUrl, Runnable steps) {
        App.baseUrl = baseUrl;
        try {
            steps.run();
        } finally {
            App.baseUrl = SERVER.baseUrl();
        }
    }

    /** The screen shown in the main content frame. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Saves a picture of the activity's window to the file (for looking at a screen). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // image cross-fades start at their first draw: draw once, let them run, then draw the picture
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private AppRun() {
    }
}
