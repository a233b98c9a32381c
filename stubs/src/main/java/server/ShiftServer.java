// Part of the backend stand-in (see Backend): the shift roster's requests, answered from the org's
// shifts (clientOrganizations/<org>/shifts/days/<yyyyMMdd>/<id>; an open shift has userId
// "open-shift"), users, availability and clock events (attendanceEvents/<user>/<id>):
// - RPC/addShift {shiftData[]}: removes each entry with isDeleting (its shiftId) and writes each
//   other shift or leave under <day>-<location>-<slot or leave type>-<user>, its "HH:mm" times
//   read in the entry's tz. A checked-in shift is refused (result.errors, code e1); unless
//   isOverriding, so is an entry that overlaps the user's other shifts, leaves or unavailability
//   (result.warnings).
// - RPC/timeEvents {shiftIds[1]}: the shift's clock events. The shift's own user (the shift
//   detail's attendance-edit request) gets them as stored; anyone else (the roster's attendance
//   editor) gets them as pairs {ci, co}, each check-out with the check-in its clockInReferenceKey
//   names. Both callers send the same fields, so the requester's relation to the shift tells them
//   apart.
// - RPC/editAttendance {shiftUserId, shiftId, shiftDay, originalData, editedData}: stores the edited
//   pairs' events, moves the dropped ones to deletedAttendanceEvents and sets the shift's
//   clockin/clockout; refused (results) when a pair overlaps another shift's clock pair.
// - RPC/UserOpenShifts {userId, day}: shifts/UserOpenShifts/<user>-<day> = {success, shifts} with
//   the day's open shifts whose forUsers fit the user and that overlap none of his shifts; kept
//   current while the day's shifts change.
// - RPC/getShifts {userId, startDate, endDate, tz}: shifts/UserAllShifts/<user> = {<day>:
//   {locations: {<location>: {count}}}}, the staff with a shift per day and location.
// - shiftRPC/accept: the open shift (with more than one free slot, a copy of it) becomes the
//   user's, events/<user> "accepted"; when it is no longer open to him his event is removed.
// - shiftRPC/drop: the dropped shift comes back from shiftDetails as an open shift, with the reason.
// - shifts/daily-user-updates/<day>/<location>/<slot>/<user>: the roster's index of a day's
//   shifts, rebuilt whenever that day's shifts change.
package server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

final class ShiftServer {
    private static final String OPEN = "open-shift";
    private static final long DAY = 86_400_000L;

