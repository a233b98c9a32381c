/*
 * Uploads scanned beacon lists to Firebase under beaconPhoneTracking or beaconCrewTracking, chosen
 * by isPhoneTracking. Each upload pushes a new record under events whose pRef field links to the
 * previous event key. The new key is then stored both in shared preferences and under
 * deviceId/<Android ID>, forming a per-device chain of events. postBeaconUserRequest uses the
 * cached key when there is one; otherwise it reads the deviceId node once, caches any key found
 * there, and uses the Android ID as the link for the device's first event.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Posts scanned beacon events to Firebase.
 */
public class BeaconUserListFbHelper {

    /**
     * Returns the Android ID, which becomes the pRef of a device's first event when no earlier
     * event key exists.
     */
    static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    static void forwardBeaconEvent(ArrayList<KBeacon> beacons,
            Context ctx,
            String deviceRef,
            boolean isPhoneTracking) {

        saveBeaconEvent(beacons, ctx, deviceRef, isPhoneTracking);
    }

    public static void postBeaconUserRequest(ArrayList<KBeacon> beacons, Context context, boolean isPhoneTracking) {

        // A key cached by an earlier save skips the database lookup entirely. The two tracking
        // modes keep separate keys.
        String previousPreference = getPreviousPreference(context, isPhoneTracking);
        if (previousPreference != null) {
            saveBeaconEvent(beacons, context, previousPreference, isPhoneTracking);
        } else {
            //start a beacon event for the first time
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) == null) {

                // With no app instance no database can be opened, so these beacons are dropped
                // without being uploaded.
                return;
            }
            // The node <tracking root>/deviceId/<Android ID> holds the key of the device's latest
            // event, as written by saveBeaconEvent.
            DatabaseReference rootRef =
                    FirebaseDatabase.getInstance(
                            KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                            .child(isPhoneTracking ?
                                    "beaconPhoneTracking"
                                    : "beaconCrewTracking");

            // Query the deviceId -> Eventid map
            DatabaseReference deviceRef =
                    rootRef.child("deviceId").child(getAndroidId(context));

            deviceRef.keepSynced(true);
            final DatabaseReference finDeviceRef = deviceRef;

            deviceRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Removing the listener on first delivery makes this a single read of the
                    // stored key.
                    finDeviceRef.removeEventListener(this);

                    if (dataSnapshot.getValue() == null) {
                        forwardBeaconEvent(beacons, context, getDeviceId(context), isPhoneTracking);
                    } else {
                        try {
                            // The node must hold a string key. Any other value type throws
                            // ClassCastException, which is caught and printed, and that batch is
                            // not uploaded.
                            String linkedEvent = (String) dataSnapshot.getValue();
                            // Store Deviceid -> eventlink map
                            setPreviousPreference(context, linkedEvent, isPhoneTracking);
                            // Forward to last eventdid
                            forwardBeaconEvent(beacons, context, linkedEvent, isPhoneTracking);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // do nothing
                }
            });
        }
    }

    public static void setPreviousPreference(Context context, String key, boolean isPhoneTracking) {
        SharePrefUtils.set(context, "Beacon_pref", isPhoneTracking ? "beaconPhoneTrackingKey" : "beaconCrewTrackingKey", key);
    }

    /**
     * The key is generated locally by push() and cached in preferences. Then the event is written
     * and deviceId/<Android ID> is repointed to it, so the next event links here. Example: with K1
     * cached, this writes events/K2 with pRef K1, after which K2 is both cached and stored.
     */
    private static void saveBeaconEvent(ArrayList<KBeacon> kBeaconArrayList, Context context, String deviceRef, boolean isPhoneTracking) {
        ArrayList beaconList = buildBeaconList(kBeaconArrayList);
        HashMap payLoad = buildPayload(beaconList, deviceRef, context);

        DatabaseReference beaconLocationRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child(isPhoneTracking ? "beaconPhoneTracking" : "beaconCrewTracking").child("events");
        String postId = beaconLocationRef.push().getKey();

        // Update Deviceid -> eventlink map
        setPreviousPreference(context, postId, isPhoneTracking);

        beaconLocationRef.child(postId).setValue(payLoad);
        // Update deviceid -> eventref map
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child(isPhoneTracking ? "beaconPhoneTracking" : "beaconCrewTracking").child("deviceId").child(getAndroidId(context)).setValue(postId);
    }

    private static String getPreviousPreference(Context context, boolean isPhoneTracking) {
        return SharePrefUtils.getString(context, "Beacon_pref", isPhoneTracking ? "beaconPhoneTrackingKey" : "beaconCrewTrackingKey", null);
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds one map per beacon with short keys: id is the serial, t the local time in ms, p the
     * place, r the RSSI, b the battery and n the name. Each entry reads the clock separately.
     */
    private static ArrayList buildBeaconList(ArrayList<KBeacon> kBeaconArrayList) {
        ArrayList beaconList = new ArrayList();
        for (KBeacon kBeacon : kBeaconArrayList) {
            HashMap bc = new HashMap();
            bc.put("id", kBeacon.getSerialNumber());
            bc.put("t", new Date().getTime());
            bc.put("p", kBeacon.getPlaceName());
            bc.put("r", kBeacon.getRSSI());
            bc.put("b", kBeacon.getBattery());
            bc.put("n", kBeacon.getName());
            beaconList.add(bc);
        }
        return beaconList;
    }

    /**
     * The event record holds the user uid, a server timestamp cA alongside the device time dT, the
     * organisation, the pRef link to the previous event and the beacon list. BT is added only
     * while Bluetooth is off.
     */
    private static HashMap buildPayload(ArrayList beaconList, String deviceID, Context context) {
        HashMap map = new HashMap();
        String clientOrgId = DataUtils.getOrganization(context);
        map.put("uID", Helper.getUserUid(context));
        map.put("cA", ServerValue.TIMESTAMP);
        map.put("dT", new Date().getTime());
        map.put("org", clientOrgId);
        map.put("pRef", deviceID);
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            map.put("BT", "Turned OFF");
        }
        map.put("beacons", beaconList);
        return map;
    }

}
