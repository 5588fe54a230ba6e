package crashlytics.bridge;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.function.Consumer;

/**
 * Registers user metadata for rollouts with the native component, deferred until that component is
 * available.
 */
public class RolloutsRegistrar {

  private final Deferred nativeProvider;

  public RolloutsRegistrar(Deferred nativeProvider) {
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
    nativeProvider.whenAvailable(dv -> handleRolloutEvent(event, dv));
  }

  /**
   * Callback invoked when the native component becomes available.
   */
  private static void handleRolloutEvent(RolloutEvent event, Provider dv) {
    ((Consumer<RolloutEvent>) dv.get()).accept(event);
  }
}
