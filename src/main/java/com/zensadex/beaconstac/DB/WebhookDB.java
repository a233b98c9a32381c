/*
 * Caches webhook definitions that arrive as JSON in a local SQLite table and rebuilds them as
 * Webhook objects. getInstance returns one shared helper for as long as something holds it.
 * insertWebhook flattens the JSON on a background thread and writes one row per webhook id.
 * getWebhookByID reads that row back on the calling thread and splits the stored key and value
 * lists into a map. Both mark their database use with updateOpenDbCount and close the database
 * only when the releasing call returns true.
 */
package com.zensadex.beaconstac.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensadex.beaconstac.models.Webhook;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebhookDB extends MasterDBHelper {

    private static final String WEBHOOK_ID = "ID";

    private static final String TAG = RuleDB.class.getName();

    /**
     * Weak, so the helper can be garbage-collected once no caller holds it; getInstance then
     * builds a fresh one.
     */
    private static WeakReference<WebhookDB> mInstance = new WeakReference<>(null);

    private WebhookDB(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }
    
    /**
     * Uses the application context so the helper does not hold an activity.
     */
    public static WebhookDB getInstance(Context ctx){
        WebhookDB instance = mInstance.get();
        if(instance == null){
            instance = new WebhookDB(ctx.getApplicationContext());
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * Returns at once and the row is written later on a new thread; JSON and database failures
     * there are caught and printed inside that thread, so they never reach the caller.
     */
    void insertWebhook(final JSONObject object) throws JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mInstance.get().getWritableDatabase();
                // The finally block releases this mark even when parsing fails.
                updateOpenDbCount(true);
                ContentValues values = null;
                try {
                    values = new ContentValues();
                    values.put(WEBHOOK_ID, object.getInt("id"));
                    values.put("NAME", object.getString("name"));
                    values.put("ORGANIZATION", object.getInt("organization"));
                    values.put("URL", object.getString("url"));
                    // Param keys and values are stored as parallel '|'-separated lists
                    StringBuilder keySB = new StringBuilder();
                    StringBuilder valSB = new StringBuilder();
                    JSONObject meta_object = object.getJSONObject("meta");
                    JSONObject params = meta_object.getJSONObject("params");
                    // The separator goes before every key but the first, so params {"a":1,"b":"x"}
                    // give KEYS "a|b" and KEY_VALUES "1|x", in the order the JSON object yields
                    // its keys.
                    boolean firstKey = true;
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        try {
                            if (key.equals(""))
                                continue;
                            if (firstKey) {
                                keySB.append(key);
                                valSB.append(params.get(key));
                                firstKey = false;
                            } else {
                                keySB.append('|');
                                keySB.append(key);
                                valSB.append('|');
                                valSB.append(params.get(key));
                            }
                        } catch (JSONException e) {

                        }
                    }
                    values.put("KEYS", keySB.toString());
                    values.put("KEY_VALUES", valSB.toString());
                    // With CONFLICT_REPLACE, a row that clashes with an existing one on a
                    // uniqueness constraint replaces it instead of failing the insert.
                    db.insertWithOnConflict("WEBHOOKS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(updateOpenDbCount(false)){
                        db.close();
                    }
                }
            }
        }).start();

    }

    /**
     * Returns a new, unfilled Webhook when no row has this id, never null.
     */
    public Webhook getWebhookByID(int id) {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        String query = "SELECT * FROM " + "WEBHOOKS" + " WHERE " + WEBHOOK_ID + " = " + id;
        Cursor res;
        Webhook webhook = new Webhook();
        res = db.rawQuery(query, null);
        if (res.moveToFirst()) {
            webhook.setId(res.getInt(res.getColumnIndex(WEBHOOK_ID)));
            webhook.setName(res.getString(res.getColumnIndex("NAME")));
            webhook.setUrl(res.getString(res.getColumnIndex("URL")));
            String[] keys = res.getString(res.getColumnIndex("KEYS")).split("\\|");
            // The -1 limit keeps trailing empty strings, so an empty last value still lines up
            // with its key: KEYS "a|b" and KEY_VALUES "1|" give {a=1, b=""}.
            String[] values = res.getString(res.getColumnIndex("KEY_VALUES")).split("\\|", -1);
            HashMap<String,String> keyValuesmap = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                keyValuesmap.put(keys[i],values[i]);
            }
            webhook.setKeyValues(keyValuesmap);
        }
        res.close();
        if(updateOpenDbCount(false)) {
            db.close();
        }
        return webhook;
    }

}
