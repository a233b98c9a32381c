/*
 * Stores notification records from JSON in the NOTIFICATIONS table of the shared "FETCHED_LISTS"
 * database, and reads them back as MSNotification objects, either all of them or one by ID. One
 * instance at a time is cached behind a weak reference. Each method that touches the database
 * first calls updateOpenDbCount(true), and later closes the connection only when
 * updateOpenDbCount(false) returns true, so helpers sharing the file can keep it open for one
 * another. Saving runs on a new background thread; reads run on the caller's thread.
 */
package com.zensadex.beaconstac.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.zensadex.beaconstac.models.MSNotification;
import com.zensadex.beaconstac.utils.MSLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsDB extends MasterDBHelper {
    private static final String TAG = NotificationsDB.class.getName();
    /**
     * Being weak, the cached helper can be collected once no caller holds it; getInstance then
     * builds a fresh one.
     */
    private static WeakReference<NotificationsDB> mInstance = new WeakReference<>(null);

    private NotificationsDB(Context context) {
        // The other helpers in this package pass the same name and version, so all of them open
        // the same database file.
        super(context, "FETCHED_LISTS", null, 5);
    }

    public static NotificationsDB getInstance(
            Context context) {
        // The Context passed in is used as given; the helper keeps a reference to it for as long
        // as it lives.
        NotificationsDB instance = mInstance.get();
        if (instance == null) {
            instance = new NotificationsDB(context);
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * The count is raised and the writable database opened on the caller's thread, but parsing and
     * inserting happen on the new thread, so the row may not exist yet when this returns.
     */
    void saveNotification(final JSONObject data) throws JSONException {
        updateOpenDbCount(true);
        final SQLiteDatabase db = mInstance.get().getWritableDatabase();
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("ID", data.getLong("id"));
                    values.put("TITLE", data.getString("title"));
                    values.put("BODY", data.getString("body"));
                    values.put("OK_ACTION", data.getString("ok_action"));
                    values.put("CARD", data.getString("markdown_card"));
                    // isNull is also true for an absent key, so CARD_URL is only written when
                    // markdown_card_data is a real object; otherwise the column takes its table
                    // default.
                    if (!data.isNull("markdown_card_data")) {
                        values.put("CARD_URL",
                                data.getJSONObject("markdown_card_data").
                                        getString("url"));
                    }
                    // A missing or null media_url is stored as an empty string rather than null.
                    values.put("MEDIA_URLS",
                            data.isNull("media_url") ? "" :
                                    (String) data.getJSONObject("media_url").
                                            get("url"));
                    // Inserting Row
                    db.insertWithOnConflict("NOTIFICATIONS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (JSONException e) {
                    // getLong and getString throw when id, title, body, ok_action or markdown_card
                    // is missing, so no row is written.
                    MSLogger.error(String.valueOf(13));
                } catch (SQLiteDatabaseLockedException ex) {
                    MSLogger.error(ex.getMessage());
                } finally {
                    // Because this runs in finally, the increment made before the thread started
                    // is balanced whether or not the insert succeeded.
                    if (updateOpenDbCount(false)) {
                        db.close(); // Closing database connection
                    }
                }
            }
        });
        thread.start();
    }

    /* Delete all data from this table */
    public void deleteTable() {
        // Unlike the other methods here, this one neither changes the open count nor closes the
        // connection.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM NOTIFICATIONS");
    }

    public ArrayList<MSNotification> getAllNotifications() {
        updateOpenDbCount(true);
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        ArrayList<MSNotification> notifications = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM NOTIFICATIONS", null);
        // On an empty table moveToFirst is false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                MSNotification notification = new MSNotification();
                notification.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                notification.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                notification.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
                notification.setOk_action(cursor.getString(cursor.getColumnIndex("OK_ACTION")));
                notification.setCard(cursor.getInt(cursor.getColumnIndex("CARD")));
                notification.setCardUrl(cursor.getString(cursor.getColumnIndex("CARD_URL")));
                notification.setMedia_urls(cursor.getString(cursor.getColumnIndex("MEDIA_URLS")));
                notifications.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        if (updateOpenDbCount(false)) {
            db.close();
        }
        return notifications;
    }

    public MSNotification getNotificationsByID(int id) {
        updateOpenDbCount(true);
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        // The int id is concatenated straight into the SQL, and only the first matching row is
        // read.
        Cursor cursor = db.rawQuery("SELECT * FROM NOTIFICATIONS WHERE ID = " + id, null);
        MSNotification notification = new MSNotification();
        if (cursor.moveToFirst()) {
            notification.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            notification.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
            notification.setBody(cursor.getString(cursor.getColumnIndex("BODY")));
            notification.setOk_action(cursor.getString(cursor.getColumnIndex("OK_ACTION")));
            notification.setCard(cursor.getInt(cursor.getColumnIndex("CARD")));
            notification.setCardUrl(cursor.getString(cursor.getColumnIndex("CARD_URL")));
            notification.setMedia_urls(cursor.getString(cursor.getColumnIndex("MEDIA_URLS")));
        }
        cursor.close();
        if (updateOpenDbCount(false)) {
            db.close();
        }
        // When no row matches, the result is a new MSNotification with unset fields, never null.
        return notification;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating the schema is left entirely to MasterDBHelper.
        super.onCreate(db);
    }
}
