// Part of the backend stand-in (see Backend): points, badges, likes and comments. A user's score is
// the sum of the points of the events the app logs for the user in the org (userEvents/<id>:
// {userId, organization, event, points}).
// - leaderboardRequest {organization, skip, length}: the org's active users ({org}/users) by score,
//   highest first; answered at leaderboardRequest/response/<key> as {count, results:
//   [{firstName, lastName, designation, avatar, score}]}, that page of them.
// - badgeRequest {organization, user}: every badge of badges/<id> {name, avatar, message, maxScore,
//   event}; myScore is maxScore for a badge the user holds ({org}/users/{uid}/badges: [{id}]),
//   else the number of the user's events of the badge's event, at most maxScore; answered at
//   badgeRequest/response/<key> as {results: [{key, name, avatar, message, maxScore, myScore}]}.
// - likeRequest / unlikeRequest {nuggetId, nuggetType, organization}: the nugget's like count
//   ({org}/nuggets/{type}/{id}/likes) becomes the number of users under likes/{id}.
// - commentRequest {nuggetId, nuggetType, organization}: the nugget's comment count
//   ({org}/nuggets/{type}/{id}/comments) becomes the number of comments under {org}/comments/{id}.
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

final class GamificationServer {
    private GamificationServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "leaderboardRequest", (request, response) -> Rpc.read(root, data -> {
            String org = String.valueOf(request.child("organization").getValue());
            Map<String, Long> scores = new HashMap<>();
            for (DataSnapshot event : data.child("userEvents").getChildren()) {
                if (org.equals(event.child("organization").getValue())) {
                    scores.merge(String.valueOf(event.child("userId").getValue()), SearchServer.number(event.child("points").getValue()), Long::sum);
                }
            }
            List<Map<String, Object>> ranked = new ArrayList<>();
            for (DataSnapshot user : data.child("clientOrganizations").child(org).child("users").getChildren()) {
                if (Boolean.FALSE.equals(user.child("isActive").getValue())) continue;
                Map<String, Object> row = new HashMap<>();
                for (String field : new String[]{"firstName", "lastName", "designation", "avatar"}) {
                    row.put(field, user.child(field).getValue());
                }
                row.put("score", scores.getOrDefault(user.getKey(), 0L));
                ranked.add(row);
            }
            ranked.sort(Comparator.comparingLong((Map<String, Object> row) -> (Long) row.get("score")).reversed());
            int skip = (int) Math.min(SearchServer.number(request.child("skip").getValue()), ranked.size());
            int end = (int) Math.min(skip + SearchServer.number(request.child("length").getValue()), ranked.size());
            Map<String, Object> answer = new HashMap<>();
            answer.put("count", end - skip);
            answer.put("results", new ArrayList<>(ranked.subList(skip, end)));
            response.setValue(answer);
        }));
        Rpc.answer(root, "badgeRequest", (request, response) -> Rpc.read(root, data -> {
            Object org = request.child("organization").getValue(), uid = request.child("user").getValue();
            Object held = data.child("clientOrganizations").child(String.valueOf(org)).child("users")
                    .child(String.valueOf(uid)).child("badges").getValue();
            List<Map<String, Object>> badges = new ArrayList<>();
            for (DataSnapshot badge : data.child("badges").getChildren()) {
                long max = SearchServer.number(badge.child("maxScore").getValue()), mine = 0;
                for (DataSnapshot event : data.child("userEvents").getChildren()) {
                    if (uid.equals(event.child("userId").getValue()) && org.equals(event.child("organization").getValue())
                            && badge.child("event").getValue() != null
                            && badge.child("event").getValue().equals(event.child("event").getValue())) mine++;
                }
                if (held instanceof List && ((List<?>) held).contains(Collections.singletonMap("id", badge.getKey()))) mine = max;
                Map<String, Object> row = new HashMap<>();
                row.put("key", badge.getKey());
                for (String field : new String[]{"name", "avatar", "message"}) row.put(field, badge.child(field).getValue());
                row.put("maxScore", max);
                row.put("myScore", Math.min(mine, max));
                badges.add(row);
            }
            response.setValue(Collections.singletonMap("results", badges));
        }));
        Rpc.onAdded(root.child("likeRequest"), request -> count(root, request, "likes"));
        Rpc.onAdded(root.child("unlikeRequest"), request -> count(root, request, "likes"));
        Rpc.onAdded(root.child("commentRequest"), request -> count(root, request, "comments"));
    }

    /** Sets the counter of the request's nugget, if there is one, to the number of its likes or comments. */
    private static void count(DatabaseReference root, DataSnapshot request, String counter) {
        String id = String.valueOf(request.child("nuggetId").getValue());
        String org = "clientOrganizations/" + request.child("organization").getValue();
        String nugget = org + "/nuggets/" + request.child("nuggetType").getValue() + "/" + id;
        Rpc.read(root, data -> {
            DataSnapshot entries = data.child("likes".equals(counter) ? "likes/" + id : org + "/comments/" + id);
            if (data.child(nugget).exists()) root.child(nugget).child(counter).setValue(entries.getChildrenCount());
        });
    }
}
