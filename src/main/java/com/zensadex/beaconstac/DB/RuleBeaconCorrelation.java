/*
 * Keeps the RULE_BEACON table that links beacon IDs to rule IDs under an event type, and answers
 * lookups in both directions. It also builds full MSRule objects for a beacon: it first takes the
 * distinct rule IDs linked to the beacon, then looks each one up in RULES filtered by event. Each
 * rule's custom attributes are decoded from five parallel '|'-separated columns. Every method
 * except deleteTable raises the shared open count before querying and closes the connection only
 * when lowering it returns true.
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

public class RuleBeaconCorrelation extends MasterDBHelper {

    private static final String TAG = RuleBeaconCorrelation.class.getName();
    private static WeakReference<RuleBeaconCorrelation> mInstance = new WeakReference<>(null);

    private static final String RULE_ID = "RID";
    private static final String BEACON_ID = "BID";
    private static final String EVENT_TYPE = "EVENT";
    /**
     * The beacon ID is appended to this text directly; it selects rules for every event type.
     */
    private static final String FETCH_RULE_QUERY =
            "SELECT DISTINCT RID FROM RULE_BEACON WHERE BID = ";

    private RuleBeaconCorrelation(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    public static RuleBeaconCorrelation getInstance(
                      Context context) {
        RuleBeaconCorrelation instance = mInstance.get();
        if (instance == null) {
            instance = new RuleBeaconCorrelation(context);
            mInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    void insertCorrelation(int bid, int rid, int eve) throws JSONException {
        SQLiteDatabase db = mInstance.get().getWritableDatabase();
        updateOpenDbCount(true);
        ContentValues values = new ContentValues();
        values.put(BEACON_ID, bid);
        values.put(RULE_ID, rid);
        values.put(EVENT_TYPE, eve);
        // CONFLICT_REPLACE replaces a row that breaks a table constraint instead of failing.
        db.insertWithOnConflict("RULE_BEACON", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (updateOpenDbCount(false)) {
            db.close();
        }
    }

    /**
     * Each ID in the array becomes one row with the same rule and event. The single ContentValues
     * is reused, since each pass overwrites all three keys.
     */
    void insertBeacons(JSONArray bid, int rid, int eve) throws JSONException {
        SQLiteDatabase db = mInstance.get().getWritableDatabase();
        updateOpenDbCount(true);
        ContentValues values = new ContentValues();
        try {
        for (int i = 0; i < bid.length(); i++) {
            // getInt throws JSONException for an element that is not a number; rows inserted
            // before it stay, and finally still lowers the count.
            values.put(BEACON_ID, bid.getInt(i));
            values.put(RULE_ID, rid);
            values.put(EVENT_TYPE, eve);
            db.insertWithOnConflict("RULE_BEACON", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        } finally {
        if (updateOpenDbCount(false)) {
            db.close();
        }
        }
    }

    /* Delete all data from this table */
    public void deleteTable() {
        // This neither changes the open count nor closes the connection.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM RULE_BEACON");
    }

    public ArrayList<Integer> getBeaconsByRule(int rid) {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        ArrayList<Integer> beaconIDs = new ArrayList<>();
        // DISTINCT means a beacon linked to this rule under several events is listed once.
        Cursor cursor = db.rawQuery("SELECT DISTINCT BID FROM RULE_BEACON WHERE RID = " + rid, null);
        if (cursor.moveToFirst()) {
            do {
                beaconIDs.add(cursor.getInt(cursor.getColumnIndex(BEACON_ID)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (updateOpenDbCount(false)) {
            db.close();
        }
        return beaconIDs;
    }

    public ArrayList<Integer> getRulesByBeacon(int bid) {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        ArrayList<Integer> ruleIDs = new ArrayList<>();
        // As above, a rule linked to this beacon under several events appears only once.
        Cursor cursor = db.rawQuery("SELECT DISTINCT RID FROM RULE_BEACON WHERE BID = " + bid, null);
        if (cursor.moveToFirst()) {
            do {
                ruleIDs.add(cursor.getInt(cursor.getColumnIndex(RULE_ID)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (updateOpenDbCount(false)) {
            db.close();
        }
        return ruleIDs;
    }

    /**
     * find all rules for a given beacon ID
     * @param beaconId id of the beacon for which the rules are queried
     * @param eventType event type the rules must match
     * @return a list of rules for a given beacon ID and event type.
     */
    public ArrayList<MSRule> getRulesByBeaconID(int beaconId, int eventType) {
        SQLiteDatabase db = mInstance.get().getReadableDatabase();
        updateOpenDbCount(true);
        ArrayList<MSRule> rules = new ArrayList<>();
        // The RID list ignores event type; the event filter is applied per rule in the RULES query
        // below.
        Cursor ruleBeaconCursor = db.rawQuery(FETCH_RULE_QUERY + beaconId, null);
        try {
        if (ruleBeaconCursor.moveToFirst()) {
            do {
                // A rule is built for every RID but added only when RULES has a row with that ID
                // and the given event.
                MSRule rule = new MSRule();
                Cursor cursor = db.rawQuery("SELECT * FROM RULES WHERE ID = " + ruleBeaconCursor.getInt(
                        ruleBeaconCursor.getColumnIndex(RULE_ID)) + " AND EVENT = " + eventType, null);
                try {
                if (cursor.moveToFirst()) {
                    ArrayList<MSCustomAttribute> customAttributes = new ArrayList<>();
                    rule.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    rule.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                    rule.setOrganization(cursor.getInt(cursor.getColumnIndex("ORGANIZATION")));
                    rule.setState(cursor.getString(cursor.getColumnIndex("STATE")));
                    // EVENT_TYPE names the column "EVENT", and here it is read from RULES rather
                    // than RULE_BEACON.
                    rule.setEvent(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
                    rule.setDwellTime(cursor.getInt(cursor.getColumnIndex("DWELL_TIME")));
                    rule.setApplyRuleBy(cursor.getString(cursor.getColumnIndex("APPLY_RULE")));
                    rule.setMeta(cursor.getString(cursor.getColumnIndex("META")));
                    rule.setNotification(cursor.getInt(cursor.getColumnIndex("NOTIFICATION")));
                    rule.setWebhook(cursor.getInt(cursor.getColumnIndex("WEBHOOK")));
                    String customAttributeNameString = cursor.getString(cursor.getColumnIndex("CUSTOM_ATTRIBUTE_NAMES"));
                    String customAttributeOperator = cursor.getString(cursor.getColumnIndex("CUSTOM_ATTRIBUTE_OPERATORS"));
                    String customAttributeOperandString = cursor.getString(cursor.getColumnIndex("CUSTOM_ATTRIBUTE_OPERANDS"));
                    String customAttributeValueString = cursor.getString(cursor.getColumnIndex("CUSTOM_ATTRIBUTE_VALUES"));
                    String customAttributeTypeString = cursor.getString(cursor.getColumnIndex("CUSTOM_ATTRIBUTE_TYPES"));

                    // Names are split without a limit, so trailing empty names are dropped. The
                    // other four keep empty parts with -1 so they stay aligned with the names by
                    // index.
                    String customAttributeNames[] = customAttributeNameString.split("\\|");
                    String customAttributeOperators[] = customAttributeOperator.split("\\|", -1);
                    String customAttributeOperands[] = customAttributeOperandString.split("\\|", -1);
                    String customAttributeValues[] = customAttributeValueString.split("\\|", -1);
                    String customAttributeTypes[] = customAttributeTypeString.split("\\|", -1);
                    for (int i = 0; i < customAttributeNames.length; i++) {
                        MSCustomAttribute msCustomAttribute = new MSCustomAttribute();
                        // An attribute is kept only if all five parts are non-empty. For example,
                        // names "a|b", operators "1|2", operands "0|3", values "x|" and types
                        // "2|2" keep a but skip b, because b's value is "".
                        if (customAttributeNames[i].length() != 0 &&
                                customAttributeOperands[i].length() != 0 &&
                                customAttributeTypes[i].length() != 0 &&
                                customAttributeOperators[i].length() != 0 &&
                                customAttributeValues[i].length() != 0) {
                            msCustomAttribute.setName(customAttributeNames[i]);
                            // Type, operand and operator must be numeric text; otherwise
                            // Integer.parseInt throws, and the finally blocks still close both
                            // cursors.
                            msCustomAttribute.setAttributeType(Integer.parseInt(customAttributeTypes[i]));
                            msCustomAttribute.setOperand(Integer.parseInt(customAttributeOperands[i]));
                            msCustomAttribute.setOperator(Integer.parseInt(customAttributeOperators[i]));
                            msCustomAttribute.setValue(customAttributeValues[i]);
                            customAttributes.add(msCustomAttribute);
                        }
                    }
                    rule.setCustomAttributes(customAttributes);
                    rules.add(rule);
                }
                } finally {
                // The inner cursor is closed even if building the rule throws.
                cursor.close();
                }
            } while (ruleBeaconCursor.moveToNext());
        }
        } finally {
        // The outer cursor is closed and the count lowered even when an inner step throws.
        ruleBeaconCursor.close();
        if (updateOpenDbCount(false)) {
            db.close();
        }
        }
        return rules;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating the schema is left entirely to MasterDBHelper.
        super.onCreate(db);
    }
}
