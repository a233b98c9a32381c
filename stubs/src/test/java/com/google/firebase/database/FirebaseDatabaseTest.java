package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

public class FirebaseDatabaseTest {
    private DatabaseReference root;

    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
        FirebaseDatabase.callbacks = Runnable::run;
        root = FirebaseDatabase.getInstance().getReference();
    }

    /** Records events as text, e.g. "value a={x=1}" or "added b after a". */
    private static class Recorder implements ValueEventListener, ChildEventListener {
        final List<String> events = new ArrayList<>();

        public void onDataChange(DataSnapshot s) {
            events.add("value " + s.getKey() + "=" + s.getValue());
        }

        public void onChildAdded(DataSnapshot s, String prev) {
            events.add("added " + s.getKey() + " after " + prev);
        }

        public void onChildChanged(DataSnapshot s, String prev) {
            events.add("changed " + s.getKey() + "=" + s.getValue());
        }

        public void onChildRemoved(DataSnapshot s) {
            events.add("removed " + s.getKey());
        }

        public void onChildMoved(DataSnapshot s, String prev) {
            events.add("moved " + s.getKey() + " after " + prev);
        }

        public void onCancelled(DatabaseError error) {
            events.add("cancelled");
        }
    }

    @Test
    public void writesFireValueAndChildListeners() {
        root.child("chat/m1/text").setValue("hi");
        Recorder onChat = new Recorder(), onMessage = new Recorder(), children = new Recorder(), onOther = new Recorder();
        root.child("chat").addValueEventListener(onChat);
        root.child("chat/m2").addValueEventListener(onMessage);
        root.child("chat").addChildEventListener(children);
        root.child("other").addValueEventListener(onOther);
        assertEquals(Arrays.asList("value chat={m1={text=hi}}"), onChat.events);
        assertEquals(Arrays.asList("value m2=null"), onMessage.events);
        assertEquals(Arrays.asList("added m1 after null"), children.events);

        root.child("chat").child("m2").setValue(new HashMap<>(Map.of("text", "yo")));
        root.child("chat/m1/text").setValue("edited");
        root.child("chat/m1").removeValue();
        assertEquals("value m2={text=yo}", onMessage.events.get(1));
        assertEquals(4, onChat.events.size());
        assertEquals("value chat={m2={text=yo}}", onChat.events.get(3));
        assertEquals(Arrays.asList("added m1 after null", "added m2 after m1", "changed m1={text=edited}", "removed m1"), children.events);
        assertEquals(1, onOther.events.size());

        root.child("chat").removeEventListener((ValueEventListener) onChat);
        root.child("chat/m3/text").setValue("later");
        assertEquals(4, onChat.events.size());
        assertEquals("added m3 after m2", children.events.get(4));

        Recorder connected = new Recorder();
        FirebaseDatabase.getInstance().getReference(".info/connected").addListenerForSingleValueEvent(connected);
        assertEquals(Arrays.asList("value connected=true"), connected.events);
    }

    public static class Item {
        public String name;
        public int count;
    }

    public static class Model {
        private String title;
        private double score;
        private boolean active;
        private List<Item> items;
        private Map<String, Integer> votes;
        public long created;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getScore() {
            return score;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public List<Item> getItems() {
            return items;
        }

        public Map<String, Integer> getVotes() {
            return votes;
        }

        @Exclude
        public String getSummary() {
            return title + " " + score;
        }
    }

    @Test
    public void getValueMapsNestedModels() {
        Map<String, Object> item = new HashMap<>(Map.of("name", "pen", "count", 3L));
        Map<String, Object> data = new HashMap<>(Map.of("title", "T", "score", 4L, "active", true, "created", 12L,
                "items", Arrays.asList(item, item), "votes", Map.of("ann", 2L), "unknown", "skipped"));
        root.child("models/a").setValue(data);

        DataSnapshot snapshot = root.child("models/a").get().getResult();
        Model model = snapshot.getValue(Model.class);
        assertEquals("T", model.getTitle());
        assertEquals(4.0, model.getScore(), 0);
        assertTrue(model.isActive());
        assertEquals(12L, model.created);
        assertEquals(2, model.getItems().size());
        assertEquals("pen", model.getItems().get(1).name);
        assertEquals(3, model.getItems().get(1).count);
        assertEquals(Integer.valueOf(2), model.getVotes().get("ann"));
        assertTrue(snapshot.getValue() instanceof HashMap);
        assertTrue(snapshot.child("items").getValue() instanceof List);

        root.child("models/b").setValue(model);
        Map<?, ?> written = (Map<?, ?>) root.child("models/b").get().getResult().getValue();
        assertEquals(6, written.size());
        assertEquals(4L, written.get("score"));
        assertEquals(true, written.get("active"));
        assertFalse(written.containsKey("summary"));
        assertEquals(3L, ((Map<?, ?>) ((List<?>) written.get("items")).get(0)).get("count"));
    }

    @Test
    public void queriesOrderFilterAndLimit() {
        Object[][] rows = {{"a", 5L}, {"b", "x"}, {"c", 1.5}, {"d", null}, {"e", true}, {"f", 5L}, {"g", 3L}};
        for (Object[] row : rows) root.child("q").child((String) row[0]).setValue(row[1] == null ? Map.of("other", 1L) : Map.of("v", row[1]));
        Query byV = root.child("q").orderByChild("v");
        assertEquals("[d, e, c, g, a, f, b]", keys(byV));
        assertEquals("[g, a, f]", keys(byV.startAt(2).endAt(5)));
        assertEquals("[a, f]", keys(byV.equalTo(5)));
        assertEquals("[e]", keys(byV.equalTo(true)));
        assertEquals("[f, b]", keys(byV.startAfter(3).limitToLast(2)));
        assertEquals("[d, e]", keys(byV.limitToFirst(2)));
        assertEquals("[b]", keys(byV.startAt("")));
        assertEquals("[c, d]", keys(root.child("q").orderByKey().startAt("c").endAt("d")));
        assertEquals(2, root.child("q").orderByKey().limitToLast(2).get().getResult().getChildrenCount());

        Recorder top = new Recorder();
        byV.limitToLast(2).addChildEventListener(top);
        root.child("q/h/v").setValue("z");
        assertEquals(Arrays.asList("added f after null", "added b after f", "removed f", "added h after b"), top.events);

        Recorder all = new Recorder();
        byV.addChildEventListener(all);
        root.child("q/g/v").setValue(200);
        assertEquals(Arrays.asList("moved g after f", "changed g={v=200}"), all.events.subList(8, all.events.size()));
    }

    private static String keys(Query query) {
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : query.get().getResult().getChildren()) keys.add(child.getKey());
        return keys.toString();
    }

    @Test
    public void transactionsApplyOrAbort() {
        DatabaseReference counter = root.child("counter");
        counter.setValue(1);
        boolean[] committed = new boolean[2];
        for (int i = 0; i < 2; i++) {
            int attempt = i;
            counter.runTransaction(new Transaction.Handler() {
                public Transaction.Result doTransaction(MutableData data) {
                    if (attempt == 1) return Transaction.abort();
                    data.setValue(data.getValue(Integer.class) + 41);
                    return Transaction.success(data);
                }

                public void onComplete(DatabaseError error, boolean ok, DataSnapshot current) {
                    committed[attempt] = ok;
                    assertEquals(42L, current.getValue());
                }
            });
        }
        assertTrue(committed[0]);
        assertFalse(committed[1]);
    }

    @Test
    public void updateChildrenWritesDeepPathsAndServerValues() {
        DatabaseReference ref = root.child("org");
        ref.child("keep").setValue("k");
        ref.child("stats/views").setValue(10);
        long before = System.currentTimeMillis();
        Map<String, Object> update = new HashMap<>();
        update.put("users/u1/name", "Ann");
        update.put("users/u1/meta", Map.of("createdAt", ServerValue.TIMESTAMP));
        update.put("stats/views", ServerValue.increment(5));
        update.put("empty", new HashMap<>());
        ref.updateChildren(update).getResult();

        DataSnapshot org = ref.get().getResult();
        assertEquals("k", org.child("keep").getValue());
        assertEquals("Ann", org.child("users/u1/name").getValue());
        long createdAt = org.child("users/u1/meta/createdAt").getValue(Long.class);
        assertTrue(createdAt >= before && createdAt <= System.currentTimeMillis());
        assertEquals(15L, org.child("stats/views").getValue());
        assertFalse(org.hasChild("empty"));

        ref.child("users/u1").updateChildren(Map.of("name", new HashMap<>(), "meta", new HashMap<>()));
        assertFalse(ref.get().getResult().hasChild("users"));

        DatabaseReference first = ref.child("posts").push(), second = ref.child("posts").push();
        assertEquals(20, first.getKey().length());
        assertTrue(first.getKey().compareTo(second.getKey()) < 0);
        assertEquals(FirebaseDatabase.DEFAULT_URL + "/org/posts/" + first.getKey(), first.toString());
        assertEquals("org", first.getParent().getParent().getKey());
    }

    @Test
    public void treesStartFromTheInputFile() throws Exception {
        java.nio.file.Path file = java.nio.file.Files.createTempFile("db", ".json");
        java.nio.file.Files.writeString(file, "{\"databases\": {\"https://two.example\": {\"n\": 3, \"d\": 1.5, \"l\": [\"a\"]}}}");
        System.setProperty("knownuggets.db", file.toString());
        try {
            FirebaseDatabase.resetForTests();
            DataSnapshot two = FirebaseDatabase.forUrl("https://two.example/").getReference().get().getResult();
            assertEquals(3L, two.child("n").getValue());
            assertEquals(1.5, two.child("d").getValue());
            assertEquals(Arrays.asList("a"), two.child("l").getValue());
            assertNull(FirebaseDatabase.forUrl("https://other.example").getReference().get().getResult().getValue());
        } finally {
            System.clearProperty("knownuggets.db");
        }
    }
}
