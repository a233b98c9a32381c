/*
 * Builds shift and leave records and shift RPC requests for a Firebase Realtime Database, and
 * reads back shifts, leave data, attendance cache entries and issue types for the shift screens.
 * Direct writes go to {organization}/shifts/days/{shiftDay}/{shiftId} under Helper.clientOrgRef,
 * where the id joins the day, location, slot or leave key and user key with dashes. The RPC
 * methods instead push one request under RPC/addShift/request and watch RPC/addShift/response
 * under the same pushed key, passing the reply to CreateShiftViewListener.onRPCresponse. Reads
 * return bolts Tasks completed from the first usable snapshot, or, for the timer-based shift
 * lookups, from the last snapshot after 800 ms pass with no further change. Those timer-based
 * lookups post their result through runOnUiThread, so they need an Activity as context, and they
 * record their listener in the static fields.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.createShift;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.LeaveData;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftSlot;
import com.renrirel.knownuggetssdk.utils.ConfigFileManager;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Has only static members and is used without instances; each call resolves the organization, the
 * signed-in user and the database app from the Context it is given.
 */
public class CreateShiftHelper {
    /**
     * These static fields hold only the most recently attached listener of each kind. Each new
     * read overwrites the previous one; only the unpublished-shift timer removes its listener
     * through its field.
     */
    static ValueEventListener shiftDataListener;
    /**
     * Set by getShiftsForSelectedUser each time it queries a published day under shifts/days.
     */
    static ValueEventListener publishedShiftsListener;
    /**
     * Set by getUnPublishedShifts each time it queries a roster day under shifts/roster/days.
     */
    static ValueEventListener unPublishedShiftsListener;

    /**
     * Creates new shift leave
     *
     * @param context      context
     * @param location     location
     * @param leaveData    Leave type LeaveType data
     * @param userData     userdata
     * @param shiftDay     setDay
     * @param dateSelected date of shift
     * @param shiftSlot    shiftSlot ShiftSlot object
     */
    public static void createLeave(Context context,
                                   ShiftLocation location,
                                   LeaveData leaveData,
                                   User userData,
                                   String shiftDay,
                                   long dateSelected,
                                   ShiftSlot shiftSlot,
                                   CreateShiftView.CreateShiftViewListener listener) {
        // The organization name is the first child under the client root, so every path below is
        // scoped to it.
        String clientName = DataUtils.getOrganization(context);
        // The signed-in user supplies the author name; the user passed as userData is the one the
        // leave is assigned to.
        User adminUser = DataUtils.getUser(context);
        // The record key joins day, location key, leave type key and assignee key, so a person
        // holds at most one record per leave type, location and day; day D, location L1, leave LV
        // and user U7 give D-L1-LV-U7, and a second call with the same values overwrites it.
        String newShiftId = shiftDay + "-" + location.getKey() + "-" + leaveData.getKey() + "-" + userData.getKey();

        // Uses the same prefix with the fixed suffix -open-shift, giving D-L1-LV-open-shift for
        // the example above; it is only stored as a field here, and no node is written at that
        // key.
        String tempShiftId = shiftDay + "-" + location.getKey() + "-" + leaveData.getKey() + "-open-shift";

        TimeZone tz = TimeZone.getDefault();
        Date currentDate = new Date();
        // getOffset returns milliseconds, including daylight saving at the given instant, and
        // these are cut to whole seconds; a zone at UTC+5:30 gives 19800, and zones west of UTC
        // give negative values. The instant is now, not the leave date, so a leave on the other
        // side of a daylight saving change records today's offset.
        int tzOffset = tz.getOffset(currentDate.getTime())/1000;

        // Written under the shift day node, so the day string must be a valid database key, with
        // no '.', '#', '$', '[' or ']'.
        DatabaseReference shiftRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("shifts")
                .child("days")
                .child(shiftDay)
                .child(newShiftId);

        // The nested slot for a leave spans the whole day as text, 00:00 to 23:59, is marked
        // assigned and takes the leave type's name.
        HashMap<String, Object> tempSLotHash = new HashMap<>();
        tempSLotHash.put("endTime", "23:59");
        tempSLotHash.put("isAssigned", true);
        tempSLotHash.put("name", leaveData.getName());
        tempSLotHash.put("startTime", "00:00");

        HashMap<String, Object> shiftSlotHash = new HashMap<>();
        // Long.parseLong throws NumberFormatException if the slot time is null or not a decimal
        // string; the RPC methods further down read the same time strings as epoch milliseconds.
        shiftSlotHash.put("endTime", Long.parseLong(shiftSlot.getEndTime()));
        shiftSlotHash.put("id", leaveData.getKey());
        shiftSlotHash.put("slot", tempSLotHash);
        shiftSlotHash.put("startTime", Long.parseLong(shiftSlot.getStartTime()));

        HashMap<String, Object> shiftsHash = new HashMap<>();
        // authorId is the signed-in uid from Helper, while userId further down is the assignee's
        // key.
        shiftsHash.put("authorId", Helper.getUserUid(context));
        shiftsHash.put("authorName", adminUser.getFirstName() + " " + adminUser.getLastName());
        shiftsHash.put("breakDuration", shiftSlot.getBreakDuration());
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock, in
        // milliseconds, when the write is applied.
        shiftsHash.put("createdAt", ServerValue.TIMESTAMP);
        shiftsHash.put("date", dateSelected);
        // Leaves are stored with a zero duration, while createShift stores the caller's duration.
        shiftsHash.put("durationMin", 0);
        shiftsHash.put("endTime", Long.parseLong(shiftSlot.getEndTime()));
        shiftsHash.put("leaveType", leaveData.getName());
        shiftsHash.put("leaveTypeId", leaveData.getKey());
        shiftsHash.put("location", location.getName());
        shiftsHash.put("locationId", location.getKey());
        shiftsHash.put("notes", shiftSlot.getNotes());
        shiftsHash.put("openShiftId", tempShiftId);
        shiftsHash.put("shiftDay", shiftDay);
        shiftsHash.put("shiftSlot", shiftSlotHash);
        shiftsHash.put("startTime", Long.parseLong(shiftSlot.getStartTime()));
        shiftsHash.put("tzOffset", tzOffset);
        shiftsHash.put("tz", tz.getID());
        shiftsHash.put("isMobile", true);
        shiftsHash.put("userId", userData.getKey());
        shiftsHash.put("userName", userData.getFirstName() + " " + userData.getLastName());

        // Keeps this node cached and synchronized on the device, so later reads of it can be
        // answered from the local cache.
        shiftRef.keepSynced(true);

        // Debug logging of each top-level entry; nested maps print through their toString.
        for (String key : shiftsHash.keySet()) {
            Log.d("shiftCreation", "key " + key.toString() + " value" + shiftsHash.get(key));
        }

        // setValue replaces the whole node, so fields stored before but missing from this map are
        // removed. onSaved runs only after the server confirms the write; a rejected write gives
        // the listener no call.
        shiftRef.setValue(shiftsHash).addOnSuccessListener(aVoid -> {
            if (listener != null) {
                listener.onSaved();
            }
        });
    }

