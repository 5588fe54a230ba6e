/*
 * Sends one POST request per execute call to the app's API and turns the reply into dialogs and
 * callbacks on the Android main thread. execute checks connectivity, shows a progress dialog, and
 * builds the URL and auth headers on the calling thread. It then runs the call synchronously on a
 * new worker thread. The worker stores the outcome in the shared result field and hands it to
 * Handlers bound to the caller's Looper. Those Handlers show success, error, logout or about
 * dialogs and notify up to three ResultCallback targets: the activity itself, an optional listener
 * and the per-request callback. Body, progress and callback setters take effect only if called
 * before execute.
 */
package app.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.filamingo.android.R;
import com.filamingo.android.Model.InfoModel;
import com.filamingo.android.Model.Setting;
import com.filamingo.android.View.Activity.App;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dialog.ContentHelper;
import app.dialog.DialogHelper;
import app.storage.PreferenceStore;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    MediaType jsonType = MediaType.get("application/json; charset=utf-8");
    RequestBody body;
    Activity activity;
    /**
     * listener is optional; activityCallback is the activity itself when it implements
     * ResultCallback, otherwise it stays null.
     */
    ResultCallback listener;
    ResultCallback activityCallback;
    /**
     * Written by the worker thread before each handler message is sent and read by the handlers
     * when they run, so it carries the body, message or error text for the dialog currently being
     * shown.
     */
    String result;
    JSONObject responseJson;
    String tag;
    String path;
    OkHttpClient client;
    String params;
    String query = "";
    boolean showProgress = true;
    /**
     * Defaults to a no-op so execute can report even when no callback was set; on failure paths it
     * may receive both a message and, later, the string dismiss.
     */
    ResultCallback callback = (res, tag) -> noOp(res, tag);
    String url = "";


    /**
     * Uses OkHttp's default timeouts and keeps query, which is appended last to the URL.
     */
    public ApiRequest(Activity activity, String tag, String params, String query) {
        this.tag = tag;
        this.path = tag;
        this.query = query;
        this.params = params;
        this.activity = activity;
        body = new FormBody.Builder().build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        client = builder.build();

        try {
            // The cast throws ClassCastException when the activity does not implement
            // ResultCallback, which leaves activityCallback null.
            activityCallback = (ResultCallback) activity;
        } catch (Exception e) {
            // the activity does not implement ResultCallback
        }
    }
    /**
     * Sets 30-second call, connect, read and write timeouts; query keeps its empty default, so the
     * URL ends right after params or the fixed key segment.
     */
    public ApiRequest(Activity activity, String tag, String params) {
        this.tag = tag;
        this.path = tag;
        this.params = params;
        this.activity = activity;
        body = new FormBody.Builder().build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.callTimeout(30000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        client = builder.build();

        try {
            activityCallback = (ResultCallback) activity;
        } catch (Exception e) {
            // the activity does not implement ResultCallback
        }
    }

    /**
     * True on TV-style devices; the failure handler passes it to showAboutDialog.
     */
    public static boolean isLeanbackDevice(Context c) {
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * A missing active network, or one that is not connected, counts as offline.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork != null &&
                    activeNetwork.isConnected();
        } catch (Exception ex) {
            // the state could not be read, so the request is tried anyway
            return true;
        }

    }

    private static void noOp(String res, String tag) {
    }

    /**
     * Whether a callback's result is the server's JSON object, not an error message or "dismiss",
     * of which ApiRequest has already told the user.
     */
    public static boolean isJsonObject(String result) {
        // A result that is a JSON array, which the success path passes on unchanged, also gives
        // false here.
        try {
            new JSONObject(result);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Only stores the callback; nothing is sent until execute is called.
     */
    public void enqueue(ResultCallback callback) {
        setCallback(callback);
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Must be called on a thread with a Looper, since the Handlers below bind to it, and returns
     * at once while the request runs on a worker thread. With no network it shows the retry dialog
     * instead and sends nothing.
     */
    public void execute() throws IOException {
        //if network is not available
        if (!isNetworkAvailable()) {
            showRetryDialog(0);
        } else {

            ContentHelper progressDialog = new ContentHelper(activity);
            if (showProgress) {
                progressDialog.show();
            }

            // Shows the result text in a message dialog; closing the dialog reports dismiss to the
            // per-request callback, which callers can tell apart from data with isJsonObject.
            Handler dismissHandler = new Handler() {
                public void handleMessage(Message mesg) {

                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showMessageDialog(activity, result).setOnDismissListener(dialog -> onDismiss(dialog));
                }

                private void onDismiss(DialogInterface dialog) {
                    callback.onResult("dismiss", tag);
                }
            };
            // Notifies the activity, then the listener, then the callback; a null activity
            // callback or listener throws NullPointerException, which is caught so the next target
            // still runs.
            Handler successHandler = new Handler() {
                public void handleMessage(Message mesg) {

                    try {
                        activityCallback.onResult(result, tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        listener.onResult(result, tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onResult(result, tag);

                }
            };
            // Handles 401 and 403 replies: a logged-in user sees the message with a logout option,
            // and anyone else is logged out directly.
            Handler errorMessageHandler = new Handler() {
                public void handleMessage(Message mesg) {
                    if (Setting.isLoggedIn(activity)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showMessageWithLogout(activity, "درخواست با خطا مواجه شد!", result);
                    } else {
                        new DialogHelper().logout(activity);
                    }
                }
            };
            // Used only for the about-on-failure tag: it records the failure in Crashlytics, shows
            // the about dialog and reports dismiss when the dialog closes, so the callback never
            // gets the exception text.
            Handler failureHandler = new Handler() {
                public void handleMessage(Message mesg) {
                    logCustomError(mesg.toString());
                    DialogHelper dialogHelper = new DialogHelper();
                    boolean isLeanBack = isLeanbackDevice(activity);
                    dialogHelper.showAboutDialog(activity,isLeanBack).setOnDismissListener(dialog -> onDismiss(dialog));
                }
                private void onDismiss(DialogInterface dialog) {
                    callback.onResult("dismiss", tag);
                }
            };

            String token = "";
            // Takes the value of the JWT entry; when there are several, the last one wins, and
            // when there is none the header is just Bearer and a space.
            for (InfoModel model : Setting.getRegisterModels(activity)) {
                if (model.getName().equals("JWT")) {
                    token = model.getValue();
                    Log.d("djflkdjflkdjfklkfjdkljf", "token jwt found");
                }
            }
            PreferenceStore prefs = new PreferenceStore(activity);
            // Create request for remote resource.
            if (path.contains("v3/") || path.contains("v2/refresh-token")) {
                url = App.baseUrl + path + params + query;
            } else if (path.contains("news/all")) {
                url = App.newsBaseUrl + path + params + "/YOUR_API_KEY/" + query;
            } else {
                url = App.baseUrl + path + params + "/YOUR_API_KEY/" + query;
            }
            Log.d("djflkdjflkdjfklkfjdkljf", "urlString: " + url);
            Log.i("aakdjflkdja", "extra" + params);
            // Always a POST, with the body defaulting to an empty form; the user id header is read
            // from stored preferences on each call.
            Request request = new Request.Builder().addHeader("Authorization", "Bearer " + token).addHeader("user_id", prefs.getString("UserId")).url(url).post(body).build();


            //Run thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The call runs synchronously on this worker, and try-with-resources closes
                    // the response. Reading the body can also throw IOException, which ends in the
                    // outer catch.
                    try (Response response = client.newCall(request).execute()) {
                        //Store the response to a string
                        String responseBody = response.body().string();

                        //stopping rotation of dialog
                        if (showProgress) progressDialog.dismiss();
                        JSONObject responseJSONObject;
                        try {
                            //a JSON array is passed on as it is
                            if (responseBody.startsWith("[")) {
                                result = responseBody;
                                Looper.prepare();
                                successHandler.sendEmptyMessage(0);
                                // The handlers run on the main thread and nothing else quits this
                                // thread's loop: it ends once its own queue is empty.
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                Log.i("aakdjflkdja", "first" + responseBody);
                                return;
                            }
                            // Any reply that is not an array must parse as an object, or
                            // JSONException is thrown; an HTML error page, for example, goes to
                            // the bad-response branch.
                            responseJSONObject = new JSONObject(responseBody);
                            //an object without a code counts as success
                            if (!responseJSONObject.has("code")) {
                                result = responseJSONObject.toString();
                                responseJson = responseJSONObject;
                                Looper.prepare();
                                successHandler.sendEmptyMessage(0);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                Log.i("aakdjflkdja", "else first" + result);
                            } else if (responseJSONObject.getInt("code") == 200) {
                                result = responseJSONObject.toString();
                                responseJson = responseJSONObject;
                                Looper.prepare();
                                successHandler.sendEmptyMessage(0);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                Log.i("aakdjflkdja", "200 " + result);
                            } else if (responseJSONObject.getInt("code") == 403) {
                                // getString throws when error is missing, so such a reply falls
                                // through to the JSONException handler.
                                if (tag.equals(ApiEndpoints.FORBIDDEN_ERROR_PATH)) {
                                    result = responseJSONObject.getString("error");
                                    Looper.prepare();
                                    dismissHandler.sendEmptyMessage(0);
                                } else{
                                    result = responseJSONObject.has("message") ? responseJSONObject.getString("message") : activity.getString(R.string.access_denied_message);
                                    Looper.prepare();
                                    errorMessageHandler.sendEmptyMessage(0);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    // Runs on this worker thread rather than the main thread, with
                                    // null as the result.
                                    if (activityCallback != null) activityCallback.onResult(null, tag);
                                }
                                Log.i("aakdjflkdja", "403" + result);
                            } else if (responseJSONObject.getInt("code") == 401) {
                                // The dialog body is the literal text 401 rather than server text.
                                result = "401";
                                Looper.prepare();
                                errorMessageHandler.sendEmptyMessage(0);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                if (activityCallback != null) activityCallback.onResult(null, tag);
                                Log.i("aakdjflkdja", "403" + result);

                            } else {
                                try {
                                    // optString does not throw; a reply without a message field
                                    // yields an empty string.
                                    result = responseJSONObject.optString("message");
                                } catch (Exception e) {
                                    result = responseJSONObject.optString("error");
                                }
                                Looper.prepare();
                                dismissHandler.sendEmptyMessage(0);
                                // Callbacks touch views, so like the dialogs they run on the main
                                // thread.
                                dismissHandler.post(() -> callback.onResult(result, tag));
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                if (activityCallback != null) activityCallback.onResult(null, tag);

                                Log.i("aakdjflkdja", "else 403" + result);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The dialog shows a fixed bad-response text while the callback gets
                            // the parser's message; the progress dialog was already dismissed
                            // before parsing began.
                            result = activity.getString(R.string.bad_response_message);
                            dismissHandler.sendEmptyMessage(0);
                            dismissHandler.post(() -> callback.onResult(e.getMessage(), tag));
                            Log.i("aakdjflkdja", "handler catch" + responseBody + "\nBase url: " + url);
                        }
                    } catch (IOException e) {
                        // Timeouts, lost connections and failures while reading the body land
                        // here.
                        if (tag.equals(ApiEndpoints.ABOUT_ON_FAILURE_PATH)) {
                            if (showProgress) progressDialog.dismiss();
                            failureHandler.obtainMessage(0, e).sendToTarget();
                        } else {
                            // With progress hidden, no dialog is shown and so no dismiss follows,
                            // but the callback below still gets the exception message.
                            if (showProgress) {
                                progressDialog.dismiss();
                                result = e.getMessage();
                                dismissHandler.sendEmptyMessage(0);
                            }
                            dismissHandler.post(() -> callback.onResult(e.getMessage(), tag));
                            Log.e("Debug", "error: " + e.getMessage(), e);
                        }
                    }

                }
            }).start();
        }
    }


    /**
     * Adds a breadcrumb to the Crashlytics log and records a non-fatal exception carrying the same
     * text.
     */
    public void logCustomError(String message) {
        FirebaseCrashlytics.getInstance().log("Custom error: " + message);
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    /**
     * Replaces the default empty form body; it has an effect only when set before execute builds
     * the request.
     */
    public void setBody(RequestBody body) {
        this.body = body;
    }

    /**
     * False hides the progress dialog and, on I/O failure for any tag except about-on-failure, the
     * error dialog as well.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


    /**
     * The dialog cannot be cancelled, so the button is the only way out. With mode 0, which
     * execute passes, the button re-runs execute, which shows this dialog again if the device is
     * still offline; other modes only close it.
     */
    public void showRetryDialog(int mode) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_retry);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        MaterialCardView yesBtn = dialog.findViewById(R.id.retry_button);
        TextView textView = dialog.findViewById(R.id.retry_message);
        TextView buttonText = dialog.findViewById(R.id.retry_button_text);
        textView.setText(activity.getString(R.string.no_connection_message));
        buttonText.setText(R.string.retry);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    try { execute(); } catch (IOException e) { e.printStackTrace(); }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
