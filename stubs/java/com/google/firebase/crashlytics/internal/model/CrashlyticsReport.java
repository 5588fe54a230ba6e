/*
 * Stand-in for the Crashlytics SDK's CrashlyticsReport (not served): the app only names its
 * ApplicationExitInfo as the type of a session's events store.
 */
package com.google.firebase.crashlytics.internal.model;

public class CrashlyticsReport {
    public static class ApplicationExitInfo {
    }
}
