// Part of the backend stand-in (see Backend): the day view's agenda.
// - RPC/dayView {userId, startDate, endDate, tz}: each form reminder due in that span and not yet
//   filled in its window (forms/Lookups/<user>/actionOn and, for each of the user's locations and
//   roles in userRoles/<user>, forms/locationForms/Lookups/<location>-<role or all>/actionOn:
//   {formId, name, remindedAt, completeBy, lastFilled, locationId}) is written to
//   dayView/<user>/<yyyyMMdd of remindedAt>/formReminders/<id> = {Id, name, remAt, expAt, locId, loc,
//   role}, keeping the responder fields the app writes there.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

final class DayViewServer {
    private DayViewServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.onAdded(root.child("RPC/dayView/request"), request -> Rpc.withOrg(root, request, org -> {
            String user = Rpc.text(request, "userId");
            Map<String, Object> updates = new HashMap<>();
            remind(org, request, org.child("forms/Lookups").child(user).child("actionOn"), null, null, updates);
            for (DataSnapshot location : org.child("userRoles").child(user).getChildren()) {
                for (DataSnapshot role : location.getChildren()) {
                    remind(org, request, org.child("forms/locationForms/Lookups").child(location.getKey() + "-" + role.getKey()).child("actionOn"),
                            location.getKey(), role.getKey(), updates);
                }
                remind(org, request, org.child("forms/locationForms/Lookups").child(location.getKey() + "-all").child("actionOn"),
                        location.getKey(), "all", updates);
            }
            org.getRef().updateChildren(updates);
        }));
    }

    private static void remind(DataSnapshot org, DataSnapshot request, DataSnapshot actionOn, String location, String role,
                               Map<String, Object> updates) {
        for (DataSnapshot form : actionOn.getChildren()) {
            long at = Rpc.number(form, "remindedAt"), by = Rpc.number(form, "completeBy"), filled = Rpc.number(form, "lastFilled");
            if (at < Rpc.number(request, "startDate") || at > Rpc.number(request, "endDate") || (filled >= at && filled <= by)) continue;
            String path = "dayView/" + Rpc.text(request, "userId") + "/" + Rpc.day(at, Rpc.zone(request)) + "/formReminders/" + form.getKey();
            @SuppressWarnings("unchecked")
            Map<String, Object> entry = org.hasChild(path) ? (Map<String, Object>) org.child(path).getValue() : new HashMap<>();
            String locationId = location != null ? location : Rpc.text(form, "locationId");
            entry.put("Id", form.hasChild("formId") ? Rpc.text(form, "formId") : form.getKey());
            entry.put("name", form.hasChild("name") ? Rpc.text(form, "name") : Rpc.text(form, "formName"));
            entry.put("remAt", at);
            entry.put("expAt", by);
            entry.put("locId", locationId);
            entry.put("loc", locationId == null ? null : Rpc.text(org, "config/locations/" + locationId + "/name"));
            entry.put("role", role != null ? role : Rpc.text(form, "roleId"));
            updates.put(path, entry);
        }
    }
}
