/*
 * Shows the signed-in user's saved-offline feed as a list. The constructor loads data through
 * renderFeed, which fetches saved feed items, their nuggets and the valid nuggets' authors. It
 * stores nuggets and authors in a FeedProvider beside the feedItems list, and initList turns these
 * three index-aligned lists into rows. A row can be opened, which reports the nugget to the host
 * context, or long-pressed and deleted after confirmation. observeChanges can watch every nugget,
 * author and feed entry in the database and swap a changed one into its slot, or reload everything
 * when its data is gone.
 */
package com.renrirel.knownuggetssdk.views.saved;

import feed.adapter.FeedListAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.fbHelpers.nuggets.NuggetsFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedProvider;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class SavedOfflineView extends LinearLayout {

    /**
     * Taken from the host context in initList; renderFeed calls nuggetLoaded on it right after
     * initList, which is what assigns it.
     */
    private OnFeedInteractionListener listener;
    private FeedProvider feedProvider;
    /**
     * Rows handed to the adapter in initList, cleared and rebuilt from scratch on each call.
     */
    private ArrayList<FeedListItem> listItems;
    private ArrayList<FeedListItem> itemBuffer;
    private ListView listView;
    private RelativeLayout progressBar;
    TextView emptyView;
    private FeedListAdapter adapter;
    /**
     * Keeps repeated initList calls from adding the empty footer view more than once.
     */
    private boolean footerAdded=false;
    DBHelper dbHelper;

    /**
     * Saved feed entries, kept index-aligned with feedProvider's nuggets and authors; initList
     * reads all three with the same index.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<>();


    /**
     * Parallel lists: listeners.get(i) is the listener registered on queries.get(i), which
     * observeChanges relies on to detach them.
     */
    private ArrayList<DatabaseReference> queries = new ArrayList<>();
    private ArrayList<ValueEventListener> listeners = new ArrayList<>();

    /**
     * Scroll state saved before a delete or an item open, and restored by initList after the
     * adapter is replaced.
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleOffset = 0;

    public interface OnFeedRefInteractionListener {
        void nuggetSelected(Nugget nugget, User user, boolean isBookmarked, boolean isLiked);

        void nuggetLoaded();

        void onNuggetChanged();

    }

    /**
     * The context hosting this view must implement it, or initList throws a RuntimeException.
     */
    public interface OnFeedInteractionListener {
        void nuggetSelected(Nugget nugget, User user, boolean isBookmarked, boolean isLiked);

        void nuggetLoaded();

    }


    public SavedOfflineView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the feed layout into this view and shows the progress bar; data loads here only
     * when the user is authenticated, otherwise the bar stays up until renderFeed is called.
     */
    public SavedOfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        feedProvider = new FeedProvider();
        listItems = new ArrayList<FeedListItem>();
        itemBuffer = new ArrayList<>();
        dbHelper= new DBHelper(context);
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_feed, SavedOfflineView.this, true);
        progressBar = (RelativeLayout) findViewById(AppResources.id.progressBar);
        emptyView = (TextView)findViewById(AppResources.id.emptyList);
        listView = (ListView) findViewById(AppResources.id.list);
        progressBar.setVisibility(View.VISIBLE);

        if (Helper.isAuthenticated(getContext())) {
            renderFeed();
        }
    }




    /**
     * Rebuilds the rows by index: nugget i is paired with author i and feed item i, so authors and
     * feedItems must be at least as long as the nuggets list or get throws
     * IndexOutOfBoundsException.
     */
    public void initList() {
        int counter = feedProvider.getNuggets().size();
        listItems.clear();
        for (int i = 0; i < counter; i++) {
            Nugget nugget = feedProvider.getNuggets().get(i);
            User author = feedProvider.getAuthors().get(i);
            // The author's first and last name, joined by one space, are written onto the nugget
            // itself.
            nugget.setAuthorName(author.getFirstName() + " " + author.getLastName());

            FeedItem feedItem = feedItems.get(i);
            // A consumedAt of zero or less counts as not consumed.
            boolean isConsumed = feedItem.getConsumedAt() > 0;
            FeedListItem item = new FeedListItem(nugget, author, isConsumed, feedItem.isBookmarked(), feedItem.isLiked(), feedItem.getConsumedAt());
            listItems.add(item);
        }

        if (!(getContext() instanceof OnFeedInteractionListener)) {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        } else {
            listener = (OnFeedInteractionListener) getContext();
            listView.setLongClickable(true);
            // A long press asks for confirmation before deleting; returning true consumes the
            // event, so a plain click is not also performed.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is captured now from listItems; the Yes handler later takes the
                    // adapter's item at the same position.
                    final FeedListItem listItem = listItems.get(position);

                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getContext());
                    deleteBuilder.setTitle(AppResources.string.delete_nugget)
                            .setMessage(AppResources.string.delete_nugget_from_feed_msg);

                    deleteBuilder.setNegativeButton(AppResources.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    });

                    deleteBuilder.setPositiveButton(AppResources.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing through the adapter updates the visible list; the item is
                            // then removed from the saved feed and the scroll position is recorded
                            // for the next rebuild.
                            FeedListItem item = adapter.getItem(position);
                            adapter.remove(item);
                            Helper.removeNuggetFromFeed(getContext(), listItem.getNugget());
                            firstVisiblePosition = listView.getFirstVisiblePosition();
                            View v = listView.getChildAt(0);
                            // The offset is the first child's top minus the list's top padding,
                            // e.g. top 20 with padding 8 gives 12; with no child it is 0.
                            firstVisibleOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

                            // Stored images are deleted only when the item has a nugget with a
                            // non-empty key.
                            if (dbHelper != null && listItem != null && listItem.getNugget() != null
                                    && listItem.getNugget().getKey() != null && !listItem.getNugget().getKey().isEmpty())  {
                                dbHelper.deleteImages(listItem.getNugget().getKey());
                            }

                        }
                    });

                    AlertDialog deleteDialog = deleteBuilder.create();
                    deleteDialog.show();
                    return true;
                }
            });
            // A new adapter is created on each call, and the saved position and offset are applied
            // right after setAdapter so the list returns to where the user was.
            adapter = new FeedListAdapter(getContext(), 0, listItems);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);

            if (!footerAdded) {
                // ListView counts this footer as one extra position after the last row.
                listView.addFooterView(new View(getContext()));
                footerAdded = true;
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Records an open event tagged "SavedOffline", hands the nugget and its flags
                    // to the host, then saves the scroll position for the next initList.
                    FeedListItem item = (FeedListItem) listView.getItemAtPosition(position);
                    Helper.recordNuggetOpenEvent(getContext(), item.getNugget().getKey(), "SavedOffline");
                    listener.nuggetSelected(item.getNugget(), item.getAuthor(), item.isBookmarked(), item.isLiked());

                    firstVisiblePosition = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    firstVisibleOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

                }
            });
        }
    }

    /**
     * Replaces every earlier subscription: listeners from a previous call are removed, then one
     * value listener is attached per nugget, per author and per feed entry. Each listener captures
     * its index in the list passed in, and the refresh methods use that index to replace the
     * entry. Firebase calls a listener once with the current value when it is attached, and the
     * equals check decides whether that call triggers a refresh.
     */
    public void observeChanges(final List<Nugget> nuggets, final List<User> authors, final List<FeedItem> feedItems) {

        int counter = 0;
        // queries and listeners are filled in step, so the counter pairs each reference with its
        // own listener.
        for (DatabaseReference ref : queries) {
            ref.removeEventListener(listeners.get(counter));
            counter++;
        }

        queries.clear();
        listeners.clear();

        int position = 0;
        for (final Nugget nugget : nuggets) {
            // Watches nuggets/<key> in the database of the SDK's app instance.
            final DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("nuggets").child(nugget.getKey());
            final int finalPosition = position;
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        Nugget n = dataSnapshot.getValue(Nugget.class);
                        if (n != null) {
                            // The snapshot key is copied onto the decoded nugget so the comparison
                            // with the watched nugget includes the same key.
                            n.setKey(dataSnapshot.getKey());
                            if (!n.equals(nugget)) {
                                //refresh the nugget
                                refreshFeed(nuggets, n, finalPosition);
                            }
                        }
                    } else {
                        // No data at that path reloads the whole feed from the saved items.
                        renderFeed();
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            ref.addValueEventListener(valueEventListener);
            queries.add(ref);
            listeners.add(valueEventListener);
            position++;

        }
        position = 0;
        for (final User user : authors) {
            // Watches users/<key>, with the same change and reload handling as the nugget
            // listeners.
            final DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("users").child(user.getKey());
            final int finalPosition = position;
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        User u = dataSnapshot.getValue(User.class);
                        if (u != null) {
                            u.setKey(dataSnapshot.getKey());
                            if (!u.equals(user)) {
                                // refresh the user
                                refreshFeed(authors, u, finalPosition);
                            }
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            ref.addValueEventListener(valueEventListener);
            queries.add(ref);
            listeners.add(valueEventListener);
            position++;
        }

        position = 0;
        for (final FeedItem item : feedItems) {
            // Watches feed/<current user uid>/<item key>, using the uid Helper returns at the time
            // of the call.
            final DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("feed").child(Helper.getUserUid()).child(item.getKey());
            final int finalPosition = position;
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        FeedItem i = dataSnapshot.getValue(FeedItem.class);
                        if (i != null) {
                            // The key is taken from the watched item, which names the same child
                            // as the snapshot.
                            i.setKey(item.getKey());
                            if (!i.equals(item)) {
                                //refresh the feed item
                                refreshFeedItem(finalPosition, i);
                                Log.d("FeedView", "Refresh feed item");
                            }
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            ref.addValueEventListener(valueEventListener);
            queries.add(ref);
            listeners.add(valueEventListener);
            position++;
        }
    }

    /**
     * Replaces the nugget at position in the given list, which is changed in place, and hands the
     * whole list to feedProvider. Rows are rebuilt when feed items are loaded, otherwise the feed
     * is reloaded. Out-of-range positions are ignored.
     */
    public void refreshFeed(List<Nugget> nuggets, Nugget nugget, int position) {
        if (position >= 0 && position < nuggets.size()) {
            nuggets.set(position, nugget);
            feedProvider.setNuggets(nuggets);
            if (feedItems.size() > 0) {
                initList();
            } else {
                renderFeed();
            }
        }
    }


    /**
     * Only feedItems changes; nuggets and authors stay as they are, and out-of-range positions are
     * ignored.
     */
    public void refreshFeedItem(int position, FeedItem feedItem) {
        if (position >= 0 && position < feedItems.size()) {
            feedItems.set(position, feedItem);
            initList();
        }
    }

    /**
     * Same steps as the nugget overload, but for an author in the authors list.
     */
    public void refreshFeed(List<User> authors, User author, int position) {
        if (position >= 0 && position < authors.size()) {
            authors.set(position, author);
            feedProvider.setAuthors(authors);
            if (feedItems.size() > 0) {
                initList();
            } else {
                renderFeed();
            }
        }
    }

    /**
     * Loads the feed in a Bolts task chain: saved items, then their nuggets, then the valid
     * nuggets' authors. Each onSuccess step runs only if the one before succeeded, and a fault
     * skips straight to the final continueWith, which runs on the UI thread.
     */
    public void renderFeed() {
        final ArrayList<String> nuggetIds = new ArrayList<>();
        // feedItems is emptied before the saved items arrive, so the first step refills it from
        // empty.
        feedItems.clear();
        Helper.getSavedOfflineItems(getContext())
                .onSuccessTask(new Continuation<ArrayList<FeedItem>, Task<List<Nugget>>>() {
                    @Override
                    public Task<List<Nugget>> then(Task<ArrayList<FeedItem>> task) throws Exception {

                        ArrayList<FeedItem> items = task.getResult();
                        // An empty saved list shows the empty view and hides the list, but the
                        // chain still goes on with an empty id list.
                        if (items.size() == 0) {
                            emptyView.setVisibility(VISIBLE);
                            listView.setVisibility(GONE);

                        } else {
                            emptyView.setVisibility(GONE);
                            listView.setVisibility(VISIBLE);

                        }
                        for (FeedItem item : items) {
                            // nuggetIds and feedItems are filled in the same order, so the nugget
                            // fetched for id i is paired with feed item i in the next step.
                            nuggetIds.add(item.getKey());
                            feedItems.add(item);
                        }


                        List<String> offlineNuggetTasks = new ArrayList<>();
                        offlineNuggetTasks = dbHelper.getNuggetIds();
                        return NuggetsFbHelper.getNuggets(getContext(), nuggetIds, "general");
                    }
                })
                .onSuccessTask(new Continuation<List<Nugget>, Task<List<User>>>() {
                    @Override
                    public Task<List<User>> then(Task<List<Nugget>> task) throws Exception {
                        List<Nugget> nuggets = task.getResult();
                        final ArrayList<Nugget> validNuggets = new ArrayList<>();
                        final ArrayList<FeedItem> validItems = new ArrayList<>();

                        final ArrayList<String> authors = new ArrayList<>();
                        // E.g. items A, B, C with nugget B invalid leave nuggets [A, C], feed
                        // items [A, C] and the author ids of A and C.
                        for (int i = 0; i < nuggets.size(); i++) {
                            Nugget nugget = nuggets.get(i);
                            // Only valid nuggets are kept, together with their feed items and
                            // author ids, so the lists line up by index.
                            if (ValidationUtils.isValidNugget(nugget)) {
                                validNuggets.add(nugget);
                                // If more nuggets come back than feed items exist, the extra valid
                                // nuggets get no feed item.
                                if (i < feedItems.size()) {
                                    validItems.add(feedItems.get(i));
                                }
                                authors.add(nugget.getAuthor());
                            }
                        }
                        feedItems.clear();
                        feedItems.addAll(validItems);
                        feedProvider.setNuggets(validNuggets);
                        // The id list holds one entry per valid nugget, so an author with several
                        // nuggets appears once for each.
                        return Helper.getUsers(getContext(), authors);
                    }
                })
                .onSuccess(new Continuation<List<User>, Void>() {
                    @Override
                    public Void then(Task<List<User>> task) throws Exception {
                        List<User> authors = task.getResult();

                        feedProvider.setAuthors(authors);

                        // The progress bar is hidden here when every step succeeds; a failure is
                        // handled at the end of the chain.
                        progressBar.setVisibility(View.GONE);
                        initList();
                        // Called only after initList has assigned listener.
                        listener.nuggetLoaded();
                        return null;
                    }
                })
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // Faults from any earlier step land here, including the RuntimeException
                        // initList throws for a host that does not implement
                        // OnFeedInteractionListener, because Bolts turns an exception in a
                        // continuation into a faulted task. The error is logged and the progress
                        // bar hidden.
                        if (task.isFaulted()) {
                            Log.e("SavedOfflineView", "Failed to load saved items", task.getError());
                            progressBar.setVisibility(View.GONE);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
