// Part of the backend stand-in (see Backend): the chat notifications the app writes to
// chatNotificationRequests {from, to, type, message, time, organization, mentions?}. A group message
// (type "group", to the group) rises in each member's recent chats: every member of
// {org}/groupMembers/{group}, the sender too, gets {org}/chat/recentContacts/{member}/{group} =
// {message, createdAt, status} ("seen" for the sender, "unseen" for the others). One-to-one messages
// ("direct") write both sides' rows themselves.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

final class ChatNotificationServer {
    private ChatNotificationServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.onAdded(root.child("chatNotificationRequests"), request -> {
            String orgId = Rpc.text(request, "organization");
            String group = Rpc.text(request, "to");
            if (!"group".equals(Rpc.text(request, "type")) || orgId == null || group == null) return;
            DatabaseReference org = root.child("clientOrganizations").child(orgId);
            long at = Rpc.number(request, "time") > 0 ? Rpc.number(request, "time") : System.currentTimeMillis();
            Rpc.read(org.child("groupMembers").child(group), members -> {
                Map<String, Object> updates = new HashMap<>();
                for (DataSnapshot member : members.getChildren()) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("message", request.child("message").getValue());
                    row.put("createdAt", at);
                    row.put("status", member.getKey().equals(Rpc.text(request, "from")) ? "seen" : "unseen");
                    updates.put("chat/recentContacts/" + member.getKey() + "/" + group, row);
                }
                org.updateChildren(updates);
            });
        });
    }
}