    /**
     * Creates new shift
     *
     * @param context     context
     * @param shift       location of the shift to be created
     * @param duration    duration
     * @param userData    userData
     * @param dateSelected selected date of shift;
     * @param shiftSlot   shiftSlot ShiftSlot object
     */
    public static void createShift(Context context,
                                   ShiftLocation shift,
                                   ShiftSlot slot,
                                   long duration,
                                   User userData,
                                   String shiftDay,
                                   long dateSelected,
                                   ShiftSlot shiftSlot,
                                   CreateShiftView.CreateShiftViewListener listener) {
        // Follows the same steps as createLeave, but the key uses the slot id, and the record
        // stores the caller's duration instead of leave fields.
        String clientName = DataUtils.getOrganization(context);
        User adminUser = DataUtils.getUser(context);
        // For day D, location L1, slot S2 and user U7 the key is D-L1-S2-U7, and the open shift id
        // below is D-L1-S2-open-shift.
        String newShiftId = shiftDay + "-" + shift.getKey() + "-" + shiftSlot.getSlotId() + "-" + userData.getKey();
        String tempShiftId = shiftDay + "-" + shift.getKey() + "-" + shiftSlot.getSlotId() + "-open-shift";

        TimeZone tz = TimeZone.getDefault();
        Date currentDate = new Date();
        // Offset in seconds at the current instant, as in createLeave.
        int tzOffset = tz.getOffset(currentDate.getTime())/1000;

        DatabaseReference shiftRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("shifts")
                .child("days")
                .child(shiftDay)
                .child(newShiftId);

        // The nested slot takes its id and slot map from slot but its times from shiftSlot, while
        // the key above uses shiftSlot's id, so the key and the stored slot id agree only when
        // both objects carry the same slot id.
        HashMap<String, Object> shiftSlotHash = new HashMap<>();
        shiftSlotHash.put("endTime", Long.parseLong(shiftSlot.getEndTime()));
        shiftSlotHash.put("id", slot.getSlotId());
        shiftSlotHash.put("slot", slot.getShiftSlotMap());
        shiftSlotHash.put("startTime", Long.parseLong(shiftSlot.getStartTime()));

        HashMap<String, Object> shiftsHash = new HashMap<>();
        shiftsHash.put("authorId", Helper.getUserUid(context));
        shiftsHash.put("authorName", adminUser.getFirstName() + " " + adminUser.getLastName());
        shiftsHash.put("breakDuration", shiftSlot.getBreakDuration());
        shiftsHash.put("createdAt", ServerValue.TIMESTAMP);
        shiftsHash.put("date", dateSelected);
        // durationMin is stored as given; nothing here checks it against the start and end times.
        shiftsHash.put("durationMin", duration);
        shiftsHash.put("endTime", Long.parseLong(shiftSlot.getEndTime()));
        shiftsHash.put("location", shift.getName());
        shiftsHash.put("locationId", shift.getKey());
        shiftsHash.put("notes", shiftSlot.getNotes());
        shiftsHash.put("openShiftId", tempShiftId);
        shiftsHash.put("shiftDay", shiftDay);
        shiftsHash.put("shiftSlot", shiftSlotHash);
        shiftsHash.put("startTime", Long.parseLong(shiftSlot.getStartTime()));
        shiftsHash.put("tzOffset", tzOffset);
        shiftsHash.put("tz", tz.getID());
        shiftsHash.put("userId", userData.getKey());
        shiftsHash.put("isMobile", true);
        shiftsHash.put("userName", userData.getFirstName() + " " + userData.getLastName());

        shiftRef.keepSynced(true);

        for (String key : shiftsHash.keySet()) {
            Log.d("shiftCreation", "key " + key.toString() + " value" + shiftsHash.get(key));
        }

        // Same write and callback behaviour as createLeave: the node is replaced, and onSaved
        // follows server confirmation.
        shiftRef.setValue(shiftsHash).addOnSuccessListener(aVoid -> {
            if (listener != null) {
                listener.onSaved();
            }
        });
    }




