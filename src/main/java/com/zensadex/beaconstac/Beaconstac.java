package com.zensadex.beaconstac;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.zensadex.beaconstac.DB.BeaconsDB;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.interfaces.BeaconScannerCallbacks;
import com.zensadex.beaconstac.interfaces.BeaconstacNotification;
import com.zensadex.beaconstac.interfaces.MSErrorListener;
import com.zensadex.beaconstac.interfaces.MSSyncListener;
import com.zensadex.beaconstac.interfaces.SingleBeaconCallback;
import com.zensadex.beaconstac.models.MBeacon;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.scanner.PowerMode;
import com.zensadex.beaconstac.utils.BeaconstacValues;
import com.zensadex.beaconstac.utils.LatchLatency;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.Notifications;
import com.zensadex.beaconstac.utils.UrlConnectionBuilder;
import com.zensadex.beaconstac.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class Beaconstac {
    private static Beaconstac beaconstac = null;
    private static final long NO_ORG = 0;
    private static final int PENDING_INTENT_ID_NEARBY = 7346;
    static PowerMode powerMode = PowerMode.BALANCED;
    BeaconScannerCallbacks scannerCallbacks = null;
    BeaconstacNotification notification = null;
    private HashMap<String, String> additionalWebhookValues = new HashMap<>();
    int latchLatency = LatchLatency.MEDIUM.getValue();
    SingleBeaconCallback singleBeaconCallback = null;
    String singleBeaconId = null;
    boolean callBackForNoBeacons = false;
    // Read by MSBLEService: rebuild the beacon event map on every scan (not only on scans that
    // found an account beacon), and the RSSI bonus the camped beacon gets over rivals.
    boolean buildEventMapOnEveryScan = false;
    int campedRssiOffset = 0;
    private HashMap<String, String> filters = new HashMap<>();
    private boolean initializationInProgress = false;

    /**
     * Both fine and coarse location must be granted, or an unchecked SecurityException is thrown.
     * Missing BLE raises MSException instead.
     */
    private Beaconstac(Context context)
            throws MSException {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Requires location permission");
        }

        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new MSException("Bluetooth low energy not supported");
        }
    }

    private String addOrgIdToURL(Long organizationId) {
        if (organizationId == -1)
            return "?organization=" + organizationId;
        else
            return "?organization=ALL";
    }

    /**
     * Returns null until getInstance(Context) or initialize has created the instance.
     */
    @Deprecated
    @Nullable
    public static Beaconstac getInstance() {
        return beaconstac;
    }

    /**
     * Lazily creates the singleton. When the constructor throws MSException (no BLE), the error is
     * only printed, the instance stays null and null is returned. A SecurityException is not
     * caught and reaches the caller.
     */
    public static Beaconstac getInstance(Context context) {
        if (beaconstac == null) {
            try {
                Notifications.createNotificationChannel(context);
                beaconstac = new Beaconstac(context);
            } catch (MSException e) {
                e.printStackTrace();
            }
        }

        return beaconstac;
    }

    /**
     * Initialize Beaconstac SDK with the developer token. Here
     * developer token is the authentication token for the organization who owns the beacons.
     *
     * @param context        context for reading persistence data
     * @param developerToken developer token of the organization
     * @param listener       Listener to handle failure callback
     * @throws MSException when location permissions are missing
     */
    @RequiresPermission(allOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public static Beaconstac initialize(Context context, String developerToken, MSErrorListener listener) throws MSException {
        return initialize(context, developerToken, NO_ORG, null, listener);
    }

    /**
     * Initialize Beaconstac SDK with the developer token and an organization id.
     *
     * @param context        context for reading persistence data
     * @param developerToken developer token of the organization
     * @param organizationId organization id stored for later requests
     * @param listener       Listener to handle failure callback
     * @throws MSException when location permissions are missing
     */
    public static Beaconstac initialize(Context context, String developerToken, Long organizationId, MSErrorListener listener) throws MSException {
        return initialize(context, developerToken, organizationId, null, listener);
    }

    /**
     * Initialize Beaconstac SDK with the developer token. Here
     * developer token is the authentication token for the organization who owns the beacons.
     *
     * @param context        context for reading persistence data
     * @param developerToken developer token of the organization
     * @param listener       Listener to handle success/failure callback
     * @throws MSException when location permissions are missing
     */
    @RequiresPermission(allOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public static Beaconstac initialize(Context context, String developerToken, MSSyncListener listener) throws MSException {
        return initialize(context, developerToken, NO_ORG, listener, null);
    }

    /**
     * Initialize Beaconstac SDK with the developer token and an organization id.
     *
     * @param context        context for reading persistence data
     * @param developerToken developer token of the organization
     * @param organizationId organization id stored for later requests
     * @param listener       Listener to handle success/failure callback
     * @throws MSException when location permissions are missing
     */
    @RequiresPermission(allOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public static Beaconstac initialize(Context context, String developerToken, Long organizationId, MSSyncListener listener) throws MSException {
        return initialize(context, developerToken, organizationId, listener, null);
    }

    private static Beaconstac initialize(final Context context, String developerToken, @Nullable Long organizationId,
                                         @Nullable final MSSyncListener syncListener, @Nullable final MSErrorListener errorListener) throws MSException {
        // Re-entry while a sync is pending returns the existing instance without saving the new
        // token or starting another sync; the flag is cleared only by the sync callback below.
        if (getInstance(context) == null) {
            MSLogger.error("Bluetooth low energy not supported");
            return null;
        }
        if (getInstance(context).initializationInProgress) {
            return beaconstac;
        }

        getInstance(context).initializationInProgress = true;

        // Scanning is stopped before the new token is saved and synced. The empty listener means a
        // missing BLE feature is not reported from here.
        getInstance(context).stopScanningBeacons(context, new MSErrorListener() {
            @Override
            public void onError(MSException e) {

            }
        });

        Notifications.createNotificationChannel(context);
        // The token-only overloads pass NO_ORG (0), so a stored organization id is overwritten
        // with 0. Only an explicit null Long keeps the previously stored id.
        MSSharedPreference.put(context, "developer_token", developerToken);
        if (organizationId != null) {
            MSSharedPreference.put(context, "organization_id", organizationId.longValue());
        }

        // One callback serves both the beacon and rule syncs. With rule processing on, it can run
        // once per sync, and the flag clears after whichever finishes first.
        MSSyncListener syncCallback = new MSSyncListener() {
            @Override
            public void onSuccess() {
                if (syncListener != null) {
                    syncListener.onSuccess();
                } else {
                    // Without a sync listener, scanning starts by itself after sync; a caller that
                    // passes a listener must start scanning.
                    getInstance(context).startScanningBeacons(context, null);
                }

                // Cleared after the user callback, so another initialize can run from here on.
                getInstance(context).initializationInProgress = false;
            }

            @Override
            public void onFailure(MSException e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                } else {
                    // without an error listener, start scanning anyway
                    getInstance(context).startScanningBeacons(context, null);
                }

                getInstance(context).initializationInProgress = false;
            }
        };

        try {
            if (beaconstac == null) {
                beaconstac = new Beaconstac(context);
            }

            // The syncs are queued before pending webhooks are posted and before the instance is
            // returned; results arrive through syncCallback.
            beaconstac.syncBeacons(context, syncCallback);
            if (BeaconstacValues.ruleProcessingEnabled) {
                beaconstac.syncRules(context, syncCallback);
            }
            Util.postPendingWebhooks(context);
            return beaconstac;
        } catch (MSException exception) {
            MSLogger.error(exception.getErrorMessage());
            return null;
        } catch (SecurityException exception) {
            MSLogger.error("Requires location permission");
            throw new MSException("Requires location permission");
        }
    }

    private void syncBeacons(Context context, MSSyncListener listener) {
        // The application context is used so the request does not hold a reference to an Activity.
        new UrlConnectionBuilder(context.getApplicationContext(), listener, "Beacon could not be synced")
                .setRequestCode(44)
                .setUrl("https://sync.example/api/2.0/beacons/")
                .request();
    }

    private void syncRules(Context context, MSSyncListener listener) {
        new UrlConnectionBuilder(context.getApplicationContext(), listener, "Rule could not be synced")
                .setRequestCode(55)
                .setUrl("https://sync.example/api/2.0/rules/")
                .request();
    }

    /**
     * A utility function to start scanning beacons.
     *
     * @param context  Needs context for utility method
     * @param listener Listener notified when BLE is not supported
     */
    public synchronized void startScanningBeacons(final Context context, @Nullable final MSErrorListener listener) {

        PackageManager packageManager = context.getPackageManager();

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Each call starts MSBLEService on a new single-thread executor rather than on the
            // caller's thread.
            ExecutorService exSingleExecutor = Executors.newSingleThreadExecutor();
            exSingleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MSBLEService.start(context);
                }
            });
            exSingleExecutor.shutdown();
        } else {
            MSException exception = new MSException("BLE not supported on your device", 1);
            if (listener != null) {
                listener.onError(exception);
            }
        }
    }

    /**
     * A utility function to stop scanning the surrounding beacons.
     *
     * @param context  Needs context for utility method
     * @param listener Listener notified when BLE is not supported
     */
    public synchronized void stopScanningBeacons(Context context, @Nullable final MSErrorListener listener) {
        PackageManager packageManager = context.getPackageManager();

        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            MSBLEService.stop(context);
        } else {
            MSException exception = new MSException("BLE not supported on your device", 1);
            if (listener != null) {
                listener.onError(exception);
            }
        }
    }

    public void setBeaconScannerCallbacks(BeaconScannerCallbacks beaconScannerCallbacks) {
        this.scannerCallbacks = beaconScannerCallbacks;
    }

    public void overrideBeaconstacNotification(BeaconstacNotification notificationOverride) {
        this.notification = notificationOverride;
    }

    public void setLatchLatency(LatchLatency latencyLevel) {
        this.latchLatency = latencyLevel.getValue();
    }

    /**
     * powerMode is static, so this changes the mode for every instance, not only this one.
     */
    public void setPowerMode(PowerMode mode) {
        powerMode = mode;
    }

    /**
     * Set callback to get notify of single beacon events (enter / dwell / exit)
     *
     * @param singleBeaconCallback - SingleBeaconCallback that will be notified on beacon events
     * @param sid                  - beacon's Sid
     */
    public void setSingleBeaconCallback(String sid, SingleBeaconCallback singleBeaconCallback) {
        this.singleBeaconCallback = singleBeaconCallback;
        this.singleBeaconId = sid;
    }

    public void setCallBackForNoBeacons(boolean shouldCallbackForNoBeacons) {
        this.callBackForNoBeacons = shouldCallbackForNoBeacons;
    }

    public void addValuesToWebhook(String key, String value) {
        additionalWebhookValues.put(key, value);
    }

    public void addValuesToWebhook(HashMap<String, String> values) {
        additionalWebhookValues.putAll(values);
    }

    /**
     * Returns the live map, so changes made by the caller affect the values sent with webhooks.
     */
    public HashMap<String, String> getAdditionalWebhookValues() {
        return additionalWebhookValues;
    }

    public void setUserAge(Context context, int age) {
        MSSharedPreference.put(context, "analytics_age", age);
    }

    public void setUserGender(Context context, String gender) {
        MSSharedPreference.put(context, "analytics_gender", gender);
    }

    public void setUserName(Context context, String firstName, String lastName) {
        MSSharedPreference.put(context, "analytics_first_name", firstName);
        MSSharedPreference.put(context, "analytics_last_name", lastName);
    }

    public void setUserEmail(Context context, String email) {
        MSSharedPreference.put(context, "analytics_email", email);
    }

    /**
     * Wraps each stored MSBeacon for the organization in an MBeacon, keeping the database order.
     */
    public ArrayList<MBeacon> getAllBeacons(Context context, long organizationId) {
        BeaconsDB beaconsDB = BeaconsDB.getInstance(context);
        ArrayList<MSBeacon> beaconsList = beaconsDB.getBeacons(organizationId);
        ArrayList<MBeacon> mBeaconsList = new ArrayList<>();

        for (MSBeacon beacon : beaconsList) {
            mBeaconsList.add(new MBeacon(beacon));
        }

        return mBeaconsList;
    }

    // Subscribes the receiver to Nearby BLE messages typed with the device's language
    public void subscribeForBackgroundUpdates(Context context, @NonNull BroadcastReceiver receiver) {
        if (Util.checkLocationPermission(context)) {
            // The device's language code, e.g. "en", "fr" or "ja" (empty when the locale
            // has no language).
            String language = Locale.getDefault().getLanguage();
            SubscribeOptions options = new SubscribeOptions.Builder()
                    .setStrategy(Strategy.BLE_ONLY)
                    .setFilter(new MessageFilter.Builder()
                            .includeNamespacedType("YOUR_NEARBY_NAMESPACE", language)
                            .build())
                    .build();
            // The request code and receiver class must match those in
            // unsubscribeFromBackgroundUpdates, so both build an equal PendingIntent and the same
            // subscription is removed.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    PENDING_INTENT_ID_NEARBY, new Intent(context, receiver.getClass()),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Nearby.getMessagesClient(context, new MessagesOptions.Builder()
                    .setPermissions(NearbyPermissions.BLE)
                    .build())
                    .subscribe(pendingIntent, options);
        }
    }

    /**
     * Builds the same PendingIntent as subscribeForBackgroundUpdates; a different receiver class
     * would not match the active subscription.
     */
    public void unsubscribeFromBackgroundUpdates(Context context, @NonNull BroadcastReceiver receiver) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                PENDING_INTENT_ID_NEARBY, new Intent(context, receiver.getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Nearby.getMessagesClient(context, new MessagesOptions.Builder()
                .setPermissions(NearbyPermissions.BLE)
                .build())
                .unsubscribe(pendingIntent);
    }

    /**
     * Every filter value is kept as a string, e.g. 2.5f becomes "2.5" and true becomes "true".
     * Setting the same key again replaces the old value.
     */
    public void setFilterValue(String filter, String value) {
        filters.put(filter, value);
    }

    public void setFilterValue(String filter, int value) {
        filters.put(filter, String.valueOf(value));
    }

    public void setFilterValue(String filter, long value) {
        filters.put(filter, String.valueOf(value));
    }

    public void setFilterValue(String filter, boolean value) {
        filters.put(filter, String.valueOf(value));
    }

    public void setFilterValue(String filter, float value) {
        filters.put(filter, String.valueOf(value));
    }

    String getFilterValue(String filter) {
        return filters.get(filter);
    }

    /**
     * Returns -1 when no organization id was ever stored, which is distinct from NO_ORG (0) saved
     * by the token-only initialize overloads.
     */
    long getOrganizationId(Context context) {
        return MSSharedPreference.getLong(context, "organization_id", -1L);
    }

}
