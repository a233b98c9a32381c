/*
 * Stores rules fetched as JSON in the RULES table of the FETCHED_LISTS SQLite database and reads
 * them back as MSRule objects. insertRules runs on a new thread and writes one RULES row per entry
 * of the "results" array. For each rule it hands the beacon, tag or place links, webhook data and
 * notification data to RuleBeaconCorrelation, RulePlaceCorrelation, WebhookDB and NotificationsDB.
 * Each rule's custom attributes are flattened into five pipe-joined columns, and getAllRules and
 * getRuleByID split them again by index. Every read and write calls updateOpenDbCount(true) first
 * and updateOpenDbCount(false) last, and closes the database only when the second call returns
 * true.
 */
package com.zensadex.beaconstac.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.Looper;

import com.zensadex.beaconstac.models.MSCustomAttribute;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.utils.MSLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleDB extends MasterDBHelper {

    private static final String TAG = RuleDB.class.getName();

    /**
     * Holds the shared instance weakly, so once nothing else references it the instance can be
     * collected and getInstance builds a fresh one. The query methods open the database through
     * this reference rather than through this.
     */
    static WeakReference<RuleDB> mInstance = new WeakReference<>(null);


    private RuleDB(Context context) {
        // Uses the same database name and version as RulePlaceCorrelation, so both helpers work on
        // one SQLite file.
        super(context, "FETCHED_LISTS", null, 5);
    }

    /**
     * Returns the live instance if the weak reference still holds one. Otherwise it builds a new
     * one from the application context, so the helper does not keep an Activity or Service alive.
     */
    public static RuleDB getInstance (Context context) {
        RuleDB instance = mInstance.get();
        if(instance == null) {
            instance = new RuleDB(context.getApplicationContext());
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Schema creation is left entirely to MasterDBHelper.
        super.onCreate(sqLiteDatabase);
    }

    /**
     * Empties the rules table, the beacon and place link tables and the notifications table, but
     * leaves the tables themselves in place. Unlike the other methods it does not touch the
     * open-database counter.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM RULES");
        db.execSQL("DELETE FROM RULE_BEACON");
        db.execSQL("DELETE FROM RULE_PLACE");
        db.execSQL("DELETE FROM NOTIFICATIONS");
    }



    /**
     * Reads every RULES row into an MSRule and rebuilds its custom attributes from the five
     * pipe-joined columns. Returns an empty list when the table has no rows. Unlike the readers in
     * RulePlaceCorrelation, it does not load the NOTIFICATION or WEBHOOK columns.
     */
    public ArrayList<MSRule> getAllRules () {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        // Registers this reader with the open-database counter; the matching decrement in the
        // finally block decides whether the connection may be closed.
        updateOpenDbCount(true);
        ArrayList<MSRule> rules = new ArrayList<>();
        String selectQuery = "SELECT * FROM RULES";
        Cursor c = db.rawQuery(selectQuery,null);
        try {
        if(c.moveToFirst()) {
            do {
                MSRule rule = new MSRule();
                ArrayList<MSCustomAttribute> allAttributes = new ArrayList<>();
                rule.setId(c.getInt(c.getColumnIndex("ID")));
                rule.setName(c.getString(c.getColumnIndex("NAME")));
                rule.setOrganization(c.getInt(c.getColumnIndex("ORGANIZATION")));
                rule.setState(c.getString(c.getColumnIndex("STATE")));
                rule.setDwellTime(c.getInt(c.getColumnIndex("DWELL_TIME")));
                rule.setEvent(c.getInt(c.getColumnIndex("EVENT")));
                rule.setMeta(c.getString(c.getColumnIndex("META")));
                rule.setApplyRuleBy(c.getString(c.getColumnIndex("APPLY_RULE")));

                String names =c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_NAMES"));
                // Names, operators and operands are split without a limit, so trailing empty
                // pieces are dropped; values and types use -1 and keep them. A rule stored with no
                // attributes has an empty string in each column, and that splits to one empty
                // element.
                String[] cn = names.split("\\|");
                String operators = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_OPERATORS"));
                String[] cop = operators.split("\\|");
                String operands = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_OPERANDS"));
                String[] con = operands.split("\\|");
                String values = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_VALUES"));
                String[] cv = values.split("\\|", -1);
                String types = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_TYPES"));
                String[] ct = types.split("\\|", -1);

                // Walks the name array and pairs element i of every other array with it. An
                // attribute is kept only if all five pieces are non-empty, so a rule with no
                // attributes gets an empty list. Example: names "age|city", types "1|2", operators
                // "0|1", operands "2|2" and values "30|" keep age and skip city, because its value
                // piece is empty.
                for (int i =0; i < cn.length; i++) {
                    MSCustomAttribute msCA = new MSCustomAttribute();
                    if( cn[i].length() != 0 &&
                            con[i].length() != 0 &&
                            ct[i].length() != 0 &&
                            cop[i].length() != 0 &&
                            cv[i].length() != 0) {

                        msCA.setName(cn[i]);
                        // Types, operands and operators are stored as decimal text, so parseInt
                        // throws NumberFormatException on anything else.
                        msCA.setAttributeType(Integer.parseInt(ct[i]));
                        msCA.setOperand(Integer.parseInt(con[i]));
                        msCA.setOperator(Integer.parseInt(cop[i]));
                        msCA.setValue(cv[i]);

                        allAttributes.add(msCA);
                    }
                }
                rule.setCustomAttributes(allAttributes);
                rules.add(rule);
            } while (c.moveToNext());
        }
        } finally {
        // Runs even if parsing throws, so the cursor is released and the counter is decremented
        // once per call.
        c.close();
        boolean shouldCloseDb = updateOpenDbCount(false);
        if (shouldCloseDb) {
            db.close();
        }
        }
        return rules;
    }

    /**
     * Loads one rule by ID, using the same column mapping and attribute decoding as getAllRules.
     * When no row matches, it returns a blank new MSRule rather than null, so a missing rule
     * cannot be detected by a null check.
     */
    public MSRule getRuleByID(int id) {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        String selectQuery = "SELECT * FROM RULES WHERE ID = " + id;
        MSRule rule = new MSRule();
        ArrayList<MSCustomAttribute> allAttributes = new ArrayList<>();
        Cursor c = db.rawQuery(selectQuery,null);
        try {
        if(c.moveToFirst()) {
            rule.setId(c.getInt(c.getColumnIndex("ID")));
            rule.setName(c.getString(c.getColumnIndex("NAME")));
            rule.setOrganization(c.getInt(c.getColumnIndex("ORGANIZATION")));
            rule.setState(c.getString(c.getColumnIndex("STATE")));
            rule.setDwellTime(c.getInt(c.getColumnIndex("DWELL_TIME")));
            rule.setEvent(c.getInt(c.getColumnIndex("EVENT")));
            rule.setMeta(c.getString(c.getColumnIndex("META")));
            rule.setApplyRuleBy(c.getString(c.getColumnIndex("APPLY_RULE")));

            String names =c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_NAMES"));
            String[] cn = names.split("\\|");
            String operators = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_OPERATORS"));
            String[] cop = operators.split("\\|");
            String operands = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_OPERANDS"));
            String[] con = operands.split("\\|");
            String values = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_VALUES"));
            String[] cv = values.split("\\|", -1);
            String types = c.getString(c.getColumnIndex("CUSTOM_ATTRIBUTE_TYPES"));
            String[] ct = types.split("\\|", -1);

            for (int i =0; i < cn.length; i++) {
                MSCustomAttribute msCA = new MSCustomAttribute();
                if( cn[i].length() != 0 && con[i].length() != 0 && ct[i].length() != 0
                                        && cop[i].length() != 0 && cv[i].length() != 0) {

                    msCA.setName(cn[i]);
                    msCA.setAttributeType(Integer.parseInt(ct[i]));
                    msCA.setOperand(Integer.parseInt(con[i]));
                    msCA.setOperator(Integer.parseInt(cop[i]));
                    msCA.setValue(cv[i]);

                    allAttributes.add(msCA);
                }
            }
            rule.setCustomAttributes(allAttributes);
        }
        } finally {
        c.close();
        boolean shouldCloseDb = updateOpenDbCount(false);
        if (shouldCloseDb) {
            db.close();
        }
        }
        return rule;
    }

    /**
     * Returns as soon as the worker thread starts; all parsing and writing happen on that thread.
     * A JSONException from the payload is therefore caught and logged there and is not thrown to
     * the caller. object must hold a "results" array of rule objects.
     */
    public void insertRules(final Context context, final JSONObject object) throws JSONException {

        Thread t = new Thread(new Runnable() {
            public void run() {
                SQLiteDatabase db = null;
                try {
                    // db stays null if opening fails, and the increment on the next line has then
                    // not run. The finally block checks db, so it skips a decrement that would
                    // have no matching increment.
                    db = mInstance.get().getWritableDatabase();
                    updateOpenDbCount(true);
                    JSONArray array = object.getJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        // Each rule gets a fresh ContentValues and is written with
                        // CONFLICT_REPLACE, so inserting a rule again with an existing ID replaces
                        // the whole row instead of failing.
                        ContentValues values = new ContentValues();
                        JSONObject subObject = array.getJSONObject(i);
                        values.put("ID", subObject.getInt("id"));
                        values.put("NAME", subObject.getString("name"));
                        values.put("ORGANIZATION", subObject.getInt("organization"));
                        values.put("STATE", subObject.getString("state"));
                        values.put("EVENT", subObject.getInt("trigger_event"));
                        values.put("DWELL_TIME", subObject.getInt("dwell_time"));

                        // Check if the rule is for a beacon, for tags or for places
                        String ruleBy = subObject.getString("rule_by");
                        values.put("APPLY_RULE", ruleBy);
                        // META is set only when the JSON value is present and not null. Under the
                        // replace policy the old row is removed, so an earlier META is not carried
                        // over.
                        if (!subObject.isNull("meta")) {
                            values.put("META", subObject.getString("meta"));
                        }
                        // B links a single beacon and T links the beacons of the tags array. Any
                        // other value is treated as a place rule and must carry a places array.
                        // These link rows are written before the rule's own row at the end of the
                        // loop body.
                        switch (ruleBy) {
                            case "B":
                                RuleBeaconCorrelation.getInstance(context).insertCorrelation(
                                        subObject.getInt("beacon"),
                                        subObject.getInt("id"),
                                        subObject.getInt("trigger_event"));
                                break;
                            case "T":
                                RuleBeaconCorrelation.getInstance(context).insertBeacons(
                                        subObject.getJSONArray("tags"),
                                        subObject.getInt("id"),
                                        subObject.getInt("trigger_event"));
                                break;
                            default:
                                // If the rule is for a place, make an edge entry in the
                                // RulePlaceCorrelation
                                RulePlaceCorrelation.getInstance(context).insertInRulePlace(
                                        subObject.getJSONArray("places"),
                                        subObject.getInt("id"),
                                        subObject.getInt("trigger_event"));
                                break;
                        }

                        JSONArray array1 = subObject.getJSONArray("actions");

                        // A category 2 action sets WEBHOOK and stores its webhook_data. Any action
                        // with a non-null notification sets NOTIFICATION and stores its
                        // notification_data. If several actions match, the ID written last is the
                        // one left in the row.
                        for (int j = 0; j < array1.length(); j++) {
                            if (array1.getJSONObject(j).getInt("category")
                                    == 2) {
                                values.put("WEBHOOK", array1.getJSONObject(j).getInt("webhook"));
                                WebhookDB.getInstance(context).insertWebhook(
                                        array1.getJSONObject(j).getJSONObject("webhook_data"));
                            }
                            if(!array1.getJSONObject(j).isNull("notification")) {
                                values.put("NOTIFICATION",
                                        array1.getJSONObject(j).getInt("notification"));
                                NotificationsDB.getInstance(context).saveNotification
                                        (array1.getJSONObject(j).getJSONObject("notification_data"));
                            }
                        }

                        JSONArray array2 = subObject.getJSONArray("custom_attributes");
                        ArrayList<JSONObject> list = new ArrayList<JSONObject>();

                        //Store all attributes in a stringbuilder for further operations
                        StringBuilder cn = new StringBuilder();
                        StringBuilder cop = new StringBuilder();
                        StringBuilder con = new StringBuilder();
                        StringBuilder cv = new StringBuilder();
                        StringBuilder ct = new StringBuilder();

                        for (int k = 0; k < array2.length(); k++) {
                            list.add(array2.getJSONObject(k));
                        }

                        // Sort the list by descending sequence numbers
                        Collections.sort(list, new Comparator<JSONObject>() {
                            // Elements without sequence_number are logged and compare as equal, so
                            // their position in the result is not defined. Example: sequence
                            // numbers 1, 3 and 2 come out as 3, 2, 1.
                            public int compare(JSONObject a, JSONObject b) {
                                int valA;
                                int valB;
                                try {
                                    valA = a.getInt("sequence_number");
                                    valB = b.getInt("sequence_number");
                                }
                                catch (JSONException e) {
                                    MSLogger.error(String.valueOf(13));
                                    return 0;
                                }
                                if(valA > valB) {
                                    return -1;
                                }else if (valA < valB) {
                                    return 1;
                                }else {
                                    return 0;
                                }
                            }
                        });

                        //Iterate through all the elements of the sorted list and make strings from them
                        for(int index = 0; index < list.size(); index++) {
                            // The first attribute is written without a separator and each later
                            // one is prefixed with "|". So n attributes give n pieces in all five
                            // builders, kept index-aligned for the readers. Example: age followed
                            // by city gives names "age|city". With no attributes every builder
                            // stays empty, and the readers decode that as an empty list.
                            if(index > 0) {
                                JSONObject jObj = list.get(index);
                                cn.append ("|");
                                cn.append(jObj.getJSONObject("custom_attribute_data").getString("name"));
                                ct.append("|");
                                ct.append(jObj.getJSONObject("custom_attribute_data").getString("attribute_type"));
                                cop.append("|");
                                cop.append(String.valueOf(jObj.getInt("operator")));
                                con.append("|");
                                con.append(String.valueOf(jObj.getInt("operand")));
                                cv.append("|");
                                cv.append(jObj.getString("value"));

                            } else {
                                JSONObject jObj = list.get(index);
                                cn.append(jObj.getJSONObject("custom_attribute_data").getString("name"));
                                ct.append(jObj.getJSONObject("custom_attribute_data").getString("attribute_type"));
                                cop.append(String.valueOf(jObj.getInt("operator")));
                                con.append(String.valueOf(jObj.getInt("operand")));
                                cv.append(jObj.getString("value"));
                            }
                        }

                        // All five columns are written even when empty, so for rows stored here
                        // the readers' split calls always get a string.
                        values.put("CUSTOM_ATTRIBUTE_NAMES", cn.toString());
                        values.put("CUSTOM_ATTRIBUTE_TYPES", ct.toString());
                        values.put("CUSTOM_ATTRIBUTE_OPERATORS", cop.toString());
                        values.put("CUSTOM_ATTRIBUTE_OPERANDS", con.toString());
                        values.put("CUSTOM_ATTRIBUTE_VALUES", cv.toString());

                        db.insertWithOnConflict("RULES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }

                }
                catch (JSONException e) {
                    // The catch sits outside the loop, so a malformed rule stops the batch. Rules
                    // after it in results are not written, and rows already inserted in this run
                    // stay.
                    MSLogger.error(String.valueOf(13));
                    e.printStackTrace();
                } catch (SQLiteDatabaseLockedException e) {
                    // Retry after a short delay; insertRules starts its own worker thread
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Calling insertRules again starts a new worker thread with the
                                // same context and payload, so the whole batch is retried from its
                                // first rule.
                                insertRules(context, object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200);
                } catch (Exception e) {
                    // Any other failure is only printed and is not retried.
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        // Each run, including a retried one, decrements once, and only if its own
                        // increment happened.
                        boolean shouldCloseDb = updateOpenDbCount(false);
                        if (shouldCloseDb) {
                            db.close();
                        }
                    }
                }
            }
        });
        // Nothing waits for this thread, so the caller cannot tell when the rules have been
        // written.
        t.start();
    }


}
