/**
 * Stand-in for Crashlytics' Crashlytics kit (no registry serves it): the crash-report service App
 * hands to Fabric. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
