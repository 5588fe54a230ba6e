/*
 * Session-keyed operations on a native crash component. DeferredNativeBridge implements this
 * interface and forwards calls once the real bridge is available.
 */
package crashlytics.bridge;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface NativeBridge {
  SessionFileProvider getSessionFiles(String sessionId);

  boolean isAvailable();

  void openSession(String sessionId, String generator, long startedAtSeconds, StaticSessionData sessionData);

  boolean hasCrashData(String sessionId);
}
