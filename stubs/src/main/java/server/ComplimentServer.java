// Part of the backend stand-in (see Backend): compliments given through the org's compliment form
// ({org}/config/complimentForm {formId, name, questions}). Submitting it writes a "consumed" event for
// the form to analyticsRequest {event, nuggetType "form", nuggetId, userId, organization}; then each of
// the giver's submitted responses ({org}/forms/UserResponses/{giver}/{formId}/{id}) becomes one for
// each of its receivers not yet in his sent compliments: the answer that picks users (a list of
// {userId, ...}) names the receivers, the answer to a "text" or "textarea" question is the body, any
// other text answer the compliment type, and the form's name its title. Each receiver gets
// {org}/compliments/{receiver}/received/{id} {title, body, complimentType, sentAt, createdAt, from},
// the giver one record a receiver (the sent list's rows), compliments/{giver}/sent/{id}-{receiver}
// with complimentTo; a person is {userId, userName, alias, designation, department} from {org}/users.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ComplimentServer {
    private ComplimentServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.onAdded(root.child("analyticsRequest"), event -> {
            String orgId = Rpc.text(event, "organization");
            String giver = Rpc.text(event, "userId");
            if (!"consumed".equals(Rpc.text(event, "event")) || !"form".equals(Rpc.text(event, "nuggetType"))
                    || orgId == null || giver == null) return;
            DatabaseReference org = root.child("clientOrganizations").child(orgId);
            Rpc.read(org, data -> {
                DataSnapshot form = data.child("config/complimentForm");
                String formId = Rpc.text(form, "formId");
                if (formId == null || !formId.equals(Rpc.text(event, "nuggetId"))) return;
                Map<String, Object> updates = new HashMap<>();
                for (DataSnapshot response : data.child("forms/UserResponses").child(giver).child(formId).getChildren()) {
                    if (Boolean.TRUE.equals(response.child("isSubmitted").getValue())) {
                        compliment(data, form, giver, response, updates);
                    }
                }
                org.updateChildren(updates);
            });
        });
    }

    private static void compliment(DataSnapshot org, DataSnapshot form, String giver, DataSnapshot response,
                                   Map<String, Object> updates) {
        Map<String, Object> compliment = new HashMap<>();
        compliment.put("title", form.child("name").getValue());
        compliment.put("sentAt", response.child("submittedAt").getValue());
        compliment.put("createdAt", response.child("submittedAt").getValue());
        List<String> receivers = new ArrayList<>();
        for (DataSnapshot answer : response.child("responses").getChildren()) {
            for (DataSnapshot picked : answer.getChildren()) {
                if (picked.hasChild("userId")) receivers.add(Rpc.text(picked, "userId"));
            }
            String type = Rpc.text(form.child("questions").child(answer.getKey()), "type");
            if (answer.getValue() instanceof String) {
                compliment.put("text".equals(type) || "textarea".equals(type) ? "body" : "complimentType", answer.getValue());
            }
        }
        for (String receiver : receivers) {
            String key = response.getKey() + "-" + receiver;
            if (org.child("compliments").child(giver).child("sent").hasChild(key)) continue;
            Map<String, Object> received = new HashMap<>(compliment);
            received.put("from", person(org, giver));
            updates.put("compliments/" + receiver + "/received/" + response.getKey(), received);
            Map<String, Object> sent = new HashMap<>(compliment);
            sent.put("complimentTo", person(org, receiver));
            updates.put("compliments/" + giver + "/sent/" + key, sent);
        }
    }

    private static Map<String, Object> person(DataSnapshot org, String uid) {
        Map<String, Object> person = new HashMap<>();
        person.put("userId", uid);
        person.put("userName", Rpc.name(org, uid));
        for (String field : new String[]{"alias", "designation", "department"}) {
            person.put(field, org.child("users").child(uid).child(field).getValue());
        }
        return person;
    }
}
