/*
 * Plain holder of a project's key, name and list of GeofenceCoordinates; all three stay null until
 * their setters run.
 */
package com.renrirel.knownuggetssdk.modelClasses.geofence;

import java.util.ArrayList;

// A project (projects/<id>) with the circles that fence it.
public class GeofencedProject {

    private String key;
    private String name;
    private ArrayList<GeofenceCoordinates> coordinates;

    public GeofencedProject() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing circles through it changes
     * the project.
     */
    public ArrayList<GeofenceCoordinates> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(ArrayList<GeofenceCoordinates> coordinates) {
        this.coordinates = coordinates;
    }
}
