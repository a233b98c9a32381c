/*
 * Measures distances between the user's position and configured attendance points, and uses them
 * to pick or rank locations. Location data comes in one of two forms. The first is a map from
 * location id to location maps, whose "gps" entry holds lat, lng and radius. The second is a list
 * of Project objects, where the first coordinates map holds latitude, longitude and radius. Each
 * finder reads those numbers, calls the distance methods, writes the results back onto the map or
 * Project it read, then returns the first entry inside its radius, a sorted list, or one named
 * location. The class keeps no state, but the finders can change the maps and Projects passed in.
 */
package com.renrirel.knownuggetssdk.views.attendance;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.modelClasses.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods and no fields, so calls need no instance and share nothing between
 * them.
 */
public class AttendanceGeoDistanceHelper {
    // Spherical law of cosines; degrees of arc -> statute miles -> kilometres -> metres
    public static double getGeofenceDistance(double currentLat, double currentLong, double attendanceLat,
                                              double attendanceLng, double radius) {
        double theta = currentLong - attendanceLng;
        // Cosine of the central angle between the two points: sin φ1·sin φ2 + cos φ1·cos φ2·cos
        // Δλ, with every input converted from degrees first.
        double dist = Math.sin(Math.toRadians(currentLat))
                * Math.sin(Math.toRadians(attendanceLat))
                + Math.cos(Math.toRadians(currentLat))
                * Math.cos(Math.toRadians(attendanceLat))
                * Math.cos(Math.toRadians(theta));
        dist = Math.acos(dist);
        dist = Math.toDegrees(dist);
        // One degree of arc is 60 nautical miles, and 1.1515 turns that into statute miles. For
        // example, 1 degree gives 69.09 miles, then 111.19 km, then about 111,190 m after the next
        // two lines.
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        dist = dist * 1000;
        // Identical coordinates return exactly 0 whatever the acos step produced. Callers store a
        // distance only when it is above 0, so this case writes nothing.
        if (currentLat == attendanceLat && currentLong == attendanceLng) {
            return 0;
        }
        return dist;
    }

