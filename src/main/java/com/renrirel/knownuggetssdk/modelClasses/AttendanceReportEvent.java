/*
 * Carries one report row as fixed values: the constructor is the only way to set them and there
 * are no setters, so a row never changes after it is built.
 */
package com.renrirel.knownuggetssdk.modelClasses;

// One check-in/check-out row of the attendance report.
public class AttendanceReportEvent {

    private String event;
    private String name;
    private long time;
    private double lat;
    private double longitude;
    private boolean inAccurate;

    /**
     * Takes latitude and longitude as separate doubles, and inAccurate is stored as given and read
     * back through isInAccurate.
     */
    public AttendanceReportEvent(String event, String name, long time, double lat, double longitude, boolean inAccurate) {
        this.event = event;
        this.name = name;
        this.time = time;
        this.lat = lat;
        this.longitude = longitude;
        this.inAccurate = inAccurate;
    }

    public String getEvent() {
        return event;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public double getLat() {
        return lat;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isInAccurate() {
        return inAccurate;
    }
}
