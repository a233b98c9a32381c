// Part of the backend stand-in (see Backend): what the backend does with the status changes the app
// writes to statusChangeRequests {type, status, userId, userName, nuggetId, organization}. The item
// is the task {org}/nuggets/tasks/{id}, else the issue {org}/nuggets/tasklist/{id} (a reopened
// task's request says "issue" too).
// - a task's {org}/nuggets/tasks/{id}/progress, as its rows read it: "inprogress" once "started",
//   "completed", and "notstarted" again when "reopened"; the same progress on each {org}/userFeed/{uid}/tasks/{id}
//   row that holds it, so the members' open lists read it again.
// - "completed" or "reopened": its author and members ({org}/tasks|issues/shareLogs/{id}), the one
//   who changed it left out, are told in {org}/notifications/{uid} (new_nugget_update for a task,
//   new_issue_update for an issue; the status as subType).
// - "reopened": the item is open work again for its members and for each user whose completed
//   lists hold it: out of {org}/completedTasks/{uid} and finishedNewTasks/{uid}, back in
//   {org}/userFeed/{uid}/{tasks|tasklist}/{id}; a location role's task moves from
//   locationRoleCompletedFeed/{role}/tasks back to locationRoleFeed/{role}/tasks.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class StatusChangeServer {
    private StatusChangeServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.onAdded(root.child("statusChangeRequests"), request -> changed(root, request));
    }

    private static void changed(DatabaseReference root, DataSnapshot request) {
        String status = Rpc.text(request, "status");
        String id = Rpc.text(request, "nuggetId");
        if (!"started".equals(status) && !"completed".equals(status) && !"reopened".equals(status) || id == null || Rpc.text(request, "organization") == null) return;
        DatabaseReference org = root.child("clientOrganizations").child(Rpc.text(request, "organization"));
        Rpc.read(org, data -> {
            boolean task = data.child("nuggets/tasks").hasChild(id);
            String classification = task ? "tasks" : "tasklist";
            DataSnapshot nugget = data.child("nuggets").child(classification).child(id);
            if (!nugget.exists()) return;
            Set<String> members = new LinkedHashSet<>(ShareFanoutServer.keys(data.child(task ? "tasks" : "issues").child("shareLogs").child(id)));
            Map<String, Object> updates = new HashMap<>();
            String progress = status.equals("started") ? "inprogress" : status.equals("reopened") ? "notstarted" : status;
            if (task) updates.put("nuggets/tasks/" + id + "/progress", progress);
            for (DataSnapshot user : data.child("userFeed").getChildren()) {
                if (task && user.child("tasks").hasChild(id)) updates.put("userFeed/" + user.getKey() + "/tasks/" + id + "/progress", progress);
            }
            if (status.equals("reopened")) reopen(data, nugget, classification, members, updates);
            String author = Rpc.text(nugget, "author");
            if (author != null) members.add(author);
            members.remove(Rpc.text(request, "userId"));
            if (!status.equals("started")) for (String uid : members) {
                Map<String, Object> notification = new HashMap<>();
                notification.put("type", task ? "new_nugget_update" : "new_issue_update");
                notification.put("subType", status);
                notification.put("message", nugget.child("name").getValue());
                notification.put("from", Rpc.text(request, "userId"));
                notification.put("senderName", Rpc.text(request, "userName"));
                notification.put("createdAt", System.currentTimeMillis());
                notification.put("read", false);
                notification.put("nuggetPayload", ShareFanoutServer.payload(id, classification, "nuggets/" + classification + "/" + id, author));
                updates.put("notifications/" + uid + "/" + org.push().getKey(), notification);
            }
            org.updateChildren(updates);
        });
    }

    private static void reopen(DataSnapshot data, DataSnapshot nugget, String classification, Set<String> members,
                               Map<String, Object> updates) {
        String id = nugget.getKey();
        for (String list : new String[]{"completedTasks", "finishedNewTasks"}) {
            for (DataSnapshot user : data.child(list).getChildren()) {
                if (!user.hasChild(id)) continue;
                members.add(user.getKey());
                updates.put(list + "/" + user.getKey() + "/" + id, null);
            }
        }
        Map<String, Object> row = new HashMap<>();
        row.put("author", nugget.child("author").getValue());
        row.put("classificationType", classification);
        row.put("createdAt", System.currentTimeMillis());
        row.put("refreshedAt", System.currentTimeMillis());
        row.put("type", nugget.child("type").getValue());
        row.put("deadline", nugget.child("deadline").getValue());
        for (String uid : members) {
            if (!data.child("userFeed").child(uid).child(classification).hasChild(id)) updates.put("userFeed/" + uid + "/" + classification + "/" + id, row);
        }
        for (DataSnapshot role : data.child("locationRoleCompletedFeed").getChildren()) {
            if (!role.child("tasks").hasChild(id)) continue;
            updates.put("locationRoleCompletedFeed/" + role.getKey() + "/tasks/" + id, null);
            updates.put("locationRoleFeed/" + role.getKey() + "/tasks/" + id, row);
        }
    }
}
