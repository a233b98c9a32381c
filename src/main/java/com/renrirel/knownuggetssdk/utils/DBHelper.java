/*
 * Keeps a SQLite record of which nugget media and images have local copies, plus a table of keys
 * tagged with a classification. Media rows hold a source URL, nugget id and local path; Images
 * rows hold a nugget id and local path; Nuggetseg rows hold a key, a creation value and a class
 * type. Most methods open the database, run one statement and close it in a finally block. They
 * store the handle in the static db field, which every instance shares and each call overwrites.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {



    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "KnowNuggets";

    /**
     * Table and column names are shared by the CREATE statements and every query, so renaming one
     * means bumping DATABASE_VERSION, since existing tables are only rebuilt in onUpgrade.
     */
    public static final String TABLE_MEDIA = "Media";

    public static final String KEY_LOCAL_URL = "local_url";

    public static final String KEY_URL = "urls";

    public static final String KEY_NID = "nugget_id";

    public static final String KEY_ID = "id";

    public static final String TABLE_IMAGES = "Images";

    public static final String TABLE_SEGRIGATE = "Nuggetseg";

    public static final String N_CLASSIFICATION = "classType";

    public static final String N_CREATED = "ncreatedAt";

    public static final String N_KEY = "nkey";

    /**
     * Static, so all DBHelper instances read and write the same handle field.
     */
    public static SQLiteDatabase db;



    public DBHelper(Context context) {
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which deletes all stored
        // rows.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create table to store media
        String CREATE_TABLE = "CREATE TABLE " + TABLE_MEDIA + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT," + KEY_NID + " TEXT," + KEY_LOCAL_URL + " TEXT" + ");";
        // id INTEGER PRIMARY KEY aliases the rowid and is filled in automatically. No column is
        // unique, so the same URL or nugget id can be inserted more than once.
        db.execSQL(CREATE_TABLE);

        // create table to store images
        String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_IMAGES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NID + " TEXT," + KEY_LOCAL_URL + " TEXT" + ");";
        db.execSQL(CREATE_TABLE_IMAGES);

        //create table to store nuggets segregation refernce
        String CREATE_TABLE_SEG = "CREATE TABLE " + TABLE_SEGRIGATE + "("
                + N_KEY + " TEXT," + N_CREATED + " INTEGER ," + N_CLASSIFICATION + " TEXT" + ");";
        // Nuggetseg has no key column; searchrecord depends on nkey being declared first.
        db.execSQL(CREATE_TABLE_SEG);

    }

    //Adding new media
    public void addMedia(String urls,String nid,String local_url) {

        try {
            // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, and
            // that value is ignored here.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_URL, urls);
            values.put(KEY_NID,nid);
            values.put(KEY_LOCAL_URL,local_url);
            // Inserting Row
           db.insert(TABLE_MEDIA, null, values);
        } finally {
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }

    public void addImages(String nid,String local_url) {

        try {
            // Each call adds a new row, so calling this twice for the same nugget and path stores
            // it twice.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NID,nid);
            values.put(KEY_LOCAL_URL,local_url);
            // Inserting Row
            db.insert(TABLE_IMAGES, null, values);
        } finally {
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }




    /**
     * Unlike addMedia and addImages, the close is not in a finally block, so it only runs when the
     * insert returns normally.
     */
    public void addNuggetsSeg(String nKey, long nCreated, String nClassification) {


            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(N_KEY, nKey);
            values.put(N_CREATED,nCreated);
            values.put(N_CLASSIFICATION,nClassification);
            // Inserting Row
            db.insert(TABLE_SEGRIGATE, null, values);

            db.close();

    }

    /**
     * Returns column 0 of each matching row, which is nkey given the column order in both CREATE
     * statements; it returns an empty list when nothing matches.
     */
    public ArrayList<String> searchrecord(String classfction) {
        ArrayList<String> data = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The class type is bound as a parameter, and the match is exact string equality.
        Cursor cursor=db.rawQuery("SELECT * FROM "+TABLE_SEGRIGATE+" WHERE classType= ?" ,new String[]{classfction});
    while (cursor.moveToNext()){
        data.add(cursor.getString(0));
    }

        cursor.close();
        return data;
    }

    /**
     * Returns every distinct nugget id found in Media or Images. For example, Media ids a, a, b
     * and Images ids b, c give a, b, c in HashSet order, not insertion order.
     */
    public List<String> getNuggetIds() {
        List<String> nuggetList = new ArrayList<String>();
        List<String> imagesList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_MEDIA, null);
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                    // absent, instead of returning -1.
                    nuggetList.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NID)));

                } while (cursor.moveToNext());
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()){
                db.close();
            }
        }
        // The second query reopens the database because the first finally block closed the shared
        // handle.
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM "+TABLE_IMAGES, null);

            if (cursor.moveToFirst()) {
                do {
                    imagesList.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NID)));

                } while (cursor.moveToNext());
            }

            // The cursor is closed before the return; the isClosed check in the finally block then
            // skips a second close.
            cursor.close();
            Set<String> allId = new HashSet<String>(nuggetList);
            allId.addAll(imagesList);
            return new ArrayList<>(allId);
        }finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()){
                database.close();
            }
        }
    }


    /**
     * Returns the local_url of every image row for the nugget, or an empty list when there are
     * none; without ORDER BY the row order is whatever SQLite returns.
     */
    public List<String> getImagesURLs(String nid) {

        Cursor cursor = null;
        List<String> imagesList = new ArrayList<String>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_IMAGES + " WHERE " + KEY_NID + " =? ";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{nid});
            if (cursor.moveToFirst()) {
                do {
                  imagesList.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCAL_URL)));

                } while (cursor.moveToNext());
            }

            return imagesList;
        } finally {
            if (!cursor.isClosed() & cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()){
                db.close();
            }
        }
    }

    /**
     * Returns the local path from the first matching Media row, or an empty string when the nugget
     * has no media. If there are duplicates, which row comes first is not fixed.
     */
    public String getLocalPath(String nid) {

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT " + KEY_LOCAL_URL + " FROM " + TABLE_MEDIA + " WHERE " + KEY_NID + " =? ";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{nid});
            String result = "";
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCAL_URL));

            }
            return result;
        } finally {
            if (!cursor.isClosed() & cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }

    /**
     * True when at least one Media row has this nugget id; getCount walks the result set to count
     * it.
     */
    public boolean isSavedMedia(String nid) {

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MEDIA + " WHERE " + KEY_NID + " =? ";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{nid});
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (!cursor.isClosed() && cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }

    /**
     * Same check as isSavedMedia, but against the Images table.
     */
    public boolean isImageInLocalDb(String nid) {

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_IMAGES + " WHERE " + KEY_NID + " =? ";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{nid});
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (!cursor.isClosed() && cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }

    /**
     * Matches on the exact source URL rather than the nugget id, so one file shared by several
     * nuggets is found under any of them.
     */
    public boolean isMediaExistsInLocalDb(String urls) {

        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MEDIA + " WHERE " + KEY_URL + " =? ";
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{urls});
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (!cursor.isClosed() && cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }


    /**
     * Empties the table by dropping and recreating it. This version declares ncreatedAt as TEXT,
     * so rows added after a clear store the long from addNuggetsSeg as text. The handle is left
     * open.
     */
    public void clearNuggetRef(){
        db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEGRIGATE);
        String CREATE_TABLE_SEG = "CREATE TABLE " + TABLE_SEGRIGATE + "("
                + N_KEY + " TEXT," + N_CREATED + " TEXT," + N_CLASSIFICATION + " TEXT" + ");";
        db.execSQL(CREATE_TABLE_SEG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIA);
        // Every table is dropped, so all saved rows are lost on any version upgrade before
        // onCreate rebuilds them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEGRIGATE);

        // create new tables
        onCreate(db);
    }

    /**
     * Deletes every Media row whose URL matches exactly; Images rows for the same nugget are left
     * in place.
     */
    public void deleteUser(String urls) {

        try {
            db = this.getWritableDatabase();
            db.delete(TABLE_MEDIA, KEY_URL + "=?", new String[]{urls});
        } finally {
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }

    /**
     * Removes all image rows for the nugget at once; Media rows are left in place.
     */
    public void deleteImages(String nid) {
        try {
            db = this.getWritableDatabase();
            db.delete(TABLE_IMAGES, KEY_NID + "=?", new String[]{nid});
        } finally {
            if (db != null && db.isOpen()){
                db.close();
            }
        }

    }

}
