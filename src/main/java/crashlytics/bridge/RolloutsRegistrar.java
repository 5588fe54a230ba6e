package crashlytics.bridge;

import android.support.v4.media.session.c_2;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import v4.a_2;
import v4.b_2;

/**
 * Registers user metadata for rollouts with the native component, deferred until that component is
 * available.
 */
public class RolloutsRegistrar {

  private final a_2 nativeProvider;

  public RolloutsRegistrar(a_2 nativeProvider) {
    this.nativeProvider = nativeProvider;
  }

  /**
   * Wraps the supplied {@link UserMetadata} in a {@link RolloutEvent} and hands it to the
   * native component once that is available.
   *
   * @param userMetadata the UserMetadata to register, or {@code null} to only log a warning
   */
  public void registerWithUserMetadata(UserMetadata userMetadata) {
    // Null metadata is only logged; nothing is handed to the native component.
    if (userMetadata == null) {
      CrashlyticsLogger.getLogger()
          .warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    // The event is built now, so the deferred callback uses the metadata given in this call.
    RolloutEvent event = new RolloutEvent(userMetadata);
    nativeProvider.a(dv -> handleRolloutEvent(event, dv));
  }

  /**
   * Callback invoked when the native component becomes available.
   */
  private static void handleRolloutEvent(RolloutEvent event, b_2 dv) {
    c_2.a(dv.get());
    // Always ends in a NullPointerException.
    throw null;
  }
}
