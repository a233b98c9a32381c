// Stand-in for Google Analytics v4's Tracker: the app only keeps the type; nothing is tracked.
package com.google.android.gms.analytics;

public class Tracker {
}
