// Part of the backend stand-in (see Backend): what the backend does with the share, consumption and
// form-return requests the app writes and never reads back itself.
// - newShareRequests / shareRequest {nuggetId, senderId, authorId?, users, groups, roles?,
//   classificationType, type?, responseId?, initiatorId?, shiftObject?, createdAt, organization}:
//   the recipients are the listed users, the members of each group ({org}/groupMembers/{group} or
//   {org}/groups/{group}/members) and the users holding each role ({org}/userRoles/{uid}/{loc}/{role}),
//   the sender left out (added when he reported the issue he shares). Each gets the item where the app
//   reads it, and a notification (not the sender):
//   * a nugget (general, tasks, tasklist, course, ...): {org}/userFeed/{uid}/{classification}/{id}
//     with the nugget's author, type and deadline, and the request's key as its shareId; task and
//     issue members under {org}/tasks|issues/shareLogs/{id}/{uid};
//   * a form (classification "form"): {org}/forms/user_forms/{uid}/{form}; with a responseId, the
//     response instead: forms/Lookups/{uid}/receivedForms/{form} (status/{response} pending) and
//     receivedResponses/{form}/{response}, and for its submitter submittedForms/submittedResponses;
//   * a shift (classification "shift"): the shift {org}/shifts/days/{day}/{id} from shiftObject.
// - analyticsRequest {event "consumed" or "agreed", nuggetId, nuggetType, userId, timestamp}: the
//   reader's feed row {org}/userFeed/{uid}/{nuggetType}/{nuggetId}, and his pin
//   {org}/pinnedNuggets/{uid}/{nuggetId} where there is one, get consumedAt or agreedAt.
// - RPC/forms/request {type "return", userId, formId, responseId, returnMessage, senderId,
//   sectionSenderId?}: the response and its submitter's lookup turn "returned", and he is told.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ShareFanoutServer {
    private ShareFanoutServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.onAdded(root.child("newShareRequests"), share -> share(root, share));
        Rpc.onAdded(root.child("shareRequest"), share -> share(root, share));
        Rpc.onAdded(root.child("analyticsRequest"), event -> consumed(root, event));
        Rpc.onAdded(root.child("RPC").child("forms").child("request"), request -> returned(root, request));
    }

    private static void share(DatabaseReference root, DataSnapshot share) {
        String orgId = text(share, "organization");
        if (orgId.isEmpty()) return;
        DatabaseReference org = root.child("clientOrganizations").child(orgId);
        Rpc.read(org, data -> {
            String classification = text(share, "classificationType");
            Map<String, Object> updates = new HashMap<>();
            // The share names one shift; each further recipient gets a shift of his own.
            String shiftId = text(share, "nuggetId");
            for (String uid : recipients(share, data)) {
                if (classification.equals("shift")) {
                    shift(org, share, uid, shiftId, updates);
                    shiftId = org.push().getKey();
                } else if (classification.equals("form")) {
                    form(org, share, data, uid, updates);
                } else {
                    nugget(org, share, data, classification.isEmpty() ? "general" : classification, uid, updates);
                }
            }
            if (classification.equals("form") && !text(share, "responseId").isEmpty()) submitted(share, data, updates);
            org.updateChildren(updates);
        });
    }

    private static Set<String> recipients(DataSnapshot share, DataSnapshot org) {
        Set<String> to = new LinkedHashSet<>(texts(share.child("users")));
        for (String group : texts(share.child("groups"))) {
            to.addAll(keys(org.child("groupMembers").child(group)));
            to.addAll(keys(org.child("groups").child(group).child("members")));
        }
        for (String role : texts(share.child("roles"))) {
            for (DataSnapshot user : org.child("userRoles").getChildren()) {
                for (DataSnapshot location : user.getChildren()) {
                    if (!role.isEmpty() && location.hasChild(role)) to.add(user.getKey());
                }
            }
        }
        to.remove(text(share, "senderId"));
        // The reporter of an issue is one of its members: it is in his own list too.
        if (reporter(share, org)) to.add(text(share, "senderId"));
        return to;
    }

    private static boolean reporter(DataSnapshot share, DataSnapshot org) {
        String author = text(org.child("nuggets/tasklist").child(text(share, "nuggetId")), "author");
        return (text(share, "classificationType").equals("tasklist") || text(share, "type").equals("issue"))
                && (author.isEmpty() ? text(share, "authorId") : author).equals(text(share, "senderId"));
    }

    private static void nugget(DatabaseReference org, DataSnapshot share, DataSnapshot data, String classification,
                               String uid, Map<String, Object> updates) {
        String id = text(share, "nuggetId");
        DataSnapshot nugget = data.child("nuggets").child(classification).child(id);
        String author = text(nugget, "author").isEmpty() ? text(share, "authorId") : text(nugget, "author");
        Map<String, Object> row = new HashMap<>();
        row.put("author", author);
        row.put("classificationType", classification);
        row.put("createdAt", time(share, "createdAt"));
        row.put("refreshedAt", time(share, "createdAt"));
        row.put("type", nugget.child("type").getValue());
        row.put("deadline", nugget.child("deadline").getValue());
        row.put("shareId", share.getKey());
        updates.put("userFeed/" + uid + "/" + classification + "/" + id, row);
        boolean issue = classification.equals("tasklist") || text(share, "type").equals("issue");
        if (issue || classification.equals("tasks")) {
            Map<String, Object> member = new HashMap<>();
            member.put("userId", uid);
            for (String field : new String[]{"firstName", "lastName", "alias", "avatar", "designation", "department", "location"}) {
                member.put(field, data.child("users").child(uid).child(field).getValue());
            }
            updates.put((issue ? "issues" : "tasks") + "/shareLogs/" + id + "/" + uid, member);
        }
        String type = issue ? "new_issue_shared" : classification.equals("tasks") ? "new_task_shared"
                : classification.equals("course") ? "new_course_shared" : classification.equals("courses") ? "new_lms_shared"
                : classification.equals("bites") ? "new_bites_shared" : "new_nugget_shared";
        Map<String, Object> payload = payload(id, classification, "nuggets/" + classification + "/" + id, author);
        if (!uid.equals(text(share, "senderId"))) notify(org, uid, share, type, text(nugget, "type").isEmpty() ? classification
                : text(nugget, "type"), text(nugget, "name"), payload, updates);
    }

    private static void form(DatabaseReference org, DataSnapshot share, DataSnapshot data, String uid, Map<String, Object> updates) {
        String form = text(share, "nuggetId");
        String response = text(share, "responseId");
        String name = text(data.child("forms").child("nuggets").child(form), "name");
        long at = time(share, "createdAt");
        if (response.isEmpty()) {
            Map<String, Object> shared = new HashMap<>();
            shared.put("name", name);
            shared.put("isShared", true);
            shared.put("createdAt", at);
            updates.put("forms/user_forms/" + uid + "/" + form, shared);
            notify(org, uid, share, "new_form_shared", "shared", name,
                    payload(form, "form", "forms/user_forms/" + uid + "/" + form, text(share, "senderId")), updates);
            return;
        }
        String lookups = "forms/Lookups/" + uid + "/";
        updates.put(lookups + "receivedForms/" + form + "/name", name);
        updates.put(lookups + "receivedForms/" + form + "/receivedAt", at);
        updates.put(lookups + "receivedForms/" + form + "/status/" + response, true);
        String path = lookups + "receivedResponses/" + form + "/" + response;
        updates.put(path, response(share, data, at));
        Map<String, Object> payload = payload(form, "form", "clientOrganizations/" + org.getKey() + "/" + path, submitter(share));
        payload.put("responseIdLatest", response);
        payload.put("formTab", "received");
        notify(org, uid, share, "new_form_shared", "received", name, payload, updates);
    }

    /** The submitter's own lookups of a shared response: the Sent tab. */
    private static void submitted(DataSnapshot share, DataSnapshot data, Map<String, Object> updates) {
        String form = text(share, "nuggetId");
        String lookups = "forms/Lookups/" + submitter(share) + "/";
        long at = share.child("submittedAt").getValue() instanceof Long ? (Long) share.child("submittedAt").getValue() : time(share, "createdAt");
        updates.put(lookups + "submittedForms/" + form + "/name", text(data.child("forms").child("nuggets").child(form), "name"));
        updates.put(lookups + "submittedForms/" + form + "/createdAt", at);
        List<String> receivers = new ArrayList<>();
        for (String uid : recipients(share, data)) receivers.add(name(data, uid));
        Map<String, Object> sent = response(share, data, at);
        sent.put("receiverName", String.join(", ", receivers));
        updates.put(lookups + "submittedResponses/" + form + "/" + text(share, "responseId"), sent);
    }

    private static Map<String, Object> response(DataSnapshot share, DataSnapshot data, long at) {
        Map<String, Object> response = new HashMap<>();
        response.put("createdAt", at);
        response.put("userId", submitter(share));
        response.put("userName", name(data, submitter(share)));
        response.put("senderId", text(share, "senderId"));
        response.put("senderName", name(data, text(share, "senderId")));
        response.put("status", "pending");
        return response;
    }

    @SuppressWarnings("unchecked")
    private static void shift(DatabaseReference org, DataSnapshot share, String uid, String id, Map<String, Object> updates) {
        DataSnapshot shift = share.child("shiftObject");
        String day = text(shift, "shiftDay");
        if (day.isEmpty()) return;
        Map<String, Object> node = new HashMap<>((Map<String, Object>) shift.getValue());
        node.put("userId", uid);
        updates.put("shifts/days/" + day + "/" + id, node);
        Map<String, Object> payload = new HashMap<>();
        payload.put("shiftId", id);
        payload.put("shiftDay", day);
        payload.put("slotName", shift.child("slotName").getValue());
        notify(org, uid, share, "new_shift", "shift", text(shift, "name"), payload, updates);
    }

    private static void consumed(DatabaseReference root, DataSnapshot event) {
        String[] path = {text(event, "organization"), text(event, "userId"), text(event, "nuggetType"), text(event, "nuggetId")};
        if (!List.of("consumed", "agreed").contains(text(event, "event")) || List.of(path).contains("")) return;
        DatabaseReference org = root.child("clientOrganizations").child(path[0]);
        for (DatabaseReference row : List.of(org.child("userFeed").child(path[1]).child(path[2]).child(path[3]),
                org.child("pinnedNuggets").child(path[1]).child(path[3]))) {
            Rpc.read(row, feed -> {
                if (feed.exists()) row.child(text(event, "event") + "At").setValue(time(event, "timestamp"));
            });
        }
    }

    private static void returned(DatabaseReference root, DataSnapshot request) {
        if (!text(request, "type").equals("return") || text(request, "organization").isEmpty()) return;
        DatabaseReference org = root.child("clientOrganizations").child(text(request, "organization"));
        String form = text(request, "formId");
        String response = text(request, "responseId");
        String owner = text(request, "userId");
        String submitter = text(request, "sectionSenderId").isEmpty() ? owner : text(request, "sectionSenderId");
        String sent = "forms/Lookups/" + submitter + "/submittedResponses/" + form + "/" + response;
        Rpc.read(org, data -> {
            Map<String, Object> updates = new HashMap<>();
            String answer = "forms/UserResponses/" + owner + "/" + form + "/" + response;
            if (data.child(answer).exists()) {
                updates.put(answer + "/status", "returned");
                updates.put(answer + "/returnMessage", text(request, "returnMessage"));
            }
            if (data.child(sent).exists()) updates.put(sent + "/status", "returned");
            Map<String, Object> payload = payload(form, "form", "clientOrganizations/" + org.getKey() + "/" + sent, owner);
            payload.put("responseIdLatest", response);
            payload.put("formTab", "sent");
            notify(org, submitter, request, "new_form_shared", "rejected", text(request, "returnMessage"), payload, updates);
            org.updateChildren(updates);
        });
    }

    static Map<String, Object> payload(String id, String classification, String nodePath, String author) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("nuggetId", id);
        payload.put("classificationType", classification);
        payload.put("nodePath", nodePath);
        payload.put("authorId", author);
        return payload;
    }

    /** A notification as the notification screen reads it, under a new key (keys order the list). */
    private static void notify(DatabaseReference org, String uid, DataSnapshot request, String type, String subType,
                               String message, Map<String, Object> payload, Map<String, Object> updates) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("type", type);
        notification.put("subType", subType);
        notification.put("message", message);
        notification.put("from", text(request, "senderId"));
        notification.put("senderName", text(request, "senderName"));
        notification.put("createdAt", time(request, "createdAt"));
        notification.put("read", false);
        notification.put("nuggetPayload", payload);
        updates.put("notifications/" + uid + "/" + org.push().getKey(), notification);
    }

    private static String submitter(DataSnapshot share) {
        return text(share, "initiatorId").isEmpty() ? text(share, "senderId") : text(share, "initiatorId");
    }

    private static String name(DataSnapshot org, String uid) {
        DataSnapshot user = org.child("users").child(uid);
        return (text(user, "firstName") + " " + text(user, "lastName")).trim();
    }

    private static String text(DataSnapshot node, String key) {
        Object value = node.child(key).getValue();
        return value == null ? "" : String.valueOf(value);
    }

    private static long time(DataSnapshot node, String key) {
        Object value = node.child(key).getValue();
        return value instanceof Number ? ((Number) value).longValue() : System.currentTimeMillis();
    }

    private static List<String> texts(DataSnapshot list) {
        List<String> out = new ArrayList<>();
        for (DataSnapshot item : list.getChildren()) out.add(String.valueOf(item.getValue()));
        return out;
    }

    static List<String> keys(DataSnapshot node) {
        List<String> out = new ArrayList<>();
        for (DataSnapshot child : node.getChildren()) out.add(child.getKey());
        return out;
    }
}
