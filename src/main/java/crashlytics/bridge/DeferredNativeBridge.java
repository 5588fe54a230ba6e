package crashlytics.bridge;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * {@link NativeBridge} that forwards to the native component once it becomes available.
 *
 * <p>Until then, queries return empty results and opening a session is deferred.
 *
 * @see NativeBridge
 */
public final class DeferredNativeBridge implements NativeBridge {

  /** Stub file provider returned when native component is not yet available. */
  private static final SessionFileProvider EMPTY_FILES = new EmptyFileProvider();

  private final Deferred<NativeBridge> deferred;
  /**
   * Null until onNativeAvailable runs, so every query must handle null. The AtomicReference makes
   * the value set on the callback thread visible to callers on other threads.
   */
  private final AtomicReference<NativeBridge> nativeBridge = new AtomicReference<>(null);

  /**
   * Creates a new {@link DeferredNativeBridge}.
   *
   * @param deferred the deferred source that provides the native bridge
   */
  public DeferredNativeBridge(Deferred<NativeBridge> deferred) {
    this.deferred = deferred;

    // Store the native component once it becomes available.
    deferred.whenAvailable(this::onNativeAvailable);
  }

  private void onNativeAvailable(Provider<NativeBridge> provider) {
    CrashlyticsLogger.getLogger().debug("Crashlytics native component now available.");
    // Queries see the native bridge only after this set; until then they fall back to empty
    // results.
    nativeBridge.set(provider.get());
  }

  /**
   * Takes the bridge from the callback argument rather than the nativeBridge field, so it does not
   * depend on onNativeAvailable having run first.
   */
  private static void openSessionWhenReady(
      String sessionId,
      String generator,
      long startedAtSeconds,
      StaticSessionData sessionData,
      Provider<NativeBridge> provider) {
    provider.get().openSession(sessionId, generator, startedAtSeconds, sessionData);
  }

  @Override
  public SessionFileProvider getSessionFiles(String sessionId) {
    NativeBridge nb = nativeBridge.get();
    // Before the native component is stored, callers get EMPTY_FILES, whose getters all return
    // null, rather than a null provider.
    return nb == null ? EMPTY_FILES : nb.getSessionFiles(sessionId);
  }

  @Override
  public boolean isAvailable() {
    NativeBridge nb = nativeBridge.get();
    // False until the native component is stored, and false while it reports itself unavailable.
    return nb != null && nb.isAvailable();
  }

  @Override
  public void openSession(
      String sessionId, String generator, long startedAtSeconds, StaticSessionData sessionData) {
    // Runs the real openSession once the native component becomes available.
    CrashlyticsLogger.getLogger().info("Deferring native open session: " + sessionId);
    // Nothing opens synchronously here; the session opens only when this callback runs, which may
    // be after the method returns.
    deferred.whenAvailable(
        provider -> openSessionWhenReady(sessionId, generator, startedAtSeconds, sessionData, provider));
  }

  @Override
  public boolean hasCrashData(String sessionId) {
    NativeBridge nb = nativeBridge.get();
    // Reports no crash data while the native component is missing.
    return nb != null && nb.hasCrashData(sessionId);
  }

  // ---------------------------------------------------------------------------
  // Empty/stub session file provider — returned when native bridge is unavailable.
  // ---------------------------------------------------------------------------

  /**
   * Stub {@link SessionFileProvider} that returns {@code null} for all file getters.
   */
  private static final class EmptyFileProvider implements SessionFileProvider {
    @Override
    public File getSessionDir() {
      return null;
    }

    @Override
    public File getAppDir() {
      return null;
    }

    @Override
    public File getLogFile() {
      return null;
    }

    @Override
    public CrashlyticsReport.ApplicationExitInfo getEventsStore() {
      return null;
    }

    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }
  }
}
