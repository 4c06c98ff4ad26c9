// Stand-in for Crashlytics (crash reports), which is not served: a kit that reports nothing.
package com.crashlytics.android;

/**
 * Has no members, while the library's Crashlytics class offers logging methods.
 */
public class Crashlytics {
}
