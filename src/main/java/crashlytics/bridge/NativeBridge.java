package crashlytics.bridge;

import f4.G;

/**
 * Operations on the native crash component, each keyed by a session id.
 */
public interface NativeBridge {
  SessionFileProvider getSessionFiles(String sessionId);

  boolean isAvailable();

  void openSession(String sessionId, String sessionDirectory, long timestampMicros, G versionInfo);

  boolean hasCrashData(String sessionId);
}