    /**
     * Uses the same formula as getGeofenceDistance but stops before the factor of 1000, so the
     * value returned is in kilometres. One degree of arc gives about 111.19.
     */
    public static double getGeofenceDistanceInMeters(double currentLat, double currentLong, double attendanceLat,
                                              double attendanceLng, double radius){
        double theta = currentLong - attendanceLng;
        double dist = Math.sin(Math.toRadians(currentLat))
                * Math.sin(Math.toRadians(attendanceLat))
                + Math.cos(Math.toRadians(currentLat))
                * Math.cos(Math.toRadians(attendanceLat))
                * Math.cos(Math.toRadians(theta));
        dist = Math.acos(dist);
        dist = Math.toDegrees(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        // Identical coordinates return exactly 0, matching getGeofenceDistance.
        if (currentLat == attendanceLat && currentLong == attendanceLng) {
            return 0;
        }
        return dist;
    }

    /**
     * Returns true when the distance in metres, computed as in getGeofenceDistance, is at most
     * radius, so radius is read as metres. Example: points 0.001 degrees of latitude apart are
     * about 111 m apart, so a radius of 150 passes and 100 fails.
     */
    public static boolean isUserWithinGeofenceLocation(double currentLat, double currentLong,
                                                        double attendanceLat, double attendanceLng, double radius) {
        double theta = currentLong - attendanceLng;
        double dist = Math.sin(Math.toRadians(currentLat))
                * Math.sin(Math.toRadians(attendanceLat))
                + Math.cos(Math.toRadians(currentLat))
                * Math.cos(Math.toRadians(attendanceLat))
                * Math.cos(Math.toRadians(theta));
        // Clamping at 1.0 keeps acos from returning NaN when rounding pushes the cosine just above
        // 1 for very close points. A NaN distance would compare false against any radius.
        dist = Math.acos(Math.min(1.0, dist));
        dist = Math.toDegrees(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        dist = dist * 1000;   //calculate distance in meters to compare against the radius
        // Identical coordinates count as inside even when radius is 0 or negative.
        if (currentLat == attendanceLat && currentLong == attendanceLng) {

            return true;
        }
        if (dist <= radius) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first geofenced location whose gps point is within its radius of the user, or
     * null if none is or the map is null or empty. Order follows HashMap key iteration, which is
     * not defined, so with overlapping fences the match returned is not fixed.
     */
    @Nullable
    public static HashMap<String, Object> getLocationWithinGeofence(HashMap<String, Object> mapLocations, double userLatitude,double userLongitude){
        if(mapLocations!=null && mapLocations.size()>0){
            for (String key : mapLocations.keySet()) {
                // Only values that are HashMap instances are visited; any other value type is
                // skipped.
                if (mapLocations.containsKey(key) && (mapLocations.get(key) instanceof HashMap)) {
                    HashMap<String, Object> mapLocation = (HashMap<String, Object>) mapLocations.get(key);

                    if (mapLocation.get("name") != null && (mapLocation.get("name") instanceof String)) {
                        String mapLocationName = (String) mapLocation.get("name");
                        Log.d("locName", mapLocationName);
                    }
                    // The key is copied into the location as locationId before the geofence tests.
                    // Every visited HashMap entry is changed, including ones that do not qualify.
                    mapLocation.put("locationId", key);
                    // A location qualifies only with a String name, hasGeoFence equal to Boolean
                    // true, and a gps value that is a HashMap or a Gson LinkedTreeMap.
                    if (mapLocation.get("name") != null && (mapLocation.get("name") instanceof String) && mapLocation.get("hasGeoFence") != null && (mapLocation.get("hasGeoFence") instanceof Boolean) && (Boolean) mapLocation.get("hasGeoFence") && mapLocation.get("gps") != null && (mapLocation.get("gps") instanceof HashMap || mapLocation.get("gps") instanceof LinkedTreeMap)) {

                        HashMap<String, Object> mapGps = new HashMap<>();
                        if (mapLocation.get("gps") instanceof HashMap) {
                            mapGps = (HashMap<String, Object>) mapLocation.get("gps");

                        } else if (mapLocation.get("gps") instanceof LinkedTreeMap) {
                            // A LinkedTreeMap is copied into a new HashMap, and the copy is
                            // written back as gps further down. After this point gps is a HashMap;
                            // a HashMap gps is edited in place.
                            mapGps = new HashMap<>((LinkedTreeMap) mapLocation.get("gps"));

                        }

                        // If lat, lng or radius is null, the location is skipped without computing
                        // a distance.
                        if (mapGps.get("lat") != null && mapGps.get("lng") != null && mapGps.get("radius") != null) {
                            double attendanceLatitude = 0, attendanceLongitude = 0;
                            long radius = 0;


                            // Only numbers are read, so a lat or lng of any other type
                            // leaves that coordinate at 0. Radius accepts Double or Long, and a
                            // Double is truncated: 150.9 becomes 150.
                            if (mapGps.get("lat") instanceof Number) {
                                attendanceLatitude = ((Number) mapGps.get("lat")).doubleValue();
                                Log.d("locLatLng", "" + attendanceLatitude);
                            }
                            if (mapGps.get("lng") instanceof Number) {
                                attendanceLongitude = ((Number) mapGps.get("lng")).doubleValue();
                                Log.d("locLatLng", "" + attendanceLongitude);

                            }

                            // A radius of any other type, such as Integer, leaves 0, so only a
                            // zero distance passes the inside test.
                            if (mapGps.get("radius") instanceof Double) {
                                radius = ((Double) mapGps.get("radius")).longValue();
                            } else if (mapGps.get("radius") instanceof Long) {
                                radius = (Long) mapGps.get("radius");
                            }
                            // In this method, distanceInMeters receives the metre value and
                            // distanceBtwCurrentAndGeoLoc the kilometre value. Neither key is
                            // written when its result is 0.
                            double distanceBtwCurrentAndGeoLoc = getGeofenceDistance(userLatitude, userLongitude, attendanceLatitude, attendanceLongitude, radius);
                            double distanceBtwCurrentAndGeoLocMeter = getGeofenceDistanceInMeters(userLatitude, userLongitude, attendanceLatitude, attendanceLongitude, radius);
                            if (distanceBtwCurrentAndGeoLoc > 0) {
                                mapGps.put("distanceInMeters", distanceBtwCurrentAndGeoLoc);
                            }

                            if (distanceBtwCurrentAndGeoLocMeter > 0) {
                                mapGps.put("distanceBtwCurrentAndGeoLoc", distanceBtwCurrentAndGeoLocMeter);
                            }
                            mapLocation.put("gps", mapGps);
                            if (isUserWithinGeofenceLocation(userLatitude, userLongitude, attendanceLatitude, attendanceLongitude, radius)) {
                                return mapLocation;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the list in order and returns the first Project whose first coordinates map puts the
     * user within its radius, or null. Every Project checked up to the match has its distances
     * set, so non-matching Projects are changed too.
     */
    @Nullable
    public static Project getProjectUserWithinGeofence(List<Project> shiftLocations,double userLatitude,double userLongitude){
        if (shiftLocations != null && shiftLocations.size()>0) {
            for (Project shiftLocation : shiftLocations) {
                if (shiftLocation.getCoordinates() != null && shiftLocation.getCoordinates().get(0) != null) {
                    // Only element 0 of the coordinates list is read, and it is cast to a HashMap.
                    HashMap<String, Object> mapCoordinate = (HashMap<String, Object>) shiftLocation.getCoordinates().get(0);
                    if (mapCoordinate.get("latitude") != null && mapCoordinate.get("longitude") != null && mapCoordinate.get("radius") != null) {
                        double attendanceLatitude = 0, attendanceLongitude = 0;
                        long radius = 0;
                        if (mapCoordinate.get("latitude") instanceof Number) {
                            attendanceLatitude = ((Number) mapCoordinate.get("latitude")).doubleValue();

                        }
                        if (mapCoordinate.get("longitude") instanceof Number) {
                            attendanceLongitude = ((Number) mapCoordinate.get("longitude")).doubleValue();

                        }

                        if (mapCoordinate.get("radius") instanceof Double) {
                            radius = ((Double) mapCoordinate.get("radius")).longValue();
                        } else if (mapCoordinate.get("radius") instanceof Long) {
                            radius = (Long) mapCoordinate.get("radius");
                        }



                        // Here setDistanceInMeters receives the metre value and
                        // setDistanceBtwCurrentAndGeoLoc the kilometre value, each only when
                        // positive.
                        double distanceBtwCurrentAndGeoLoc = getGeofenceDistance(userLatitude,userLongitude,attendanceLatitude ,attendanceLongitude, radius);
                        double distanceBtwCurrentAndGeoLocMeter = getGeofenceDistanceInMeters(userLatitude,userLongitude,attendanceLatitude ,attendanceLongitude, radius);
                        if(distanceBtwCurrentAndGeoLoc>0){
                            shiftLocation.setDistanceInMeters(distanceBtwCurrentAndGeoLoc);
                        }

                        if(distanceBtwCurrentAndGeoLocMeter>0){
                            shiftLocation.setDistanceBtwCurrentAndGeoLoc(distanceBtwCurrentAndGeoLocMeter);
                        }



                        if(isUserWithinGeofenceLocation(userLatitude, userLongitude,attendanceLatitude, attendanceLongitude, radius)){
                            Log.d("locLatLng",""+attendanceLatitude +" "+ attendanceLongitude);
                            return shiftLocation;
                        }

                    }

                }
            }
        }

        return null;
    }

    /**
     * Returns a new list of the Projects whose first coordinates map has latitude, longitude and
     * radius, sorted nearest first. Membership depends only on the distance being positive, so a
     * Project exactly at the user's point is left out.
     */
    public static ArrayList<Project> getSortedProjects(List<Project> projects,double userLatitude,double userLongitude){
        ArrayList<Project> projectsWithinGeofenceLocation = new ArrayList<>();
        if (projects != null && projects.size()>0) {
            for (Project project : projects) {
                if (project.getCoordinates() != null && project.getCoordinates().get(0) != null) {
                    HashMap<String, Object> mapCoordinate = (HashMap<String, Object>) project.getCoordinates().get(0);
                    if (mapCoordinate.get("latitude") != null && mapCoordinate.get("longitude") != null && mapCoordinate.get("radius") != null) {
                        double attendanceLatitude = 0, attendanceLongitude = 0;
                        long radius = 0;
                        if (mapCoordinate.get("latitude") instanceof Number) {
                            attendanceLatitude = ((Number) mapCoordinate.get("latitude")).doubleValue();

                        }
                        if (mapCoordinate.get("longitude") instanceof Number) {
                            attendanceLongitude = ((Number) mapCoordinate.get("longitude")).doubleValue();

                        }

                        if (mapCoordinate.get("radius") instanceof Double) {
                            radius = ((Double) mapCoordinate.get("radius")).longValue();
                        } else if (mapCoordinate.get("radius") instanceof Long) {
                            radius = (Long) mapCoordinate.get("radius");
                        }



                        double distanceBtwCurrentAndGeoLoc = getGeofenceDistance(userLatitude,userLongitude,attendanceLatitude ,attendanceLongitude, radius);
                        double distanceBtwCurrentAndGeoLocMeter = getGeofenceDistanceInMeters(userLatitude,userLongitude,attendanceLatitude ,attendanceLongitude, radius);
                        if(distanceBtwCurrentAndGeoLoc>0){
                            // In this method setDistanceBtwCurrentAndGeoLoc gets the metre value
                            // and setDistanceInMeters the kilometre value. The sort below uses the
                            // metre value.
                            project.setDistanceBtwCurrentAndGeoLoc(distanceBtwCurrentAndGeoLoc);
                            project.setDistanceInMeters(distanceBtwCurrentAndGeoLocMeter);
                            projectsWithinGeofenceLocation.add(project);
                        }

                    }

                }
            }
        }
        // Sorts ascending, nearest first. Only the new list is reordered; the input list keeps its
        // order.
        Collections.sort(projectsWithinGeofenceLocation, new Comparator<Project>() {
            @Override
            public int compare(Project project1, Project project2) {
                // Distances are compared exactly. Collections.sort is stable, so projects at equal
                // distances keep their input order.
                return Double.compare(project1.getDistanceBtwCurrentAndGeoLoc(), project2.getDistanceBtwCurrentAndGeoLoc());
            }
        });
        return projectsWithinGeofenceLocation;
    }

    /**
     * Builds a new Project for each HashMap entry with a String name, hasGeoFence true, and a map
     * gps holding lat, lng and radius. Entries at distance 0 are left out, and the rest are
     * returned nearest first by metre distance. Each new Project carries one coordinates map plus
     * the two distances.
     */
    public static ArrayList<Project> getSortedProjects(HashMap<String, Object> mapLocations,double userLatitude,double userLongitude){
        ArrayList<Project> projectsWithinGeofenceLocation = new ArrayList<>();
        if(mapLocations!=null && mapLocations.size()>0){
            for (String key : mapLocations.keySet()) {
                if (mapLocations.containsKey(key) && (mapLocations.get(key) instanceof HashMap)) {
                    HashMap<String, Object> mapLocation = (HashMap<String, Object>) mapLocations.get(key);
                    Project projectLocation = new Project();
                    ArrayList<Object> coordinates = new ArrayList<>();
                    if (mapLocation.get("name") != null && (mapLocation.get("name") instanceof String)) {
                        String mapLocationName = (String) mapLocation.get("name");
                        Log.d("locName", mapLocationName);
                    }
                    // Every visited HashMap entry gets locationId, whether or not it produces a
                    // Project.
                    mapLocation.put("locationId", key);
                    if (mapLocation.get("gps") != null && (mapLocation.get("gps") instanceof HashMap || mapLocation.get("gps") instanceof LinkedTreeMap)) {

                        HashMap<String, Object> mapGps = new HashMap<>();
                        if (mapLocation.get("gps") instanceof HashMap) {
                            mapGps = (HashMap<String, Object>) mapLocation.get("gps");

                        }else if (mapLocation.get("gps") instanceof LinkedTreeMap) {
                            mapGps = new HashMap<>((LinkedTreeMap) mapLocation.get("gps"));

                        }
                        if (mapLocation.get("name") != null && (mapLocation.get("name") instanceof String) && mapLocation.get("hasGeoFence") != null && (mapLocation.get("hasGeoFence") instanceof Boolean) && (Boolean) mapLocation.get("hasGeoFence")) {

                            // The coordinate map uses the Project key names latitude, longitude
                            // and radius, so results read like Projects from the list overload. A
                            // key is added only when its value has a type accepted here, and
                            // radius is stored as a Long.
                            HashMap<String, Object> coordinate = new HashMap<>();
                            if (mapGps.get("lat") != null && mapGps.get("lng") != null && mapGps.get("radius") != null) {
                                double attendanceLatitude = 0, attendanceLongitude = 0;
                                long radius = 0;

                                if (mapGps.get("lat") instanceof Number) {
                                    attendanceLatitude = ((Number) mapGps.get("lat")).doubleValue();
                                    coordinate.put("latitude", attendanceLatitude);
                                }
                                if (mapGps.get("lng") instanceof Number) {
                                    attendanceLongitude = ((Number) mapGps.get("lng")).doubleValue();
                                    coordinate.put("longitude", attendanceLongitude);
                                }

                                if (mapGps.get("radius") instanceof Double) {
                                    radius = ((Double) mapGps.get("radius")).longValue();
                                    coordinate.put("radius", radius);

                                } else if (mapGps.get("radius") instanceof Long) {
                                    radius = (Long) mapGps.get("radius");
                                    coordinate.put("radius", radius);
                                }

                                coordinates.add(coordinate);

                                projectLocation.setCoordinates(coordinates);

                                double distanceBtwCurrentAndGeoLoc = getGeofenceDistance(userLatitude,userLongitude, attendanceLatitude , attendanceLongitude, radius);
                                double distanceBtwCurrentAndGeoLocMeter = getGeofenceDistanceInMeters(userLatitude,userLongitude, attendanceLatitude , attendanceLongitude, radius);
                                if(distanceBtwCurrentAndGeoLoc>0){
                                    // As in the list overload, setDistanceBtwCurrentAndGeoLoc gets
                                    // metres and setDistanceInMeters kilometres, and sorting uses
                                    // metres.
                                    projectLocation.setDistanceBtwCurrentAndGeoLoc(distanceBtwCurrentAndGeoLoc);
                                    projectLocation.setDistanceInMeters(distanceBtwCurrentAndGeoLocMeter);
                                    projectsWithinGeofenceLocation.add(projectLocation);
                                }

                            }
                        }
                    }
                }
            }
        }

        Collections.sort(projectsWithinGeofenceLocation, new Comparator<Project>() {
            @Override
            public int compare(Project project1, Project project2) {
                return Double.compare(project1.getDistanceBtwCurrentAndGeoLoc(), project2.getDistanceBtwCurrentAndGeoLoc());
            }
        });
        return projectsWithinGeofenceLocation;
    }

    /**
     * Finds the entry whose key equals shiftLocation ignoring case. Returns it with locationId and
     * gps distances added, whether or not the user is inside the radius. Returns null when the map
     * is null or empty, or when no key matches.
     */
    @Nullable
    public static HashMap<String, Object> gpsDetailOfShiftLocation(HashMap<String, Object> mapLocations,String shiftLocation,double userLatitude,double userLongitude){
        if(mapLocations!=null && mapLocations.size()>0){
            for (String key : mapLocations.keySet()) {
                if (mapLocations.containsKey(key) && (mapLocations.get(key) instanceof HashMap) && shiftLocation.equalsIgnoreCase(key)) {
                    HashMap<String, Object> mapLocation = (HashMap<String, Object>) mapLocations.get(key);

                    // A matched entry without a String name or a Boolean hasGeoFence makes the
                    // method return null rather than try other keys.
                    if (mapLocation.get("name") != null && (mapLocation.get("name") instanceof String) && mapLocation.get("hasGeoFence") != null && (mapLocation.get("hasGeoFence") instanceof Boolean)) {
                        if((Boolean)mapLocation.get("hasGeoFence")){
                            String mapLocationName = "";
                            if (mapLocation.get("name") != null && (mapLocation.get("name") instanceof String)) {
                                mapLocationName = (String) mapLocation.get("name");
                                Log.d("locName", mapLocationName);
                            }
                            if (mapLocation.get("gps") != null && (mapLocation.get("gps") instanceof HashMap || mapLocation.get("gps") instanceof LinkedTreeMap)) {

                                HashMap<String, Object> mapGps = new HashMap<>();
                                if (mapLocation.get("gps") instanceof HashMap) {
                                    mapGps = (HashMap<String, Object>) mapLocation.get("gps");

                                }else if (mapLocation.get("gps") instanceof LinkedTreeMap) {
                                    mapGps = new HashMap<>((LinkedTreeMap) mapLocation.get("gps"));

                                }

                                // Unlike the other finders, radius is optional here; only lat and
                                // lng must be present.
                                if (mapGps.get("lat") != null && mapGps.get("lng") != null) {
                                    double attendanceLatitude = 0, attendanceLongitude = 0;
                                    long radius = 0;

                                    if (mapGps.get("lat") instanceof Number) {
                                        attendanceLatitude = ((Number) mapGps.get("lat")).doubleValue();
                                        Log.d("locLatLng",""+attendanceLatitude);
                                    }
                                    if (mapGps.get("lng") instanceof Number) {
                                        attendanceLongitude = ((Number) mapGps.get("lng")).doubleValue();
                                        Log.d("locLatLng",""+attendanceLongitude);

                                    }

                                    // A Double radius is truncated and a Long is used as is; any
                                    // other non-null type leaves 0 and is not stored back.
                                    if (mapGps.get("radius") != null && mapGps.get("radius") instanceof Double) {
                                        radius = ((Double) mapGps.get("radius")).longValue();
                                    } else if (mapGps.get("radius") != null && mapGps.get("radius") instanceof Long) {
                                        radius = (Long) mapGps.get("radius");
                                    }


                                    // default radius when none is configured
                                    if (mapGps.get("radius") == null) {
                                        // A missing radius becomes 150 and is stored back as a
                                        // Long, so the returned gps always has a radius key when
                                        // this branch runs.
                                        radius = 150;
                                        mapGps.put("radius", radius);

                                    }


                                    double distanceBtwCurrentAndGeoLoc = getGeofenceDistance(userLatitude,userLongitude, attendanceLatitude , attendanceLongitude, radius);
                                    double distanceBtwCurrentAndGeoLocMeter = getGeofenceDistanceInMeters(userLatitude,userLongitude, attendanceLatitude , attendanceLongitude, radius);
                                    if (distanceBtwCurrentAndGeoLoc > 0) {
                                        mapGps.put("distanceInMeters",distanceBtwCurrentAndGeoLoc);
                                    }

                                    if (distanceBtwCurrentAndGeoLocMeter > 0) {
                                        mapGps.put("distanceBtwCurrentAndGeoLoc",distanceBtwCurrentAndGeoLocMeter);
                                    }
                                    // gps is written back so a LinkedTreeMap copy, with its added
                                    // distances, replaces the original value.
                                    mapLocation.put("gps",mapGps);
                                    mapLocation.put("locationId",key);
                                    return mapLocation;
                                }
                            } else {
                                // A matched entry whose gps is not a map does not end the search,
                                // so another key differing only in case can still match.
                                continue;
                            }
                        }else{
                            // hasGeoFence false returns null at once.
                            return null;
                        }
                    }
                    // Reached when the matched entry lacks a String name or Boolean hasGeoFence,
                    // or when gps is a map without lat or lng.
                    return null;

                }
            }
        }
        return null;
    }
}
