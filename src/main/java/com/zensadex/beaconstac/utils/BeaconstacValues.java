package com.zensadex.beaconstac.utils;

/**
 * A class that manages all configurable parameters for the Beaconstac SDK
 */
public class BeaconstacValues {

    /**
     * Plain static fields that the setters below write without validation or synchronization. The
     * defaults apply until a setter runs.
     */
    public static boolean analyticsEnabled      = true;
    public static int analyticsPostInterval     = 20;
    public static boolean ruleProcessingEnabled = true;
    public static boolean bugTrackingEnabled    = true;

    /**
     * Set true to enable Analytics; Set false to disable Analytics
     * @param enabled Boolean to enable or disable Analytics
     */
    public static void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    /**
     * Set the interval of POSTs to the server for Analytics data
     * @param postIntervalInSeconds Interval in seconds
     */
    public static void setAnalyticsPostInterval(int postIntervalInSeconds) {
        // The value is in seconds and has no range check. Zero or negative values are stored as
        // given.
        analyticsPostInterval = postIntervalInSeconds;
    }

    /**
     * Set true to enable Bug tracking; Set false to disable Bug tracking
     * @param enabled Boolean to enable or disable Bug tracking
     */
    public static void setBugTrackingEnabled(boolean enabled) {
        bugTrackingEnabled = enabled;
    }

    /**
     * Set true to enable Rule processing; Set false to disable Rule processing
     * @param enabled Boolean to enable or disable Rule processing
     */
    public static void setRuleProcessingEnabled(boolean enabled) {
        ruleProcessingEnabled = enabled;
    }
}
