// Part of the backend stand-in (see Backend): playlists and the franchise config lists.
// - getPlaylist {playlistId, organization}: the playlist nugget ({org}/nuggets/{type}/{playlistId})
//   lists its items under nuggets/{id}: {classificationType, order}; answered at
//   getPlaylist/response/<key> as {status: 200, count, nuggets: [item nugget with key and
//   authorName], authors: [the item's author]} in item order, or {status: 404, count: 0} when the
//   playlist or all its items are missing.
// - RPC/configLists {organization, userId} (one request per user, rewritten at RPC/configLists/
//   request/{uid}): the config lists a franchise user may pick from, at RPC/configLists/response/
//   {uid} as {results: {locations, divisions, subDivisions}}: the active entries of
//   {org}/config/<list>, locations narrowed to the user's own ({org}/users/{uid}/location).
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

final class ContentServer {
    private ContentServer() {
    }

    static void attach(FirebaseDatabase database) {
        DatabaseReference root = database.getReference();
        Rpc.answer(root, "getPlaylist", (request, response) -> {
            String org = String.valueOf(request.child("organization").getValue());
            Rpc.read(root.child("clientOrganizations").child(org), data -> response.setValue(playlist(data,
                    String.valueOf(request.child("playlistId").getValue()))));
        });
        Rpc.onWritten(root.child("RPC/configLists/request"), request -> {
            String org = String.valueOf(request.child("organization").getValue());
            Rpc.read(root.child("clientOrganizations").child(org), data -> {
                Object location = data.child("users").child(request.getKey()).child("location").getValue();
                Map<String, Object> lists = new HashMap<>();
                for (String list : new String[]{"locations", "divisions", "subDivisions"}) {
                    Map<String, Object> entries = new HashMap<>();
                    for (DataSnapshot entry : data.child("config").child(list).getChildren()) {
                        if (Boolean.FALSE.equals(entry.child("isActive").getValue())) continue;
                        if (list.equals("locations") && !entry.getKey().equals(location)) continue;
                        entries.put(entry.getKey(), entry.getValue());
                    }
                    lists.put(list, entries);
                }
                root.child("RPC/configLists/response").child(request.getKey()).setValue(Collections.singletonMap("results", lists));
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> playlist(DataSnapshot org, String id) {
        List<DataSnapshot> items = new ArrayList<>();
        for (DataSnapshot type : org.child("nuggets").getChildren()) {
            type.child(id).child("nuggets").getChildren().forEach(items::add);
        }
        items.sort(Comparator.comparingLong((DataSnapshot item) -> SearchServer.number(item.child("order").getValue())));
        List<Object> nuggets = new ArrayList<>(), authors = new ArrayList<>();
        for (DataSnapshot item : items) {
            DataSnapshot nugget = org.child("nuggets").child(String.valueOf(item.child("classificationType").getValue())).child(item.getKey());
            if (!(nugget.getValue() instanceof Map)) continue;
            DataSnapshot author = org.child("users").child(String.valueOf(nugget.child("author").getValue()));
            Map<String, Object> entry = (Map<String, Object>) nugget.getValue();
            entry.put("key", item.getKey());
            entry.put("authorName", author.child("firstName").getValue() + " " + author.child("lastName").getValue());
            nuggets.add(entry);
            authors.add(author.getValue() instanceof Map ? author.getValue() : new HashMap<>());
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", nuggets.isEmpty() ? 404 : 200);
        answer.put("count", nuggets.size());
        answer.put("nuggets", nuggets);
        answer.put("authors", authors);
        return answer;
    }
}
