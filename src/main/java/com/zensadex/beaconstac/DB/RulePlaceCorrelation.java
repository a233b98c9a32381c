/*
 * Maintains the RULE_PLACE link table, which ties rule IDs to place IDs for each trigger event,
 * and reads the linked rules back from RULES as MSRule objects. RuleDB.insertRules fills it
 * through insertInRulePlace for rules whose rule_by is neither B nor T. getAllRulesForPlaces
 * returns every linked rule. getPlacesRuleByBeaconID finds a beacon's place in the BEACONS table
 * and returns that place's rules for one event. Both readers decode the pipe-joined custom
 * attribute columns as RuleDB does, also load NOTIFICATION and WEBHOOK, and close the database
 * only when updateOpenDbCount(false) returns true.
 */
package com.zensadex.beaconstac.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensadex.beaconstac.models.MSCustomAttribute;
import com.zensadex.beaconstac.models.MSRule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RulePlaceCorrelation extends MasterDBHelper {
    /**
     * A weak singleton like RuleDB's, but getInstance stores the context it is given rather than
     * the application context.
     */
    private static WeakReference<RulePlaceCorrelation> mInstance = new WeakReference<>(null);

    /**
     * Column names of RULE_PLACE: the place ID, the rule ID and the trigger event the link applies
     * to.
     */
    private static final String PLACE_ID = "PID";
    private static final String RULE_ID = "RID";
    private static final String EVENT_TYPE = "EVENT";
    private static final String TAG = RulePlaceCorrelation.class.getName();


    private RulePlaceCorrelation(Context context) {
        // Same database name and version as RuleDB, so RULE_PLACE, RULES and BEACONS are all
        // queried through one file.
        super(context,"FETCHED_LISTS", null, 5);
    }

    public static RulePlaceCorrelation getInstance (Context context) {
        RulePlaceCorrelation instance = mInstance.get();
        if (instance == null) {
            instance = new RulePlaceCorrelation(context);
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Schema creation is left to MasterDBHelper.
        super.onCreate(sqLiteDatabase);
    }

    /**
     * Removes all rule-place links but leaves the rules in RULES. RuleDB.deleteTable also clears
     * this table.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM RULE_PLACE");    }

    /**
     * Get all rules that have entries in the RULE_PLACE table
     * @return A list of rules, with edges mapping to each place
     */
    public ArrayList<MSRule> getAllRulesForPlaces() {
        // Each reader increments the open counter before querying; the outermost finally
        // decrements it once.
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        ArrayList<MSRule> placeRules = new ArrayList<>();
        try {
        // DISTINCT collapses a rule linked to several places or events into one ID, so each rule
        // appears at most once in the result.
        Cursor ruleCursor = db.rawQuery("SELECT DISTINCT (" + RULE_ID + ") FROM " +
                "RULE_PLACE", null);
        try {
        if (ruleCursor.moveToFirst()) {
            do {
                MSRule msRule = new MSRule();
                String selectQuery = "SELECT * FROM "
                        + "RULES" + " WHERE " + "ID" + " = " +
                        ruleCursor.getInt(ruleCursor.getColumnIndex(RULE_ID));
                Cursor ruleDataCursor = db.rawQuery(selectQuery, null);
                try {
                // A rule ID with no row in RULES fails moveToFirst and is left out of the list.
                if (ruleDataCursor.moveToFirst()) {
                    ArrayList<MSCustomAttribute> allAttributes = new ArrayList<>();
                    msRule.setId(ruleDataCursor.getInt(ruleDataCursor.getColumnIndex("ID")));
                    msRule.setName(ruleDataCursor.getString(ruleDataCursor.getColumnIndex("NAME")));
                    msRule.setOrganization(ruleDataCursor.getInt(ruleDataCursor.getColumnIndex("ORGANIZATION")));
                    msRule.setState(ruleDataCursor.getString(ruleDataCursor.getColumnIndex("STATE")));
                    msRule.setEvent(ruleDataCursor.getInt(ruleDataCursor.getColumnIndex("EVENT")));
                    msRule.setDwellTime(ruleDataCursor.getInt(ruleDataCursor.getColumnIndex("DWELL_TIME")));
                    msRule.setApplyRuleBy(ruleDataCursor.getString(ruleDataCursor.getColumnIndex("APPLY_RULE")));
                    msRule.setMeta(ruleDataCursor.getString(ruleDataCursor.getColumnIndex("META")));
                    // NOTIFICATION and WEBHOOK are read here, although RuleDB's readers leave them
                    // out.
                    msRule.setNotification(ruleDataCursor.getInt(ruleDataCursor.getColumnIndex("NOTIFICATION")));
                    msRule.setWebhook(ruleDataCursor.getInt(ruleDataCursor.getColumnIndex("WEBHOOK")));

                    String names =ruleDataCursor.getString(ruleDataCursor.getColumnIndex("CUSTOM_ATTRIBUTE_NAMES"));
                    // Here operators and operands also keep trailing empty pieces, unlike in
                    // RuleDB. Names still drop them, so the loop stops at the last non-empty name.
                    String[] cn = names.split("\\|");
                    String operators = ruleDataCursor.getString(ruleDataCursor.getColumnIndex("CUSTOM_ATTRIBUTE_OPERATORS"));
                    String[] cop = operators.split("\\|", -1);
                    String operands = ruleDataCursor.getString(ruleDataCursor.getColumnIndex("CUSTOM_ATTRIBUTE_OPERANDS"));
                    String[] con = operands.split("\\|", -1);
                    String values = ruleDataCursor.getString(ruleDataCursor.getColumnIndex("CUSTOM_ATTRIBUTE_VALUES"));
                    String[] cv = values.split("\\|", -1);
                    String types = ruleDataCursor.getString(ruleDataCursor.getColumnIndex("CUSTOM_ATTRIBUTE_TYPES"));

                    String[] ct = types.split("\\|", -1);
                    for (int i =0; i < cn.length; i++) {
                        MSCustomAttribute msCA = new MSCustomAttribute();
                        // The same all-five-non-empty check as in RuleDB, so the single empty
                        // element of a rule with no attributes is skipped.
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
                    msRule.setCustomAttributes(allAttributes);
                    placeRules.add(msRule);
                }
                } finally {
                // The inner cursor is closed for each rule before ruleCursor moves on, so at most
                // two cursors are open here at once.
                ruleDataCursor.close();
                }
            } while(ruleCursor.moveToNext());
        }
        } finally {
        ruleCursor.close();
        }
        } finally {
        // Runs even if a query or a parse throws, so the increment at the top is always matched.
        boolean shouldCloseDb = updateOpenDbCount(false);
        if (shouldCloseDb) {
            db.close();
        }
        }
        return placeRules;
    }

    /**
     * Get all rules that have edges with the place of the passed beacon ID and correspond to the specified type
     * @param beaconId database ID of the beacon to be searched for
     * @param event type of the event for the place
     * @return A list with all rules for the place of the passed beacon
     */
    public ArrayList<MSRule> getPlacesRuleByBeaconID(int beaconId, int event) {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        ArrayList<MSRule> placeRules = new ArrayList<>();
        try {
        // Looks up the beacon's place; an unknown beacon ID leaves the list empty.
        Cursor beaconCursor = db.rawQuery("SELECT PLACE FROM " +
                "BEACONS" + " WHERE " + "ID" + " = " +
                beaconId, null);
        try {
        if (beaconCursor.moveToFirst()) {
            // Takes only links for that place with exactly this event, and DISTINCT keeps each
            // rule once. Example: beacon 7 in place 3, event 1 and links (3,10,1), (3,11,1),
            // (3,10,2) yield rules 10 and 11.
            Cursor placeCursor = db.rawQuery("SELECT DISTINCT "+ RULE_ID +" FROM " +
                            "RULE_PLACE" + " WHERE "
                            + PLACE_ID + " = " + beaconCursor.getInt(beaconCursor.getColumnIndex("PLACE"))
                            + " AND " + EVENT_TYPE + " = " + event
                    ,null);
            try {
            if (placeCursor.moveToFirst()) {
                do {
                    MSRule msRule = new MSRule();
                    String selectQuery = "SELECT * FROM "
                            + "RULES" + " WHERE " + "ID" + " = " +
                            placeCursor.getInt(placeCursor.getColumnIndex(RULE_ID));
                    // Each rule row is built exactly as in getAllRulesForPlaces, and IDs without a
                    // RULES row are skipped.
                    Cursor ruleCursor = db.rawQuery(selectQuery, null);
                    try {
                    if (ruleCursor.moveToFirst()) {
                        ArrayList<MSCustomAttribute> allAttributes = new ArrayList<>();
                        msRule.setId(ruleCursor.getInt(ruleCursor.getColumnIndex("ID")));
                        msRule.setName(ruleCursor.getString(ruleCursor.getColumnIndex("NAME")));
                        msRule.setOrganization(ruleCursor.getInt(ruleCursor.getColumnIndex("ORGANIZATION")));
                        msRule.setState(ruleCursor.getString(ruleCursor.getColumnIndex("STATE")));
                        msRule.setEvent(ruleCursor.getInt(ruleCursor.getColumnIndex("EVENT")));
                        msRule.setDwellTime(ruleCursor.getInt(ruleCursor.getColumnIndex("DWELL_TIME")));
                        msRule.setApplyRuleBy(ruleCursor.getString(ruleCursor.getColumnIndex("APPLY_RULE")));
                        msRule.setMeta(ruleCursor.getString(ruleCursor.getColumnIndex("META")));
                        msRule.setNotification(ruleCursor.getInt(ruleCursor.getColumnIndex("NOTIFICATION")));
                        msRule.setWebhook(ruleCursor.getInt(ruleCursor.getColumnIndex("WEBHOOK")));

                        String names =ruleCursor.getString(ruleCursor.getColumnIndex("CUSTOM_ATTRIBUTE_NAMES"));
                        String[] cn = names.split("\\|");
                        String operators = ruleCursor.getString(ruleCursor.getColumnIndex("CUSTOM_ATTRIBUTE_OPERATORS"));
                        // As in getAllRulesForPlaces, operators and operands keep trailing empty
                        // pieces here.
                        String[] cop = operators.split("\\|", -1);
                        String operands = ruleCursor.getString(ruleCursor.getColumnIndex("CUSTOM_ATTRIBUTE_OPERANDS"));
                        String[] con = operands.split("\\|", -1);
                        String values = ruleCursor.getString(ruleCursor.getColumnIndex("CUSTOM_ATTRIBUTE_VALUES"));
                        String[] cv = values.split("\\|", -1);
                        String types = ruleCursor.getString(ruleCursor.getColumnIndex("CUSTOM_ATTRIBUTE_TYPES"));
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
                        msRule.setCustomAttributes(allAttributes);
                        placeRules.add(msRule);
                    }
                    } finally {
                    // Cursors are closed from the innermost outward: rule, then place, then
                    // beacon.
                    ruleCursor.close();
                    }
                } while(placeCursor.moveToNext());
            }
            } finally {
            placeCursor.close();
            }
        }
        } finally {
        beaconCursor.close();
        }
        } finally {
        // The counter is decremented even when the beacon lookup finds nothing or a query throws.
        boolean shouldCloseDb = updateOpenDbCount(false);
        if (shouldCloseDb) {
            db.close();
        }
        }
        return placeRules;
    }


    /**
     * Add edge between the passed rule ID and place ID with the passed event type to the DB
     * @param places JSON array containing places to be added to the table
     * @param rid Rule ID for the entry
     * @param event Event type for the relationship
     * @throws JSONException if an entry of places is not an integer
     */
    public void insertInRulePlace (JSONArray places, int rid, int event) throws JSONException {
        // Called from RuleDB.insertRules on its worker thread, once for each place rule.
        SQLiteDatabase db = mInstance.get().getWritableDatabase();
        updateOpenDbCount(true);
        // A single ContentValues is reused; each pass overwrites all three keys, so nothing
        // carries over from the previous place.
        ContentValues values = new ContentValues();
        try {
        // An empty places array inserts nothing but still moves the open counter up and back down.
        for (int i = 0; i < places.length(); i ++) {
            values.put(PLACE_ID, places.getInt(i));
            values.put(RULE_ID, rid);
            values.put(EVENT_TYPE, event);
            // If the table has a uniqueness constraint covering these columns, a repeated link
            // replaces the existing row instead of failing.
            db.insertWithOnConflict("RULE_PLACE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        } finally {
        // A JSONException from a non-integer entry propagates after this decrement. Places earlier
        // in the array are already written, and the exception ends RuleDB's batch.
        boolean shouldCloseDb = updateOpenDbCount(false);
        if (shouldCloseDb) {
            db.close();
        }
        }
    }



}
