/*
 * Stand-in for the Crashlytics SDK's StaticSessionData (not served): the app only passes it on
 * to the native crash component.
 */
package com.google.firebase.crashlytics.internal.model;

public class StaticSessionData {
}
