// Part of the backend stand-in (see Backend): a user's availability, stored per day as the
// availability list reads it (clientOrganizations/<org>/shifts/Availability/<user>/<yyyyMMdd>/<eventId>
// = {eventId, startTime, endTime, isAvailable, notes, repeatType, repeatStart, repeatEnd, weekDates}).
// - RPC/addUserAvailability {startTime "H:m", endTime, isAvailable, repeatStart, repeatType
//   daily|weekly|biweekly, repeatEnd, weekDates (0 = Monday), tz}: writes the entry (its eventId is
//   the request's key) on repeatStart's day and, for a series, on each day of it up to repeatEnd;
//   refused ({error} with the clashing entry) when it overlaps an entry already on one of those days.
//   With isDeleting it removes eventId on deleteDate's day, or on every day without one.
// - RPC/userAvailability needs no answer of its own: the days it asks for are read by the list
//   straight from the Availability node, which holds every day of each series once it is saved.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class AvailabilityServer {
    private AvailabilityServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/addUserAvailability", (request, response) -> Rpc.withOrg(root, request, org ->
                response.setValue(Boolean.TRUE.equals(request.child("isDeleting").getValue()) ? delete(org, request) : add(org, request))));
    }

    private static Map<String, Object> add(DataSnapshot org, DataSnapshot request) {
        TimeZone zone = Rpc.zone(request);
        String user = Rpc.text(request, "userId"), type = Rpc.text(request, "repeatType");
        String first = Rpc.day(Rpc.number(request, "repeatStart"), zone);
        String last = request.hasChild("repeatEnd") ? Rpc.day(Rpc.number(request, "repeatEnd"), zone) : first;
        Object weekDates = request.child("weekDates").getValue();
        int weekday = dayOfWeek(first);
        Map<String, Object> updates = new HashMap<>();
        for (int n = 0; Rpc.addDays(first, n).compareTo(last) <= 0; n++) {
            String day = Rpc.addDays(first, n);
            long dayOfWeek = (weekday + n) % 7;
            boolean weekly = "weekly".equals(type) || "biweekly".equals(type);
            if (weekly && !(weekDates instanceof List ? ((List<?>) weekDates).contains(dayOfWeek) : dayOfWeek == weekday)) continue;
            if ("biweekly".equals(type) && (weekday + n) / 7 % 2 == 1) continue;
            long start = Rpc.at(day, Rpc.text(request, "startTime"), zone), end = Rpc.at(day, Rpc.text(request, "endTime"), zone);
            if (end <= start) end += 86_400_000L;
            for (DataSnapshot entry : org.child("shifts/Availability").child(user).child(day).getChildren()) {
                if (Rpc.number(entry, "startTime") < end && start < Rpc.number(entry, "endTime")) {
                    Map<String, Object> error = new HashMap<>();
                    for (String field : new String[]{"isAvailable", "startTime", "endTime"}) error.put(field, entry.child(field).getValue());
                    Map<String, Object> answer = new HashMap<>();
                    answer.put("success", false);
                    answer.put("error", error);
                    return answer;
                }
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("eventId", request.getKey());
            entry.put("startTime", start);
            entry.put("endTime", end);
            for (String field : new String[]{"isAvailable", "notes", "repeatType", "repeatStart", "repeatEnd", "weekDates", "createdAt"}) {
                entry.put(field, request.child(field).getValue());
            }
            updates.put("shifts/Availability/" + user + "/" + day + "/" + request.getKey(), entry);
        }
        org.getRef().updateChildren(updates);
        return Collections.singletonMap("success", true);
    }

    private static Map<String, Object> delete(DataSnapshot org, DataSnapshot request) {
        String user = Rpc.text(request, "userId"), id = Rpc.text(request, "eventId");
        DataSnapshot days = org.child("shifts/Availability").child(user);
        Map<String, Object> updates = new HashMap<>();
        for (DataSnapshot day : days.getChildren()) {
            boolean asked = !request.hasChild("deleteDate") || day.getKey().equals(Rpc.day(Rpc.number(request, "deleteDate"), Rpc.zone(request)));
            if (asked && day.hasChild(id)) updates.put("shifts/Availability/" + user + "/" + day.getKey() + "/" + id, null);
        }
        org.getRef().updateChildren(updates);
        return Collections.singletonMap("success", true);
    }

    /** The day of the week of a day key, Monday 0. */
    private static int dayOfWeek(String day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(Rpc.at(day, "12:0", TimeZone.getTimeZone("UTC")));
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
