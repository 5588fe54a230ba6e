/*
 * Stand-in for the Crashlytics SDK's UserMetadata (not served): the app only hands it to the
 * rollouts subscriber.
 */
package com.google.firebase.crashlytics.internal.metadata;

public class UserMetadata {
}
