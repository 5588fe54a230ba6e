package crashlytics.bridge;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.function.Consumer;

/**
 * Registers user metadata for rollouts with the rollouts registry, deferred until that registry is
 * available.
 */
public class RolloutsRegistrar {

  private final Deferred<Consumer<RolloutEvent>> registry;

  public RolloutsRegistrar(Deferred<Consumer<RolloutEvent>> registry) {
    this.registry = registry;
  }

  /**
   * Wraps the supplied {@link UserMetadata} in a {@link RolloutEvent} and hands it to the
   * registry once that is available.
   *
   * @param userMetadata the UserMetadata to register, or {@code null} to only log a warning
   */
  public void registerWithUserMetadata(UserMetadata userMetadata) {
    // Null metadata is only logged; nothing is handed to the registry.
    if (userMetadata == null) {
      CrashlyticsLogger.getLogger()
          .warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    // The event is built now, so the deferred callback uses the metadata given in this call.
    RolloutEvent event = new RolloutEvent(userMetadata);
    registry.whenAvailable(provider -> handleRolloutEvent(event, provider));
  }

  /**
   * Callback invoked when the registry becomes available.
   */
  private static void handleRolloutEvent(RolloutEvent event, Provider<Consumer<RolloutEvent>> provider) {
    provider.get().accept(event);
  }
}
