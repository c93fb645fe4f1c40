/*
 * Stand-in for the Crashlytics crash-reporting kit, which is not served here: a kit that
 * Fabric.with accepts and that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
