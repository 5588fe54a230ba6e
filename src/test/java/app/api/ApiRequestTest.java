/*
 * Drives ApiRequest under Robolectric and checks what the user sees for each outcome. The outcomes
 * are no network, 401 and 403 answers, another code, an empty body and no server at all. Each test
 * starts the main activity through AppRun and fires requests with run, whose callback appends to
 * the shared results list. It then waits with AppRun.idleUntil for dialogs found through
 * ShadowDialog. Some tests point App.baseUrl at a closed port or a small local HttpServer, and
 * restoreServer points it back at AppRun.SERVER after every test.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.filamingo.android.Model.Setting;
import com.filamingo.android.R;
import com.filamingo.android.View.Activity.App;
import com.filamingo.android.View.Activity.Login;
import com.filamingo.android.View.Activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.AppRun;
import app.browse.BlogFragment;
import app.dialog.ContentHelper;

/** J35: what a request shows when it does not simply succeed. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * Callbacks append here while idleUntil conditions on the test thread read it, so a
     * copy-on-write list keeps those reads consistent across threads.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * Runs after each test, failed ones included, so a base URL a test changed never reaches the
     * next test that uses AppRun's long-lived server.
     */
    @After
    public void restoreServer() {
        App.baseUrl = AppRun.SERVER.baseUrl();
    }

    /** Runs a request of the tag as the screens do, its callback recording what it is told. */
    private ApiRequest run(Activity activity, String tag, FormBody body) throws Exception {
        ApiRequest request = new ApiRequest(activity, tag, "");
        if (body != null) request.setBody(body);
        // Only the result is kept, as text through String.valueOf, so tests can compare it with
        // dialog text or with markers such as "dismiss".
        request.setCallback((result, t) -> results.add(String.valueOf(result)));
        request.execute();
        return request;
    }

    /** Waits for a shown dialog that holds the view. */
    private static Dialog dialogWith(int id) {
        // Matches the latest dialog only, once it exists, is showing and holds the view. An older
        // dialog with the same view would match at once, so callers first wait for the latest
        // dialog to change.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A base URL where no server listens. */
    private static String noServer() throws Exception {
        // Binding port 0 takes a free port, and closing the socket when try ends leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** J35: with no network the blog screen shows the retry dialog; its button loads the posts. */
    @Test
    public void noNetworkShowsRetryDialogThatRunsTheRequestAgain() {
        MainActivity main = AppRun.start();
        // The current network is kept so it can be put back before the retry.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app takes the device to be offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Cleared so the empty check after the click shows nothing loaded offline, and the later
        // non-empty check shows the retry loaded the posts.
        Setting.blogModels.clear();
        main.blogTab.performClick();
        Dialog retry = dialogWith(R.id.retry_button);
        assertEquals(main.getString(R.string.no_connection_message), text(retry, R.id.retry_message));
        assertTrue(Setting.blogModels.isEmpty());

        // The network is restored before the click; otherwise the retry would find no connection
        // again.
        shadowOf(cm).setActiveNetworkInfo(network);
        retry.findViewById(R.id.retry_button).performClick();
        AppRun.idleUntil(() -> !Setting.blogModels.isEmpty());
        assertFalse(retry.isShowing());
        assertTrue(AppRun.shown(main) instanceof BlogFragment);
    }

    /** 403 signed in: the server's message with a logout button; 401: the same with "401"; 403 signed out: logout at once. */
    @Test
    public void authErrorsLeadToLogout() throws Exception {
        MainActivity main = AppRun.start();
        // User 2 differs from the signed-in user, so the server refuses with 403. Being signed in,
        // the app shows the server's message with a logout button instead of logging out.
        FormBody otherUser = new FormBody.Builder().add("user", "2").add("title", "x").build();
        run(main, ApiEndpoints.CONTENT_REQUEST, otherUser);
        Dialog forbidden = dialogWith(R.id.ok_tv);
        assertEquals("The user does not match the signed-in user.", text(forbidden, R.id.message_tmp));
        assertEquals(main.getString(R.string.logout), text(forbidden, R.id.ok_tv));

        // The register is stored as a JSON array of name/value objects; a bad JWT value makes the
        // next request answer 401.
        JSONArray register = new JSONArray(Setting.getPreferencesEnc(main).getString("register", "[]"));
        for (int i = 0; i < register.length(); i++) {
            if (register.getJSONObject(i).getString("name").equals("JWT")) register.getJSONObject(i).put("value", "bad");
        }
        Setting.setRegisterModels(register, main);
        run(main, ApiEndpoints.BLOG_LIST, null);
        // Waits for a new latest dialog first, since the 403 dialog still showing has the same
        // ok_tv view and dialogWith would return it.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != forbidden);
        Dialog unauthorized = dialogWith(R.id.ok_tv);
        assertEquals("401", text(unauthorized, R.id.message_tmp));
        unauthorized.findViewById(R.id.ok).performClick();
        assertFalse(Setting.isLoggedIn(main));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity has consumed the Login start; clearing the rest means the next
        // check sees only the start caused by the third request.
        shadowOf(main).clearNextStartedActivities();
        // Now signed out after the 401, the same 403 goes straight to Login without a dialog, so
        // the wait is on a started activity.
        run(main, ApiEndpoints.CONTENT_REQUEST, otherUser);
        AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another code shows the server's message and tells the callback when it closes; an empty body the generic message. */
    @Test
    public void otherAnswersShowTheMessageDialog() throws Exception {
        MainActivity main = AppRun.start();
        // An unknown voucher code gets an answer with a code other than success and a message the
        // dialog shows.
        run(main, ApiEndpoints.VOUCHER_CHECK, new FormBody.Builder().add("vouchercode", "NONE").build());
        Dialog message = dialogWith(R.id.message_tmp);
        assertEquals("Unknown voucher code.", text(message, R.id.message_tmp));
        message.findViewById(R.id.ok).performClick();
        // Closing the message dialog reports "dismiss" to the callback.
        AppRun.idleUntil(() -> results.contains("dismiss"));

        // sendResponseHeaders with length -1 sends 200 with no body at all, which the app answers
        // with its generic bad-response message.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        App.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            run(main, ApiEndpoints.BLOG_LIST, null);
            // The voucher dialog is still the latest until the new one shows, so the wait is for a
            // different dialog.
            AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != message);
            assertEquals(main.getString(R.string.bad_response_message), text(dialogWith(R.id.message_tmp), R.id.message_tmp));
        } finally {
            server.stop(0);
        }
    }

    /** The threads of running requests (their own code on the stack). */
    private static long requestThreads() {
        // Counts live threads whose stack has a frame from a nested or anonymous class of
        // ApiRequest (names with "$"); zero means every request thread has finished.
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ApiRequest.class.getName() + "$"))).count();
    }

    /** A list, an object, another code and a 403: each request's thread ends, none fails, callbacks run on the main thread. */
    @Test
    public void requestThreadsEndAndCallbacksRunOnTheMainThread() throws Exception {
        MainActivity main = AppRun.start();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // The default handler is saved so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that kill any thread are collected, so a request thread dying fails the
        // assertion below instead of only being printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The four requests are a list, an object, another code and a 403, all fired before
            // any wait.
            Object[][] calls = {{ApiEndpoints.SUBSCRIPTIONS, null},
                    {ApiEndpoints.VOUCHER_CHECK, new FormBody.Builder().add("vouchercode", "WELCOME30").build()},
                    {ApiEndpoints.VOUCHER_CHECK, new FormBody.Builder().add("vouchercode", "NONE").build()},
                    {ApiEndpoints.CONTENT_REQUEST, new FormBody.Builder().add("user", "2").add("title", "x").build()}};
            for (Object[] call : calls) {
                ApiRequest request = new ApiRequest(main, (String) call[0], "");
                if (call[1] != null) request.setBody((FormBody) call[1]);
                // A callback on the main looper records "main", and any other thread records the
                // result, so a wrong thread shows in the final list.
                request.setCallback((result, t) -> results.add(android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? "main" : result));
                request.execute();
            }
            // Exactly three callbacks from the four requests, and no ApiRequest thread still
            // alive, end the wait.
            AppRun.idleUntil(() -> results.size() == 3 && requestThreads() == 0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // All three recorded callbacks ran on the main thread.
        assertEquals(List.of("main", "main", "main"), results);
        assertEquals(List.of(), uncaught);
    }

    /** No server: the failure's message; for the about tag the about dialog, the crash log, and no spinner left. */
    @Test
    public void noServerShowsTheFailureOrTheAboutDialog() throws Exception {
        MainActivity main = AppRun.start();
        // Points the app at a closed port; restoreServer undoes it.
        App.baseUrl = noServer();
        run(main, ApiEndpoints.VOUCHER_CHECK, null);
        Dialog message = dialogWith(R.id.message_tmp);
        // The callback is told the failure text, and the dialog must show that same text.
        AppRun.idleUntil(() -> !results.isEmpty());
        assertEquals(results.get(0), text(message, R.id.message_tmp));

        // Cleared so the first "Crashlytics" entry read below comes from the about request.
        ShadowLog.clear();
        run(main, ApiEndpoints.ABOUT_ON_FAILURE_PATH, null);
        Dialog about = dialogWith(R.id.about_close);
        // No ContentHelper dialog may still be showing once the failure is handled.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ContentHelper && dialog.isShowing());
        }
        // The failure is logged under "Crashlytics" with "Custom error" first and the
        // ConnectException from the refused connection in the message.
        String log = ShadowLog.getLogsForTag("Crashlytics").get(0).msg;
        assertTrue(log, log.startsWith("Custom error") && log.contains("ConnectException"));
        about.findViewById(R.id.about_close).performClick();
        // Closing the about dialog also reports "dismiss" to the callback.
        AppRun.idleUntil(() -> results.contains("dismiss"));
    }
}
