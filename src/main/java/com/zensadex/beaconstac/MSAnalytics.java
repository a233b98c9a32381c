/*
 * Records beacon analytics in a local database and uploads them on a timer. Each logged event is
 * attached to a header row that describes the device, network and location. A new header is
 * created when none exists, when the latest one already holds ten events, or when the database
 * reports it as old. Session ids live in shared preferences and are renewed after 15 idle minutes
 * or a move of more than 1000 m. The Google API client feeds location fixes into mCurrentLocation,
 * which both the session check and new headers read, and the constructor starts both the location
 * client and the upload timer.
 */
package com.zensadex.beaconstac;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zensadex.beaconstac.DB.AnalyticsDB;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.utils.BeaconstacValues;
import com.zensadex.beaconstac.utils.MSReachability;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.SerializableInterface;
import com.zensadex.beaconstac.utils.UrlConnectionBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as its own connection and location listener, so the client built in buildGoogleApiClient
 * reports its connection and each fix back into this instance's mCurrentLocation.
 */
public class MSAnalytics implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = "MSAnalytics";

    /**
     * Once the latest header holds this many events, getHeaderForLatestEvent starts a new one; for
     * example, the eleventh event logged against one header goes under a fresh header row.
     */
    private final static int MAX_EVENTS_ATTACHED_TO_HEADER = 10;

    /**
     * Static, so logEvent calls from every instance are serialized together, and header selection
     * plus event insertion behave as a single step.
     */
    private static final Object lock = new Object();

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Starts as a 0,0 placeholder and is then replaced by getLastLocation, which can return null,
     * and by each later fix; readers must handle both null and the 0,0 case.
     */
    private Location mCurrentLocation;
    private Context mContext;

    /**
     * The order matters: mCurrentLocation exists before any event is logged, and the client and
     * the location request are both built before connect, because onConnected uses both. The
     * upload timer then starts at once, with no initial delay.
     */
    public MSAnalytics(Context context) {
        mContext = context;
        initializeLocationObject();
        requestLocationEnabling();
        buildGoogleApiClient();
        createLocationRequest();
        mGoogleApiClient.connect();
        postAnalyticsToServer();
    }

    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks for a fix about every 30 s and accepts them as often as every 5 s, at balanced power
     * accuracy; the request only takes effect once startLocationUpdates runs after connection.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private String getDeviceID() {
        return (android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
    }

    /**
     * Avoids repeating the maker: manufacturer "Maker" with model "Maker M2" gives "Maker M2",
     * while model "M2" gives "Maker M2".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Returns the header id the next event belongs to; a latest-header id of 0 means no header
     * exists yet, and in that case the event-count and age checks are skipped.
     */
    private long getHeaderForLatestEvent() {
        long id = AnalyticsDB.getInstance(mContext).getLatestHeader();
        boolean createNewHeader = false;
        long eventCount = 0;
        if (id != 0) {
            eventCount = AnalyticsDB.getInstance(mContext).numberOfEventsInHeader(id);
            createNewHeader = AnalyticsDB.getInstance(mContext).checkIfHeaderIsOld(id);
        } else {
            createNewHeader = true;
        }

        // Example: the latest header has 10 events, 10 >= 10, so a header row is inserted and
        // getLatestHeader is read again to attach the event to it. checkIfHeaderIsOld alone can
        // also force a new header below ten events.
        if (id == 0 || eventCount >= MAX_EVENTS_ATTACHED_TO_HEADER || createNewHeader) {
            insertHeaderInDB();
            id = AnalyticsDB.getInstance(mContext).getLatestHeader();
        }
        return id;
    }

    /**
     * Reuses the session id that getSessionId stored, creating and storing a new one only if none
     * exists, and returns it without dashes; a 36-character UUID string becomes 32 characters.
     */
    private String getRegionSessionID() {
        String sessionId = MSSharedPreference.getString(mContext, "BSLastEventSessionId", "");

        if (sessionId.equals("")) {
            sessionId = UUID.randomUUID().toString();
            MSSharedPreference.put(mContext, "BSLastEventSessionId", sessionId);
        }

        return sessionId.replace("-", "");
    }

    /**
     * Decides whether the current event continues the stored session. Example: last event 10
     * minutes ago and 400 m away keeps the same id; 16 minutes ago or 1200 m away gives a new
     * UUID. Each call stores the current time, so each call restarts the 15-minute window.
     */
    private String getSessionId() {
        String sessionId;
        UUID uuid;
        long lastEventTime;
        float lastEventLatitude;
        float lastEventLongitude;
        // Default of 999 keeps the distance test below 1000 when there is no usable fix, so only
        // elapsed time can then start a new session.
        float distance = 999;

        if (MSSharedPreference.getString(mContext, "BSLastEventSessionId", "").equals("")) {
            uuid = UUID.randomUUID();
            sessionId = uuid.toString();
        } else {
            // UUID.fromString throws on a stored value that is not UUID text; the exception
            // reaches logEvent's catch before the insert, so that event is not stored.
            uuid = UUID.fromString(MSSharedPreference.getString(mContext, "BSLastEventSessionId", ""));
            lastEventTime = MSSharedPreference.getLong(mContext, "BSLastEventTime", 0L);
            lastEventLatitude = MSSharedPreference.getFloat(mContext, "BSLastEventLatitude", 0);
            lastEventLongitude = MSSharedPreference.getFloat(mContext, "BSLastEventLongitude", 0);
            // If no position was ever stored, the defaults make this point 0,0, so a real fix far
            // from that point counts as a move and starts a new session.
            Location oldLocation = new Location("");
            oldLocation.setLatitude(lastEventLatitude);
            oldLocation.setLongitude(lastEventLongitude);

            // A fix at exactly 0,0 is treated as no fix, matching the placeholder set in
            // initializeLocationObject.
            if (mCurrentLocation != null && (mCurrentLocation.getLatitude() != 0 || mCurrentLocation.getLongitude() != 0)) {
                distance = mCurrentLocation.distanceTo(oldLocation);
            }

            // A new session starts after 15 minutes without events or a move of more than 1000 m
            if (System.currentTimeMillis() - lastEventTime > 15 * 60 * 1000 || (distance > 1000)) {
                uuid = UUID.randomUUID();
                sessionId = uuid.toString();
            } else {
                sessionId = uuid.toString();
            }
        }

        MSSharedPreference.put(mContext, "BSLastEventSessionId", sessionId);
        MSSharedPreference.put(mContext, "BSLastEventTime", System.currentTimeMillis());
        // Position is only saved when there is a real fix, so the last real position stays the
        // reference for the next distance check.
        if (mCurrentLocation != null && (mCurrentLocation.getLatitude() != 0 || mCurrentLocation.getLongitude() != 0)) {
            MSSharedPreference.put(mContext, "BSLastEventLatitude", (float) mCurrentLocation.getLatitude());
            MSSharedPreference.put(mContext, "BSLastEventLongitude", (float) mCurrentLocation.getLongitude());
        }

        return sessionId;
    }

    /**
     * Placeholder at 0,0 with accuracy 0, so headers written before the first fix record zeros
     * instead of reading a null location.
     */
    private void initializeLocationObject() {
        mCurrentLocation = new Location(LocationManager.NETWORK_PROVIDER);
        mCurrentLocation.setLatitude(0);
        mCurrentLocation.setLongitude(0);
        mCurrentLocation.setAccuracy(0);
    }

    /**
     * currentHeaderId comes from getHeaderForLatestEvent; the row stores the beacon's
     * organization, id and lowercased key, the session ids and the serialized extra values.
     */
    private void insertEventInDB(String event, HashMap<String, String> values, MSBeacon beacon, long currentHeaderId) {
        /*
        Creating the event ContentValues object and inserting the object into DB.
        @param currentHeaderId : The ID of the header in which this event will be dumped
         */
        SQLiteDatabase db = AnalyticsDB.getInstance(mContext).getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("time", System.currentTimeMillis());
        contentValues.put("organization", beacon.getOrganization());
        contentValues.put("eventType", event);
        contentValues.put("beaconKey", beacon.getBeaconKey().toLowerCase());
        contentValues.put("beaconId", beacon.getId());
        contentValues.put("sessionId", getSessionId());
        contentValues.put("regionSessionId", getRegionSessionID());
        contentValues.put("sessionId", getSessionId());
        contentValues.put("eventInfo", SerializableInterface.serialize(values));
        contentValues.put("headerId", currentHeaderId);
        db.insert("EVENTS", null, contentValues);
        db.close();
    }

    /**
     * Captures one snapshot of device, network, location and organization for the events grouped
     * under it; the creation time is what later header checks can compare against.
     */
    private void insertHeaderInDB() {
        /*
        Creating the header ContentValues object and inserting the object into DB.
         */
        SQLiteDatabase db = AnalyticsDB.getInstance(mContext).getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        // Null after getLastLocation returned nothing; zeros are written in that case so the
        // columns are always filled.
        if (mCurrentLocation != null) {
            contentValues.put("locAccuracy", mCurrentLocation.getAccuracy());
            contentValues.put("latitude", mCurrentLocation.getLatitude());
            contentValues.put("longitude", mCurrentLocation.getLongitude());
        } else {
            contentValues.put("locAccuracy", 0);
            contentValues.put("latitude", 0);
            contentValues.put("longitude", 0);
        }

        contentValues.put("deviceInfo", getDeviceName());
        contentValues.put("qos", MSReachability.getNetworkInfo(mContext).toLowerCase());
        contentValues.put("sdk", "3.0.6");
        contentValues.put("vendorId", getDeviceID());
        contentValues.put("osVersion", Build.VERSION.SDK_INT);
        contentValues.put("organization", Beaconstac.getInstance(mContext).getOrganizationId(mContext));
        contentValues.put("eventLogVersion", 2.0);
        contentValues.put("created", new Date().getTime());

        db.insert("HEADERS", null, contentValues);
        db.close();
    }

    /**
     * A Timer thread fires every analyticsPostInterval seconds and posts the upload to a Handler
     * bound to the constructing thread's Looper, so database reads and request setup run on that
     * thread; the Handler constructor needs that thread to have a Looper.
     */
    private void postAnalyticsToServer() {
        Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            /*
                            Check if database has been modified, if not modified then there is no
                            need to send any events
                             */
                            if (AnalyticsDB.getInstance(mContext).isDatabaseModified()) {
                                Cursor headers = AnalyticsDB.getInstance(mContext).getHeaders();
                                if (headers != null && headers.getCount() > 0) {
                                    headers.moveToFirst();
                                    /*
                                    Iterate over each header, fetch its corresponding events and event count and send them to
                                    UrlConnectionBuilder
                                     */
                                    while (!headers.isAfterLast()) {
                                        // Builds the upload body for the header at the cursor
                                        // position; a null packet means nothing to send for that
                                        // header, which is skipped without a request.
                                        JSONObject analyticsPacket = AnalyticsDB.getInstance(mContext).getAnalyticsPacket(mContext, headers);

                                        if (analyticsPacket == null) {
                                            headers.moveToNext();
                                            continue;
                                        }

                                        // Reads the header's id column and hands it to the request
                                        // builder through setHeaderID together with that header's
                                        // packet.
                                        long freq = headers.getLong(headers.getColumnIndex("id"));
                                        new UrlConnectionBuilder(mContext).setRequestCode(77)
                                                .setRequestType("POST")
                                                .setUrl("https://analytics.example/api/2.0/eventlogger/")
                                                .setJsonObject(analyticsPacket)
                                                .setHeaderID(freq)
                                                .request();
                                        headers.moveToNext();
                                    }
                                    headers.close();
                                    AnalyticsDB.getInstance(mContext).close();
                                } else if (headers != null) {
                                    headers.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Period is in milliseconds; an interval value of 60 gives 60000 ms. Timer.schedule
        // rejects a period that is not positive.
        timer.schedule(doAsynchronousTask, 0L, BeaconstacValues.analyticsPostInterval * 1000);
    }

    /**
     * Only logs when both the GPS and network providers are off; construction continues either way
     * and the client still connects.
     */
    private void requestLocationEnabling() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            try {
                throw new MSException("Location Services not enabled", 2);
            } catch (MSException exception) {
                Log.d(TAG, "Location services not found");
            }
        }
    }

    /**
     * Requests updates only when fine or coarse location is granted; otherwise mCurrentLocation
     * keeps whatever it last held.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /*
    Creating the event ContentValues object and inserting the object into DB.
     */
    void logEvent(String eventType, HashMap<String, String> eventInfo, MSBeacon beacon) {
        synchronized (lock) {
            try {
                insertEventInDB(eventType, eventInfo, beacon, getHeaderForLatestEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.v("Connection failed", "" + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }
}
