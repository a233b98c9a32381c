/*
 * Stores beacon analytics in a local SQLite database with two tables: HEADERS holds device,
 * location and SDK details, and EVENTS holds rows that each point at a header through headerId. A
 * caller walks the cursor from getHeaders and turns each header and its events into one JSON
 * payload with getAnalyticsPacket. It then removes what was sent with deleteEventsAndHeader. The
 * static events_count links those two calls: the packet call records how many events it packed,
 * and the delete call removes the whole header only when the header still holds exactly that many
 * events, otherwise just that many of its lowest-id events.
 */
package com.zensadex.beaconstac.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.SerializableInterface;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDB extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 2;
    private static String DATABASE_NAME = "ANALYTICS";
    // Table names
    public static final String TABLE_EVENTS = "EVENTS";
    public static final String TABLE_HEADERS = "HEADERS";

    // Analytics Columns
    private static final String HEADER_ID = "id";
    private static final String HEADER_LOCACCURACY = "locAccuracy";
    private static final String HEADER_DEVICEINFO = "deviceInfo";
    private static final String HEADER_LATITUDE = "latitude";
    private static final String HEADER_LONGITUDE = "longitude";
    private static final String HEADER_QOS = "qos";
    private static final String HEADER_SDK = "sdk";
    private static final String HEADER_USERID = "userId";
    private static final String HEADER_VENDORID = "vendorId";
    private static final String HEADER_ORGANIZATION = "organization";
    private static final String HEADER_OSVERSION = "osVersion";
    private static final String HEADER_FLOOR = "floor";
    private static final String HEADER_EVENTLOGVERSION = "eventLogVersion";
    private static final String HEADER_CREATED = "created";

    // Events Columns
    private static final String EVENT_ID = "id";
    private static final String EVENT_BEACON_KEY = "beaconKey";
    private static final String EVENT_BEACON_ID = "beaconId";
    private static final String EVENT_INFO = "eventInfo";
    private static final String EVENT_TYPE = "eventType";
    private static final String EVENT_TIME = "time";
    private static final String EVENT_HEADER_ID = "headerId";
    private static final String EVENT_SESSION_ID = "sessionId";
    private static final String EVENT_REGION_SESSION_ID = "regionSessionId";
    private static final String EVENT_ORGANIZATION = "organization";

    public static final String REAL = "REAL";
    public static final String INTEGER = "INTEGER";
    public static final String TEXT = "TEXT";
    public static final String NUMBER = "NUMBER";
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    public static final String AUTO_INCREMENT = "AUTOINCREMENT";
    public static final String NOT_NULL = "NOT NULL";
    public static final String CREATE_TABLE = "CREATE TABLE";
    public static final String DROP_TABLE = "DROP TABLE";
    public static final String FOREIGN_KEY = "FOREIGN KEY";
    public static final String UNIQUE = "UNIQUE";

    /**
     * There is no foreign key, so headerId ties an event to a HEADERS row by value only, and
     * deleting a header does not cascade to its events.
     */
    private static final String CREATE_TABLE_EVENTS =
            "CREATE TABLE " + TABLE_EVENTS +
                    "(" + EVENT_ID + " " + INTEGER + " " + PRIMARY_KEY + " " + AUTO_INCREMENT + " " + NOT_NULL + "," +
                    EVENT_BEACON_KEY + " " + TEXT + "," +
                    EVENT_BEACON_ID + " " + INTEGER + "," +
                    EVENT_INFO+" " + TEXT + "," +
                    EVENT_TYPE + " " + TEXT + "," +
                    EVENT_TIME + " " + INTEGER + "," +
                    EVENT_HEADER_ID + " " + INTEGER + "," +
                    EVENT_ORGANIZATION + " " + INTEGER + "," +
                    EVENT_REGION_SESSION_ID + " " + TEXT + "," +
                    EVENT_SESSION_ID + " " + TEXT + ")";

    private static final String CREATE_TABLE_HEADERS =
            "CREATE TABLE " + TABLE_HEADERS +
                    " (" + HEADER_ID + " " + INTEGER + " " + PRIMARY_KEY + " " + AUTO_INCREMENT + " " + NOT_NULL + "," +
                    HEADER_LOCACCURACY + " " + REAL + "," +
                    HEADER_DEVICEINFO + " " + TEXT + "," +
                    HEADER_LATITUDE + " " + REAL + "," +
                    HEADER_LONGITUDE + " " + REAL + "," +
                    HEADER_QOS + " " + TEXT + "," +
                    HEADER_SDK + " " + TEXT + "," +
                    HEADER_USERID + " " + TEXT + "," +
                    HEADER_VENDORID + " " + TEXT + "," +
                    HEADER_FLOOR + " " + INTEGER + "," +
                    HEADER_OSVERSION + " " + INTEGER + "," +
                    HEADER_ORGANIZATION + " " + INTEGER+"," +
                    HEADER_EVENTLOGVERSION+" "+REAL+"," +
                    HEADER_CREATED+" "+INTEGER+")";

    /**
     * Set by getAnalyticsPacket once its loop over a header's events completes, and read by
     * deleteEventsAndHeader, so the two must run in that order for the same header. It is static
     * and never reset, so it is shared by every instance and keeps the last header's count until
     * the next packet is built.
     */
    private static long events_count=0;

    /**
     * The weak reference lets the helper be collected when no caller holds it; getInstance then
     * builds a fresh one.
     */
    private static WeakReference<AnalyticsDB> mInstance = new WeakReference<>(null);

    private AnalyticsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the live instance if the weak reference still holds one, otherwise builds a new
     * helper from the given context. While an instance is alive, the context passed on later calls
     * is ignored.
     */
    public static AnalyticsDB getInstance(Context context){
        AnalyticsDB instance = mInstance.get();
        if(instance==null) {
            instance = new AnalyticsDB(context);
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * 300000 ms is five minutes. The result is true only when the current time minus the stored
     * created time is at least that. A missing header leaves time at 0.
     */
    public boolean checkIfHeaderIsOld(long headerId) {
        boolean result=false;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_HEADERS + " WHERE " + HEADER_ID + " = " + headerId;
        Cursor cursor = db.rawQuery(selectQuery, null);

        long time = 0;
        if (cursor.moveToFirst()) {
            // created is compared with Date.getTime below, so it is taken as epoch milliseconds.
            time = cursor.getLong(cursor.getColumnIndex(HEADER_CREATED));
        }
        Date date = new Date();
        long currentTime = date.getTime();
        if (currentTime - time >= 300000L)
            result = true;


        cursor.close();
        db.close();

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created; onUpgrade also
        // calls it after dropping both tables.
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_HEADERS);

    }

    public void deleteEventsAndHeader(long headerId){
        // The header's current event count is compared with the count packed by the last
        // getAnalyticsPacket call. Example: a packet built from 4 events with no new ones stored
        // since gives 4 == 4, so the header and all its events go. If a fifth event arrived
        // meanwhile, 5 != 4, so only 4 events are deleted and the header stays for the newer
        // event.
        long events = numberOfEventsInHeader(headerId);
        SQLiteDatabase db = this.getWritableDatabase();
        if(events == events_count) {
            db.delete(TABLE_HEADERS, HEADER_ID + " = " + headerId, null);
            db.delete(TABLE_EVENTS, EVENT_HEADER_ID + " = " + headerId, null);
        }
        else{
            // Otherwise the header is kept. The header's events are removed from its lowest id
            // upward, events_count of them. Example: header ids 10, 12, 15, 16 and events_count 3
            // delete ids 10, 12 and 15.
            String selectQuery = "SELECT " + EVENT_ID + " FROM " + TABLE_EVENTS + " WHERE " + EVENT_HEADER_ID + " = ? ORDER BY " + EVENT_ID + " LIMIT ?";
            String[] selectArgs = {String.valueOf(headerId), String.valueOf(events_count)};
            // This select runs first only to learn whether any matching event exists.
            Cursor cursor = db.rawQuery(selectQuery, selectArgs);

            if(cursor.moveToFirst()) {
                // The delete reuses the same query text and arguments as a subquery, so the two
                // placeholders bind in the same order as in the select.
                db.delete(TABLE_EVENTS, EVENT_ID + " IN (" + selectQuery + ")", selectArgs);
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Builds the payload from the header row that headerCursor currently points at, so the caller
     * must have moved it onto a row first. Returns null when the header has no events, because the
     * events key is only added after the event loop. A JSONException raised before that key is
     * added also yields null.
     */
    public JSONObject getAnalyticsPacket(Context context, Cursor headerCursor) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor eventsCursor = db.rawQuery("SELECT * FROM " + TABLE_EVENTS + " WHERE " + EVENT_HEADER_ID + " = " + (headerCursor.getLong(headerCursor.getColumnIndex(HEADER_ID))), null);
        if (eventsCursor == null)
            return null;

        JSONArray events = new JSONArray();
        JSONObject payload = new JSONObject();

        /*
         * Get user data.
         * Checks for existence of analytics user details. If there are no user
         * details, sets the analytics name field to Unknown
         * */
        String analyticsEmail = MSSharedPreference.getString(context, "analytics_email", "Unknown");
        String analyticsFirstName = MSSharedPreference.getString(context, "analytics_first_name", "");
        String analyticsLastName = MSSharedPreference.getString(context, "analytics_last_name", "");
        String analyticsName;
        // An age of -1 marks it as unset and keeps the age field out of the payload; an empty
        // gender is likewise left out.
        int age = MSSharedPreference.getInt(context, "analytics_age", -1);
        String gender = MSSharedPreference.getString(context, "analytics_gender", "");

        // A first name gives "first last", and a missing last name leaves a trailing space (first
        // "Sam", last "" gives "Sam "). A last name alone is used as is, and neither gives
        // Unknown.
        if (!analyticsFirstName.equals("")) {
            analyticsName = analyticsFirstName + " " + analyticsLastName;
        } else if (!analyticsLastName.equals("")) {
            analyticsName = analyticsLastName;
        } else {
            analyticsName = "Unknown";
        }

       /*
        * Get events
        */
        if (eventsCursor.moveToFirst()) {
            try {
                while (!eventsCursor.isAfterLast()) {
                    JSONObject eventObject = new JSONObject();

                    String event_type = eventsCursor.getString(eventsCursor.getColumnIndex(EVENT_TYPE));
                    eventObject.put("eventType", event_type);

                    String beacon_key = eventsCursor.getString(eventsCursor.getColumnIndex(EVENT_BEACON_KEY));
                    eventObject.put("beaconKey", beacon_key);

                    long time = eventsCursor.getLong(eventsCursor.getColumnIndex(EVENT_TIME));
                    eventObject.put("time", time);

                    String sessionid = eventsCursor.getString(eventsCursor.getColumnIndex(EVENT_SESSION_ID));
                    eventObject.put("sessionId", sessionid);

                    String regionSessionId = eventsCursor.getString(eventsCursor.getColumnIndex(EVENT_REGION_SESSION_ID));
                    eventObject.put("regionSessionId", regionSessionId);

                    String organization = eventsCursor.getString(eventsCursor.getColumnIndex(EVENT_ORGANIZATION));
                    eventObject.put("organization", organization);

                    // The stored bytes are turned back into a string map by SerializableInterface;
                    // a null or empty result leaves eventInfo as an empty JSON object.
                    byte[] byteObject = eventsCursor.getBlob(eventsCursor.getColumnIndex(EVENT_INFO));
                    Map<String, String> map = SerializableInterface.deserialize(byteObject);

                    JSONObject eventMap = new JSONObject();
                    if (map != null && map.size() > 0) {
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            // The rule entry holds JSON text and is nested as an object; if it
                            // fails to parse, only that entry is dropped and the other entries
                            // still go in.
                            if(entry.getKey().equals("rule")){
                                try {
                                    JSONObject rule = new JSONObject(entry.getValue());
                                    eventMap.put(entry.getKey(), rule);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                eventMap.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }

                    eventObject.put("eventInfo", eventMap);
                    events.put(eventObject);
                    eventsCursor.moveToNext();
                }
                // Remembered for deleteEventsAndHeader, which uses it to decide how much of this
                // header to remove.
                events_count = events.length();

                payload.put("events", events);
                payload.put("vendorId", headerCursor.getString(headerCursor.getColumnIndex(HEADER_VENDORID)));
                payload.put("deviceModel", headerCursor.getString(headerCursor.getColumnIndex(HEADER_DEVICEINFO)));
                payload.put("osVersion", headerCursor.getDouble(headerCursor.getColumnIndex(HEADER_OSVERSION)));
                payload.put("sdkVersion", headerCursor.getString(headerCursor.getColumnIndex(HEADER_SDK)));
                payload.put("name", analyticsName);
                payload.put("email", analyticsEmail);
                payload.put("platform", "android");
                payload.put("qos", headerCursor.getString(headerCursor.getColumnIndex(HEADER_QOS)));
                // bundleId comes from the running app's package name, not from the stored header.
                payload.put("bundleId", context.getApplicationContext().getPackageName());
                payload.put("locationAccuracy", headerCursor.getDouble(headerCursor.getColumnIndex(HEADER_LOCACCURACY)));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", headerCursor.getDouble(headerCursor.getColumnIndex(HEADER_LATITUDE)));
                jsonObject.put("lon", headerCursor.getDouble(headerCursor.getColumnIndex(HEADER_LONGITUDE)));
                payload.put("location", jsonObject);

                if (age != -1)
                    payload.put("age", age);
                if (gender.length() != 0)
                    payload.put("gender", gender);

                payload.put("eventLogVersion", headerCursor.getDouble(headerCursor.getColumnIndex(HEADER_EVENTLOGVERSION)));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        eventsCursor.close();
        db.close();
        return (payload.has("events") ? payload : null);
    }

    /**
     * Returns an open cursor over all header rows; the caller owns it and must close it. The
     * database is left open because the cursor still reads from it.
     */
    public Cursor getHeaders() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_HEADERS, null);
    }

    /**
     * MAX over an empty table yields one row holding NULL, which getInt reads as 0, so 0 means no
     * header is stored.
     */
    public int getLatestHeader() {
        int id = 0;
        String selectQuery = "SELECT MAX(" + HEADER_ID + ") AS " + HEADER_ID + " FROM " + TABLE_HEADERS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex(HEADER_ID));
        }

        cursor.close();
        db.close();
        return  id;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEADERS);
        onCreate(db);
    }

    /**
     * True when any event row exists, whatever its header; it loads all event rows just to count
     * them.
     */
    public boolean isDatabaseModified() {
        SQLiteDatabase db = this.getReadableDatabase();
        String rawQuery = "SELECT * FROM " + TABLE_EVENTS;
        Cursor cursor = db.rawQuery(rawQuery, null);

        boolean isModified = cursor.getCount() != 0;
        cursor.close();
        return isModified;
    }

    public long numberOfEventsInHeader(long headerId) {

        // COUNT under the alias ECOUNT gives 0 for a header with no events and for an id that
        // matches no header.
        String selectQuery = "SELECT COUNT(" + EVENT_ID + ") AS ECOUNT" + " FROM " + " " + TABLE_EVENTS + " " + " WHERE " + EVENT_HEADER_ID + " = " + headerId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        long count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getLong(cursor.getColumnIndex("ECOUNT"));
        }

        cursor.close();
        db.close();
        return count;
    }
}
