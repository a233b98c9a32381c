/*
 * Caches beacon records in the BEACONS table of the shared SQLite database and turns rows back
 * into MSBeacon objects. insertBeacons parses a JSON response on a background thread and upserts
 * one row per element of its results array. The three readers select rows by ID, by major and
 * minor, or by organization, then copy every column onto a beacon and split the comma-joined tag
 * columns back into lists. Each reader and the insert thread call updateOpenDbCount(true) before
 * their work and updateOpenDbCount(false) after it. They close the database only when that count
 * drops back to zero, so one caller's close does not cut off another caller still using it.
 */
package com.zensadex.beaconstac.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.Looper;

import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.utils.MSLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconsDB extends MasterDBHelper {

    private static final String TAG = BeaconsDB.class.getName();
    /**
     * Weak reference, so the helper can be garbage-collected once no caller holds it; the next
     * getInstance then builds a fresh one whose open count starts at zero. The readers and the
     * insert thread reach the database through this reference rather than through this.
     */
    static WeakReference<BeaconsDB> mInstance = new WeakReference<>(null);

    /**
     * Set to true by insertBeacons after a non-update insert has stored every element of results;
     * nothing in this class sets it back to false.
     */
    public static boolean isTableUpdated = false;


    /**
     * Uses the same database name and version as MasterDBHelper.getmInstance, so both open one
     * file and share the schema and upgrade path defined there.
     */
    private BeaconsDB(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    /**
     * Returns the live helper if the weak reference still holds one; otherwise it creates one and
     * stores it.
     */
    public static BeaconsDB getInstance(Context context) {
        BeaconsDB instance = mInstance.get();
        if (instance == null) {
            instance = new BeaconsDB(context);
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * These names must match the BEACONS columns created in MasterDBHelper.onCreate, because every
     * reader looks columns up by name with getColumnIndex.
     */
    private static final String BEACON_ADVERISING_INTERVAL = "ADV_INT";
    private static final String BEACON_BATTERY = "BATTERY";
    private static final String BEACON_PLACE_NAME = "PLACE_NAME";
    private static final String BEACON_EDDYURL = "EDDYURL";
    private static final String BEACON_EDDYNID = "EDDYNID";
    private static final String BEACON_EDDYBID = "EDDYBID";
    private static final String BEACON_KIT_TYPE = "KIT_TYPE";
    private static final String BEACON_META = "META";
    private static final String BEACON_LATITUDE = "LAT";
    private static final String BEACON_LONGITUDE = "LONG";
    private static final String BEACON_MAJOR = "MAJOR";
    private static final String BEACON_MINOR = "MINOR";
    private static final String BEACON_NAME = "NAME";
    private static final String BEACON_SERIAL_NO = "SNO";
    private static final String BEACON_TEMPERATURE = "TEMP";
    private static final String BEACON_TXPOWER = "TXPOWER";
    private static final String BEACON_UUID = "UUID";
    private static final String BEACON_ORGANIZATION = "ORG";
    private static final String BEACON_TAGS = "TAGS";
    private static final String BEACON_TAGS_NAMES = "TAG_NAMES";
    private static final String BEACON_STATE = "STATE";

    /**
     * Removes all beacon rows but keeps the table; it opens the writable database without touching
     * the open count.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM BEACONS");
    }

    /**
     * Returns the beacon whose ID column equals id, or null when no row matches.
     */
    public MSBeacon getBeaconByID(int id) {

        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        // The count is raised after the database is obtained; the finally block lowers it again,
        // and whichever caller brings it to zero closes the database.
        updateOpenDbCount(true);
        String selectQuery = "SELECT  * FROM BEACONS WHERE ID = " + id;
        MSBeacon beacon = null;
        Cursor cur = db.rawQuery(selectQuery, null);
        try {
        // ID is the primary key, so at most one row can match and only the first row is read.
        if (cur.moveToFirst()) {
            String uuid = cur.getString(cur.getColumnIndex(BEACON_UUID));
            int major = cur.getInt(cur.getColumnIndex(BEACON_MAJOR));
            int minor = cur.getInt(cur.getColumnIndex(BEACON_MINOR));
            beacon = new MSBeacon(UUID.fromString(uuid), major, minor);
            beacon.setName(cur.getString(cur.getColumnIndex(BEACON_NAME)));
            beacon.setId(cur.getInt(cur.getColumnIndex("ID")));
            beacon.setTemperature(cur.getInt(cur.getColumnIndex(BEACON_TEMPERATURE)));
            beacon.setBattery(cur.getInt(cur.getColumnIndex(BEACON_BATTERY)));
            beacon.setAdvertisingInterval(cur.getInt(cur.getColumnIndex(BEACON_ADVERISING_INTERVAL)));
            beacon.setTxPower(cur.getInt(cur.getColumnIndex(BEACON_TXPOWER)));
            beacon.setSerialNumber(cur.getString(cur.getColumnIndex(BEACON_SERIAL_NO)));
            beacon.setEddystoneUrl(cur.getString(cur.getColumnIndex(BEACON_EDDYURL)));
            beacon.setLatitude(cur.getDouble(cur.getColumnIndex(BEACON_LATITUDE)));
            beacon.setLongitude(cur.getDouble(cur.getColumnIndex(BEACON_LONGITUDE)));
            beacon.setPlaceId(cur.getInt(cur.getColumnIndex("PLACE")));
            beacon.setPlaceName(cur.getString(cur.getColumnIndex(BEACON_PLACE_NAME)));
            beacon.setNID(cur.getString(cur.getColumnIndex(BEACON_EDDYNID)));
            beacon.setBID(cur.getString(cur.getColumnIndex(BEACON_EDDYBID)));
            beacon.setKitType(cur.getString(cur.getColumnIndex(BEACON_KIT_TYPE)));
            beacon.setBeaconMeta(cur.getString(cur.getColumnIndex(BEACON_META)));
            beacon.setOrganization(cur.getInt(cur.getColumnIndex(BEACON_ORGANIZATION)));
            String tagIDs = cur.getString(cur.getColumnIndex(BEACON_TAGS));
            String tagNames = cur.getString(cur.getColumnIndex(BEACON_TAGS_NAMES));
            // TAG_NAMES is split with limit -1 so that empty names are kept and indexes stay
            // aligned with the IDs; a name is added only where its ID entry is non-empty. For
            // example, TAGS "3,7" and TAG_NAMES "Lobby,Exit" give [3, 7] and [Lobby, Exit], while
            // an empty TAGS splits to one empty string and yields two empty lists.
            String arr[] = tagIDs.split(",");
            String arrNames[] = tagNames.split(",", -1);
            ArrayList<Integer> tagIDList = new ArrayList<Integer>();
            ArrayList<String> tagNamesList = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].length() > 0)
                    tagIDList.add(Integer.parseInt(arr[i]));
                if (arr[i].length() > 0)
                    tagNamesList.add(arrNames[i]);
            }
            beacon.setTagIDs(tagIDList);
            beacon.setTags(tagNamesList);
            beacon.setBeaconState(cur.getString(cur.getColumnIndex(BEACON_STATE)));
        }
        } finally {
            // The cursor is closed first; the database itself is closed only if no other counted
            // user still holds it.
            cur.close();
            if (updateOpenDbCount(false)) {
                db.close();
            }
        }
        return beacon;
    }

    /**
     * Matches rows on major and minor alone; uuid is only copied into the result. A beacon is
     * always returned: with no matching row it carries just uuid, major and minor, and with
     * several matching rows only the first is used.
     */
    public MSBeacon getBeaconFromMajorMinor(UUID uuid, int major, int minor) {


        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        String selectQuery = "SELECT  * FROM BEACONS WHERE MAJOR = " + major + " AND MINOR = " + minor;
        MSBeacon beacon = null;
        Cursor cur = db.rawQuery(selectQuery, null);
        // Built before the query result is checked, so that the no-match case still returns an
        // object.
        beacon = new MSBeacon(uuid, major, minor);
        try {
        if (cur.moveToFirst()) {
            beacon.setName(cur.getString(cur.getColumnIndex(BEACON_NAME)));
            beacon.setId(cur.getInt(cur.getColumnIndex("ID")));
            beacon.setTemperature(cur.getInt(cur.getColumnIndex(BEACON_TEMPERATURE)));
            beacon.setBattery(cur.getInt(cur.getColumnIndex(BEACON_BATTERY)));
            beacon.setAdvertisingInterval(cur.getInt(cur.getColumnIndex(BEACON_ADVERISING_INTERVAL)));
            beacon.setTxPower(cur.getInt(cur.getColumnIndex(BEACON_TXPOWER)));
            beacon.setSerialNumber(cur.getString(cur.getColumnIndex(BEACON_SERIAL_NO)));
            beacon.setEddystoneUrl(cur.getString(cur.getColumnIndex(BEACON_EDDYURL)));
            beacon.setLatitude(cur.getDouble(cur.getColumnIndex(BEACON_LATITUDE)));
            beacon.setLongitude(cur.getDouble(cur.getColumnIndex(BEACON_LONGITUDE)));
            beacon.setPlaceId(cur.getInt(cur.getColumnIndex("PLACE")));
            beacon.setPlaceName(cur.getString(cur.getColumnIndex(BEACON_PLACE_NAME)));
            beacon.setNID(cur.getString(cur.getColumnIndex(BEACON_EDDYNID)));
            beacon.setBID(cur.getString(cur.getColumnIndex(BEACON_EDDYBID)));
            beacon.setKitType(cur.getString(cur.getColumnIndex(BEACON_KIT_TYPE)));
            beacon.setBeaconMeta(cur.getString(cur.getColumnIndex(BEACON_META)));
            beacon.setOrganization(cur.getInt(cur.getColumnIndex(BEACON_ORGANIZATION)));
            String tagIDs = cur.getString(cur.getColumnIndex(BEACON_TAGS));
            String tagNames = cur.getString(cur.getColumnIndex(BEACON_TAGS_NAMES));
            // Same tag split as in getBeaconByID: "3,7" with "Lobby,Exit" gives [3, 7] and [Lobby,
            // Exit].
            String arr[] = tagIDs.split(",");
            String arrNames[] = tagNames.split(",", -1);
            ArrayList<Integer> tagIDList = new ArrayList<Integer>();
            ArrayList<String> tagNamesList = new ArrayList<String>();
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].length() > 0)
                    tagIDList.add(Integer.parseInt(arr[i]));
                if (arr[i].length() > 0)
                    tagNamesList.add(arrNames[i]);
            }
            beacon.setTagIDs(tagIDList);
            beacon.setTags(tagNamesList);
            beacon.setBeaconState(cur.getString(cur.getColumnIndex(BEACON_STATE)));
        }
        } finally {
            cur.close();
            if (updateOpenDbCount(false)) {
                db.close();
            }
        }
        return beacon;
    }

    /**
     * Returns every beacon of organizationId, or all stored beacons when organizationId is zero or
     * negative; the list is empty, not null, when nothing matches.
     */
    public ArrayList<MSBeacon> getBeacons(long organizationId) {
        ArrayList<MSBeacon> ids = new ArrayList<>();
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        String selectQuery;
        if (organizationId > 0) {
            selectQuery = "SELECT  * FROM BEACONS WHERE ORG = " + organizationId;
        } else {
            selectQuery = "SELECT  * FROM BEACONS";
        }
        Cursor cur = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        try {
        // moveToFirst is false on an empty result, which skips the do-while so that no row is read
        // that does not exist.
        if (cur.moveToFirst()) {
            do {

                String uuid = cur.getString(cur.getColumnIndex(BEACON_UUID));
                int major = cur.getInt(cur.getColumnIndex(BEACON_MAJOR));
                int minor = cur.getInt(cur.getColumnIndex(BEACON_MINOR));
                MSBeacon beacon = new MSBeacon(UUID.fromString(uuid), major, minor);

                beacon.setId(cur.getInt(cur.getColumnIndex("ID")));
                beacon.setName(cur.getString(cur.getColumnIndex(BEACON_NAME)));
                beacon.setTemperature(cur.getInt(cur.getColumnIndex(BEACON_TEMPERATURE)));
                beacon.setBattery(cur.getInt(cur.getColumnIndex(BEACON_BATTERY)));
                beacon.setAdvertisingInterval(cur.getInt(cur.getColumnIndex(BEACON_ADVERISING_INTERVAL)));
                beacon.setTxPower(cur.getInt(cur.getColumnIndex(BEACON_TXPOWER)));
                beacon.setSerialNumber(cur.getString(cur.getColumnIndex(BEACON_SERIAL_NO)));
                beacon.setEddystoneUrl(cur.getString(cur.getColumnIndex(BEACON_EDDYURL)));
                beacon.setLatitude(cur.getDouble(cur.getColumnIndex(BEACON_LATITUDE)));
                beacon.setLongitude(cur.getDouble(cur.getColumnIndex(BEACON_LONGITUDE)));
                beacon.setPlaceId(cur.getInt(cur.getColumnIndex("PLACE")));
                beacon.setPlaceName(cur.getString(cur.getColumnIndex(BEACON_PLACE_NAME)));
                beacon.setBID(cur.getString(cur.getColumnIndex(BEACON_EDDYBID)));
                beacon.setNID(cur.getString(cur.getColumnIndex(BEACON_EDDYNID)));
                beacon.setKitType(cur.getString(cur.getColumnIndex(BEACON_KIT_TYPE)));
                beacon.setBeaconMeta(cur.getString(cur.getColumnIndex(BEACON_META)));
                beacon.setOrganization(cur.getInt(cur.getColumnIndex(BEACON_ORGANIZATION)));
                String tagIDs = cur.getString(cur.getColumnIndex(BEACON_TAGS));
                String tagNames = cur.getString(cur.getColumnIndex(BEACON_TAGS_NAMES));
                String arr[] = tagIDs.split(",");
                String arrNames[] = tagNames.split(",", -1);
                ArrayList<Integer> tagIDList = new ArrayList<Integer>();
                ArrayList<String> tagNamesList = new ArrayList<String>();
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i].length() > 0)
                        tagIDList.add(Integer.parseInt(arr[i]));
                    if (arr[i].length() > 0)
                        tagNamesList.add(arrNames[i]);
                }
                beacon.setTagIDs(tagIDList);
                beacon.setTags(tagNamesList);
                beacon.setBeaconState(cur.getString(cur.getColumnIndex(BEACON_STATE)));
                ids.add(beacon);
            } while (cur.moveToNext());
        }
        } finally {
            cur.close();
            if (updateOpenDbCount(false)) {
                db.close();
            }
        }
        return ids;
    }

    /**
     * Returns at once, because parsing and writing happen on a new thread; callers cannot tell
     * from the return when or whether the rows were stored. The declared JSONException is never
     * thrown from this method body, since the thread catches its own parse errors.
     */
    public void insertBeacons(final JSONObject response, final boolean isUpdate) throws JSONException {

        Thread t = new Thread(new Runnable() {
            public void run() {
                SQLiteDatabase db = null;
                try {
                    ContentValues values = null;
                    // The database is obtained before the count is raised, so if opening fails the
                    // finally block sees db as null and does not lower a count it never raised.
                    db = mInstance.get().getWritableDatabase();
                    updateOpenDbCount(true);
                    JSONArray beaconsArray = response.getJSONArray("results");
                    for (int i = 0; i < beaconsArray.length(); i++) {
                        values = new ContentValues();
                        JSONObject beaconObject = beaconsArray.getJSONObject(i);
                        values.put("ID", beaconObject.getInt("id"));
                        values.put(BEACON_NAME, beaconObject.getString("name"));
                        values.put(BEACON_UUID, beaconObject.getString("UUID"));
                        values.put(BEACON_MAJOR, beaconObject.getInt("major"));
                        values.put(BEACON_MINOR, beaconObject.getInt("minor"));
                        // Null or missing coordinates leave the column out; because
                        // CONFLICT_REPLACE rewrites the whole row, an existing beacon updated this
                        // way ends up with NULL there.
                        if (!beaconObject.isNull("longitude")) {
                            values.put(BEACON_LONGITUDE, beaconObject.getDouble("longitude"));
                        }
                        if (!beaconObject.isNull("latitude")) {
                            values.put(BEACON_LATITUDE, beaconObject.getDouble("latitude"));
                        }
                        values.put(BEACON_ORGANIZATION, beaconObject.getInt("organization"));
                        values.put("PLACE", beaconObject.getInt("place"));

                        // place_data must be a JSON object here; if it is missing or null,
                        // getJSONObject throws and the batch stops at this beacon.
                        JSONObject placeDataObject = beaconObject.getJSONObject("place_data");
                        values.put(BEACON_PLACE_NAME, placeDataObject.getString("name"));

                        values.put(BEACON_EDDYURL, beaconObject.getString("eddystone_url"));
                        values.put(BEACON_EDDYBID, beaconObject.getString("eddystone_bid"));
                        values.put(BEACON_EDDYNID, beaconObject.getString("eddystone_nid"));
                        values.put(BEACON_TXPOWER, beaconObject.getInt("tx_power"));
                        values.put(BEACON_BATTERY, beaconObject.getInt("battery"));
                        values.put(BEACON_ADVERISING_INTERVAL, beaconObject.getInt("advertising_interval"));
                        values.put(BEACON_SERIAL_NO, beaconObject.getString("serial_number"));
                        values.put(BEACON_TEMPERATURE, beaconObject.getInt("temperature"));
                        values.put(BEACON_KIT_TYPE, beaconObject.getString("kit_type"));
                        values.put(BEACON_META, beaconObject.getString("meta"));

                        JSONArray tagsArray = beaconObject.getJSONArray("tag_data");
                        StringBuilder snBuilder = new StringBuilder();
                        StringBuilder snBuilder2 = new StringBuilder();

                        // Builds the comma-joined TAGS and TAG_NAMES values that the getters read
                        // back, placing a comma before every entry after the first. Tag data [{id
                        // 3, name Lobby}, {id 7, name Exit}] gives "3,7" and "Lobby,Exit"; an
                        // empty array gives two empty strings.
                        for (int j = 0; j < tagsArray.length(); j++) {
                            if (j > 0) {
                                snBuilder.append(",");
                                snBuilder2.append(",");
                            }
                            int tagsVal = tagsArray.getJSONObject(j).getInt("id");
                            String tagsName = tagsArray.getJSONObject(j).getString("name");
                            snBuilder.append(tagsVal);
                            snBuilder2.append(tagsName);
                        }
                        String listString = snBuilder.toString();

                        String listString2 = snBuilder2.toString();

                        values.put(BEACON_TAGS, listString);
                        values.put(BEACON_TAGS_NAMES, listString2);
                        values.put(BEACON_STATE, beaconObject.getString("state"));

                        // CONFLICT_REPLACE replaces any existing row with the same ID, so loading
                        // the same response again leaves one row per beacon. Each insert commits
                        // on its own, so rows written before a failure stay in the table.
                        db.insertWithOnConflict("BEACONS", null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // Reached only when every element was stored without an exception.
                    if (!isUpdate)
                        isTableUpdated = true;
                } catch (JSONException e) {
                    // A malformed response ends the whole batch here; earlier rows remain and
                    // isTableUpdated is left unchanged.
                    MSLogger.error("13");
                } catch (SQLiteDatabaseLockedException e) {
                    // retry on a looper that actually runs
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Retries the whole call after 200 ms from the main looper. The retry starts
                    // another thread and runs the batch again from the first element, which the
                    // replace conflict rule makes repeatable.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                insertBeacons(response, isUpdate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Lowers the count only if this thread raised it, and closes the database only
                    // if no other user is still counted as holding it.
                    if (db != null && updateOpenDbCount(false)) {
                        db.close();
                    }
                }

            }
        });


        // The caller does not wait for the thread, which runs on its own.
        t.start();


    }

    /**
     * Schema creation is entirely that of MasterDBHelper; BEACONS and the other tables come from
     * its onCreate.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        super.onCreate(sqLiteDatabase);
    }
}
