package com.renrirel.knownuggetssdk.fbHelpers.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndClockOutTrigger;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftListHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; its three static fields are shared by every caller in the process, so
 * one in-flight shift action or facial upload is visible to all code that uses this class.
 */
public class NormalAttendanceHelper {
    /**
     * The Firebase Storage upload most recently started by uploadImageForFacialRecognition, kept
     * so removeUploadImageForFacialRecognition can cancel it; the multipart path never sets it,
     * and cancelling sets it back to null.
     */
    private static UploadTask facialImageUploadTask;
    /**
     * Guard for the shift flows: true means no shiftCheckIn or shiftCheckOut is running. Each of
     * those methods sets it to false on entry, and every later path that settles their Task sets
     * it back to true; a call made while it is false settles at once with null. It starts true so
     * the first call can proceed.
     */
    private static boolean isCheckingCompleted = true;
    /**
     * Package-private, so code in the same package can release the guard; the callbacks in this
     * class call it after each shift write settles.
     */
    static void setCheckingCompleted(boolean b) {
        isCheckingCompleted = b;
    }
    /**
     * Optional listener for the selfie-gated shift clock-in; shiftCheckIn calls its
     * onShiftClockedIn only when needSelfie is true, the listener is set and the server confirmed
     * the event before the timeout. The other two callbacks are not called from this class.
     */
    public static ShiftClockInSelfieListener shiftClockInSelfieListener;
    /**
     * Contract for screens that collect a selfie before a shift clock-in: a request carrying the
     * shift and the image bytes, a failure signal, and a success signal with the shift that was
     * clocked in.
     */
    public interface ShiftClockInSelfieListener{
        public void onShiftClockInSelfieRequest(ShiftListItem shiftListItem, byte[] imageBytes);
        public void onShiftClockedInFailed();
        public void onShiftClockedIn(ShiftListItem shiftListItem);
    }

    /**
     * Package-private bridge to buildClockOutBatch that takes raw HashMap types; the raw map
     * passes into the typed parameter through an unchecked conversion and the result comes back
     * raw.
     */
    static HashMap buildClockOutBatchForward(String userId, String eventId, HashMap event, String shiftDay, String shiftId, Object clockOutTime, String checkInRef, boolean shiftExists) { return buildClockOutBatch(userId, eventId, event, shiftDay, shiftId, clockOutTime, checkInRef, shiftExists); }
    /**
     * Builds one multi-path update map whose keys are paths relative to the organization node, so
     * a single updateChildren call writes every entry together. For example userId U1, eventId
     * E1||out, shiftDay D1 and shiftId S1 give attendanceEvents/U1/E1||out,
     * shifts/days/D1/S1/isCheckedIn, shifts/days/D1/S1/clockout, shifts/days/D1/S1/attOutRefKey
     * and, with check-in key K1, attendanceCacheData/U1/K1. The three shift keys are added only
     * when shiftExists is true.
     */
    private static HashMap<String, Object> buildClockOutBatch(String userId, String eventId, HashMap<String, Object> event, String shiftDay, String shiftId, Object clockOutTime, String checkInRef, boolean shiftExists) {
        HashMap<String, Object> updates = new HashMap<>();

        // 1. Attendance event
        updates.put("attendanceEvents/" + userId + "/" + eventId, event);

        // 2. Shift node — clear check-in flag and set clock-out time
        if (shiftExists) {
            // The trailing slash lets each field name be appended directly to form a full child
            // path.
            String shiftPath = "shifts/days/" + shiftDay + "/" + shiftId + "/";
            updates.put(shiftPath + "isCheckedIn", false);
            // clockOutTime is stored as given: a device time in milliseconds, or the server
            // timestamp placeholder that the database replaces with its own time on write.
            updates.put(shiftPath + "clockout", clockOutTime);
            // Points the shift at the clock-out event, the counterpart of the attInRefKey written
            // at clock-in.
            updates.put(shiftPath + "attOutRefKey", eventId);
        }

        // 3. Cache data cleanup (clear check-in data since shift is now complete)
        if (checkInRef != null && !checkInRef.isEmpty()) {
            // A null value in a multi-path update deletes that node, so the open check-in summary
            // disappears in the same write as the clock-out; without a check-in key the entry is
            // left out of the batch entirely.
            updates.put("attendanceCacheData/" + userId + "/" + checkInRef, null);
        }

        return updates;
    }