    /**
     * Creates new shift as an RPC request
     *
     * @param context     context
     * @param shift       location of the shift to be created
     * @param slot        slot to be created
     * @param duration    duration
     * @param userData    userData
     * @param shiftDay    day of shift
     * @param shiftSlot   shiftSlot ShiftSlot object
     * @param leaveTypeId null leave type id if is leave
     * @param listener    receives the RPC response
     */
    public static void createShiftRPC(Context context,
                                      boolean isCreating,
                                      boolean isOverriding,
                                      boolean isDeleting,
                                      boolean isEditing,
                                      ShiftLocation shift,
                                      ShiftSlot slot,
                                      long duration,
                                      User userData,
                                      String shiftDay,
                                      ShiftSlot shiftSlot,
                                      String leaveTypeId,
                                      String halfDayLeaveType,
                                      CreateShiftView.CreateShiftViewListener listener) {
        // Instead of writing the shift, sends a request and receives the result from a separate
        // response node.
        String clientName = DataUtils.getOrganization(context);

        TimeZone tz = TimeZone.getDefault();
        // Unlike createLeave, the offset is taken at the shift's start instant, so a shift after a
        // daylight saving change is sent with that later offset; in a zone with UTC+1 winter and
        // UTC+2 summer this yields 3600 or 7200 depending on the start date.
        int tzOffset = tz.getOffset(Long.parseLong(shiftSlot.getStartTime()))/1000;

        String newShiftId = shiftDay + "-" + shift.getKey() + "-" + shiftSlot.getSlotId() + "-" + userData.getKey();
        // Uses the database of the SDK's own app instance, the same instance the response is read
        // from.
        FirebaseDatabase rtdb = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        // push() creates a new unique, time-ordered child key on the device without a round trip,
        // so the key is known before the write completes.
        DatabaseReference reference = rtdb.getReference()
                .child("RPC")
                .child("addShift")
                .child("request")
                .push();

        // The response is read under response/{this key}; this key is what matches the request to
        // its reply.
        String pushedKey = reference.getKey();
        HashMap<String, Object> shiftCreationMap = new HashMap<>();
        // The top-level userId is the signed-in requester; the assignee goes into each shiftData
        // entry.
        shiftCreationMap.put("userId", Helper.getUserUid(context));
        shiftCreationMap.put("organization", clientName);
        // startEndOfWeek gives Monday 00:00:00.000 and Sunday 23:59:59.000 of the week that holds
        // the shift start, in the device timezone.
        shiftCreationMap.put("startDate", startEndOfWeek(Long.parseLong(shiftSlot.getStartTime()), true));
        shiftCreationMap.put("endDate", startEndOfWeek(Long.parseLong(shiftSlot.getStartTime()), false));
        shiftCreationMap.put("isCreating", isCreating);
        shiftCreationMap.put("isOverriding", isOverriding);
        shiftCreationMap.put("isMobile", true);

        HashMap<String, Object> shiftDataMap = new HashMap<>();
        shiftDataMap.put("userId", userData.getKey());
        shiftDataMap.put("locationId", shift.getKey());
        shiftDataMap.put("shiftDay", shiftDay);
        // A non-empty leaveTypeId makes this a leave entry, which carries leaveTypeId, plus
        // halfDayLeaveType when one is given, but no slotId; otherwise the entry carries slot's id
        // and no leave fields.
        if (leaveTypeId != null && !leaveTypeId.isEmpty()) {
            shiftDataMap.put("leaveTypeId", leaveTypeId);
            if (halfDayLeaveType != null) {
                shiftDataMap.put("halfDayLeaveType", halfDayLeaveType);
            }
        } else {
            shiftDataMap.put("slotId", slot.getSlotId());
        }
        shiftDataMap.put("isDeleting", isDeleting);
        shiftDataMap.put("isEditing", isEditing);
        // Times are sent as HH:mm text that TimeUtils builds from the epoch-millisecond start and
        // end, not as numbers.
        shiftDataMap.put("startTime", TimeUtils.getFormattedDate(Long.parseLong(shiftSlot.getStartTime()), "HH:mm"));
        shiftDataMap.put("endTime", TimeUtils.getFormattedDate(Long.parseLong(shiftSlot.getEndTime()), "HH:mm"));
        shiftDataMap.put("breakDuration", shiftSlot.getBreakDuration());
        shiftDataMap.put("notes", shiftSlot.getNotes());
        shiftDataMap.put("tzOffset", tzOffset);
        shiftDataMap.put("tz", tz.getID());

        // The server timestamp placeholder goes on the request itself, not on the entry.
        shiftCreationMap.put("createdAt", ServerValue.TIMESTAMP);

        // shiftData is a list of entries; here it has exactly one, while editShiftRPC may put a
        // delete entry before it.
        ArrayList<HashMap<String, Object>> shiftList = new ArrayList<>();
        shiftList.add(shiftDataMap);

        shiftCreationMap.put("shiftData", shiftList);

        // The write is not awaited, and its outcome is not observed here; the listener below is
        // attached in any case.
        reference.setValue(shiftCreationMap);
        Log.d("createShiftMap", "" + shiftCreationMap);

        // Watches the response child named by the pushed request key.
        FirebaseDatabase rtdb1 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference reference2 = rtdb1.getReference()
                .child("RPC")
                .child("addShift")
                .child("response")
                .child(pushedKey);

        // The response node does not exist until the server answers. Its first empty callback is
        // skipped by the map check below. The listener is removed once the response arrives, so
        // onRPCresponse is called once. onCancelled is empty, so a denied or failed read
        // produces no callback at all.
        reference2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d("ShiftCreateRPC", "");

                // A non-map value is also ignored, and the listener stays attached for a later
                // answer.
                if (snapshot.getValue() != null && snapshot.getValue() instanceof HashMap) {
                    reference2.removeEventListener(this);
                    Log.d("ShiftCreateRPC", "" + snapshot.getValue());
                    HashMap map = (HashMap) snapshot.getValue();

                    // A Boolean success is forwarded as it is; a success that is missing or not a
                    // Boolean is reported as false, still with the full response map.
                    if (map != null && map.get("success") != null) {
                        if (map.get("success") instanceof Boolean) {
                            boolean success = (boolean) map.get("success");

                            if (listener != null) {
                                listener.onRPCresponse(map, success);
                            }
                        } else {
                            if (listener != null) {
                                listener.onRPCresponse(map, false);
                            }
                        }
                    } else {
                        // Reached when the response has no success field; the map is still passed
                        // so the caller can read the other fields of the reply.
                        if (listener != null) {
                            listener.onRPCresponse(map, false);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * This function deletes shift from calendar
     * @param context context
     * @param shiftDay day of shift
     * @param shiftId id of shift to be deleted
     */
    public static void deleteShift(Context context, String shiftDay,
                                   String shiftId, CreateShiftView.CreateShiftViewListener listener) {
        // Sends a deletion through the same RPC/addShift channel used for creation, naming the
        // shift by its id rather than by location and slot.
        String clientName = DataUtils.getOrganization(context);

        TimeZone tz = TimeZone.getDefault();
        Date currentDate = new Date();
        // Offset taken at the current instant, since no shift time is known here.
        int tzOffset = tz.getOffset(currentDate.getTime())/1000;

        FirebaseDatabase rtdb = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference reference = rtdb.getReference()
                .child("RPC")
                .child("addShift")
                .child("request")
                .push();

        String pushedKey = reference.getKey();
        // isCreating is true, and no startDate or endDate is sent as in the creation request; the
        // entry's isDeleting marks the operation.
        HashMap<String, Object> shiftCreationMap = new HashMap<>();
        shiftCreationMap.put("userId", Helper.getUserUid(context));
        shiftCreationMap.put("organization", clientName);
        shiftCreationMap.put("isCreating", true);
        shiftCreationMap.put("isOverriding", false);
        shiftCreationMap.put("isMobile", true);

        HashMap<String, Object> shiftDataMap = new HashMap<>();
        shiftDataMap.put("shiftDay", shiftDay);
        shiftDataMap.put("isDeleting", true);
        shiftDataMap.put("tzOffset", tzOffset);
        shiftDataMap.put("tz", tz.getID());
        // The shift is named by its stored id under the given day; no location, slot or time
        // fields are sent.
        shiftDataMap.put("shiftId", shiftId);
        shiftDataMap.put("isEditing", false);

        shiftCreationMap.put("createdAt", ServerValue.TIMESTAMP);

        ArrayList<HashMap<String, Object>> shiftList = new ArrayList<>();
        shiftList.add(shiftDataMap);

        shiftCreationMap.put("shiftData", shiftList);

        // Not awaited, as in createShiftRPC; the outcome arrives through the response listener.
        reference.setValue(shiftCreationMap);

        FirebaseDatabase rtdb2 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference reference2 = rtdb2.getReference()
                .child("RPC")
                .child("addShift")
                .child("response")
                .child(pushedKey);

        // Same response handling as createShiftRPC: the listener is removed on the first map
        // answer, and success is taken from a Boolean field or else reported as false.
        reference2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d("ShiftCreateRPC", "");

                if (snapshot.getValue() != null && snapshot.getValue() instanceof HashMap) {
                    reference2.removeEventListener(this);
                    Log.d("ShiftCreateRPC", "" + snapshot.getValue());
                    HashMap map = (HashMap) snapshot.getValue();

                    if (map != null && map.get("success") != null) {
                        if (map.get("success") instanceof Boolean) {
                            boolean success = (boolean) map.get("success");

                            if (listener != null) {
                                listener.onRPCresponse(map, success);
                            }
                        } else {
                            if (listener != null) {
                                listener.onRPCresponse(map, false);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onRPCresponse(map, false);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Pushes a drop request under shiftRPC/drop/request with the fixed reason Deleted and the
     * caller's shift map as details; no response is read, and the write's outcome is not observed.
     */
    private static void doDropRequest(Context context,String shiftId,String shiftDay,HashMap<String,Object> shiftMap){
        String clientName = DataUtils.getOrganization(context);
        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("shiftRPC")
                .child("drop")
                .child("request");

        HashMap<String,Object> rpcMap = new HashMap<>();
        rpcMap.put("organization",clientName);
        rpcMap.put("shiftId",shiftId);
        rpcMap.put("shiftDay",shiftDay);
        // The requester is the signed-in uid, not the shift's assignee.
        rpcMap.put("userId",Helper.getUserUid(context));
        rpcMap.put("reason","Deleted");
        rpcMap.put("isMobile",true);

        rpcMap.put("shiftDetails",shiftMap);

        ref.push().setValue(rpcMap);
    }

    /**
     * Gets leaveRecords found in leaveRecords/balance/{yearMonth}/{userKey}
     *
     * @param context context
     * @param yearMo YEar and month
     * @param user   user
     * @return Task contains leave data
     */
    public static Task<HashMap<String, Object>> getLeaveRecords(Context context,
                                                                String yearMo,
                                                                User user) {
        // The result is delivered through the task, and callers chain their work on getTask().
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String clientName = DataUtils.getOrganization(context);

        DatabaseReference leaveRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("leaveRecords")
                .child("balance")
                .child(yearMo)
                .child(user.getKey());

        // Keeps the balance node cached, so the first callback may come from the local cache
        // before the server copy arrives.
        leaveRef.keepSynced(true);

        // Used as a one-shot read: the listener removes itself in the first callback, so later
        // changes do not reach the task.
        leaveRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                leaveRef.removeEventListener(this);
                if (snapshot.getValue() != null) {
                    // Guards against completing the task twice, which bolts rejects by throwing
                    // from setResult.
                    if (taskCompletionSource.getTask().isCompleted()) {
                        return;
                    }
                    // The stored map is passed on as it is, with the keys as they appear in the
                    // database.
                    if (snapshot.getValue() instanceof HashMap) {
                        HashMap<String, Object> leaveRecords = (HashMap<String, Object>) snapshot.getValue();
                        taskCompletionSource.setResult(leaveRecords);
                    }

                } else {
                    if (taskCompletionSource.getTask().isCompleted()) {
                        return;
                    }
                    // A missing node yields an empty map, so an absent balance looks the same as
                    // an empty one.
                    taskCompletionSource.setResult(new HashMap<>());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Gets all leave types of the organization, from the config file if present, else from config/leaveTypes
     *
     * @param context  context
     * @return Task containing leaveTYpes
     */
    public static Task<HashMap<String, Object>> getLeaveTypes(Context context) {
        // Prefers the organization's leaveTypes entry from the config file, and reads the database
        // only when that entry is not a JSONObject or the lookup throws.
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String clientName = DataUtils.getOrganization(context);

        try {
            // Looked up with the signed-in uid and the organization; any exception here is
            // swallowed, and control falls through to the database read.
            Object file = ConfigFileManager.orgConfigValue(context, "leaveTypes", Helper.getUserUid(context), clientName);
            if (file instanceof JSONObject) {
                // Completes synchronously with a copy of the converted map, so the returned task
                // is already finished.
                taskCompletionSource.setResult(new HashMap<>(ConfigFileManager.toMap((JSONObject) file)));
                return taskCompletionSource.getTask();
            }
        }catch (Exception e){

        }

        // Fallback path {organization}/config/leaveTypes.
        DatabaseReference leaveType = Helper.clientOrgRef(context)
                .child(clientName)
                .child("config")
                .child("leaveTypes");

        leaveType.keepSynced(true);
        // One-shot read as in getLeaveRecords: the listener is removed on the first callback, and
        // a missing node gives an empty map.
        leaveType.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                leaveType.removeEventListener(this);
                if (snapshot.getValue() != null) {
                    if (taskCompletionSource.getTask().isCompleted()) {
                        return;
                    }
                    if (snapshot.getValue() instanceof HashMap) {
                        HashMap<String, Object> leaveTypes = (HashMap<String, Object>) snapshot.getValue();
                        taskCompletionSource.setResult(leaveTypes);
                    }
                } else {
                    if (taskCompletionSource.getTask().isCompleted()) {
                        return;
                    }
                    taskCompletionSource.setResult(new HashMap<>());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Package-level entry to the private snapshot parser; both lookups in getIssueTypes(Context)
     * go through it.
     */
    static ArrayList<IssueType> getIssueTypesFromSnapshot(DataSnapshot snapshot) {
        return getIssueTypes(snapshot);
    }

    /**
     * Writes an edited leave record directly under shifts/days, moving it when its key changes.
     */
    public static void editLeave(Context context,
                                 ShiftLocation location,
                                 LeaveData leaveData,
                                 String setDay,
                                 User userData,
                                 HashMap<String, Object> shiftMap,
                                 String oldKey,
                                 CreateShiftView.CreateShiftViewListener listener) {
        String clientName = DataUtils.getOrganization(context);
        User adminUser = DataUtils.getUser(context);
        // The key is rebuilt from the edited values, so a changed location, leave type or assignee
        // gives a new key; D-L1-LV-U7 with a new location L2 becomes D-L2-LV-U7.
        String newShiftId = setDay + "-" + location.getKey() + "-" + leaveData.getKey() + "-" + userData.getKey();

        String tempShiftId = setDay + "-" + location.getKey() + "-" + leaveData.getKey() + "-open-shift";

        TimeZone.getDefault();

        DatabaseReference shiftRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("shifts")
                .child("days")
                .child(setDay)
                .child(newShiftId);

        // Changes the caller's map in place: it adds the editor fields and the open shift id and
        // sets durationMin to 0, and the other fields are written as the caller set them.
        shiftMap.put("editedByUserId", Helper.getUserUid(context));
        shiftMap.put("editedByUserName", adminUser.getFirstName() + " " + adminUser.getLastName());
        shiftMap.put("openShiftId", tempShiftId);
        shiftMap.put("durationMin", 0);
        shiftMap.put("isMobile", true);

        shiftRef.keepSynced(true);

        // Each value's toString is called, so the map must not hold null values, or this throws
        // NullPointerException before anything is written.
        for (String key : shiftMap.keySet()) {
            Log.d("shiftCreation", "key " + key.toString() + " value" + shiftMap.get(key).toString());
        }

        // There are three outcomes: a non-empty old key that differs from the new one is removed
        // first and the new node written afterwards; an equal or empty old key means a plain
        // overwrite at the new key.
        if (oldKey != null && !oldKey.isEmpty()) {
            if (!oldKey.equals(newShiftId)) {

                // The old key is looked up under setDay, so an old record stored on another day is
                // not removed here.
                Helper.clientOrgRef(context)
                        .child(clientName)
                        .child("shifts")
                        .child("days")
                        .child(setDay)
                        .child(oldKey).removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The new node is written only after the removal succeeds; if
                                // removal fails, nothing is written and onEdited is not called.
                                shiftRef.setValue(shiftMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        if (listener != null) {
                                            listener.onEdited();
                                        }
                                    }
                                });
                            }
                        });

            } else {
                shiftRef.setValue(shiftMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (listener != null) {
                            listener.onEdited();
                        }
                    }
                });
            }
        } else {
            shiftRef.setValue(shiftMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (listener != null) {
                        listener.onEdited();
                    }
                }
            });
        }

    }

    /**
     * Updates a shift; an old shift stored under another key is removed first.
     *
     * @param context   context
     * @param location  location Shift location object
     * @param setDay    shift day
     * @param userData  userData User object
     * @param shiftMap  shiftMap A map of shift data
     * @param shiftSlot shiftSlot ShiftSlot object
     * @param oldKey    oldKey key of old shift being edited
     * @param listener  notified once the shift is saved
     */
    public static void editShift(Context context,
                                 ShiftLocation location,
                                 String setDay, User userData,
                                 HashMap<String, Object> shiftMap,
                                 ShiftSlot shiftSlot,
                                 String oldKey,
                                 CreateShiftView.CreateShiftViewListener listener) {
        // Same flow as editLeave for slot-based shifts, with the key built from shiftSlot's slot
        // id.
        String clientName = DataUtils.getOrganization(context);
        User loggedInUser = DataUtils.getUser(context);

        // For day D, location L1, slot S2 and user U7 the key is D-L1-S2-U7, and the open shift id
        // is D-L1-S2-open-shift.
        String shiftId = setDay + "-" + location.getKey() + "-" + shiftSlot.getSlotId() + "-" + userData.getKey();
        String openShiftId = setDay + "-" + location.getKey() + "-" + shiftSlot.getSlotId() + "-open-shift";

        DatabaseReference shiftRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("shifts")
                .child("days")
                .child(setDay)
                .child(shiftId);

        shiftRef.keepSynced(true);

        // Unlike editLeave, durationMin is left as the caller set it, and the map is not logged
        // value by value.
        shiftMap.put("editedByUserId", Helper.getUserUid(context));
        shiftMap.put("editedByUserName", loggedInUser.getFirstName() + " " + loggedInUser.getLastName());
        shiftMap.put("openShiftId", openShiftId);
        shiftMap.put("isMobile", true);

        // Same move-or-overwrite choice as editLeave: a differing old key is removed first, then
        // the new node is written.
        if (oldKey != null && !oldKey.isEmpty()) {
            if (!oldKey.equals(shiftId)) {

                Helper.clientOrgRef(context)
                        .child(clientName)
                        .child("shifts")
                        .child("days")
                        .child(setDay)
                        .child(oldKey)
                        .removeValue()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Runs only after the old node is gone; a failed removal ends the
                                // edit without a write or an onEdited call.
                                shiftRef.setValue(shiftMap)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (listener != null) {
                                                    listener.onEdited();
                                                }
                                            }
                                        });
                            }
                        });

            } else {
                shiftRef.setValue(shiftMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (listener != null) {
                            listener.onEdited();
                        }
                    }
                });
            }
        } else {
            shiftRef.setValue(shiftMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (listener != null) {
                        listener.onEdited();
                    }
                }
            });
        }
    }


    /**
     * Method to edit shift slot from client version as a rpc call
     *
     * @param context  context
     * @param location location Shift location object
     * @param slot     slot ShiftSlot object
     * @param duration duration
     * @param userData userData User object
     * @param shiftDay shift day
     * @param shiftSlot shiftSlot ShiftSlot object
     * @param listener listener CreateShiftViewListener
     * @param leaveTypeId leaveTypeId
     */
    public static void editShiftRPC(Context context,
                                    boolean isCreating,
                                    boolean isOverriding,
                                    boolean isDeleting,
                                    boolean isEditing,
                                    ShiftLocation location,
                                    ShiftSlot slot,
                                    long duration,
                                    User userData,
                                    String shiftDay,
                                    ShiftSlot shiftSlot,
                                    String leaveTypeId,
                                    String oldShiftId,
                                    String halfDayLeaveType,
                                     CreateShiftView.CreateShiftViewListener listener) {
        // Sends an edit as an RPC; when the shift's key changes, the request carries a delete for
        // the old shift followed by the new shift.
        String clientName = DataUtils.getOrganization(context);

        TimeZone tz = TimeZone.getDefault();
        // Offset at the shift's start instant, also logged.
        int tzOffset = tz.getOffset(Long.parseLong(shiftSlot.getStartTime()))/1000;
        Log.d("tzOffset"," "+tzOffset);
        String newShiftId;

        // The key for a leave uses the leave type id in the slot position, so for day D, location
        // L1 and user U7 a leave LV gives D-L1-LV-U7, and slot S2 gives D-L1-S2-U7.
        if (leaveTypeId != null && !leaveTypeId.isEmpty()) {
            newShiftId = shiftDay + "-" + location.getKey() + "-" + leaveTypeId + "-" + userData.getKey();
        } else {
            newShiftId = shiftDay + "-" + location.getKey() + "-" + shiftSlot.getSlotId() + "-" + userData.getKey();
        }

        ArrayList<HashMap<String, Object>> shiftList = new ArrayList<>();
        boolean isShiftChanged = false;

        // A null or empty old id means there is nothing to replace; otherwise any difference from
        // the new key counts as a change, for example D-L1-S2-U7 edited to slot S3.
        if (oldShiftId != null && !oldShiftId.isEmpty()) {
            if (!oldShiftId.equals(newShiftId)) {
                isShiftChanged = true;
            }
        }

        // The delete entry is added first, so it comes before the new entry in shiftData; it names
        // the old shift by id and uses the same day, tz and tzOffset as the new one.
        if (isShiftChanged) {
            HashMap<String, Object> shiftDataDeleteMap = new HashMap<>();
            shiftDataDeleteMap.put("userId", userData.getKey());
            shiftDataDeleteMap.put("shiftDay", shiftDay);
            shiftDataDeleteMap.put("shiftId", oldShiftId);
            shiftDataDeleteMap.put("isDeleting", true);
            shiftDataDeleteMap.put("isEditing", false);
            shiftDataDeleteMap.put("tzOffset", tzOffset);
            shiftDataDeleteMap.put("tz", tz.getID());

            shiftList.add(shiftDataDeleteMap);
        }

        FirebaseDatabase rtdb = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference reference = rtdb.getReference()
                .child("RPC")
                .child("addShift")
                .child("request")
                .push();

        String pushedKey = reference.getKey();
        HashMap<String, Object> shiftCreationMap = new HashMap<>();
        shiftCreationMap.put("userId", Helper.getUserUid(context));
        shiftCreationMap.put("organization", clientName);
        // Week bounds are taken from the new start time, as in createShiftRPC.
        shiftCreationMap.put("startDate", startEndOfWeek(Long.parseLong(shiftSlot.getStartTime()), true));
        shiftCreationMap.put("endDate", startEndOfWeek(Long.parseLong(shiftSlot.getStartTime()), false));
        shiftCreationMap.put("isCreating", isCreating);
        shiftCreationMap.put("isOverriding", isOverriding);
        shiftCreationMap.put("isMobile", true);

        HashMap<String, Object> shiftDataMap = new HashMap<>();
        shiftDataMap.put("userId", userData.getKey());
        shiftDataMap.put("locationId", location.getKey());
        shiftDataMap.put("shiftDay", shiftDay);
        // For a leave, slotId is also set to the leave type id to match the key built above,
        // whereas createShiftRPC sends no slotId for leaves.
        if (leaveTypeId != null && !leaveTypeId.isEmpty()) {
            shiftDataMap.put("leaveTypeId", leaveTypeId);
            shiftDataMap.put("slotId",leaveTypeId);
            if (halfDayLeaveType!=null){
                shiftDataMap.put("halfDayLeaveType",halfDayLeaveType);
            }
        } else {
            // A slot edit takes the slot id from shiftSlot, while createShiftRPC takes it from
            // slot.
            shiftDataMap.put("slotId", shiftSlot.getSlotId());
        }
        shiftDataMap.put("isDeleting", isDeleting);
        // When the key changed, the first entry deletes the old shift, so the new one is sent with
        // isEditing false whatever the argument says.
        if (isShiftChanged) {
            shiftDataMap.put("isEditing", false);
        } else {
            shiftDataMap.put("isEditing", isEditing);
        }
        shiftDataMap.put("startTime", TimeUtils.getFormattedDate(Long.parseLong(shiftSlot.getStartTime()), "HH:mm"));
        shiftDataMap.put("endTime", TimeUtils.getFormattedDate(Long.parseLong(shiftSlot.getEndTime()), "HH:mm"));
        shiftDataMap.put("breakDuration", shiftSlot.getBreakDuration());
        shiftDataMap.put("notes", shiftSlot.getNotes());
        shiftDataMap.put("tzOffset", tzOffset);
        shiftDataMap.put("tz", tz.getID());

        // Always the last entry: a list of one for an in-place edit, two when the key changed.
        shiftList.add(shiftDataMap);

        shiftCreationMap.put("createdAt", ServerValue.TIMESTAMP);

        shiftCreationMap.put("shiftData", shiftList);

        // Not awaited; the response listener below is attached in any case.
        reference.setValue(shiftCreationMap);
        Log.d("editShipMap", "" + shiftCreationMap);

        FirebaseDatabase rtdb2 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference reference2 = rtdb2.getReference()
                .child("RPC")
                .child("addShift")
                .child("response")
                .child(pushedKey);

        // Same handling as createShiftRPC: waits for a map under the pushed key and reports
        // success from its Boolean field.
        reference2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d("ShiftCreateRPC", "");

                if (snapshot.getValue() != null && snapshot.getValue() instanceof HashMap) {
                    reference2.removeEventListener(this);
                    Log.d("ShiftCreateRPC", "" + snapshot.getValue());
                    HashMap map = (HashMap) snapshot.getValue();

                    if (map != null && map.get("success") != null) {
                        if (map.get("success") instanceof Boolean) {
                            boolean success = (boolean) map.get("success");

                            if (listener != null) {
                                listener.onRPCresponse(map, success);
                            }
                        } else {
                            if (listener != null) {
                                listener.onRPCresponse(map, false);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onRPCresponse(map, false);
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }



    /* Gets the latest entry of attendanceCacheData/userId that carries a shiftId, or null if there is none */
    public static Task<AttendanceEvent> getAttendanceCacheData(Context context, User userData){
        TaskCompletionSource<AttendanceEvent> taskCompletionSource = new TaskCompletionSource<>();
        String clientName = DataUtils.getOrganization(context);

        // orderByChild with limitToLast(1) selects the child with the largest createdAt; children
        // without createdAt sort before all others.
        Query issuesRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("attendanceCacheData")
                .child(userData.getKey())
                .orderByChild("createdAt")
                .limitToLast(1);

        // Keeps the query cached, so the first snapshot can come from local data.
        issuesRef.keepSynced(true);
        // The listener is not removed; later snapshots reach the checks below and are ignored once
        // the task has completed.
        issuesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    AttendanceEvent attendanceEvent = null;
                    // Because of the limit of one, this loop sees at most one child.
                    for(DataSnapshot sp : snapshot.getChildren()) {
                        attendanceEvent = sp.getValue(AttendanceEvent.class);
                        // An event without a shiftId does not count, so in that case the task
                        // resolves with null.
                        if (attendanceEvent != null && attendanceEvent.getShiftId() != null && !attendanceEvent.getShiftId().isEmpty()) {
                            if (taskCompletionSource.getTask().isCompleted()) {
                                continue;
                            }
                            taskCompletionSource.setResult(attendanceEvent);
                        }
                    }
                }
                // Also reached after a match; the completed check keeps a found event from being
                // replaced by null.
                if (taskCompletionSource.getTask().isCompleted()) {
                    return;
                }
                taskCompletionSource.setResult(null);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read also resolves with null, so callers cannot tell a denied read
                // from no data.
                if (taskCompletionSource.getTask().isCompleted()) {
                    return;
                }
                taskCompletionSource.setResult(null);
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Maps each child to IssueType; children that fail to map are skipped, so the list can be
     * shorter than the number of children, or empty.
     */
    private static ArrayList<IssueType> getIssueTypes(DataSnapshot snapshot) {
        ArrayList<IssueType> issueTypes = new ArrayList<>();

        for (DataSnapshot sp : snapshot.getChildren()) {
            try {
                IssueType issueType = sp.getValue(IssueType.class);
                issueTypes.add(issueType);
            } catch (Exception ignored) { }
        }

        return issueTypes;
    }

    /**
     * Prefers the organization's config/shifts/types and falls back to the global list only when
     * the organization node is missing.
     */
    public static Task<ArrayList<IssueType>> getIssueTypes(Context context) {
        TaskCompletionSource<ArrayList<IssueType>> taskCompletionSource = new TaskCompletionSource<>();
        String clientName = DataUtils.getOrganization(context);

        DatabaseReference clientIssueTypesRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("config")
                .child("shifts")
                .child("types");

        clientIssueTypesRef.keepSynced(true);
        // Single-value read, so one snapshot is delivered and no removal is needed.
        clientIssueTypesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    ArrayList<IssueType> issueTypes = getIssueTypesFromSnapshot(snapshot);
                    // An organization node that has no children, or whose children all fail to
                    // map, cancels the task rather than falling back.
                    if (issueTypes != null && !issueTypes.isEmpty()) {
                        taskCompletionSource.setResult(issueTypes);
                    } else {
                        taskCompletionSource.setCancelled();
                    }
                } else {
                    // Only a missing organization node starts the global lookup, which completes
                    // the same task.
                    getRootIssuesRef(context);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                taskCompletionSource.setCancelled();
            }

            // Falls back to the global config/issues/types when the organization has none
            private void getRootIssuesRef(Context context) {
                // Read from the root of the SDK's database, outside the client organization
                // subtree.
                DatabaseReference rootRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                        .getReference()
                        .child("config")
                        .child("issues")
                        .child("types");

                rootRef.keepSynced(true);
                rootRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            ArrayList<IssueType> issueTypes = getIssueTypesFromSnapshot(snapshot);
                            if (issueTypes != null && !issueTypes.isEmpty()) {
                                taskCompletionSource.setResult(issueTypes);
                            } else {
                                // An empty or unparseable global list also cancels, so a cancelled
                                // task means no usable types were found in either place.
                                taskCompletionSource.setCancelled();
                            }

                        } else {
                            taskCompletionSource.setCancelled();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        taskCompletionSource.setCancelled();
                    }
                });


            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * This method gets the shifts of a user for a day
     *
     * @param context  context
     * @param user     user whose shifts are searched
     * @param shiftDay SHiftDay
     * @return a task witch will contain shfit data
     */
    private static Task<HashMap<String, Object>> getShiftsForSelectedUser(Context context,
                                                                          User user,
                                                                          String shiftDay) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String clientName = DataUtils.getOrganization(context);
        // One-element array so the anonymous listener can replace the timer; the first callback
        // cancels the Timer made here before it has run anything.
        final Timer[] timer = {new Timer()};

        final DatabaseReference shiftRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("shifts")
                .child("days")
                .child(shiftDay);

        // Filters on the server by assignee key, so only shifts whose userId equals it come back,
        // keyed by shift id.
        Query shiftListener = shiftRef.orderByChild("userId").equalTo(user.getKey());

        // Because the query is kept synced, the first snapshot may come from the cache, and the
        // wait below lets a later server snapshot take its place before the task completes.
        shiftListener.keepSynced(true);
        // Debounced read: every change to the query restarts an 800 ms timer, and only the last
        // snapshot seen after 800 ms without changes completes the task. The timer callback
        // removes this listener from the query. The context must be an Activity,
        // because the result is posted through runOnUiThread.
        shiftListener.addValueEventListener(publishedShiftsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Captured because inside the Runnable below, this refers to the Runnable, not the
                // listener.
                final ValueEventListener self = this;
                // Cancelling the previous timer drops its pending callback, which restarts the 800
                // ms wait on each change; snapshots at 0 ms and 500 ms complete the task near 1300
                // ms with the second one.
                if (timer[0] != null) {
                    timer[0].cancel();
                }

                // Each change gets a fresh Timer, since a cancelled Timer cannot schedule again.
                timer[0] = new Timer();
                timer[0].schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shiftListener.removeEventListener(self);
                                if (snapshot.getValue() != null) {
                                    // A stale runnable may run after the task is complete; these
                                    // checks keep setResult from being called twice.
                                    if (taskCompletionSource.getTask().isCompleted()) {
                                        return;
                                    }
                                    try {
                                        // The cast fails if the day node holds a list or a
                                        // primitive rather than a map, and the catch then resolves
                                        // with an empty map.
                                        HashMap<String, Object> shiftsMap = (HashMap<String, Object>) snapshot.getValue();
                                        if (taskCompletionSource.getTask().isCompleted()) {
                                            return;
                                        }
                                        taskCompletionSource.setResult(shiftsMap);
                                    } catch (Exception e) {
                                        if (!taskCompletionSource.getTask().isCompleted()) {
                                            taskCompletionSource.setResult(new HashMap<>());
                                        }
                                        e.printStackTrace();
                                    }

                                } else {
                                    if (taskCompletionSource.getTask().isCompleted()) {
                                        return;
                                    }
                                    taskCompletionSource.setResult(new HashMap<>());
                                }
                            }
                        });

                        // Cancelling ends the timer's background thread after this run; the UI
                        // work posted above still runs.
                        if (timer[0] != null) {
                            timer[0].cancel();
                        }

                    }
                }, 800);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return taskCompletionSource.getTask();
    }

    private static Task<HashMap<String, Object>> getUnPublishedShifts(Context context,
                                                                      User user,
                                                                      String shiftDay) {
        // Same timed lookup as getShiftsForSelectedUser, but on the unpublished roster under
        // shifts/roster/days.
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String clientName = DataUtils.getOrganization(context);

        final Timer[] timer = {new Timer()};

        final DatabaseReference shiftRef = Helper.clientOrgRef(context)
                .child(clientName)
                .child("shifts")
                .child("roster")
                .child("days")
                .child(shiftDay);

        // Filtered by assignee key, as in the published lookup.
        final Query shiftRefEvent = shiftRef.orderByChild("userId").equalTo(user.getKey());

        // Synced for the same reason as the published query: a cached first snapshot can be
        // replaced before the wait ends.
        shiftRefEvent.keepSynced(true);

        // Each change restarts the 800 ms timer, and the last snapshot completes the task on the
        // UI thread, so an Activity context is needed here too.
        shiftRefEvent.addValueEventListener(unPublishedShiftsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                final ValueEventListener self = this;
                if (timer[0] != null) {
                    timer[0].cancel();
                }

                timer[0] = new Timer();
                timer[0].schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // self refers to the listener; inside the Runnable, this would be
                                // the Runnable.
                                shiftRefEvent.removeEventListener(self);
                                if (snapshot.getValue() != null) {
                                    if (!taskCompletionSource.getTask().isCompleted()) {
                                        try {
                                            HashMap<String, Object> shiftsMap = (HashMap<String, Object>) snapshot.getValue();
                                            if (!taskCompletionSource.getTask().isCompleted()) {
                                                taskCompletionSource.setResult(shiftsMap);
                                            }
                                        } catch (Exception e) {
                                            if (!taskCompletionSource.getTask().isCompleted()) {
                                                taskCompletionSource.setResult(new HashMap<>());
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult(new HashMap<>());
                                }

                                // Here the timer is cancelled from the UI thread after the result
                                // is set, rather than from the timer thread.
                                if (timer[0] != null) {
                                    timer[0].cancel();
                                }

                            }
                        });
                    }
                }, 800);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return taskCompletionSource.getTask();
    }



    /**
     * Gets shifts on specified dates
     *
     * @param context   context
     * @param shiftDays days to get shift
     * @param user    user
     * @return List of shifts in HashMap form for the week
     */
    public static Task<List<HashMap<String, Object>>> getPublishedShiftsToValidate(Context context,
                                                                                   ArrayList<String> shiftDays,
                                                                                   User user) {
        // Starts one timed lookup per day, all at once, so the combined task finishes about 800 ms
        // after the slowest day settles, not 800 ms per day.
        List<Task<HashMap<String, Object>>> shiftTasks = new ArrayList<>();

        for (String day : shiftDays) {
            shiftTasks.add(getShiftsForSelectedUser(context, user, day));
        }

        // whenAllResult returns results in the order of shiftDays, so index i holds the map for
        // day i.
        return Task.whenAllResult(shiftTasks);
    }

    /**
     * This methods returns unpublished shift in a HashMap. Search is done in shifts/roster/days
     *
     * @param context     context
     * @param shiftDays   days to be served
     * @param user        user for whom we are finding shift
     * @return Return list of shifts in a HashMap form
     */
    public static Task<List<HashMap<String, Object>>> getUnPublishedShiftsToValidate(Context context, ArrayList<String> shiftDays,
                                                                                     User user) {
        // Same fan-out as the published version, with one roster lookup per day.
        List<Task<HashMap<String, Object>>> shiftTasks = new ArrayList<>();

        for (String day : shiftDays) {
            shiftTasks.add(getUnPublishedShifts(context, user, day));
        }

        // Results follow the order of shiftDays.
        return Task.whenAllResult(shiftTasks);
    }

    /**
     * This function returns shift data given a shiftId and shiftDate. Search is done on shifs/days
     *
     * @param context   context
     * @param shiftId   shiftId the id of shift to search
     * @param shiftDate day of shift
     * @return returns shiftMap wrapped in a Task
     */
    public static Task<HashMap<String, Object>> getShiftData(Context context, String shiftId, String shiftDate) {
        // One-shot read of a single shift node; the returned map is keyed by the shift's field
        // names.
        String clientName = DataUtils.getOrganization(context);

        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        // With a null or empty id or date no read starts, and the returned task stays incomplete.
        if (shiftId != null && !shiftId.isEmpty() && shiftDate != null && !shiftDate.isEmpty()) {
            DatabaseReference shiftIdRef = Helper.clientOrgRef(context)
                    .child(clientName)
                    .child("shifts")
                    .child("days")
                    .child(shiftDate)
                    .child(shiftId);

            shiftIdRef.keepSynced(true);
            shiftIdRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Removed in the first callback, so the result reflects one snapshot, possibly
                    // from the local cache because of keepSynced.
                    shiftIdRef.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        if (taskCompletionSource.getTask().isCompleted()) {
                            return;
                        }


                        try {
                            // A non-map value fails the cast, and the task resolves with an empty
                            // map.
                            HashMap<String, Object> shiftMap = (HashMap<String, Object>) snapshot.getValue();
                            if (taskCompletionSource.getTask().isCompleted()) {
                                return;
                            }
                            taskCompletionSource.setResult(shiftMap);
                        } catch (Exception e) {
                            taskCompletionSource.setResult(new HashMap<>());
                            e.printStackTrace();
                        }

                    } else {
                        if (taskCompletionSource.getTask().isCompleted()) {
                            return;
                        }
                        // A missing shift also resolves with an empty map, so callers check for
                        // emptiness to detect absence.
                        taskCompletionSource.setResult(new HashMap<>());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        return taskCompletionSource.getTask();
    }

    /**
     * This functions is used on edit shift screens where we need to get shift data
     *
     * @param context   context
     * @param shiftId   the id of shift to search
     * @param shiftDate day to search
     * @param listener  receives the shift data
     */
    public static void getShiftData(Context context, String shiftId, String shiftDate, CreateShiftView.CreateShiftDataListener listener) {

        Log.d("editShiftDate", "shiftId " + shiftId + " day " + shiftDate);
        // Timer holder for the 800 ms wait, as in getShiftsForSelectedUser.
        final Timer[] timer = {new Timer()};
        String clientName = DataUtils.getOrganization(context);
        // With a null or empty id or date nothing is read, and the listener is never called.
        if (shiftId != null && !shiftId.isEmpty() && shiftDate != null && !shiftDate.isEmpty()) {

            DatabaseReference shiftIdRef = Helper.clientOrgRef(context)
                    .child(clientName)
                    .child("shifts")
                    .child("days")
                    .child(shiftDate)
                    .child(shiftId);

            shiftIdRef.keepSynced(true);

            // Records the listener in the static field and waits 800 ms without change like the
            // shift lookups, so the listener gets the value that has settled.
            shiftIdRef.addValueEventListener(shiftDataListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Needed to remove the listener from inside the Runnable.
                    final ValueEventListener self = this;
                    Log.d("editShiftDate", "" + snapshot.getValue());
                    if (timer[0] != null) {
                        timer[0].cancel();
                    }

                    timer[0] = new Timer();
                    timer[0].schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    shiftIdRef.removeEventListener(self);

                                    // A missing node, or a value that fails the map cast, reaches
                                    // the listener as an empty map.
                                    if (snapshot.getValue() != null) {
                                        try {
                                            HashMap<String, Object> shiftMap = (HashMap<String, Object>) snapshot.getValue();
                                            if (listener != null) {
                                                listener.onShiftData(shiftMap);
                                            }
                                        } catch (Exception e) {
                                            if (listener != null) {
                                                listener.onShiftData(new HashMap<>());
                                            }
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onShiftData(new HashMap<>());
                                        }
                                    }
                                }
                            });

                            // Ends the timer thread once the UI work has been posted.
                            if (timer[0] != null) {
                                timer[0].cancel();
                            }

                        }
                    }, 800);

                }



                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * Returns the start or the end of the Monday-to-Sunday week that holds startTime, using the
     * device's default timezone.
     */
    private static long startEndOfWeek(long startTime, boolean isStart) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        // Setting Monday as the first day before DAY_OF_WEEK keeps the result inside a
        // Monday-start week; with a Sunday-first locale, a Sunday start would otherwise move to
        // the following Monday.
        cal.setFirstDayOfWeek(Calendar.MONDAY);

        // A Wednesday start returns that week's Monday at 00:00:00.000, and a Sunday start returns
        // the Monday six days earlier.
        if (isStart) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Log.d("startWeekTime", "" + cal.getTimeInMillis());
            return cal.getTimeInMillis();
        }

        // The end is Sunday 23:59:59 with milliseconds set to zero, so the last 999 ms of the week
        // fall outside; a Monday start gives the Sunday six days later, and a Sunday start gives
        // the same day.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        Log.d("endWeekTime", "" + cal.getTimeInMillis());
        return cal.getTimeInMillis();
    }

}
