// Part of the backend stand-in (see Backend): the plumbing its request families share.
package server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

final class Rpc {
    private Rpc() {
    }

    interface Handler {
        void handle(DataSnapshot request, DatabaseReference response);
    }

    /** Answers each request added under path/request/<key> at path/response/<key>. */
    static void answer(DatabaseReference root, String path, Handler handler) {
        DatabaseReference rpc = root.child(path);
        onAdded(rpc.child("request"), request -> handler.handle(request, rpc.child("response").child(request.getKey())));
    }

    /** Calls then with each child added under node (those already there first). */
    static void onAdded(DatabaseReference node, Consumer<DataSnapshot> then) {
        listen(node, then, false);
    }

    /** Calls then with each child added under node or rewritten there (those already there first). */
    static void onWritten(DatabaseReference node, Consumer<DataSnapshot> then) {
        listen(node, then, true);
    }

    private static void listen(DatabaseReference node, Consumer<DataSnapshot> then, boolean rewritten) {
        node.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousKey) {
                then.accept(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousKey) {
                if (rewritten) then.accept(snapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousKey) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Reads the value at query once. */
    static void read(Query query, Consumer<DataSnapshot> then) {
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                then.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Reads the node of the org a request names (clientOrganizations/<organization>) once. */
    static void withOrg(DatabaseReference root, DataSnapshot request, Consumer<DataSnapshot> then) {
        read(root.child("clientOrganizations").child(String.valueOf(request.child("organization").getValue())), then);
    }

    /** The time zone a request names (its "tz"), else this machine's. */
    static TimeZone zone(DataSnapshot request) {
        Object tz = request.child("tz").getValue();
        return tz instanceof String ? TimeZone.getTimeZone((String) tz) : TimeZone.getDefault();
    }

    /** The day key (yyyyMMdd) of time in zone, as the app keys its days. */
    static String day(long time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(zone);
        return format.format(time);
    }

    /** The time of a clock time ("H:m") on a day (yyyyMMdd) in zone; 0 if either does not parse. */
    static long at(String day, String clock, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd H:m", Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(day + " " + clock).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The day key that many days after day (before, when negative). */
    static String addDays(String day, int days) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        return day(at(day, "12:0", utc) + days * 86_400_000L, utc);
    }

    /** A user's "first last" name from the org's users node, or null. */
    static String name(DataSnapshot org, String user) {
        DataSnapshot node = org.child("users").child(user);
        return node.exists() ? text(node, "firstName") + " " + text(node, "lastName") : null;
    }

    /** The String at path under node, or null. */
    static String text(DataSnapshot node, String path) {
        Object value = node.child(path).getValue();
        return value instanceof String ? (String) value : null;
    }

    /** The number at path under node, or 0. */
    static long number(DataSnapshot node, String path) {
        Object value = node.child(path).getValue();
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