    private ShiftServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/addShift", (request, response) -> Rpc.withOrg(root, request, org -> addShift(org, request, response)));
        Rpc.answer(root, "RPC/timeEvents", (request, response) -> Rpc.withOrg(root, request, org -> response.setValue(timeEvents(org, request))));
        Rpc.answer(root, "RPC/editAttendance", (request, response) -> Rpc.withOrg(root, request, org -> editAttendance(org, request, response)));
        Rpc.onAdded(root.child("RPC/UserOpenShifts/request"), request -> Rpc.withOrg(root, request, org -> {
            String user = Rpc.text(request, "userId"), day = Rpc.text(request, "day");
            Map<String, Object> answer = new HashMap<>();
            answer.put("success", true);
            answer.put("shifts", openShifts(org, user, day));
            org.getRef().child("shifts/UserOpenShifts").child(user + "-" + day).setValue(answer);
        }));
        Rpc.onAdded(root.child("RPC/getShifts/request"), request -> Rpc.withOrg(root, request, org -> roster(org, request)));
        Rpc.onAdded(root.child("shiftRPC/accept/request"), request -> Rpc.withOrg(root, request, org -> accept(org, request)));
        Rpc.onAdded(root.child("shiftRPC/drop/request"), request -> Rpc.withOrg(root, request, org -> drop(org, request)));
        Rpc.onAdded(root.child("clientOrganizations"), org -> watchDays(org.getRef()));
    }

    private static void addShift(DataSnapshot org, DataSnapshot request, DatabaseReference response) {
        String author = Rpc.text(request, "userId");
        Set<String> removed = new HashSet<>();
        for (DataSnapshot entry : request.child("shiftData").getChildren()) {
            if (Boolean.TRUE.equals(entry.child("isDeleting").getValue())) removed.add(Rpc.text(entry, "shiftId"));
        }
        List<Object> errors = new ArrayList<>();
        Map<String, Object> warnings = new HashMap<>();
        Map<String, Object> updates = new HashMap<>();
        for (DataSnapshot entry : request.child("shiftData").getChildren()) {
            String day = Rpc.text(entry, "shiftDay"), user = Rpc.text(entry, "userId");
            String location = Rpc.text(entry, "locationId"), leave = Rpc.text(entry, "leaveTypeId");
            String slot = leave != null ? leave : Rpc.text(entry, "slotId");
            boolean deleting = Boolean.TRUE.equals(entry.child("isDeleting").getValue());
            String id = deleting ? Rpc.text(entry, "shiftId") : day + "-" + location + "-" + slot + "-" + user;
            DataSnapshot old = org.child("shifts/days").child(day).child(id);
            if (Boolean.TRUE.equals(old.child("isCheckedIn").getValue())) {
                Map<String, Object> error = fields(old, "startTime", "endTime", "locationId", "clockin");
                error.put("shiftId", id);
                error.put("errorCode", "e1");
                errors.add(error);
            }
            if (deleting) {
                updates.put("shifts/days/" + day + "/" + id, null);
                continue;
            }
            TimeZone zone = Rpc.zone(entry);
            long start = Rpc.at(day, Rpc.text(entry, "startTime"), zone), end = Rpc.at(day, Rpc.text(entry, "endTime"), zone);
            if (end <= start) end += DAY;
            List<Object> overlaps = overlaps(org, user, day, start, end, id, removed);
            if (!overlaps.isEmpty()) {
                Map<String, Object> warning = new HashMap<>();
                warning.put("isStressed", false);
                warning.put("overlaps", Collections.singletonMap(id, overlaps));
                warnings.put(user, warning);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> shift = old.exists() ? (Map<String, Object>) old.getValue() : new HashMap<>();
            shift.put(old.exists() ? "editedByUserId" : "authorId", author);
            shift.put(old.exists() ? "editedByUserName" : "authorName", Rpc.name(org, author));
            shift.putIfAbsent("createdAt", System.currentTimeMillis());
            shift.put("userId", user);
            shift.put("userName", Rpc.name(org, user));
            shift.put("date", Rpc.at(day, "0:0", zone));
            shift.put("startTime", start);
            shift.put("endTime", end);
            shift.put("durationMin", leave != null ? 0 : (end - start) / 60_000);
            shift.put("breakDuration", entry.child("breakDuration").getValue());
            shift.put("notes", entry.child("notes").getValue());
            shift.put("location", firstText(org, "shifts/locations/" + location + "/name", "config/locations/" + location + "/name"));
            shift.put("locationId", location);
            shift.put("shiftDay", day);
            shift.put("openShiftId", day + "-" + location + "-" + slot + "-" + OPEN);
            shift.put("tz", zone.getID());
            shift.put("tzOffset", entry.child("tzOffset").getValue());
            Map<String, Object> shiftSlot = new HashMap<>();
            shiftSlot.put("id", slot);
            shiftSlot.put("startTime", start);
            shiftSlot.put("endTime", end);
            if (leave != null) {
                String leaveName = Rpc.text(org, "config/leaveTypes/" + leave + "/name");
                Map<String, Object> leaveSlot = new HashMap<>();
                leaveSlot.put("name", leaveName);
                leaveSlot.put("startTime", "00:00");
                leaveSlot.put("endTime", "23:59");
                leaveSlot.put("isAssigned", true);
                shiftSlot.put("slot", leaveSlot);
                shift.put("leaveType", leaveName);
                shift.put("leaveTypeId", leave);
                shift.put("halfDayLeaveType", entry.child("halfDayLeaveType").getValue());
            } else {
                shiftSlot.put("slot", org.child("shifts/locations").child(location).child("slots").child(slot).getValue());
            }
            shift.put("shiftSlot", shiftSlot);
            updates.put("shifts/days/" + day + "/" + id, shift);
        }
        Map<String, Object> answer = new HashMap<>();
        if (!errors.isEmpty()) {
            answer.put("result", Collections.singletonMap("errors", errors));
        } else if (!warnings.isEmpty() && !Boolean.TRUE.equals(request.child("isOverriding").getValue())) {
            answer.put("result", Collections.singletonMap("warnings", warnings));
        } else {
            org.getRef().updateChildren(updates);
        }
        answer.put("success", !answer.containsKey("result"));
        response.setValue(answer);
    }

    /** The user's shifts, leaves and unavailability around day that overlap start..end (except the shift id and those removed). */
    private static List<Object> overlaps(DataSnapshot org, String user, String day, long start, long end, String id, Set<String> removed) {
        List<Object> found = new ArrayList<>();
        for (int i = -1; i <= 1; i++) {
            String near = Rpc.addDays(day, i);
            for (DataSnapshot shift : org.child("shifts/days").child(near).getChildren()) {
                if (user.equals(Rpc.text(shift, "userId")) && !shift.getKey().equals(id) && !removed.contains(shift.getKey())
                        && Rpc.number(shift, "startTime") < end && start < Rpc.number(shift, "endTime")) {
                    Map<String, Object> overlap = fields(shift, "startTime", "endTime", "locationId", "leaveTypeId");
                    overlap.put("shiftId", shift.getKey());
                    overlap.put("slotName", Rpc.text(shift, "shiftSlot/slot/name"));
                    found.add(overlap);
                }
            }
            for (DataSnapshot busy : org.child("shifts/Availability").child(user).child(near).getChildren()) {
                if (Boolean.FALSE.equals(busy.child("isAvailable").getValue())
                        && Rpc.number(busy, "startTime") < end && start < Rpc.number(busy, "endTime")) {
                    Map<String, Object> overlap = fields(busy, "startTime", "endTime");
                    overlap.put("isAvailability", true);
                    found.add(overlap);
                }
            }
        }
        return found;
    }

    private static Map<String, Object> timeEvents(DataSnapshot org, DataSnapshot request) {
        String shiftId = Rpc.text(request, "shiftIds/0");
        List<Map<String, Object>> events = events(org, null, shiftId::equals);
        boolean own = !events.isEmpty() && events.get(0).get("userId").equals(Rpc.text(request, "userId"));
        List<?> results = own ? events : pairs(events);
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", true);
        answer.put("count", results.size());
        answer.put("results", results);
        return answer;
    }

    private static void editAttendance(DataSnapshot org, DataSnapshot request, DatabaseReference response) {
        String user = Rpc.text(request, "shiftUserId"), shiftId = Rpc.text(request, "shiftId");
        Map<String, Object> kept = new HashMap<>();
        List<long[]> spans = new ArrayList<>();
        for (DataSnapshot pair : request.child("editedData").getChildren()) {
            for (String side : new String[]{"ci", "co"}) {
                String id = Rpc.text(pair, side + "/eventId");
                if (id != null) kept.put(id, pair.child(side).getValue());
            }
            spans.add(new long[]{Rpc.number(pair, "ci/createdAt"), Rpc.number(pair, "co/createdAt")});
        }
        List<Object> clashes = new ArrayList<>();
        for (Map<String, Object> other : pairs(events(org, user, id -> !shiftId.equals(id)))) {
            Map<?, ?> in = (Map<?, ?>) other.get("ci");
            long ci = ((Number) in.get("createdAt")).longValue(), co = ((Number) ((Map<?, ?>) other.get("co")).get("createdAt")).longValue();
            for (long[] span : spans) {
                if (span[0] < co && ci < span[1]) {
                    Map<String, Object> clash = new HashMap<>();
                    clash.put("locationName", in.get("locationName"));
                    clash.put("startTime", ci);
                    clash.put("endTime", co);
                    clashes.add(clash);
                }
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", clashes.isEmpty());
        answer.put("results", clashes);
        if (clashes.isEmpty()) {
            Map<String, Object> updates = new HashMap<>();
            for (DataSnapshot pair : request.child("originalData").getChildren()) {
                for (String side : new String[]{"ci", "co"}) {
                    String id = Rpc.text(pair, side + "/eventId");
                    DataSnapshot stored = org.child("attendanceEvents").child(user).child(id == null ? "-" : id);
                    if (!stored.exists() || kept.containsKey(id)) continue;
                    @SuppressWarnings("unchecked")
                    Map<String, Object> deleted = (Map<String, Object>) stored.getValue();
                    deleted.put("isDeleted", true);
                    deleted.put("deletedByUserId", Rpc.text(request, "userId"));
                    deleted.put("deletedReason", "Attendance edit");
                    deleted.put("deletedAt", System.currentTimeMillis());
                    updates.put("deletedAttendanceEvents/" + user + "/" + stored.getKey(), deleted);
                    updates.put("attendanceEvents/" + user + "/" + stored.getKey(), null);
                }
            }
            for (Map.Entry<String, Object> event : kept.entrySet()) updates.put("attendanceEvents/" + user + "/" + event.getKey(), event.getValue());
            String shift = "shifts/days/" + Rpc.text(request, "shiftDay") + "/" + shiftId;
            if (org.hasChild(shift) && !spans.isEmpty()) {
                updates.put(shift + "/clockin", spans.stream().mapToLong(s -> s[0]).min().getAsLong());
                updates.put(shift + "/clockout", spans.stream().mapToLong(s -> s[1]).max().getAsLong());
            }
            org.getRef().updateChildren(updates);
        }
        response.setValue(answer);
    }

    /** The clock events of user (of everyone when null) whose shiftId passes, oldest first, each with its eventId and userId. */
    private static List<Map<String, Object>> events(DataSnapshot org, String user, Predicate<Object> shift) {
        List<Map<String, Object>> events = new ArrayList<>();
        for (DataSnapshot owner : org.child("attendanceEvents").getChildren()) {
            if (user != null && !user.equals(owner.getKey())) continue;
            for (DataSnapshot event : owner.getChildren()) {
                if (!(event.getValue() instanceof Map) || !shift.test(event.child("shiftId").getValue())) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> value = (Map<String, Object>) event.getValue();
                value.put("eventId", event.getKey());
                value.put("userId", owner.getKey());
                events.add(value);
            }
        }
        events.sort(Comparator.comparingLong(e -> e.get("createdAt") instanceof Number ? ((Number) e.get("createdAt")).longValue() : 0));
        return events;
    }

    /** Events paired as the attendance editor reads them: each check-out with the check-in it names (clockInReferenceKey). */
    private static List<Map<String, Object>> pairs(List<Map<String, Object>> events) {
        Map<Object, Object> checkIns = new HashMap<>();
        List<Map<String, Object>> pairs = new ArrayList<>();
        for (Map<String, Object> event : events) {
            if ("checkIn".equals(event.get("event"))) checkIns.put(event.get("eventId"), event);
        }
        for (Map<String, Object> event : events) {
            if ("checkOut".equals(event.get("event")) && checkIns.containsKey(event.get("clockInReferenceKey"))) {
                Map<String, Object> pair = new HashMap<>();
                pair.put("ci", checkIns.remove(event.get("clockInReferenceKey")));
                pair.put("co", event);
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /** The day's open shifts offered to user: forUsers fits him and none of his shifts overlaps. */
    private static Map<String, Object> openShifts(DataSnapshot org, String user, String day) {
        Map<String, Object> open = new HashMap<>();
        for (DataSnapshot shift : org.child("shifts/days").child(day).getChildren()) {
            if (OPEN.equals(Rpc.text(shift, "userId")) && fits(shift, org.child("users").child(user))
                    && overlaps(org, user, day, Rpc.number(shift, "startTime"), Rpc.number(shift, "endTime"), shift.getKey(), Collections.emptySet()).isEmpty()) {
                open.put(shift.getKey(), true);
            }
        }
        return open;
    }

    /** Whether the user's value of each forUsers key of the shift is in that key's list. */
    private static boolean fits(DataSnapshot shift, DataSnapshot user) {
        for (DataSnapshot rule : shift.child("forUsers").getChildren()) {
            Object allowed = rule.getValue();
            if (!(allowed instanceof List) || !((List<?>) allowed).contains(user.child(rule.getKey()).getValue())) return false;
        }
        return true;
    }

    private static void roster(DataSnapshot org, DataSnapshot request) {
        TimeZone zone = Rpc.zone(request);
        String last = Rpc.day(Rpc.number(request, "endDate"), zone);
        Map<String, Object> week = new HashMap<>();
        for (String day = Rpc.day(Rpc.number(request, "startDate"), zone); day.compareTo(last) <= 0; day = Rpc.addDays(day, 1)) {
            Map<String, Set<String>> staff = new HashMap<>();
            for (DataSnapshot shift : org.child("shifts/days").child(day).getChildren()) {
                String user = Rpc.text(shift, "userId"), location = Rpc.text(shift, "locationId");
                if (user != null && !OPEN.equals(user) && location != null && !shift.hasChild("leaveTypeId")) {
                    staff.computeIfAbsent(location, k -> new HashSet<>()).add(user);
                }
            }
            Map<String, Object> locations = new HashMap<>();
            staff.forEach((location, users) -> locations.put(location, Collections.singletonMap("count", users.size())));
            if (!locations.isEmpty()) week.put(day, Collections.singletonMap("locations", locations));
        }
        org.getRef().child("shifts/UserAllShifts").child(Rpc.text(request, "userId")).setValue(week);
    }

    private static void accept(DataSnapshot org, DataSnapshot request) {
        String day = Rpc.text(request, "shiftDay"), id = Rpc.text(request, "shiftId"), user = Rpc.text(request, "userId");
        DataSnapshot shift = org.child("shifts/days").child(day).child(id);
        String path = "shifts/days/" + day + "/" + id;
        long slots = shift.hasChild("availableSlots") ? Rpc.number(shift, "availableSlots") : 1;
        Map<String, Object> updates = new HashMap<>();
        if (!OPEN.equals(Rpc.text(shift, "userId")) || slots < 1 || !fits(shift, org.child("users").child(user))
                || !overlaps(org, user, day, Rpc.number(shift, "startTime"), Rpc.number(shift, "endTime"), id, Collections.emptySet()).isEmpty()) {
            updates.put(path + "/events/" + user, null);
        } else if (slots > 1) {
            @SuppressWarnings("unchecked")
            Map<String, Object> mine = (Map<String, Object>) shift.getValue();
            mine.keySet().removeAll(List.of("events", "availableSlots", "forUsers"));
            mine.put("userId", user);
            mine.put("userName", Rpc.name(org, user));
            String mineId = id.endsWith(OPEN) ? id.substring(0, id.length() - OPEN.length()) + user : id + "-" + user;
            updates.put("shifts/days/" + day + "/" + mineId, mine);
            updates.put(path + "/availableSlots", slots - 1);
            updates.put(path + "/events/" + user, "accepted");
        } else {
            updates.put(path + "/userId", user);
            updates.put(path + "/userName", Rpc.name(org, user));
            updates.put(path + "/availableSlots", 0);
            updates.put(path + "/events/" + user, "accepted");
        }
        org.getRef().updateChildren(updates);
    }

    private static void drop(DataSnapshot org, DataSnapshot request) {
        if (!(request.child("shiftDetails").getValue() instanceof Map)) return;
        @SuppressWarnings("unchecked")
        Map<String, Object> shift = (Map<String, Object>) request.child("shiftDetails").getValue();
        shift.remove("key");
        shift.remove("userName");
        shift.put("userId", OPEN);
        shift.put("raiseNotification", true);
        if (Rpc.number(request, "shiftDetails/availableSlots") < 1) shift.put("availableSlots", 1);
        @SuppressWarnings("unchecked")
        Map<String, Object> reasons = shift.get("dropReasons") instanceof Map ? (Map<String, Object>) shift.get("dropReasons") : new HashMap<>();
        reasons.put(org.getRef().push().getKey(), fields(request, "userId", "reason"));
        shift.put("dropReasons", reasons);
        org.getRef().child("shifts/days").child(Rpc.text(request, "shiftDay")).child(Rpc.text(request, "shiftId")).setValue(shift);
    }

    /** Rebuilds a day's roster index and the open shifts offered that day whenever its shifts change. */
    private static void watchDays(DatabaseReference org) {
        org.child("shifts/days").addChildEventListener(new ChildEventListener() {
            private void changed(DataSnapshot day) {
                Rpc.read(org, snapshot -> index(snapshot, day.getKey()));
            }

            @Override
            public void onChildAdded(DataSnapshot day, String previousKey) {
                changed(day);
            }

            @Override
            public void onChildChanged(DataSnapshot day, String previousKey) {
                changed(day);
            }

            @Override
            public void onChildRemoved(DataSnapshot day) {
                changed(day);
            }

            @Override
            public void onChildMoved(DataSnapshot day, String previousKey) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static void index(DataSnapshot org, String day) {
        Map<String, Map<String, Map<String, Object>>> locations = new HashMap<>();
        for (DataSnapshot shift : org.child("shifts/days").child(day).getChildren()) {
            String user = Rpc.text(shift, "userId"), location = Rpc.text(shift, "locationId");
            String slot = shift.hasChild("leaveTypeId") ? Rpc.text(shift, "leaveTypeId") : Rpc.text(shift, "shiftSlot/id");
            if (user == null || OPEN.equals(user) || location == null || slot == null) continue;
            Map<String, Object> entry = fields(shift, "startTime", "endTime", "leaveType", "leaveTypeId");
            entry.put("shiftId", shift.getKey());
            entry.put("userName", shift.hasChild("userName") ? Rpc.text(shift, "userName") : Rpc.name(org, user));
            entry.put("avatar", Rpc.text(org, "users/" + user + "/avatar"));
            entry.put("clockIn", shift.child("clockin").getValue());
            entry.put("clockOut", shift.child("clockout").getValue());
            entry.put("hDLT", shift.child("halfDayLeaveType").getValue());
            entry.put("sN", Rpc.text(shift, "shiftSlot/slot/name"));
            locations.computeIfAbsent(location, k -> new HashMap<>()).computeIfAbsent(slot, k -> new HashMap<>()).put(user, entry);
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("shifts/daily-user-updates/" + day, locations);
        for (DataSnapshot asked : org.child("shifts/UserOpenShifts").getChildren()) {
            String key = asked.getKey();
            if (key.endsWith("-" + day)) {
                updates.put("shifts/UserOpenShifts/" + key + "/shifts", openShifts(org, key.substring(0, key.length() - day.length() - 1), day));
            }
        }
        org.getRef().updateChildren(updates);
    }

    /** The named children of node by name (a missing one is null, which a write leaves out). */
    private static Map<String, Object> fields(DataSnapshot node, String... names) {
        Map<String, Object> fields = new HashMap<>();
        for (String name : names) fields.put(name, node.child(name).getValue());
        return fields;
    }

    private static String firstText(DataSnapshot node, String... paths) {
        for (String path : paths) {
            if (Rpc.text(node, path) != null) return Rpc.text(node, path);
        }
        return null;
    }
}
