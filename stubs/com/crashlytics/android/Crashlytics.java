// Stand-in for Crashlytics (crash reporting service, not served): reports nothing.
package com.crashlytics.android;

/**
 * Stores nothing, unlike Crashlytics, which attaches these values to crash reports.
 */
public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
