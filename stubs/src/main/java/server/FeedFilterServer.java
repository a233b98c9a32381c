// Part of the backend stand-in (see Backend): the feed and list filters.
// - RPC/filterCategories {userId, organization, classificationType, catId, isPinned, offset, limit}:
//   the items of the user's feed and the org-wide feed ({org}/userFeed/{uid|all}/{type}), or of the
//   user's pinned items ({org}/pinnedNuggets/{uid}) when isPinned, whose nugget
//   ({org}/nuggets/{type}/{id}) has that categoryId, newest first; answered at
//   RPC/filterCategories/response/<key> as {success, results: [{id, userId, ct, createdAt,
//   refreshedAt, agreedAt, isConsumed}]}.
// - RPC/filter {userId, organization, classificationType, type, query, startDate, endDate,
//   reportedType?, nuggetId?, locationId?, source?, sort?, offset, limit}: the matching items are
//   written as a list to {org}/userFilters/{uid}, then RPC/filter/response/<key> says {success: true}.
//   Tasks and issues ("tasks", "tasklist"): type "sent" lists the nuggets the user wrote, any other
//   type the user's feed; issues narrow by reportedType (reportedByMe, sharedWithMe), tasks by
//   reportedType as the task status its rows read (the nugget's progress: "inprogress" is
//   inProgress, "completed" completed, none or any other notStarted); both narrow by
//   locationId (the location role feeds {org}/locationRoleFeed/{id}-{role} holding it, or its
//   incidentLocation named by {org}/config/locations/{id}) and by source (the nugget's source,
//   "-at", ad hoc, when it has none); sort orders them by deadline ("-deadline" nearest first,
//   "deadline" farthest) or name ("title" A to Z, "-title" Z to A); each is the nugget with
//   nuggetId, authorName, consumeTime and feedRefreshedAt. Forms (nuggetId = the form): the submitted responses
//   ({org}/forms/UserResponses/{uid}/{form}/{id}), the user's own for type "sent", the others'
//   otherwise. All narrow by the query (name/description, or the answers of a response) and by
//   the date range (createdAt, or submittedAt) when one is given.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class FeedFilterServer {
    private FeedFilterServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/filterCategories", (request, response) -> {
            DatabaseReference org = root.child("clientOrganizations").child(String.valueOf(request.child("organization").getValue()));
            Rpc.read(org, data -> {
                Map<String, Object> answer = new HashMap<>();
                answer.put("success", true);
                answer.put("results", page(inCategory(data, request), request));
                response.setValue(answer);
            });
        });
        Rpc.answer(root, "RPC/filter", (request, response) -> {
            DatabaseReference org = root.child("clientOrganizations").child(String.valueOf(request.child("organization").getValue()));
            Rpc.read(org, data -> {
                String uid = String.valueOf(request.child("userId").getValue());
                List<Map<String, Object>> found = request.hasChild("nuggetId") ? responses(data, request, uid) : items(data, request, uid);
                org.child("userFilters").child(uid).setValue(page(found, request));
                response.setValue(Collections.singletonMap("success", true));
            });
        });
    }

    private static List<Map<String, Object>> inCategory(DataSnapshot org, DataSnapshot request) {
        String uid = String.valueOf(request.child("userId").getValue());
        String type = String.valueOf(request.child("classificationType").getValue());
        List<DataSnapshot> entries = new ArrayList<>();
        if (Boolean.TRUE.equals(request.child("isPinned").getValue())) {
            org.child("pinnedNuggets").child(uid).getChildren().forEach(entries::add);
        } else {
            org.child("userFeed").child(uid).child(type).getChildren().forEach(entries::add);
            org.child("userFeed").child("all").child(type).getChildren().forEach(entries::add);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (DataSnapshot entry : entries) {
            Object ct = entry.hasChild("classificationType") ? entry.child("classificationType").getValue() : type;
            DataSnapshot nugget = org.child("nuggets").child(String.valueOf(ct)).child(entry.getKey());
            if (!Objects.equals(request.child("catId").getValue(), nugget.child("categoryId").getValue())) continue;
            Map<String, Object> item = new HashMap<>();
            item.put("id", entry.getKey());
            item.put("userId", nugget.child("author").getValue());
            item.put("ct", ct);
            item.put("createdAt", entry.hasChild("createdAt") ? entry.child("createdAt").getValue() : nugget.child("createdAt").getValue());
            item.put("refreshedAt", entry.child("refreshedAt").getValue());
            item.put("agreedAt", entry.child("agreedAt").getValue());
            item.put("isConsumed", SearchServer.number(entry.child("consumedAt").getValue()) > 0);
            found.add(item);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(DataSnapshot org, DataSnapshot request, String uid) {
        String type = String.valueOf(request.child("classificationType").getValue());
        Object reported = request.child("reportedType").getValue();
        List<Map<String, Object>> found = new ArrayList<>();
        DataSnapshot feed = org.child("userFeed").child(uid).child(type);
        boolean sent = "sent".equals(request.child("type").getValue());
        for (DataSnapshot nugget : org.child("nuggets").child(type).getChildren()) {
            String author = String.valueOf(nugget.child("author").getValue());
            if (sent ? !author.equals(uid) : !feed.hasChild(nugget.getKey())) continue;
            if ("tasks".equals(type) && reported != null && !reported.equals(status(nugget))) continue;
            if ("reportedByMe".equals(reported) && !author.equals(uid) || "sharedWithMe".equals(reported) && author.equals(uid)) continue;
            if (!atLocation(org, nugget, type, request.child("locationId")) || !fromSource(nugget, request.child("source"))) continue;
            if (!matches(request, nugget.child("createdAt").getValue(), nugget.child("name").getValue(), nugget.child("description").getValue())) continue;
            Map<String, Object> item = (Map<String, Object>) nugget.getValue();
            DataSnapshot writer = org.child("users").child(author);
            item.put("nuggetId", nugget.getKey());
            item.put("authorName", writer.child("firstName").getValue() + " " + writer.child("lastName").getValue());
            item.put("consumeTime", feed.child(nugget.getKey()).child("consumedAt").getValue());
            item.put("feedRefreshedAt", feed.child(nugget.getKey()).child("refreshedAt").getValue());
            found.add(item);
        }
        return found;
    }

    /** The task's status as its rows read it (its progress), in the filter's terms. */
    private static String status(DataSnapshot nugget) {
        String stored = String.valueOf(nugget.child("progress").getValue());
        return "inprogress".equalsIgnoreCase(stored) ? "inProgress" : "completed".equalsIgnoreCase(stored) ? "completed" : "notStarted";
    }

    /** Whether the nugget is at one of the picked locations (at any when none, or the blank one, is picked). */
    private static boolean atLocation(DataSnapshot org, DataSnapshot nugget, String type, DataSnapshot picked) {
        for (DataSnapshot id : picked.getChildren()) {
            String location = String.valueOf(id.getValue());
            if (location.isEmpty() || Objects.equals(org.child("config/locations").child(location).child("name").getValue(),
                    nugget.child("incidentLocation").getValue())) return true;
            for (DataSnapshot feed : org.child("locationRoleFeed").getChildren()) {
                if (feed.getKey().startsWith(location + "-") && feed.child(type).hasChild(nugget.getKey())) return true;
            }
        }
        return !picked.exists();
    }

    /** Whether the nugget comes from one of the picked sources (from any when none is picked). */
    private static boolean fromSource(DataSnapshot nugget, DataSnapshot picked) {
        Object source = nugget.hasChild("source") ? nugget.child("source").getValue() : "-at";
        for (DataSnapshot id : picked.getChildren()) {
            if (source.equals(id.getValue())) return true;
        }
        return !picked.exists();
    }

    private static List<Map<String, Object>> responses(DataSnapshot org, DataSnapshot request, String uid) {
        String form = String.valueOf(request.child("nuggetId").getValue());
        boolean sent = "sent".equals(request.child("type").getValue());
        List<Map<String, Object>> found = new ArrayList<>();
        for (DataSnapshot user : org.child("forms/UserResponses").getChildren()) {
            if (sent != user.getKey().equals(uid)) continue;
            for (DataSnapshot answer : user.child(form).getChildren()) {
                if (!Boolean.TRUE.equals(answer.child("isSubmitted").getValue())) continue;
                Object at = answer.child("submittedAt").getValue();
                if (!matches(request, at, answer.child("responses").getValue() instanceof Map
                        ? ((Map<?, ?>) answer.child("responses").getValue()).values().toArray() : null)) continue;
                DataSnapshot sender = org.child("users").child(user.getKey());
                Map<String, Object> item = new HashMap<>();
                item.put("key", answer.getKey());
                item.put("responseKey", answer.getKey());
                item.put("responseId", String.valueOf(at));
                item.put("formId", form);
                item.put("formName", org.child("forms/nuggets").child(form).child("name").getValue());
                item.put("userId", user.getKey());
                item.put("senderId", user.getKey());
                item.put("senderName", sender.child("firstName").getValue() + " " + sender.child("lastName").getValue());
                item.put("createdAt", at);
                item.put("status", answer.child("status").getValue());
                item.put("locationId", answer.child("locationId").getValue());
                found.add(item);
            }
        }
        return found;
    }

    /** Whether a createdAt falls in the request's date range (when it gives one) and a text holds its query. */
    private static boolean matches(DataSnapshot request, Object createdAt, Object... texts) {
        long start = SearchServer.number(request.child("startDate").getValue());
        long end = SearchServer.number(request.child("endDate").getValue());
        long at = SearchServer.number(createdAt);
        if (start > 0 && end > 0 && (at < start || at > end)) return false;
        String query = SearchServer.lower(request.child("query").getValue());
        return query.isEmpty() || SearchServer.holds(query, texts);
    }

    /** The items in the request's sort order (else newest first), the request's page of them when it gives a limit. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> items, DataSnapshot request) {
        Object sort = request.child("sort").getValue();
        Comparator<Map<String, Object>> deadline = Comparator.comparingLong(i -> SearchServer.number(i.get("deadline")));
        Comparator<Map<String, Object>> name = Comparator.comparing(i -> SearchServer.lower(i.get("name")));
        items.sort("-deadline".equals(sort) ? deadline : "deadline".equals(sort) ? deadline.reversed()
                : "title".equals(sort) ? name : "-title".equals(sort) ? name.reversed()
                : Comparator.comparingLong((Map<String, Object> i) -> SearchServer.number(i.get("createdAt"))).reversed());
        int offset = (int) SearchServer.number(request.child("offset").getValue());
        int limit = (int) SearchServer.number(request.child("limit").getValue());
        if (limit <= 0) return items;
        return new ArrayList<>(items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())));
    }
}
