// Part of the backend stand-in (see Backend): the search requests the app writes under
// RPC/search/request/<key>, answered at RPC/search/response/<key> by their "type":
// - nuggets {query, authUUID, organization, classificationType?: [type], categoryId?}: the nuggets
//   of the user's feed and the org-wide feed ({org}/userFeed/{uid|all}/{type}/{id}, read from
//   {org}/nuggets/{type}/{id}) whose name, description or a tag holds the query, newest first;
//   {success, results: [nugget with id, classificationType, organization]}. An LMS course
//   ({org}/nuggets/courses/{id}/details) matches by its title in any language
//   (details/languages/{lang}/title) and answers as the LMS list holds it: its feed entry, its
//   details and its key.
// - users {query, authUUID, organization, include: [field]}: the org's active users other than the
//   asker whose first name, last name, both or alias hold the query; {success, count, results:
//   [{key, id, firstName, lastName, designation, isActive, hasPhone, organization, <include fields>}]}.
// - chat {query, organization, chatId}: the keys of the messages of that chat
//   ({org}/chat/messages/{chatId} or {org}/chat/groupMessages/{chatId}) whose text holds the
//   query, newest first; {success, results: [key]}.
// Matching ignores case. A search that finds nothing answers {success: true} with no results.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchServer {
    private SearchServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "RPC/search", (request, response) -> {
            String org = String.valueOf(request.child("organization").getValue());
            Rpc.read(root.child("clientOrganizations").child(org), data -> {
                String query = lower(request.child("query").getValue());
                Object type = request.child("type").getValue();
                List<Object> results = "users".equals(type) ? users(data, request, query)
                        : "chat".equals(type) ? messages(data, String.valueOf(request.child("chatId").getValue()), query)
                        : nuggets(data, request, query);
                Map<String, Object> answer = new HashMap<>();
                answer.put("success", true);
                answer.put("results", results);
                if ("users".equals(type)) answer.put("count", results.size());
                response.setValue(answer);
            });
        });
    }

    private static List<Object> nuggets(DataSnapshot org, DataSnapshot request, String query) {
        Object types = request.child("classificationType").getValue();
        Object category = request.child("categoryId").getValue();
        List<Map<String, Object>> found = new ArrayList<>();
        for (String owner : new String[]{String.valueOf(request.child("authUUID").getValue()), "all"}) {
            for (DataSnapshot feed : org.child("userFeed").child(owner).getChildren()) {
                if (types instanceof List && !((List<?>) types).contains(feed.getKey())) continue;
                for (DataSnapshot item : feed.getChildren()) {
                    DataSnapshot nugget = org.child("nuggets").child(feed.getKey()).child(item.getKey());
                    if (!(nugget.getValue() instanceof Map)) continue;
                    if (category != null && !category.equals(nugget.child("categoryId").getValue())) continue;
                    DataSnapshot details = nugget.child("details");
                    List<Object> titles = new ArrayList<>();
                    for (DataSnapshot language : details.child("languages").getChildren()) titles.add(language.child("title").getValue());
                    if (!holds(query, nugget.child("name").getValue(), nugget.child("description").getValue(),
                            nugget.child("tags").getValue(), titles)) continue;
                    @SuppressWarnings("unchecked")
                    Map<String, Object> result = (Map<String, Object>) (details.exists() ? item.getValue() : nugget.getValue());
                    if (details.exists()) {
                        result.putAll((Map<String, Object>) details.getValue());
                        result.put("key", item.getKey());
                    }
                    result.put("id", item.getKey());
                    result.putIfAbsent("classificationType", feed.getKey());
                    result.putIfAbsent("organization", org.getKey());
                    if (found.stream().noneMatch(n -> n.get("id").equals(item.getKey()))) found.add(result);
                }
            }
        }
        found.sort(Comparator.comparingLong((Map<String, Object> n) -> number(n.get("createdAt"))).reversed());
        return new ArrayList<>(found);
    }

    private static List<Object> users(DataSnapshot org, DataSnapshot request, String query) {
        Object asker = request.child("authUUID").getValue();
        Object include = request.child("include").getValue();
        List<Object> found = new ArrayList<>();
        for (DataSnapshot user : org.child("users").getChildren()) {
            if (user.getKey().equals(asker) || Boolean.FALSE.equals(user.child("isActive").getValue())) continue;
            Object first = user.child("firstName").getValue(), last = user.child("lastName").getValue();
            if (!holds(query, first, last, lower(first) + " " + lower(last), user.child("alias").getValue())) continue;
            Map<String, Object> result = new HashMap<>();
            result.put("key", user.getKey());
            result.put("id", user.getKey());
            result.put("firstName", first);
            result.put("lastName", last);
            result.put("designation", user.child("designation").getValue());
            result.put("isActive", true);
            result.put("hasPhone", !lower(user.child("phone").getValue()).isEmpty());
            result.put("organization", org.getKey());
            if (include instanceof List) {
                for (Object field : (List<?>) include) {
                    if (!"hasPhone".equals(field)) result.put((String) field, user.child((String) field).getValue());
                }
            }
            found.add(result);
        }
        return found;
    }

    private static List<Object> messages(DataSnapshot org, String chatId, String query) {
        List<DataSnapshot> found = new ArrayList<>();
        for (String thread : new String[]{"messages", "groupMessages"}) {
            for (DataSnapshot message : org.child("chat").child(thread).child(chatId).getChildren()) {
                if (holds(query, message.child("message").getValue())) found.add(message);
            }
        }
        found.sort(Comparator.comparingLong((DataSnapshot m) -> number(m.child("timestamp").getValue())).reversed());
        List<Object> keys = new ArrayList<>();
        for (DataSnapshot message : found) keys.add(message.getKey());
        return keys;
    }

    /** Whether any of the values (a text, or a list of texts) holds the lower-cased query. */
    static boolean holds(String query, Object... values) {
        for (Object value : values) {
            if (value instanceof List) {
                if (holds(query, ((List<?>) value).toArray())) return true;
            } else if (value != null && lower(value).contains(query)) {
                return true;
            }
        }
        return false;
    }

    static String lower(Object value) {
        return value == null ? "" : String.valueOf(value).trim().toLowerCase(Locale.ROOT);
    }

    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