    /**
     * Package-private bridge to commitClockOutBatch for raw-typed update maps.
     */
    static void commitClockOutBatchForward(DatabaseReference orgRef, HashMap updates, BatchUpdateCallback callback) { commitClockOutBatch(orgRef, updates, callback); }
    /**
     * Commits the batch with one updateChildren call, so the database applies all paths or none,
     * and reports the outcome to the callback. A null callback makes the write fire-and-forget;
     * otherwise exactly one of onSuccess or onFailure is called.
     */
    private static void commitClockOutBatch(DatabaseReference orgRef, HashMap<String, Object> updates, BatchUpdateCallback callback) {
        orgRef.updateChildren(updates)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Package-private bridge to performShiftClockOutBatch for raw-typed event maps.
     */
    static void performShiftClockOutBatchForward(Context context, String organization, String userId, String eventId, HashMap event, String shiftDay, String shiftId, Object clockOutTime, String checkInRef, BatchUpdateCallback callback) { performShiftClockOutBatch(context, organization, userId, eventId, event, shiftDay, shiftId, clockOutTime, checkInRef, callback); }
    /**
     * Reads the shift node once, then builds and commits the clock-out batch. The read decides
     * whether shift fields go into the batch, so a clock-out for a shift that no longer exists
     * writes only the event and the cache deletion instead of creating a shift node that holds
     * nothing but three clock-out fields.
     */
    private static void performShiftClockOutBatch(Context context, String organization, String userId, String eventId, HashMap<String, Object> event, String shiftDay, String shiftId, Object clockOutTime, String checkInRef, BatchUpdateCallback callback) {
        // All batch keys are relative to this organization node, so the organization passed in
        // must be the one the event and shift belong to.
        final DatabaseReference orgRef = Helper.clientOrgRef(context).child(organization);

        // 1. Check if shift exists before including shift writes
        orgRef.child("shifts").child("days").child(shiftDay).child(shiftId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot shiftSnapshot) {
                        // A shift with no data reads as null, the only case treated as absent; any
                        // stored value, even a non-map one, counts as existing.
                        boolean shiftExists = shiftSnapshot.getValue() != null;
                        HashMap<String, Object> updates = buildClockOutBatch(userId, eventId, event, shiftDay, shiftId, clockOutTime, checkInRef, shiftExists);
                        commitClockOutBatch(orgRef, updates, callback);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.e("NormalAttendanceHelper", "shift existence check cancelled: " + databaseError.getMessage());
                        // Fall back to attendance-only batch on cancel
                        HashMap<String, Object> updates = buildClockOutBatch(userId, eventId, event, shiftDay, shiftId, clockOutTime, checkInRef, false);
                        commitClockOutBatch(orgRef, updates, callback);
                    }
                });
    }

    /**
     * Outcome of a committed clock-out batch; shiftCheckOut uses it to settle its Task and release
     * the shift guard.
     */
    interface BatchUpdateCallback {
        void onSuccess();
        void onFailure(Exception error);
    }
    /**
     * Writes a summary of a check-in to attendanceCacheData under the acting user and the check-in
     * key, replacing whatever that node held. It carries location, beacon, place, QR, project and
     * query fields but no image, deviceTime or kiosk details, and it takes project geofence data
     * from the Project's gps map. Nothing reports the result of the write.
     */
    public static void cacheCheckIn(String checkInId, Context context, double latitude, double longitude, String address, String projectId, ArrayList<KBeacon> beaconsRangingList, KBeacon nearestKBeacon, boolean inaccurate, java.lang.Boolean isOffline, String notes, String specialField, String turboCharger, String requestedCID, String placeName, Object qrDetailObj, Project projectObj, HashMap<String, Object> additionalData) {
        // A null requestedCID falls back to the signed-in user's uid.
        if (requestedCID == null) requestedCID = Helper.getUserUid(context);
        String getActiveUserId=requestedCID;
        if (additionalData != null) {
            // Kiosk mode needs both keys; the kiosk user's key then replaces requestedCID as the
            // cache owner, and the value stored under kioskUser must be a User.
            if (additionalData.containsKey("isKiosk") && additionalData.containsKey("kioskUser")) {
                User activeUser = (User) additionalData.get("kioskUser");
                getActiveUserId=activeUser.getKey();
            }
        }
        String orgName = DataUtils.getOrganization(context);
        DatabaseReference eventRef = Helper.clientOrgRef(context).child(orgName).child("attendanceCacheData").child(getActiveUserId).child(checkInId);

        HashMap checkInEventObj = new HashMap();

        HashMap locationObj = new HashMap();

        HashMap<String, Object> beaconNearMe = new HashMap<>();
        // A latitude of exactly 0 counts as no location: the coordinates are skipped here and the
        // location map is not attached to the summary below.
        if (latitude != 0D) {
            locationObj.put("latitude", latitude);
            locationObj.put("longitude", longitude);
            locationObj.put("address", address);
        }

        // The inaccurate flag lives inside the location map, so it reaches the database only when
        // the latitude check below attaches that map.
        if (inaccurate) {
            locationObj.put("inaccurate", true);
        }

        if (additionalData != null) {
            if (additionalData.containsKey("facialOverride")) {
                checkInEventObj.put("facialOverride", true);
            }
        }

        // Beacon data takes one of three shapes: no beacons gives beaconsRanging None and no
        // beaconNearMe; beacons with a nearest one give a beaconNearMe map plus the full list;
        // beacons without a nearest one give beaconNearMe None plus the list.
        if (beaconsRangingList != null && beaconsRangingList.size() > 0) {
            if (nearestKBeacon != null) {
                beaconNearMe.put("beaconName", nearestKBeacon.getName());
                beaconNearMe.put("beaconPlace", nearestKBeacon.getPlaceName());
                beaconNearMe.put("beaconID", nearestKBeacon.getSerialNumber());
                beaconNearMe.put("beaconBattery", nearestKBeacon.getBattery());
                beaconNearMe.put("beaconRSSI", nearestKBeacon.getRSSI());
                checkInEventObj.put("beaconNearMe", beaconNearMe);

                checkInEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            } else {
                checkInEventObj.put("beaconNearMe", "None");
                checkInEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            }
        } else {
            checkInEventObj.put("beaconsRanging", "None");
        }
        // Empty place names are left out rather than stored as empty strings.
        if(placeName!=null && !placeName.isEmpty()){
            checkInEventObj.put("placeName",placeName);
        }
        // qrDetailObj is stored as the object itself; its toString value is checked only to skip
        // objects that print as empty.
        if(qrDetailObj!=null && !qrDetailObj.toString().isEmpty()){
            checkInEventObj.put("qrDetailObj",qrDetailObj);
        }
        checkInEventObj.put("event", "checkIn");
        checkInEventObj.put("project", projectId);
        // Without braces, only the location put depends on this check.
        if (latitude != 0D)
            checkInEventObj.put("location", locationObj);
            // st is set on every summary; the server replaces the placeholder with its own write
            // time.
            checkInEventObj.put("st", ServerValue.TIMESTAMP);

            // Shift location id and name are copied only when both are present; the project block
            // below writes the same two keys afterwards and so replaces them whenever it runs.
            if (additionalData != null && additionalData.get("shiftLocationId") != null && additionalData.get("shiftLocationName") != null) {
                checkInEventObj.put("locationId", additionalData.get("shiftLocationId"));
                checkInEventObj.put("locationName", additionalData.get("shiftLocationName"));
            }
            // Runs when the project has coordinates or a gps map. Any exception inside is printed
            // and swallowed; since pjtCoordinates is attached only at the end, a failure part-way
            // leaves it off the summary while the locationId and locationName already written
            // stay.
            if (projectObj != null && (projectObj.getCoordinates() != null || projectObj.getGps() != null)) {
            try {
                HashMap pjtCoordinates = new HashMap();
                pjtCoordinates.put("locId", projectObj.getLocId());
                pjtCoordinates.put("hasGeofence", projectObj.getHasGeoFence());
                pjtCoordinates.put("isActive", projectObj.isActive());
                checkInEventObj.put("locationId", projectObj.getLocationId());
                checkInEventObj.put("locationName", projectObj.getName());
                if (projectObj.getCoordinates() != null && projectObj.getCoordinates().size() > 0) {
                    // Only the first coordinate entry is recorded.
                    pjtCoordinates.put("coordinates", projectObj.getCoordinates().get(0));
                }
                pjtCoordinates.put("name", projectObj.getName());
                if (projectObj.getGps() != null && projectObj.getGps().get("distanceInMeters") != null) {
                    pjtCoordinates.put("distanceInMeters", projectObj.getGps().get("distanceInMeters"));
                }
                if (projectObj.getGps() != null && (projectObj.getGps().get("distanceBtwCurrentAndGeoLoc") != null && projectObj.getGps().get("distanceBtwCurrentAndGeoLoc") instanceof Double)) {
                    double distance = (double) projectObj.getGps().get("distanceBtwCurrentAndGeoLoc");
                    // Rounds to two decimals and stores the result as a string, for example
                    // 12.3456 becomes 1234.56, rounds to 1235 and divides back to 12.35.
                    pjtCoordinates.put("distance", "" + (Math.round((distance * 100.0)) / 100.0));
                }
                // Clears the three distance keys in the project's own gps map before that map is
                // embedded, so distances appear only in the pjtCoordinates fields above; the
                // change is made on the caller's Project object and persists after this call.
                projectObj.getGps().put("distance", null);
                projectObj.getGps().put("distanceInMeters", null);
                projectObj.getGps().put("distanceBtwCurrentAndGeoLoc", null);
                pjtCoordinates.put("gps", projectObj.getGps());
                checkInEventObj.put("pjtCoordinates", pjtCoordinates);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (notes != null && !notes.isEmpty())
            checkInEventObj.put("notes", notes);
        // turboCharger decides the case of specialField: with it, specialField is stored as given;
        // without it, upper-cased. queryEvent joins projectId and specialField, e.g. P1 and ab
        // give P1ab with a turboCharger and P1AB without; with neither specialField nor
        // turboCharger queryEvent is just P1, and with a turboCharger but no specialField it is
        // not written.
        if (turboCharger != null && !turboCharger.isEmpty()) {
            checkInEventObj.put("turboCharger", turboCharger);
            if (specialField != null && !specialField.isEmpty()) {
                checkInEventObj.put("specialField", specialField);
                if (projectId != null && !projectId.isEmpty())
                    checkInEventObj.put("queryEvent", projectId+specialField);
            }
        } else if (specialField != null && !specialField.isEmpty()) {
            checkInEventObj.put("specialField", specialField.toUpperCase());
            if (projectId != null && !projectId.isEmpty())
                checkInEventObj.put("queryEvent", projectId+specialField.toUpperCase());
        }else if (projectId != null && !projectId.isEmpty())
            checkInEventObj.put("queryEvent", projectId);

        // createdAt is the server timestamp when a network is available; offline with isOffline
        // true it is the device clock in milliseconds plus an isOffline flag; offline otherwise it
        // stays the server placeholder, which resolves when the queued write reaches the server.
        if (NetworkUtils.isConnected(context)){
            checkInEventObj.put("createdAt", ServerValue.TIMESTAMP);

        }else if (isOffline){
            checkInEventObj.put("createdAt", new java.util.Date().getTime());
            checkInEventObj.put("isOffline", true);
        }else{
            checkInEventObj.put("createdAt", ServerValue.TIMESTAMP);
        }
            // setValue replaces the whole cache node, so repeated calls for the same key keep only
            // the latest summary.
            eventRef.setValue(checkInEventObj);
    }
    /**
     * Stores the given map unchanged as the cache entry for the user and check-in key, replacing
     * any earlier entry; updateShiftDetail passes the shift check-in event map here.
     */
    private static void cacheShiftcheckIn(Context context, HashMap shiftcheckIn, String checkInId, String requesteduid) {

        String orgName = DataUtils.getOrganization(context);
            DatabaseReference eventRef = Helper.clientOrgRef(context).child(orgName).child("attendanceCacheData").child(requesteduid).child(checkInId);
            eventRef.setValue(shiftcheckIn);
    }

    /**
     * Writes a check-in event under a new push key and resolves with that key on server
     * confirmation or offline timeout, or with "" after an online timeout; the task never fails.
     * beaconsRangingList and
     * imageModeSettings must be non-null. Must run on a thread with a Looper, because the Handler
     * binds to the current thread.
     */
    public static Task<String> checkIn(Context context, double latitude, double longitude, String address, byte[] img, String projectId, ArrayList<KBeacon> beaconsRangingList, KBeacon nearestKBeacon, boolean inaccurate, String imageModeSettings, java.lang.Boolean isOffline, String notes, String specialField, String turboCharger, String placeName, Object qrDetailObj, boolean isLocationOverrideRequired, Project project, HashMap<String, Object> additionalData) {
        final Handler handler = new Handler();
        // A one-element array so the anonymous timeout and success listener can share a mutable
        // flag; once the timeout has run it is true and a late server confirmation changes
        // nothing.
        final boolean[] isFirebaseCompleted = {false};
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        // The signed-in user is the default actor; a kiosk user passed in additionalData replaces
        // it, and that user's key and organization then decide every path below.
        User user = DataUtils.getUser(context);
        if (additionalData != null) {
            if (additionalData.containsKey("isKiosk") && additionalData.containsKey("kioskUser")) {
                User activeUser = (User) additionalData.get("kioskUser");
                user = activeUser;
            }
        }
        String requestedCID = user.getKey();
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // push() creates a unique key on the device, so checkInId is known before any network
        // round trip and can be returned while the write is still queued offline.
        DatabaseReference eventRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).push();
        String checkInId = eventRef.getKey();
        HashMap checkInEventObj = new HashMap();
        HashMap locationObj = new HashMap();
        HashMap imageObj = new HashMap();
        HashMap<String, Object> beaconNearMe = new HashMap<>();
        if (latitude != 0D) {
            locationObj.put("latitude", latitude);
            locationObj.put("longitude", longitude);
            locationObj.put("address", address);
        }
        if (inaccurate)
            locationObj.put("inaccurate", true);
        // In both and default modes the photo is embedded directly as a data URL from
        // getBase64Image, together with the storage bucket name and content type; other modes
        // write no image.
        if (imageModeSettings.equalsIgnoreCase("both") || imageModeSettings.equalsIgnoreCase("default")) {
            Log.d("ShiftAttendanceImage", "In image"+img);
            imageObj.put("url",getBase64Image(img));
            imageObj.put("bucket",options.getStorageBucket());
            imageObj.put("contentType","image/jpeg");
            checkInEventObj.put("image",imageObj);
        }

        // Any kiosk value is stored as kioskDetails; a department is lifted out of it only when
        // the value is a HashMap with a non-null department.
        if (additionalData != null && additionalData.containsKey("kiosk")) {
            checkInEventObj.put("kiosk", true);
            checkInEventObj.put("kioskDetails", additionalData.get("kiosk"));
            if (additionalData.get("kiosk") instanceof HashMap) {
                HashMap kiosk = (HashMap) additionalData.get("kiosk");
                if (kiosk.get("department") != null) {
                    checkInEventObj.put("department", kiosk.get("department"));
                }
            }
        }

        if (beaconsRangingList.size() > 0) {
            if (nearestKBeacon != null) {
                beaconNearMe.put("beaconName", nearestKBeacon.getName());
                beaconNearMe.put("beaconPlace", nearestKBeacon.getPlaceName());
                beaconNearMe.put("beaconID", nearestKBeacon.getSerialNumber());
                beaconNearMe.put("beaconBattery", nearestKBeacon.getBattery());
                beaconNearMe.put("beaconRSSI", nearestKBeacon.getRSSI());
                checkInEventObj.put("beaconNearMe", beaconNearMe);

                checkInEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            } else {
                checkInEventObj.put("beaconNearMe", "None");
                checkInEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            }
        } else {
            checkInEventObj.put("beaconsRanging", "None");
        }
        // For the three override flags only the presence of the key matters and the stored value
        // is always true; mlDetails and qrAttendanceObj copy the supplied values.
        if (additionalData != null){
            if (additionalData.containsKey("mlDetails"))
                checkInEventObj.put("mlDetails", additionalData.get("mlDetails"));
            if (additionalData.containsKey("mlOverride"))
                checkInEventObj.put("mlOverride", true);

            if (additionalData.containsKey("facialOverride"))
                checkInEventObj.put("facialOverride", true);

            if (additionalData.containsKey("qrAttendanceObj"))
                checkInEventObj.put("qrAttendanceObj", additionalData.get("qrAttendanceObj"));

            if (additionalData.containsKey("livenessOverride"))
                checkInEventObj.put("livenessOverride", true);
        }

        checkInEventObj.put("event", "checkIn");
        checkInEventObj.put("project", projectId);
        if (latitude != 0D)
            checkInEventObj.put("location", locationObj);
        // deviceTime records the device clock while st is the server's time; the offline timeout
        // path later overwrites deviceTime.
        checkInEventObj.put("deviceTime", new java.util.Date().getTime());
        checkInEventObj.put("st", ServerValue.TIMESTAMP);
        // With a project that has a coordinate list, the event's project field switches from
        // projectId to the project name, even when the list is empty and no pjtCoordinates map is
        // built.
        if (project != null && project.getCoordinates() != null) {
            if (project.getCoordinates().size() > 0) {
                try {
                    HashMap pjtCoordinates = new HashMap();

                    pjtCoordinates.put("coordinates", project.getCoordinates().get(0));
                    pjtCoordinates.put("name", project.getName());
                    // Same two-decimal rounding to a string, e.g. a distance of 3.14159 becomes
                    // 314.159, rounds to 314 and divides back to 3.14.
                    pjtCoordinates.put("distance", "" + (Math.round((project.getDistanceBtwCurrentAndGeoLoc() * 100.0)) / 100.0));
                    pjtCoordinates.put("distanceInMeters", project.getDistanceInMeters());

                    checkInEventObj.put("pjtCoordinates", pjtCoordinates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            checkInEventObj.put("project", project.getName());
        }
        if (isLocationOverrideRequired) {
            checkInEventObj.put("locationOverride", true);

        }
        if (placeName != null && !placeName.isEmpty()) {
            checkInEventObj.put("placeName", placeName);
        }

        if (qrDetailObj != null && !qrDetailObj.toString().isEmpty()) {
            checkInEventObj.put("qrDetailObj", qrDetailObj);
        }
        if (notes != null && !notes.isEmpty())
            checkInEventObj.put("notes", notes);

        // Here turboCharger only changes the case of specialField and is written on its own below;
        // unlike cacheCheckIn, no queryEvent is written when specialField is empty, not even
        // projectId alone.
        if (specialField != null && !specialField.isEmpty()) {
            if (turboCharger != null && !turboCharger.isEmpty()) {
                checkInEventObj.put("specialField", specialField);
                if (projectId != null && !projectId.isEmpty())
                    checkInEventObj.put("queryEvent", projectId + specialField);
            } else {
                checkInEventObj.put("specialField", specialField.toUpperCase());
                if (projectId != null && !projectId.isEmpty())
                    checkInEventObj.put("queryEvent", projectId + specialField.toUpperCase());
            }
        }

        if (turboCharger != null && !turboCharger.isEmpty())
            checkInEventObj.put("turboCharger", turboCharger);

        // Same createdAt rule as in cacheCheckIn, decided by connectivity at the moment the event
        // is built.
        if (NetworkUtils.isConnected(context)) {
            checkInEventObj.put("createdAt", ServerValue.TIMESTAMP);
        } else if (isOffline) {
            checkInEventObj.put("createdAt", new java.util.Date().getTime());
            checkInEventObj.put("isOffline", true);
        } else {
            checkInEventObj.put("createdAt", ServerValue.TIMESTAMP);
        }

        // Runs if the server has not confirmed the write within 5 seconds
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Set first so that a server confirmation arriving later finds the flag and does
                // nothing.
                isFirebaseCompleted[0] = true;
                // Offline, the queued event is kept: createdAt and deviceTime are both reset to
                // the same device time at the timeout, the summary is cached and the task resolves
                // with the key, while the queued writes wait for the connection to return.
                if (isOffline) {
                    HashMap<String, Object> childUpdates = new HashMap<>();
                    Long nowMillis = new java.util.Date().getTime();
                    childUpdates.put("createdAt", nowMillis);
                    childUpdates.put("deviceTime", nowMillis);
                    childUpdates.put("isOffline", true);
                    eventRef.updateChildren(childUpdates);
                    cacheCheckIn(checkInId, context, latitude, longitude, address, projectId, beaconsRangingList, nearestKBeacon, inaccurate, isOffline, notes, specialField, turboCharger, requestedCID, placeName, qrDetailObj, project, additionalData);
                    taskCompletionSource.setResult(checkInId);
                } else {
                    // Online but unconfirmed: the pending event is removed. The task resolves
                    // with an empty string.
                    eventRef.removeValue();
                    taskCompletionSource.setResult("");
                }
            }
        };
        // Five seconds is the whole window for the server to confirm; after it, the timeout
        // decides the result.
        handler.postDelayed(runnable, 5000);
        String finalRequestedCID1 = requestedCID;
        // The success listener fires only after the server confirms the write; no failure listener
        // is attached, so a failed write leaves the result to the timeout.
        eventRef.setValue(checkInEventObj).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (!isFirebaseCompleted[0]) {
                    // bolts throws when a result is set twice, so this check keeps the path from
                    // colliding with an earlier settlement.
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(checkInId);
                    }
                    // The Handler was created for this call only, so clearing all of its callbacks
                    // cancels just this call's timeout.
                    handler.removeCallbacksAndMessages(null);
                    // The summary is cached only after confirmation or at the offline timeout,
                    // never for an event the timeout removed.
                    cacheCheckIn(checkInId, context, latitude, longitude, address, projectId, beaconsRangingList, nearestKBeacon, inaccurate, isOffline, notes, specialField, turboCharger, finalRequestedCID1,placeName, qrDetailObj, project, additionalData);
                }
            }
        });
        return taskCompletionSource.getTask();
    }
    /**
     * Writes a checkOut event and resolves with its key once the server confirms or the offline
     * timeout runs, or with an empty string after an online timeout, which also removes the
     * pending event; the task never fails. With a check-in key the event key is that key plus
     * ||out, so each check-in has one fixed checkout node and a repeat overwrites it; without one
     * a push key is used. On success or offline timeout the cached check-in summary is deleted.
     * beaconsRangingList and imageModeSettings must be non-null.
     */
    public static Task<String> checkOut(Context context, String checkInId, double latitude, double longitude, String address, byte[] img, String projectId, ArrayList<KBeacon> beaconsRangingList, KBeacon nearestKBeacon, boolean inaccurate, String imageModeSettings, java.lang.Boolean isOffline, String notes, String specialField, String turboCharger, boolean isLocationOverrideRequired, Project project, HashMap<String, Object> additionalData) {
        final Handler handler = new Handler();
        final boolean[] isFirebaseCompleted = {false};
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        User user = DataUtils.getUser(context);
        if (additionalData != null) {
            if (additionalData.containsKey("isKiosk") && additionalData.containsKey("kioskUser")) {
                user = (User) additionalData.get("kioskUser");
            }
        }
        String requesteUID = user.getKey();
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        DatabaseReference eventRef;
        if (checkInId != null && !checkInId.isEmpty()) {
            // For example check-in key -N1 gives the checkout key -N1||out.
            eventRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId + "||out");
        } else {
            eventRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).push();
        }
        String checkOutId = eventRef.getKey();
        HashMap checkOutEventObj = new HashMap();
        HashMap locationObj = new HashMap();
        HashMap<String, Object> beaconNearMe = new HashMap<>();
        HashMap imageObj = new HashMap();

        if (latitude != 0D) {
            locationObj.put("latitude", latitude);
            locationObj.put("longitude", longitude);
            locationObj.put("address", address);
        }
        if (inaccurate)
            locationObj.put("inaccurate", true);
        // Only both mode embeds a checkout photo; default mode, which embeds one at check-in, does
        // not.
        if (imageModeSettings.equalsIgnoreCase("both")) {
            Log.d("ShiftAttendanceImage", "Out image"+img);
            imageObj.put("url",getBase64Image(img));
            imageObj.put("bucket",options.getStorageBucket());
            imageObj.put("contentType","image/jpeg");
            checkOutEventObj.put("image",imageObj);
        }
        if (additionalData != null && additionalData.containsKey("kiosk")) {
            checkOutEventObj.put("kiosk", true);
            checkOutEventObj.put("kioskDetails", additionalData.get("kiosk"));
            if (additionalData.get("kiosk") instanceof HashMap) {
                HashMap kiosk = (HashMap) additionalData.get("kiosk");
                if (kiosk.get("department") != null) {
                    checkOutEventObj.put("department", kiosk.get("department"));
                }
            }
        }
        if (beaconsRangingList.size() > 0) {
            if (nearestKBeacon != null) {
                beaconNearMe.put("beaconName", nearestKBeacon.getName());
                beaconNearMe.put("beaconPlace", nearestKBeacon.getPlaceName());
                beaconNearMe.put("beaconID", nearestKBeacon.getSerialNumber());
                beaconNearMe.put("beaconBattery", nearestKBeacon.getBattery());
                beaconNearMe.put("beaconRSSI", nearestKBeacon.getRSSI());
                checkOutEventObj.put("beaconNearMe", beaconNearMe);
                checkOutEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            } else {
                checkOutEventObj.put("beaconNearMe", "None");
                checkOutEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            }
        } else {
            checkOutEventObj.put("beaconsRanging", "None");
        }
        checkOutEventObj.put("event", "checkOut");
        checkOutEventObj.put("project", projectId);
        // Without braces, only the location put depends on this check; deviceTime, st and the
        // project block run for every checkout.
        if (latitude != 0D)
            checkOutEventObj.put("location", locationObj);
            checkOutEventObj.put("deviceTime", new java.util.Date().getTime());
            checkOutEventObj.put("st", ServerValue.TIMESTAMP);
            // As at check-in, a project with a coordinate list replaces projectId with the project
            // name in the project field.
            if (project != null && project.getCoordinates() != null) {
                if (project.getCoordinates().size() > 0) {
                    try {
                        HashMap pjtCoordinates1 = new HashMap();

                        pjtCoordinates1.put("coordinates", project.getCoordinates().get(0));
                        pjtCoordinates1.put("name", project.getName());
                        pjtCoordinates1.put("distance", "" + (Math.round((project.getDistanceBtwCurrentAndGeoLoc() * 100.0)) / 100.0));
                        pjtCoordinates1.put("distanceInMeters", project.getDistanceInMeters());

                        checkOutEventObj.put("pjtCoordinates", pjtCoordinates1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                checkOutEventObj.put("project", project.getName());
            }
        if (isLocationOverrideRequired) {
            checkOutEventObj.put("locationOverride", true);
        }
        if (notes != null && !notes.isEmpty())
            checkOutEventObj.put("notes", notes);

        // Same specialField and queryEvent rule as cacheCheckIn, except that no queryEvent is
        // written from projectId alone.
        if (turboCharger != null && !turboCharger.isEmpty()) {
            checkOutEventObj.put("turboCharger", turboCharger);
            if (specialField != null && !specialField.isEmpty()) {
                checkOutEventObj.put("specialField", specialField);
                if (projectId != null && !projectId.isEmpty())
                    checkOutEventObj.put("queryEvent", projectId + specialField);
            }
        } else if (specialField != null && !specialField.isEmpty()) {
            checkOutEventObj.put("specialField", specialField.toUpperCase());
            if (projectId != null && !projectId.isEmpty())
                checkOutEventObj.put("queryEvent", projectId + specialField.toUpperCase());
        }

        if (additionalData != null){
            if (additionalData.containsKey("mlDetails"))
                checkOutEventObj.put("mlDetails", additionalData.get("mlDetails"));
            if (additionalData.containsKey("mlOverride"))
                checkOutEventObj.put("mlOverride", true);

            if (additionalData.containsKey("facialOverride"))
                checkOutEventObj.put("facialOverride", true);

            if (additionalData.containsKey("qrAttendanceObj"))
                checkOutEventObj.put("qrAttendanceObj", additionalData.get("qrAttendanceObj"));

            if (additionalData.containsKey("livenessOverride"))
                checkOutEventObj.put("livenessOverride", true);
        }
        // Links the checkout back to its check-in event; left out when the key is null or empty.
        if (checkInId != null && !checkInId.isEmpty())
            checkOutEventObj.put("clockInReferenceKey", checkInId);


        if (NetworkUtils.isConnected(context)){
            checkOutEventObj.put("createdAt", ServerValue.TIMESTAMP);
        }else if (isOffline){
            checkOutEventObj.put("createdAt", new java.util.Date().getTime());
            checkOutEventObj.put("isOffline", true);
        }else {
            checkOutEventObj.put("createdAt", ServerValue.TIMESTAMP);
        }

        // Effectively final copies so the anonymous classes below can capture them; eventRef
        // itself is assigned in two branches and cannot be captured directly.
        DatabaseReference finalEventRef = eventRef;
        String finalRequesteUID = requesteUID;
        // Runs if the server has not confirmed the write within 5 seconds
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isFirebaseCompleted[0] = true;
                // Offline, the queued checkout is kept with fresh device times, the check-in
                // summary is deleted and the key is returned, as in checkIn.
                if (isOffline) {
                    HashMap<String, Object> childUpdates = new HashMap<>();
                    Long nowMillis = new java.util.Date().getTime();
                    childUpdates.put("createdAt", nowMillis);
                    childUpdates.put("deviceTime", nowMillis);
                    childUpdates.put("isOffline", true);
                    finalEventRef.updateChildren(childUpdates);

                    deleteCachedCheckIn(checkInId, context, finalRequesteUID);
                    taskCompletionSource.setResult(checkOutId);
                } else {
                    // Online but unconfirmed, the pending checkout is removed and an empty string
                    // returned, while the check-in summary stays.
                    finalEventRef.removeValue();
                    taskCompletionSource.setResult("");
                }
            }
        };
        handler.postDelayed(runnable, 5000);
        // The cache is cleared only after the server confirms, so an unconfirmed online checkout
        // leaves the open check-in summary in place.
        eventRef.setValue(checkOutEventObj).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (!isFirebaseCompleted[0]) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(checkOutId);
                    }
                    handler.removeCallbacksAndMessages(null);
                    deleteCachedCheckIn(checkInId, context, finalRequesteUID);
                }
            }
        });
        return taskCompletionSource.getTask();
    }
    /**
     * Deletes one cached check-in summary. Returns without writing when checkInId or context is
     * null, which covers checkouts made without a check-in key; a null checkInUID falls back to
     * the signed-in user's uid.
     */
    public static void deleteCachedCheckIn(String checkInId, Context context, String checkInUID) {
        if (checkInId == null || context == null)
            return;

        String orgName = DataUtils.getOrganization(context);

        String getActiveUserId;
        if (checkInUID != null)
            getActiveUserId = checkInUID;
        else
            getActiveUserId = Helper.getUserUid(context);
        DatabaseReference eventRef = Helper.clientOrgRef(context).child(orgName).child("attendanceCacheData").child(getActiveUserId).child(checkInId);
        eventRef.removeValue();
    }
    /**
     * Package-private bridge to revertShiftClockOutBatch.
     */
    static void revertShiftClockOutBatchForward(Context context, String organization, String userId, String eventId, String shiftDay, String shiftId) {
        revertShiftClockOutBatch(context, organization, userId, eventId, shiftDay, shiftId);
    }

    /**
     * Reverses a clock-out batch write: removes the attendance event and
     * reopens the shift node.
     */
    private static void revertShiftClockOutBatch(Context context, String organization, String userId, String eventId, String shiftDay, String shiftId) {
        final DatabaseReference orgRef = Helper.clientOrgRef(context).child(organization);

        HashMap<String, Object> revertUpdates = new HashMap<>();
        // Null deletes the clock-out event within the same multi-path write.
        revertUpdates.put("attendanceEvents/" + userId + "/" + eventId, null);
        // Revert the shift-node fields set during the clock-out batch
        String shiftPath = "shifts/days/" + shiftDay + "/" + shiftId + "/";
        // Sets the three shift fields back to their clocked-in state: isCheckedIn true and no
        // clockout or attOutRefKey.
        revertUpdates.put(shiftPath + "isCheckedIn", true);
        revertUpdates.put(shiftPath + "clockout", null);
        revertUpdates.put(shiftPath + "attOutRefKey", null);
        // One updateChildren call applies the event deletion and the shift changes together; its
        // result is not observed.
        orgRef.updateChildren(revertUpdates);
    }
    /**
     * Returns the image as a JPEG data URL, or the fixed fallback string when the bytes are null
     * or empty or the data URL is 1024 characters or shorter. The prefix is 23 characters and
     * Base64 takes 4 characters per started 3 bytes, so 750 bytes give 23 + 1000 = 1023 characters
     * and fall back, while 751 bytes give 23 + 1004 = 1027 and are kept.
     */
    public static String getBase64Image(byte[] img) {
        String base64 = "";
        String fallbackError = "https://firebasestorage.googleapis.com/v0/b/sample-bucket/o/asset%2FPhotofailed.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        if (img != null && img.length != 0){
            String encodedImage = Base64.encodeToString(img, Base64.NO_WRAP);
            base64 = "data:image/jpeg;base64," + encodedImage;
        // too short to be a usable image
        if (base64.length() <= 1024) {
            base64 = fallbackError;
            }
        } else base64 = fallbackError;
        return base64;
    }

    /**
     * Writes a shift clock-in and resolves with the new event key once the server confirms it or
     * the offline timeout runs. It resolves with null when another shift action is running,
     * shiftListItem is null, the shift is already checked in, the shift read is cancelled, or the
     * write stays unconfirmed while online, in which case the pending event is removed. After the
     * event is written, updateShiftDetail marks the shift checked in and caches the event map.
     * Needs a Looper thread and non-null beaconsRangingList and imageModeSettings.
     */
    public static Task<String> shiftCheckIn(Context context, double latitude, double longitude, String address, byte[] img, String projectId, ArrayList<KBeacon> beaconsRangingList, KBeacon nearestKBeacon, boolean inaccurate, String imageModeSettings, java.lang.Boolean isOffline, String notes,
                                            String shiftId, String specialField, boolean isLocationOverrideRequired, ShiftListItem shiftListItem, AttendanceEvent attendanceEvent, Project project, boolean needSelfie, HashMap<String, Object> additionalData) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        // Check-and-set of the shared guard: a call arriving while another shift action runs
        // resolves with null at once and leaves the guard as it is.
        if(!isCheckingCompleted){
            taskCompletionSource.setResult(null);
            return taskCompletionSource.getTask();
        }else isCheckingCompleted=false;
        // The guard was just taken, so it is released before this early return.
        if (shiftListItem == null) {
            isCheckingCompleted = true;
            taskCompletionSource.setResult(null);
            return taskCompletionSource.getTask();
        }
        final Handler handler = new Handler();
        final boolean[] isFirebaseCompleted = {false};
        User user = DataUtils.getUser(context);
        if (additionalData != null) {
            if (additionalData.containsKey("isKiosk") && additionalData.containsKey("kioskUser")) {
                user = (User) additionalData.get("kioskUser");
            }
        }
        User finalUser = user;
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        DatabaseReference eventRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).push();
        String checkInId = eventRef.getKey();
        // Copies the caller's list; the beacon fields below read only the copy.
        ArrayList<KBeacon> beacons = new ArrayList<>(beaconsRangingList);
        HashMap checkInEventObj = new HashMap();
        HashMap locationObj = new HashMap();
        HashMap imageObj = new HashMap();
        HashMap<String, Object> beaconNearMe = new HashMap<>();
        if (latitude != 0D) {
            locationObj.put("latitude", latitude);
            locationObj.put("longitude", longitude);
            locationObj.put("address", address);
        }
        if (inaccurate)
            locationObj.put("inaccurate", true);
        if (imageModeSettings.equalsIgnoreCase("both") || imageModeSettings.equalsIgnoreCase("default")) {
            Log.d("ShiftAttendanceImage", "In image"+img);
            imageObj.put("url",getBase64Image(img));
            imageObj.put("bucket",options.getStorageBucket());
            imageObj.put("contentType","image/jpeg");
            checkInEventObj.put("image",imageObj);
        }
        if (beacons.size() > 0) {
            if (nearestKBeacon != null) {
                beaconNearMe.put("beaconName", nearestKBeacon.getName());
                beaconNearMe.put("beaconPlace", nearestKBeacon.getPlaceName());
                beaconNearMe.put("beaconID", nearestKBeacon.getSerialNumber());
                beaconNearMe.put("beaconBattery", nearestKBeacon.getBattery());
                beaconNearMe.put("beaconRSSI", nearestKBeacon.getRSSI());
                checkInEventObj.put("beaconNearMe", beaconNearMe);

                checkInEventObj.put("beaconsRanging", getRangingList(beacons));
            } else {
                checkInEventObj.put("beaconNearMe", "None");
                checkInEventObj.put("beaconsRanging", getRangingList(beacons));
            }
        } else {
            checkInEventObj.put("beaconsRanging", "None");
        }

        checkInEventObj.put("event", "checkIn");
        if (latitude != 0D)
            checkInEventObj.put("location", locationObj);
        // deviceTime uses the device clock and is logged; the offline timeout later overwrites it.
        long endTime = new java.util.Date().getTime();
        Log.d("timeStampCheck", "deviceTime"+endTime);
        checkInEventObj.put("deviceTime",endTime);
        checkInEventObj.put("st", ServerValue.TIMESTAMP);
        // Shift id and day come from shiftListItem and tie the event to that shift's node under
        // shifts/days.
        checkInEventObj.put("shiftId", shiftListItem.getKey());
        checkInEventObj.put("shiftDay", shiftListItem.getShiftDay());
        if (additionalData != null){

            if (additionalData.containsKey("mlDetails"))
                checkInEventObj.put("mlDetails", additionalData.get("mlDetails"));
            if (additionalData.containsKey("mlOverride"))
                checkInEventObj.put("mlOverride", true);

            if (additionalData.containsKey("facialOverride"))
                checkInEventObj.put("facialOverride", true);

            if (additionalData.containsKey("qrAttendanceObj"))
                checkInEventObj.put("qrAttendanceObj", additionalData.get("qrAttendanceObj"));

            if (additionalData.containsKey("livenessOverride"))
                checkInEventObj.put("livenessOverride", true);
        }
        if (additionalData != null && additionalData.containsKey("kiosk")) {
            checkInEventObj.put("kiosk", true);
            checkInEventObj.put("kioskDetails", additionalData.get("kiosk"));
            if (additionalData.get("kiosk") instanceof HashMap) {
                HashMap kiosk = (HashMap) additionalData.get("kiosk");
                if (kiosk.get("department") != null) {
                    checkInEventObj.put("department", kiosk.get("department"));
                }
            }
        }
        if (isLocationOverrideRequired) {
            checkInEventObj.put("locationOverride", true);
        }
        // Shift location id and name come from additionalData when both exist; the project block
        // below overwrites the same two keys when it runs.
        if (additionalData != null && additionalData.get("shiftLocationId") != null && additionalData.get("shiftLocationName") != null) {
            checkInEventObj.put("locationId", additionalData.get("shiftLocationId"));
            checkInEventObj.put("locationName", additionalData.get("shiftLocationName"));
        }

        // Reads geofence data from the project's gps map, clears its distance keys only when that
        // map exists, and sets both project and placeName to the project name. Exceptions are
        // printed and swallowed, so pjtCoordinates can be missing while the keys written before
        // the failure stay.
        if (project != null && (project.getCoordinates() != null || project.getGps() !=null )) {
            try {
                HashMap pjtCoordinates = new HashMap();
                pjtCoordinates.put("locId", project.getLocId());
                checkInEventObj.put("locationId", project.getLocationId());
                checkInEventObj.put("locationName", project.getName());
                pjtCoordinates.put("hasGeofence", project.getHasGeoFence());
                pjtCoordinates.put("isActive", project.isActive());
                if (project.getCoordinates() != null && project.getCoordinates().size() > 0) {
                    pjtCoordinates.put("coordinates", project.getCoordinates().get(0));
                }
                pjtCoordinates.put("name", project.getName());
                if (project.getGps() != null && project.getGps().get("distanceInMeters") != null) {
                    pjtCoordinates.put("distanceInMeters", project.getGps().get("distanceInMeters"));
                }
                if (project.getGps() != null && project.getGps().get("distanceBtwCurrentAndGeoLoc") != null && project.getGps().get("distanceBtwCurrentAndGeoLoc") instanceof Double) {
                    double distance = (double) project.getGps().get("distanceBtwCurrentAndGeoLoc");
                    pjtCoordinates.put("distance", "" + (Math.round((distance * 100.0)) / 100.0));
                }
                if (project.getGps() != null) {
                    project.getGps().put("distance", null);
                    project.getGps().put("distanceInMeters", null);
                    project.getGps().put("distanceBtwCurrentAndGeoLoc", null);
                }
                pjtCoordinates.put("gps", project.getGps());
                checkInEventObj.put("pjtCoordinates", pjtCoordinates);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkInEventObj.put("project", project.getName());
            checkInEventObj.put("placeName", project.getName());
        }

        // Kept in a variable because it also becomes the shift's clockin value in
        // updateShiftDetail; a server placeholder there resolves to the server's time on write.
        Object createdAt;
        if (NetworkUtils.isConnected(context)) {
            createdAt = ServerValue.TIMESTAMP;
            checkInEventObj.put("createdAt", createdAt);
        } else if (isOffline) {
            createdAt = new java.util.Date().getTime();
            checkInEventObj.put("createdAt", createdAt);
            checkInEventObj.put("isOffline", true);
        } else {
            createdAt = ServerValue.TIMESTAMP;
            checkInEventObj.put("createdAt", createdAt);
        }

        checkInEventObj.put("actionDate", TimeUtils.startOfDay(Calendar.getInstance().getTimeInMillis()));

        DatabaseReference shiftRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("shifts").child("days").child(shiftListItem.getShiftDay()).child(shiftListItem.getKey());
        // A persistent listener used as a one-shot read; each callback removes it first.
        shiftRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Removing the listener before writing matters: the isCheckedIn value written
                // later would otherwise fire this callback again and start a second clock-in.
                shiftRef.removeEventListener(this);
                // Only a map value counts as shift data; a missing or non-map shift gives null,
                // and then updateShiftDetail writes nothing to the shift or the cache.
                HashMap<String, Object> shiftData = dataSnapshot.getValue() instanceof HashMap ? (HashMap<String, Object>) dataSnapshot.getValue() : null;
                // Boolean.TRUE.equals is false for a missing or non-boolean flag, so only an
                // explicit true blocks the clock-in.
                if (shiftData != null && Boolean.TRUE.equals(shiftData.get("isCheckedIn"))) {
                    // this shift is already clocked in
                    setCheckingCompleted(true);
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                    return;
                }
                // Runs if the server has not confirmed the write within 5 seconds
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        isFirebaseCompleted[0] = true;
                        // Offline, the queued event is kept with fresh device times and the shift
                        // is still updated and cached; shiftData here is the snapshot read above
                        // and checkInEventObj becomes the cache entry.
                        if (isOffline) {
                            HashMap<String, Object> childUpdates = new HashMap<>();
                            Long nowMillis = new java.util.Date().getTime();
                            childUpdates.put("createdAt", nowMillis);
                            childUpdates.put("deviceTime", nowMillis);
                            childUpdates.put("isOffline", true);
                            eventRef.updateChildren(childUpdates);
                            updateShiftDetail(context, shiftListItem.getShiftDay(), shiftListItem.getKey(), createdAt, checkInId, true, shiftRef, checkInEventObj, additionalData, finalUser.getKey(), shiftData, null);
                            taskCompletionSource.setResult(checkInId);
                        } else {
                            eventRef.removeValue();
                            // Online but unconfirmed, the pending event is removed and the call
                            // resolves with null rather than an empty string.
                            taskCompletionSource.setResult(null);
                        }
                        // Released on both timeout branches, after the result is set.
                        setCheckingCompleted(true);
                    }
                };
                handler.postDelayed(runnable, 5000);
                eventRef.setValue(checkInEventObj).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Ignored when the timeout already ran; otherwise the timeout is cancelled
                        // before the shift is updated.
                        if (!isFirebaseCompleted[0]) {
                            handler.removeCallbacksAndMessages(null);
                            updateShiftDetail(context, shiftListItem.getShiftDay(), shiftListItem.getKey(), createdAt, checkInId, true, shiftRef, checkInEventObj, additionalData, finalUser.getKey(), shiftData, null);
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(checkInId);
                            }
                            setCheckingCompleted(true);
                            // The selfie listener hears about the clock-in only here, on server
                            // confirmation, not on the offline timeout path.
                            if (needSelfie && shiftClockInSelfieListener != null)
                                shiftClockInSelfieListener.onShiftClockedIn(shiftListItem);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read releases the guard and resolves with null without writing
                // anything.
                shiftRef.removeEventListener(this);
                setCheckingCompleted(true);
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
            }
        });
        return taskCompletionSource.getTask();
    }
    /**
     * Writes a shift clock-out in one batch with the shift node update and cache deletion. It
     * resolves with the clock-out key on confirmation or offline timeout, with an empty string
     * when the online timeout reverts the batch, with an error when the batch fails, or with null
     * when the guard is busy, shiftListItem is null or the cached-event lookup fails. A pending
     * smart clock-out request is consumed here and can backdate createdAt to the shift end. Needs
     * a Looper thread and non-null beaconsRangingList and imageModeSettings.
     */
    public static Task<String> shiftCheckOut(Context context, String checkInId, double latitude, double longitude, String address, byte[] img, String projectId, ArrayList<KBeacon> beaconsRangingList, KBeacon nearestKBeacon, boolean inaccurate, String imageModeSettings, java.lang.Boolean isOffline, String notes, String shiftId, String specialField, boolean isLocationOverrideRequired, ShiftListItem shiftListItem, AttendanceEvent attendanceEvent, Project project, HashMap<String, Object> additionalData, boolean shiftEndFailcase, ShiftListItem pairShiftItem) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        if(!isCheckingCompleted){
            taskCompletionSource.setResult(null);
            return taskCompletionSource.getTask();
        }else isCheckingCompleted=false;
        if (shiftListItem == null) {
            isCheckingCompleted = true;
            taskCompletionSource.setResult(null);
            return taskCompletionSource.getTask();
        }
        final Handler handler = new Handler();
        final boolean[] isFirebaseCompleted = {false};
        User user = DataUtils.getUser(context);
        if (additionalData != null) {
            if (additionalData.containsKey("isKiosk") && additionalData.containsKey("kioskUser")) {
                user = (User) additionalData.get("kioskUser");
            }
        }
        User finalUser = user;
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        DatabaseReference eventRef;
        String checkOutId;
        // With a check-in key the clock-out key is that key plus ||out, the same scheme as
        // checkOut, so a retry targets the same node; otherwise a push key is used.
        if (checkInId != null && !checkInId.isEmpty()) {
            checkOutId = checkInId + "||out";
            eventRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkOutId);
        } else {
            eventRef = Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).push();
            checkOutId = eventRef.getKey();
        }
        boolean isClockOutAfterExpired = false;
        // The smart clock-out flag is read and cleared at once, so only this clock-out is marked,
        // even if its write later fails.
        if (ShiftEndClockOutTrigger.INSTANCE.isSmartClockOut()) {
            isClockOutAfterExpired = true;
            ShiftEndClockOutTrigger.INSTANCE.clearSmartClockOut();
        }
        HashMap checkOutEventObj = new HashMap();
        HashMap locationObj = new HashMap();
        HashMap<String, Object> beaconNearMe = new HashMap<>();
        HashMap imageObj = new HashMap();
        if (latitude != 0D) {
            locationObj.put("latitude", latitude);
            locationObj.put("longitude", longitude);
            locationObj.put("address", address);
        }
        if (inaccurate)
            locationObj.put("inaccurate", true);
        // As in checkOut, only both mode embeds a photo.
        if (imageModeSettings.equalsIgnoreCase("both")) {
            Log.d("ShiftAttendanceImage", "Out image"+img);
            imageObj.put("url",getBase64Image(img));
            imageObj.put("bucket",options.getStorageBucket());
            imageObj.put("contentType","image/jpeg");
            checkOutEventObj.put("image",imageObj);
        }
        if (beaconsRangingList.size() > 0) {
            if (nearestKBeacon != null) {
                beaconNearMe.put("beaconName", nearestKBeacon.getName());
                beaconNearMe.put("beaconPlace", nearestKBeacon.getPlaceName());
                beaconNearMe.put("beaconID", nearestKBeacon.getSerialNumber());
                beaconNearMe.put("beaconBattery", nearestKBeacon.getBattery());
                beaconNearMe.put("beaconRSSI", nearestKBeacon.getRSSI());
                checkOutEventObj.put("beaconNearMe", beaconNearMe);
                checkOutEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            } else {
                checkOutEventObj.put("beaconNearMe", "None");
                checkOutEventObj.put("beaconsRanging", getRangingList(beaconsRangingList));
            }
        } else {
            checkOutEventObj.put("beaconsRanging", "None");
        }
        checkOutEventObj.put("event", "checkOut");
        if (latitude != 0D)
            checkOutEventObj.put("location", locationObj);
        checkOutEventObj.put("deviceTime", new java.util.Date().getTime());
        checkOutEventObj.put("st", ServerValue.TIMESTAMP);
        checkOutEventObj.put("shiftId", shiftListItem.getKey());
        checkOutEventObj.put("shiftDay", shiftListItem.getShiftDay());

        if (additionalData != null){
            if (additionalData.containsKey("mlDetails"))
                checkOutEventObj.put("mlDetails", additionalData.get("mlDetails"));
            if (additionalData.containsKey("mlOverride"))
                checkOutEventObj.put("mlOverride", true);
            if (additionalData.containsKey("facialOverride"))
                checkOutEventObj.put("facialOverride", true);
            if (additionalData.containsKey("qrAttendanceObj"))
                checkOutEventObj.put("qrAttendanceObj", additionalData.get("qrAttendanceObj"));
            if (additionalData.containsKey("livenessOverride"))
                checkOutEventObj.put("livenessOverride", true);
        }
        if (additionalData != null && additionalData.containsKey("kiosk")) {
            checkOutEventObj.put("kiosk", true);
            checkOutEventObj.put("kioskDetails", additionalData.get("kiosk"));
            if (additionalData.get("kiosk") instanceof HashMap) {
                HashMap kiosk = (HashMap) additionalData.get("kiosk");
                if (kiosk.get("department") != null) {
                    checkOutEventObj.put("department", kiosk.get("department"));
                }
            }
        }
        // As at shift clock-in, the project block below replaces these two keys when it runs.
        if (additionalData != null && additionalData.get("shiftLocationId") != null && additionalData.get("shiftLocationName") != null) {
            checkOutEventObj.put("locationId", additionalData.get("shiftLocationId"));
            checkOutEventObj.put("locationName", additionalData.get("shiftLocationName"));
        }
        if (project != null && (project.getCoordinates() != null || project.getGps() !=null )) {
            try {
                HashMap pjtCoordinates1 = new HashMap();
                pjtCoordinates1.put("locId", project.getLocId());
                checkOutEventObj.put("locationId", project.getLocationId());
                checkOutEventObj.put("locationName", project.getName());
                pjtCoordinates1.put("hasGeofence", project.getHasGeoFence());
                pjtCoordinates1.put("isActive", project.isActive());
                if (project.getCoordinates() != null && project.getCoordinates().size() > 0) {
                    pjtCoordinates1.put("coordinates", project.getCoordinates().get(0));
                }
                pjtCoordinates1.put("name", project.getName());
                if (project.getGps() != null && project.getGps().get("distanceInMeters") != null) {
                    pjtCoordinates1.put("distanceInMeters", project.getGps().get("distanceInMeters"));
                }
                if (project.getGps() != null && project.getGps().get("distanceBtwCurrentAndGeoLoc") != null && project.getGps().get("distanceBtwCurrentAndGeoLoc") instanceof Double) {
                    double distance = (double) project.getGps().get("distanceBtwCurrentAndGeoLoc");
                    pjtCoordinates1.put("distance", "" + (Math.round((distance * 100.0)) / 100.0));
                }
                if (project.getGps() != null) {
                    project.getGps().put("distance", null);
                    project.getGps().put("distanceInMeters", null);
                    project.getGps().put("distanceBtwCurrentAndGeoLoc", null);
                }
                pjtCoordinates1.put("gps", project.getGps());
                checkOutEventObj.put("pjtCoordinates", pjtCoordinates1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkOutEventObj.put("project", project.getName());
            checkOutEventObj.put("placeName", project.getName());
        }
        if (isLocationOverrideRequired) {
            checkOutEventObj.put("locationOverride", true);
        }
        // Links the clock-out to its check-in event; the same key also names the cache entry that
        // the batch deletes.
        if (checkInId != null && !checkInId.isEmpty())
            checkOutEventObj.put("clockInReferenceKey", checkInId);

        Object createdAt;
        if (NetworkUtils.isConnected(context)) {
            createdAt = ServerValue.TIMESTAMP;
            checkOutEventObj.put("createdAt", createdAt);
        } else if (isOffline) {
            // createdAt doubles as the shift's clockout value; offline it is the device time.
            createdAt = new java.util.Date().getTime();
            checkOutEventObj.put("createdAt", new java.util.Date().getTime());
            checkOutEventObj.put("isOffline", true);
        } else {
            createdAt = ServerValue.TIMESTAMP;
            checkOutEventObj.put("createdAt", createdAt);
        }
        // Smart clock-out data comes from shared preferences: originalEndTime defaults to the
        // extended end when not stored, the grace period to 5 minutes, and a missing extended end
        // time reads as 0, which turns off backdating.
        if (isClockOutAfterExpired) {
            SharedPreferences shiftEndPrefs = context.getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE);
            long  extendedEndTime = shiftEndPrefs.getLong("pref_key_shift_end_time", 0L);
            long originalEndTime = shiftEndPrefs.getLong("pref_key_original_shift_end_time", extendedEndTime);
            int snoozeCount = shiftEndPrefs.getInt("pref_key_snooze_count", 0);
            int gracePeriodMinutes = shiftEndPrefs.getInt("pref_key_grace_period_minutes", 5);
            long now = new java.util.Date().getTime();
            // Example: extended end 1,000,000 ms and 5 grace minutes give 1,000,000 + 5 × 60 ×
            // 1000 = 1,300,000; clocking out at 1,200,000 records 1,000,000, while 1,400,000 or
            // 900,000 keeps the normal createdAt.
            long gracePeriodEnd = extendedEndTime + gracePeriodMinutes * 60 * 1000L;
            // Clocking out within the grace period records the shift end time
            if (extendedEndTime > 0 && now >= extendedEndTime && now <= gracePeriodEnd) {
                checkOutEventObj.put("createdAt", extendedEndTime);
                createdAt = extendedEndTime;
            }
            // The details are attached whenever the smart clock-out flag was set, whether or not
            // createdAt was backdated.
            HashMap<String, Object> smartClockOutDetails = new HashMap<>();
            smartClockOutDetails.put("smartClockOut", true);
            smartClockOutDetails.put("source", "smartClockOut");
            smartClockOutDetails.put("snoozeCount", snoozeCount);
            smartClockOutDetails.put("extendedEndTime", extendedEndTime);
            smartClockOutDetails.put("originalEndTime", originalEndTime);
            checkOutEventObj.put("smartClockOutDetails", smartClockOutDetails);
        }
        checkOutEventObj.put("actionDate", TimeUtils.startOfDay(Calendar.getInstance().getTimeInMillis()));
        // Effectively final copy for the callbacks; it is the value written both as the event's
        // createdAt and as the shift's clockout.
        Object finalCreatedAt = createdAt;
        // The clock-out batch and its 5-second timeout start only when the cached-event lookup
        // answers. A failed lookup resolves with null and releases the guard.
        ShiftListHelper.setListenerForCacheEvent(context, shiftListItem.getKey(), user.getKey(), new ShiftListHelper.AttendanceCacheListenr() {
            @Override
            public void onResponse(AttendanceEvent attendanceEvent) {
                // Runs if the server has not confirmed the write within 5 seconds
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Set first so a late batch result finds it and does nothing.
                        isFirebaseCompleted[0] = true;
                        if (isOffline) {
                            HashMap<String, Object> childUpdates = new HashMap<>();
                            Long nowMillis = new java.util.Date().getTime();
                            childUpdates.put("createdAt", nowMillis);
                            childUpdates.put("deviceTime", nowMillis);
                            childUpdates.put("isOffline", true);
                            eventRef.updateChildren(childUpdates);
                            // Offline, the queued batch stays; updateShiftDetail then reads the
                            // shift again, writes the clock-out fields if the shift exists and
                            // deletes the cache entry named by the check-in key.
                            updateShiftDetail(context, shiftListItem.getShiftDay(), shiftListItem.getKey(), finalCreatedAt, checkOutId, false, null, null, additionalData, finalUser.getKey(), null, checkInId);
                            taskCompletionSource.setResult(checkOutId);
                        } else {
                            // Online but unconfirmed, the batch is reversed: the clock-out event
                            // is deleted and the shift reopened.
                            revertShiftClockOutBatch(context, finalUser.getOrganization(), finalUser.getKey(), checkOutId, shiftListItem.getShiftDay(), shiftListItem.getKey());
                            taskCompletionSource.setResult("");
                        }
                        setCheckingCompleted(true);
                    }
                };
                // The timeout starts before the shift read inside performShiftClockOutBatch, so
                // the five seconds cover both that read and the batch write.
                handler.postDelayed(runnable, 5000);
                performShiftClockOutBatch(context, finalUser.getOrganization(), finalUser.getKey(), checkOutId, checkOutEventObj, shiftListItem.getShiftDay(), shiftListItem.getKey(), finalCreatedAt, checkInId, new BatchUpdateCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isFirebaseCompleted[0]) {
                            handler.removeCallbacksAndMessages(null);
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(checkOutId);
                            }
                            setCheckingCompleted(true);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (!isFirebaseCompleted[0]) {
                            handler.removeCallbacksAndMessages(null);
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                // Among the four clock actions this is the only path where the
                                // returned Task fails; the error is the batch write's exception.
                                taskCompletionSource.setError(error);
                            }
                            setCheckingCompleted(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // A plain lookup failure is handled the same way as a database failure.
                onDbFailure();
            }

            @Override
            public void onDbFailure() {
                // Releases the guard and resolves with null; no write has started at this point.
                setCheckingCompleted(true);
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
            }
        });
        return taskCompletionSource.getTask();
    }
    /**
     * Shorter form that passes no shift reference, event map or existing shift data. With
     * isCheckIn true the full method therefore returns without writing, since its clock-in path
     * acts only on existing shift data; with isCheckIn false it runs the single-read clock-out
     * update and deletes the cache entry under shiftgpsId.
     */
    public static void updateShiftDetail(Context context, String shiftDay, String shiftId, Object time, String attInRefKey, boolean isCheckIn, HashMap<String, Object> mlDetails, String  checkInUID,String  shiftgpsId) {
        Log.d("shiftcachecheck","1390");
        updateShiftDetail(context, shiftDay, shiftId, time, attInRefKey, isCheckIn, null, null, mlDetails, checkInUID, null,shiftgpsId);
    }
    /**
     * Uploads a check-in photo and then patches the image child of the event under the user's key.
     * When the multipart upload URL is selected it uses uploadFileInMultiPart; otherwise it stores
     * the bytes in Firebase Storage and writes the download URL. Upload failures are ignored.
     */
    private static void uploadCheckInImage(Context context, byte[] image, String imageModeSettings, User user, FirebaseOptions options, String checkInId) {
        if (imageModeSettings.equalsIgnoreCase("both") ||(image != null && image.length > 0)) {
            if (image.length > 0) {
                // selectVideoUploadUrl chooses the multipart path; the return after it keeps the
                // Storage upload from also running.
                if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                    uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> imageObj) {
                            if (imageObj!=null){
                                imageObj.put("error", null);
                                // updateChildren on the image child keeps its other fields, and
                                // the null error removes any error key left there.
                                Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                            }
                        }
                    }, ".jpg", "image", "image/jpeg");
                    return;
                }
                // The Storage object path is organization, user key and event key: bucket B,
                // organization O1, user U1 and key K1 give the object O1/U1/K1.jpg in bucket B.
                StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(user.getKey()).child(checkInId + ".jpg");
                ref.putBytes(image)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The download URL is requested only after the bytes are stored, and
                            // it becomes the url field of the event's image.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String url = uri.toString();
                                    HashMap<String, Object> imageObj = new HashMap<>();
                                    imageObj.put("bucket", options.getStorageBucket());
                                    imageObj.put("contentType", "image/jpeg");
                                    imageObj.put("size", image.length);
                                    imageObj.put("url", url);
                                    imageObj.put("error", null);
                                    Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
            }
        } else if (imageModeSettings.equalsIgnoreCase("default") && image.length > 0) {
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                    @Override
                    public void onDataSuccess(HashMap<String, Object> imageObj) {
                        if (imageObj!=null){
                            imageObj.put("error", null);
                            Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                        }
                    }
                }, ".jpg", "image", "image/jpeg");
                return;
            }
            StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(user.getKey()).child(checkInId + ".jpg");
            ref.putBytes(image)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                String url = uri.toString();
                                HashMap<String, Object> imageObj = new HashMap<>();
                                imageObj.put("bucket", options.getStorageBucket());
                                imageObj.put("contentType", "image/jpeg");
                                imageObj.put("size", image.length);
                                imageObj.put("url", url);
                                imageObj.put("error", null);
                                Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
        }

    }

    /**
     * Uploads a checkout photo in both mode when bytes exist and patches the event's image child.
     * A Storage upload failure fails the given task if it is still open; a failed download URL is
     * only printed, and the multipart path reports nothing to the task.
     */
    private static void uploadCheckoutImage(Context context, byte[] image, String imageModeSettings, TaskCompletionSource<String> taskCompletionSource, User user, FirebaseOptions options, String checkInId) {
        if (imageModeSettings.equalsIgnoreCase("both") && image.length > 0) {
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                    @Override
                    public void onDataSuccess(HashMap<String, Object> imageObj) {
                        if (imageObj!=null){
                            imageObj.put("error", null);
                            Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                        }
                    }
                }, ".jpg", "image", "image/jpeg");
                return;
            }
            StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(user.getKey()).child(checkInId + ".jpg");
            ref.putBytes(image)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                String url = uri.toString();
                                HashMap<String, Object> imageObj = new HashMap<>();
                                imageObj.put("bucket", options.getStorageBucket());
                                imageObj.put("contentType", "image/jpeg");
                                imageObj.put("size", image.length);
                                imageObj.put("url", url);
                                imageObj.put("error", null);
                                Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) { if (!taskCompletionSource.getTask().isCompleted()) { taskCompletionSource.setError(e); } }
                });
        }

    }
    /**
     * Starts the photo upload when there are bytes and resolves the given task with checkInId
     * straight away in every branch, so the result never waits for the upload or reflects its
     * outcome.
     */
    private static void uploadCheckoutImageOnSuccess(Context context, byte[] image, String imageModeSettings, TaskCompletionSource<String> taskCompletionSource, User user, FirebaseOptions options, String checkInId) {
        if ((image != null && image.length > 0) ||
            imageModeSettings.equalsIgnoreCase("both")) {
            if (image.length > 0) {
                if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                    uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> imageObj) {
                            if (imageObj!=null){
                                imageObj.put("error", null);
                                Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                            }
                        }
                    }, ".jpg", "image", "image/jpeg");
                } else {
                    StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(user.getKey()).child(checkInId + ".jpg");
                    ref.putBytes(image)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        String url = uri.toString();
                                        HashMap<String, Object> imageObj = new HashMap<>();
                                        imageObj.put("bucket", options.getStorageBucket());
                                        imageObj.put("contentType", "image/jpeg");
                                        imageObj.put("size", image.length);
                                        imageObj.put("url", url);
                                        imageObj.put("error", null);
                                        Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() { @Override
                        public void onFailure(@NonNull Exception e) { }
                    });
                }
            }
            taskCompletionSource.setResult(checkInId);
        } else {
            taskCompletionSource.setResult(checkInId);
        }
    }

    /**
     * Same upload and image patch as uploadCheckInImage, with Storage success and failure logged
     * under the ShiftImageUpload tag in the default-mode branch.
     */
    private static void uploadShiftCheckInImage(Context context, byte[] image, String imageModeSettings, User user, FirebaseOptions options, String checkInId) {
        if ((image != null && image.length > 0) || imageModeSettings.equalsIgnoreCase("both")) {
            if (image.length > 0) {
                if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                    uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> imageObj) {
                            if (imageObj!=null){
                                imageObj.put("error", null);
                                Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                            }
                        }
                    }, ".jpg", "image", "image/jpeg");
                    return;
                }
                StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(user.getKey()).child(checkInId + ".jpg");
                ref.putBytes(image)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String url = uri.toString();
                                    HashMap<String, Object> imageObj = new HashMap<>();
                                    imageObj.put("bucket", options.getStorageBucket());
                                    imageObj.put("contentType", "image/jpeg");
                                    imageObj.put("size", image.length);
                                    imageObj.put("url", url);
                                    imageObj.put("error", null);
                                    Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
            }
        } else if (imageModeSettings.equalsIgnoreCase("default") && image.length > 0) {
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                    @Override
                    public void onDataSuccess(HashMap<String, Object> imageObj) {
                        if (imageObj!=null){
                            imageObj.put("error", null);
                            Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                        }
                    }
                }, ".jpg", "image", "image/jpeg");
                return;
            }
            StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(user.getKey()).child(checkInId + ".jpg");
            ref.putBytes(image)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                String url = uri.toString();
                                HashMap<String, Object> imageObj = new HashMap<>();
                                imageObj.put("bucket", options.getStorageBucket());
                                imageObj.put("contentType", "image/jpeg");
                                imageObj.put("size", image.length);
                                imageObj.put("url", url);
                                imageObj.put("error", null);
                                Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).child(checkInId).child("image").updateChildren(imageObj);
                                Log.d("ShiftImageUpload", "Success");
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("ShiftImageUpload", "Failed" + e.getMessage());
                    }
                });
        }
    }

    /**
     * Adds safeEntryStr to an existing event of the signed-in user, not a kiosk user, keyed by
     * referenceKey. Null or empty inputs write nothing, and updateChildren leaves the event's
     * other fields as they are.
     */
    public static void logSafetyUrl(Context context, String referenceKey, String safeEntryStr) {
        if (context == null || referenceKey == null || referenceKey.isEmpty() || safeEntryStr == null || safeEntryStr.isEmpty())
            return;
        User user = DataUtils.getUser(context);
        HashMap<String, Object> updatePath = new HashMap<>();
        updatePath.put("safeEntryStr",safeEntryStr);
        Helper.clientOrgRef(context).child(user.getOrganization()).child("attendanceEvents").child(Helper.getUserUid(context)).child(referenceKey).updateChildren(updatePath);
    }
    /**
     * Updates a shift node after a clock action. For a clock-in it works only from
     * existingShiftData: it records attInRefKey and clockin the first time, always sets
     * isCheckedIn, and caches shiftData under the event key. For a clock-out it reads the shift
     * once, writes isCheckedIn false, clockout and attOutRefKey when the shift exists, then
     * deletes the cache entry named by shiftgpsId. A missing context, shiftDay or shiftId ends the
     * call without writing.
     */
    public static void updateShiftDetail(Context context, String shiftDay, String shiftId, Object time, String attInRefKey, boolean isCheckIn, DatabaseReference shiftRef, HashMap<String, Object> shiftData, HashMap<String, Object> mlDetails, String checkInUID,HashMap<String, Object> existingShiftData, String shiftgpsId) {
        Log.d("shiftcachecheck","updateShiftDetail Called "+attInRefKey);
        if (context == null || shiftDay == null || shiftDay.isEmpty() || shiftId == null || shiftId.isEmpty())
            return;
        String orgName = DataUtils.getOrganization(context);
        DatabaseReference shiftRef1 = Helper.clientOrgRef(context).child(orgName).child("shifts").child("days").child(shiftDay).child(shiftId);
        if(isCheckIn){
            if(existingShiftData!=null){
                // An absent attInRefKey reads as empty, the same as one never set.
                String attKey = "";
                if (existingShiftData.get("attInRefKey") != null)
                    attKey = (String) existingShiftData.get("attInRefKey");
                if (attKey != null) {
                    HashMap<String, Object> shiftMap = new HashMap<>();
                    // Only the first clock-in sets the reference and time; e.g. with attInRefKey
                    // K1 already stored, a new clock-in keeps K1 and the old clockin and just
                    // reasserts isCheckedIn.
                    if (attKey.equals("")) {
                        shiftMap.put("attInRefKey", attInRefKey);
                        shiftMap.put("clockin", time);
                    }
                    if (mlDetails != null) {
                        // mlDetails wins over mlOverride: the override flag is copied only when no
                        // mlDetails entry exists.
                        if (mlDetails.containsKey("mlDetails"))
                            shiftMap.put("mlDetails", mlDetails.get("mlDetails"));
                        else if (mlDetails.containsKey("mlOverride"))
                            shiftMap.put("mlOverride", true);
                        // facialOverride goes into shiftData, the event map cached below, not into
                        // the shift node.
                        if (mlDetails.containsKey("facialOverride"))
                            shiftData.put("facialOverride", true);
                    }
                    shiftMap.put("isCheckedIn", true);
                    shiftRef1.updateChildren(shiftMap);
                    // The event map is cached under the event key and the given user, replacing
                    // any earlier entry.
                    if(shiftData!=null){
                        cacheShiftcheckIn(context,shiftData,attInRefKey,checkInUID);
                    }

                }
            }
            // The clock-in path ends here and never reaches the clock-out read below.
            return;
        }
        shiftRef1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Writing only when the shift exists keeps a clock-out from creating a shift node
                // that holds just these fields.
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> shiftMap = new HashMap<>();
                    shiftMap.put("isCheckedIn", false);
                    shiftMap.put("clockout", time);
                    shiftMap.put("attOutRefKey", attInRefKey);

                    shiftRef1.updateChildren(shiftMap);
                }
                // The cache entry is deleted whether or not the shift exists, and also after a
                // cancelled read; a null shiftgpsId makes deleteCachedCheckIn return without
                // writing.
                deleteCachedCheckIn(shiftgpsId,context,checkInUID);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.e("NormalAttendanceHelper", "updateShiftDetail onCancelled: " + databaseError.getMessage());
                deleteCachedCheckIn(shiftgpsId, context, checkInUID);
            }
        });

    }



    /**
     * Shows a toast-style gamification alert for a time nugget with the given key, using the
     * string resource as the message; a null or empty nuggetId shows nothing, and the OK handler
     * does nothing.
     */
    public static void showCheckInCheckOutGamificationPopup(Context context, String nuggetId, int msgTextResId, String title) {
        if (nuggetId == null || nuggetId.isEmpty()) return;
                    Nugget nugget = new Nugget();
                    nugget.setKey(nuggetId);
                    nugget.setClassificationType("time");
                    nugget.setType("time");
                    String msgText = context.getString(msgTextResId);
                    GamificationPopupUtils.showGamificationAlert(context, nugget, "toast",
                            msgText, title, new GamificationPopupUtils.GamificationPopupListener() {
                                @Override
                                public void onOkClicked() { }
                            });
    }
    /**
     * Shows a toast-style gamification alert for the shift's time nugget. isLateComingClockIn sets
     * type ontime, otherwise isEarlyLeavingClockOut sets latetime, otherwise time, so the first
     * flag wins when both are true. isCheckIn picks the start-shift or checkout message and the
     * checkIn or checkOut title. All three Boolean arguments are unboxed, so each must be
     * non-null.
     */
    public static void showGamificationPoint(Context context, Boolean isCheckIn, Boolean isLateComingClockIn, Boolean isEarlyLeavingClockOut, String shiftKey) {
        Nugget timeNugget = new Nugget();
        timeNugget.setClassificationType("time");
        timeNugget.setKey(shiftKey);

        if (isLateComingClockIn)
            timeNugget.setType("ontime");
        else if (isEarlyLeavingClockOut)
            timeNugget.setType("latetime");
        else
            timeNugget.setType("time");
        String name = "";
        String title = "";
        if (isCheckIn) {
            name = context.getString(AppResources.string.gam_start_shift);
            title = "checkIn";
        }else {
            name = context.getString(AppResources.string.gam_checkout);
            title = "checkOut";
        }
        GamificationPopupUtils.showGamificationAlert(context, timeNugget, "toast", name, title, null);
    }
    /**
     * Uploads a face image and reports a download URL to the callback, or a failure. Null or empty
     * bytes do nothing and call no callback. The Storage object sits under the user's organization
     * and the signed-in uid with the current millis as its name, e.g. O1/U1/1700000000000.jpg, so
     * each upload creates a new object.
     */
    public static void uploadImageForFacialRecognition(Context context, byte[] image, User user,  AttendanceView.FacialRecognitionImageUploadCallback facialRecognitionImageUploadCallback) {

        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        if (image != null && image.length > 0) {
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                uploadFileInMultiPart(context, 0, image, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                    @Override
                    public void onDataSuccess(HashMap<String, Object> imageObj) {
                        // An empty url, whether from a null result or a missing or non-string url
                        // entry, is reported as a failure.
                        String url = "";
                        // uploadFileInMultiPart passes null when the upload fails.
                        if (imageObj != null && imageObj.containsKey("url") && imageObj.get("url") instanceof String) {
                            url = (String) imageObj.get("url");
                        }
                        if (url != null && !url.isEmpty() && facialRecognitionImageUploadCallback != null){
                            facialRecognitionImageUploadCallback.onImageUploaded(url);
                        } else if (facialRecognitionImageUploadCallback != null) {
                            facialRecognitionImageUploadCallback.onImageUploadFailed();
                        }
                    }
                }, ".jpg", "image", "image/jpeg");
                return;
            }
            StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(new java.util.Date().getTime() + ".jpg");
            // Kept in the static field so a later removeUploadImageForFacialRecognition call can
            // cancel it; a newer upload replaces the stored one.
            facialImageUploadTask = ref.putBytes(image);
            facialImageUploadTask
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String url = uri.toString();
                                    if (url != null && !url.isEmpty() && facialRecognitionImageUploadCallback != null){
                                        facialRecognitionImageUploadCallback.onImageUploaded(url);
                                    } else if (facialRecognitionImageUploadCallback != null) {
                                        facialRecognitionImageUploadCallback.onImageUploadFailed();
                                    }
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() { @Override
                    public void onFailure(@NonNull Exception e) {
                        if (facialRecognitionImageUploadCallback != null) {
                            facialRecognitionImageUploadCallback.onImageUploadFailed();
                        }
                    } });
        }

    }
    /**
     * Cancels the stored Storage upload, if any, and clears the field so a second call does
     * nothing.
     */
    public static void removeUploadImageForFacialRecognition() {
        if (facialImageUploadTask != null) {
            facialImageUploadTask.cancel();
            facialImageUploadTask = null;
        }
    }
    /***
     * getRangingList returns beacons list in current scanning cycle
     * */
    private static ArrayList<HashMap<String, Object>> getRangingList(ArrayList<KBeacon> rangingList) {
        // Converts each beacon to a compact map with b battery, id serial, n name, p place, r RSSI
        // and t the device time of this conversion rather than of the scan. Order follows the
        // input, and an empty list gives an empty list.
        ArrayList<HashMap<String, Object>> rangingListObj = new ArrayList<>();
        for (int i = 0; i < rangingList.size(); i++) {
            HashMap<String, Object> rangingObj = new HashMap<>();
            rangingObj.put("b", rangingList.get(i).getBattery());
            rangingObj.put("id", rangingList.get(i).getSerialNumber());
            rangingObj.put("n", rangingList.get(i).getName());
            rangingObj.put("p", rangingList.get(i).getPlaceName());
            rangingObj.put("r", rangingList.get(i).getRSSI());
            rangingObj.put("t", new java.util.Date().getTime());
            rangingListObj.add(rangingObj);
        }
        return rangingListObj;
    }

    /**
     * Uploads the file through the multipart API and reports the resulting
     * media object (bucket, content type, size, url, type) to the listener.
     */
    public static void uploadFileInMultiPart(Context context,int index, byte[] image, String storageBucket, MediaFileUplaodApi.MultipartUploadSuccess multipartUploadSuccessListener, String mediaExtension, String fileType, String contentType) {
        // The file name joins organization, uid, "_", fileType, "_", index and millis, e.g. O1,
        // U1, image, 0 and 1700000000000 give "O1U1_image_01700000000000.jpg". The uid is the
        // signed-in user's. When an upload fails, the listener receives null.
        new MediaFileUplaodApi().multipartRequest(context, DataUtils.getUser(context).getOrganization() + Helper.getUserUid(context) + "_" + fileType + "_"+index +new java.util.Date().getTime()+ mediaExtension, null, image, contentType, new MediaFileUplaodApi.FileUploadListener() {
            @Override
            public void onFileUploadSuccess(@NotNull String url) {
                // size is the byte count of the uploaded data and type echoes fileType; every
                // caller in this class passes image as fileType and 0 as index.
                HashMap<String, Object> imageObj = new HashMap<>();
                imageObj.put("bucket", storageBucket);
                imageObj.put("contentType", contentType);
                imageObj.put("size", image.length);
                imageObj.put("url", url);
                imageObj.put("type", fileType);
                multipartUploadSuccessListener.onDataSuccess(imageObj);
            }

            @Override
            public void onFileUploadFailed() {
                multipartUploadSuccessListener.onDataSuccess(null);
            }
        });
    }
}
