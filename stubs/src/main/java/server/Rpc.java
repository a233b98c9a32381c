// Part of the backend stand-in (see Backend): the plumbing its request families share.
package server;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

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
        node.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousKey) {
                then.accept(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousKey) {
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

    /** Calls then with each child added under node or rewritten there (those already there first). */
    static void onWritten(DatabaseReference node, Consumer<DataSnapshot> then) {
        node.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousKey) {
                then.accept(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousKey) {
                then.accept(snapshot);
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
}
