/*
 * Defines the shared SQLite schema for the database "FETCHED_LISTS" and counts how many callers
 * currently hold it open. onCreate creates seven tables, onUpgrade drops them and runs onCreate
 * again, and deleteAllTables empties six of them. Subclasses call updateOpenDbCount(true) after
 * opening the database and updateOpenDbCount(false) when done, and they close it only when the
 * latter returns true. Keyed tables replace a row with the same ID on conflict.
 */
package com.zensadex.beaconstac.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class MasterDBHelper extends SQLiteOpenHelper {
    /**
     * Kept apart from the reference held in BeaconsDB, so the two helpers are distinct objects
     * with distinct open counts over the same file.
     */
    private static WeakReference<MasterDBHelper> mInstance = new WeakReference<>(null);

    //Places
    public static final int PLACES_ENTER = 1;
    public static final int PLACES_EXIT = 2;

    //Column types
    public static final String TEXT = "TEXT";
    public static final String INTEGER = "INTEGER";
    public static final String REAL = "REAL";
    public static final String NUMBER = "NUMBER";


    //For create table
    public static final String CREATE_TABLE = "CREATE TABLE";
    public static final String NOT_NULL = "NOT NULL";
    public static final String AUTO_INCREMENT = "AUTO INCREMENT";
    public static final String FOREIGN_KEY = "FOREIGN KEY";
    public static final String UNIQUE = "UNIQUE";

    public static final String DROP_TABLE = "DROP TABLE";


    /**
     * Number of callers currently counted as holding the database open; each helper instance has
     * its own count.
     */
    private AtomicInteger noOfopenDBInstace = new AtomicInteger();

    MasterDBHelper(Context context, String DATABASE_NAME, SQLiteDatabase.CursorFactory factory, int DATABASE_VERSION) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Returns the cached helper or builds a new one; opening and closing the writable database
     * right away makes SQLite run onCreate or onUpgrade now rather than on first real use.
     */
    public static MasterDBHelper getmInstance(Context mContext) {
        MasterDBHelper helper = mInstance.get();
        if (helper == null) {
            helper = new MasterDBHelper(mContext, "FETCHED_LISTS", null, 5);
            mInstance = new WeakReference<>(helper);
            helper.getWritableDatabase().close();
        }
        return helper;
    }

    /**
     * Returns true only on the decrement that lands exactly on zero; an open always returns false,
     * and so does a decrement past zero. Two opens followed by two closes return false, false,
     * false, true.
     */
    synchronized boolean updateOpenDbCount(boolean open) {
        if (open) {
            noOfopenDBInstace.incrementAndGet();
        } else {
            if (noOfopenDBInstace.decrementAndGet() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties six tables but leaves PENDING_WEBHOOKS and all table definitions in place; it does
     * not use the open count.
     */
    public void deleteAllTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM BEACONS");
        db.execSQL("DELETE FROM RULES");
        db.execSQL("DELETE FROM RULE_BEACON");
        db.execSQL("DELETE FROM RULE_PLACE");
        db.execSQL("DELETE FROM NOTIFICATIONS");
        db.execSQL("DELETE FROM WEBHOOKS");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE (ID) ON CONFLICT REPLACE clause makes a repeated ID overwrite the old row
        // even in a plain insert. These column names are the ones BeaconsDB reads by name.
        String CREATE_BEACON_TABLE = CREATE_TABLE + " BEACONS(" +
                "ID " + INTEGER + " PRIMARY KEY," +
                "NAME " + TEXT + "," +
                "UUID " + TEXT + "," +
                "MAJOR " + INTEGER + "," +
                "MINOR " + INTEGER + "," +
                "LONG " + REAL + "," +
                "LAT " + REAL + "," +
                "ORG " + INTEGER + "," +
                "PLACE " + INTEGER + "," +
                "PLACE_NAME " + TEXT + "," +
                "EDDYURL " + TEXT + "," +
                "TXPOWER " + INTEGER + "," +
                "BATTERY " + INTEGER + "," +
                "ADV_INT " + INTEGER + "," +
                "SNO " + TEXT + "," +
                "TEMP " + INTEGER + "," +
                "EDDYBID " + TEXT + "," +
                "EDDYNID " + TEXT + "," +
                "KIT_TYPE " + TEXT + "," +
                "META " + TEXT + "," +
                "TAGS " + TEXT + "," +
                "TAG_NAMES " + TEXT + "," +
                "STATE " + TEXT + ", " +
                UNIQUE + " (ID) ON CONFLICT REPLACE )";
        db.execSQL(CREATE_BEACON_TABLE);
        String RULE_TABLE = CREATE_TABLE + " RULES(" +
                "ID " + INTEGER + " PRIMARY KEY," +
                "NAME " + TEXT + "," +
                "ORGANIZATION " + INTEGER + "," +
                "EVENT " + INTEGER + "," +
                "STATE " + TEXT + "," +
                "DWELL_TIME " + INTEGER + "," +
                "META " + TEXT + "," +
                "NOTIFICATION " + INTEGER + "," +
                "WEBHOOK " + INTEGER + "," +
                "APPLY_RULE " + TEXT + "," +
                "CUSTOM_ATTRIBUTE_NAMES " + TEXT + "," +
                "CUSTOM_ATTRIBUTE_OPERANDS " + TEXT + "," +
                "CUSTOM_ATTRIBUTE_OPERATORS " + TEXT + "," +
                "CUSTOM_ATTRIBUTE_VALUES " + TEXT + "," +
                "CUSTOM_ATTRIBUTE_TYPES " + TEXT + ", " +
                UNIQUE + " (ID) ON CONFLICT REPLACE )";
        db.execSQL(RULE_TABLE);
        String CREATE_NOTIFICATIONS_TABLE = CREATE_TABLE + " NOTIFICATIONS(" +
                "ID " + INTEGER + " PRIMARY KEY," +
                "TITLE " + TEXT + "," +
                "BODY " + TEXT + "," +
                "OK_ACTION " + TEXT + "," +
                "CARD " + INTEGER + "," + //bool
                "CARD_URL " + TEXT + "," +
                "MEDIA_URLS " + TEXT + "," +
                UNIQUE + " (ID) ON CONFLICT REPLACE)";
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        String CREATE_WH_TABLE = CREATE_TABLE + " WEBHOOKS(" +
                "ID " + INTEGER + " PRIMARY KEY," +
                "NAME " + TEXT + "," +
                "ORGANIZATION " + INTEGER + "," +
                "KEYS " + TEXT + "," +
                "KEY_VALUES " + TEXT + "," +
                "URL " + TEXT + ", " +
                UNIQUE + " (ID) ON CONFLICT REPLACE )";
        db.execSQL(CREATE_WH_TABLE);
        // The link tables have no key or unique constraint, so the same pair can be stored more
        // than once.
        String RULE_BEACON_TABLE = CREATE_TABLE + " RULE_BEACON(" +
                "BID " + INTEGER + "," +
                "RID " + INTEGER + "," +
                "EVENT " + INTEGER + ")";
        db.execSQL(RULE_BEACON_TABLE);
        String CREATE_RULE_PLACE_TABLE = CREATE_TABLE + " RULE_PLACE(" +
                "PID " + INTEGER + "," +
                "RID " + INTEGER + "," +
                "EVENT " + INTEGER + ")";
        db.execSQL(CREATE_RULE_PLACE_TABLE);
        // PENDING_WEBHOOKS has no unique constraint either, so repeated IDs are kept as separate
        // rows.
        String PENDING_WEBHOOKS_TABLE = CREATE_TABLE + " PENDING_WEBHOOKS(" +
                "ID " + INTEGER + "," +
                "timestamp " + TEXT + ")";
        db.execSQL(PENDING_WEBHOOKS_TABLE);
    }

    /**
     * Runs when the stored file's version is lower than the one passed to the constructor; it
     * discards all stored data in every table and rebuilds the empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL(DROP_TABLE + " IF EXISTS BEACONS");
        db.execSQL(DROP_TABLE + " IF EXISTS RULES");
        db.execSQL(DROP_TABLE + " IF EXISTS NOTIFICATIONS");
        db.execSQL(DROP_TABLE + " IF EXISTS WEBHOOKS");
        db.execSQL(DROP_TABLE + " IF EXISTS RULE_BEACON");
        db.execSQL(DROP_TABLE + " IF EXISTS RULE_PLACE");
        db.execSQL(DROP_TABLE + " IF EXISTS PENDING_WEBHOOKS");

        // Create tables again
        onCreate(db);
    }
}
