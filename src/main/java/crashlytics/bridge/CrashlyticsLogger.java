/*
 * Routes the crash-report bridges' debug, info and warning messages to Android's Log under one
 * tag, through the single shared instance that getLogger returns.
 */
package crashlytics.bridge;

import android.util.Log;

/**
 * The crash-report bridges' log, under one tag.
 */
public final class CrashlyticsLogger {
  private static final String TAG = "FirebaseCrashlytics";
  private static final CrashlyticsLogger LOGGER = new CrashlyticsLogger();

  public static CrashlyticsLogger getLogger() {
    return LOGGER;
  }

  public void debug(String message) {
    Log.d(TAG, message);
  }

  public void info(String message) {
    Log.i(TAG, message);
  }

  public void warn(String message) {
    Log.w(TAG, message);
  }
}
