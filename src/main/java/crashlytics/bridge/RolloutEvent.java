package crashlytics.bridge;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

/**
 * The rollouts subscriber: carries the user metadata that rollout changes are written to.
 */
public class RolloutEvent {
  public final UserMetadata userMetadata;

  public RolloutEvent(UserMetadata userMetadata) {
    this.userMetadata = userMetadata;
  }
}
