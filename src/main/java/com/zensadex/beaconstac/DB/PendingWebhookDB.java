/*
 * Records webhook runs as (webhook ID, execution time) rows in PENDING_WEBHOOKS, and reads them
 * back as Webhook objects by looking up each ID in the WEBHOOKS table. The decoded key/value map
 * of each returned webhook also carries its stored execution time. The cached instance is built
 * from the application context, and open and close calls are paired through updateOpenDbCount as
 * in the other helpers on this database file. Adding a row runs on a new thread; clearing and
 * reading run on the caller's thread.
 */
package com.zensadex.beaconstac.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensadex.beaconstac.models.Webhook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PendingWebhookDB extends MasterDBHelper {
    private static final String TAG = RuleDB.class.getName();
    private static WeakReference<PendingWebhookDB> mInstance = new WeakReference<>(null);
    private static final String WEBHOOK_ID = "ID";
    /**
     * This column name doubles as the key under which each returned webhook's map carries its
     * execution time.
     */
    private static final String EXECUTION_TIME = "timestamp";

    private PendingWebhookDB(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    public static PendingWebhookDB getInstance(
            Context context) {
        PendingWebhookDB instance = mInstance.get();
        if (instance == null) {
            // The application context is used so the cached helper does not hold on to a
            // short-lived context such as an Activity.
            instance = new PendingWebhookDB(context.getApplicationContext());
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /*
        Add webhook execution details to the table
        params:
                id : webhook ID
                executionTime : execution timestamp of the webhook
     */
    public void addPending(final int id, final Long executionTime) {
        // The insert runs on its own thread, so this returns before the row is written.
        Thread thread = new Thread( new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mInstance.get().getWritableDatabase();
                updateOpenDbCount(true);
                try {
                    ContentValues values = new ContentValues();
                    values.put(WEBHOOK_ID, id);
                    // The Long is stored as text, so 1500 becomes "1500" and a null executionTime
                    // becomes "null".
                    values.put(EXECUTION_TIME, String.valueOf(executionTime));
                    // Inserting Row
                    db.insert("PENDING_WEBHOOKS", null, values);
                    if (updateOpenDbCount(false)) {
                        db.close(); // Closing database connection
                    }
                } catch (Exception e) {
                    // Any failure is only printed; the caller is not told.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /*
        Clear the entire table
    */
    public void deleteAllData() {
        // Unlike deleteTable in the sibling helpers, this one updates the open count and may close
        // the connection.
        SQLiteDatabase db = mInstance.get().getWritableDatabase();
        updateOpenDbCount(true);
        db.execSQL("DELETE FROM PENDING_WEBHOOKS");
        if (updateOpenDbCount(false)) {
            db.close();
        }
    }

    /*
        Fetches all the webhook objects and their execution times from the table.
        @return Returns a list of all pending webhooks
     */
    public ArrayList<Webhook> getAllPendingWebhooks() {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        Cursor cursor = db.rawQuery("SELECT * FROM PENDING_WEBHOOKS", null);
        ArrayList<Webhook> webhooks = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Pending rows whose ID has no WEBHOOKS row are skipped, and each pending row
                // yields its own Webhook, so a webhook pending twice is returned twice.
                Cursor webhookCursor = db.rawQuery("SELECT * FROM WEBHOOKS WHERE ID = " + cursor.getInt(cursor.getColumnIndex(WEBHOOK_ID)), null);
                if (webhookCursor.moveToFirst()) {
                    Webhook webhook = new Webhook();
                    webhook.setId(webhookCursor.getInt(webhookCursor.getColumnIndex(WEBHOOK_ID)));
                    webhook.setName(webhookCursor.getString(webhookCursor.getColumnIndex("NAME")));
                    webhook.setUrl(webhookCursor.getString(webhookCursor.getColumnIndex("URL")));
                    // KEYS and KEY_VALUES are parallel '|'-separated lists. For example, "a|b"
                    // with "1|2" gives {a=1, b=2}. KEY_VALUES must split into at least as many
                    // parts as KEYS, and trailing empty values are kept.
                    String keys[] = webhookCursor.getString(webhookCursor.getColumnIndex("KEYS")).split("\\|");
                    String values[] = webhookCursor.getString(webhookCursor.getColumnIndex("KEY_VALUES")).split("\\|", -1);
                    HashMap<String, String> keyValues = new HashMap<>();
                    for (int i = 0; i < keys.length; i++) {
                        keyValues.put(keys[i], values[i]);
                    }
                    // Added after the stored pairs, so a stored key named "timestamp" is
                    // overwritten by the execution time.
                    keyValues.put(EXECUTION_TIME, String.valueOf(cursor.getString(cursor.getColumnIndex(EXECUTION_TIME))));
                    webhook.setKeyValues(keyValues);
                    webhooks.add(webhook);
                }
                // The inner cursor is closed on every pass, whether or not a webhook was found.
                webhookCursor.close();
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (updateOpenDbCount(false)) {
            db.close();
        }
        return webhooks;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }
}
