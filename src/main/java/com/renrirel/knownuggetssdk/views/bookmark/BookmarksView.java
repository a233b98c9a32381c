/*
 * Shows the signed-in user's bookmarked nuggets as a clickable list that stays in sync with the
 * Firebase Realtime Database. A listener on the bookmarks query calls renderFeed. renderFeed
 * fetches the bookmarked feed items, then their nuggets, then the nuggets' authors in a Bolts task
 * chain, and initList turns the three index-aligned lists into rows. Through observeChanges,
 * initList also puts a watcher on each shown nugget, author and feed record. A changed record is
 * patched by index and the rows rebuilt, while a vanished one triggers a full renderFeed. A
 * generation counter drops stale chains, and the attach and detach callbacks remove and re-add the
 * listeners.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedProvider;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Logger;

import adapters.FeedListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hosting Context must implement OnFeedInteractionListener, or initList throws a
 * RuntimeException on its first run.
 */
public class BookmarksView extends LinearLayout {

    /**
     * Set once the empty footer is added. initList runs on every refresh against the same ListView
     * and would otherwise stack another footer each time.
     */
    private boolean footerAdded = false;
    private ListView listView;
    private ArrayList pendingList;
    private OnFeedInteractionListener listener;

    private FeedProvider feedProvider;
    private ArrayList listItems;
    private ArrayList feedItems = new ArrayList();
    /**
     * Parallel to listeners: the reference at index n carries the listener at index n, which is
     * how removeWatchers pairs them up.
     */
    private ArrayList queries = new ArrayList();
    private ArrayList listeners = new ArrayList();
    private FeedListAdapter adapter;
    private RelativeLayout progressBar;
    private TextView emptyView;

    // Saved list scroll state.
    private int scrollPosition = 0;
    private int scrollOffset = 0;

    /**
     * Kept with its listener so detach can unregister it and a later attach can register the same
     * listener again.
     */
    private Query bookmarksQuery;
    private ValueEventListener bookmarksListener;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow. It keeps the first attach
     * after construction from adding the bookmarks listener a second time.
     */
    private boolean detached = false;
    /**
     * Incremented by each renderFeed and by detach. A render chain that finds a value different
     * from the one it captured drops its result, so only the newest chain updates the view.
     */
    private int renderGeneration = 0;


    public BookmarksView(Context context) {
        this(context, null);
    }

    /**
     * nuggetLoaded fires after each completed render. nuggetSelected receives the quiz and
     * tasklist nuggets that this view does not open itself.
     */
    public interface OnFeedInteractionListener {
        void nuggetLoaded();

        void nuggetSelected(Nugget nugget, User author);
    }


    public BookmarksView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        feedProvider = new FeedProvider();
        listItems = new ArrayList();
        pendingList = new ArrayList();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_feed, this, true);

        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyList);

        // The spinner stays up until a render chain finishes or fails. When the user is not
        // authenticated no query is registered, so nothing here hides it.
        progressBar.setVisibility(VISIBLE);

        if (Helper.isAuthenticated(getContext())) {
            bookmarksQuery = Helper.getBookmarksQuery(getContext());
            // Firebase delivers the current value as soon as a value listener is added, so this
            // triggers the first render as well as a render for every later change to the
            // bookmarks.
            bookmarksListener = bookmarksQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("BookmarksView", "Updating feed");
                    Logger.addRecordToLog("BookmarksView,Updating feed");
                    renderFeed();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancellation that arrives after sign-out shows no toast and leaves the
                    // spinner as it is.
                    if (Helper.isAuthenticated(getContext())) {
                        progressBar.setVisibility(GONE);
                        Toast.makeText(getContext(), R.string.could_not_connect_server, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Maps a nugget type to its detail screen and adds a short type code for MediaNuggetActivity.
     * pdf-only and playlist get no type extra, and a type not listed here opens nothing.
     */
    public void OnItemSelected(String type, Bundle extras) {

        Intent intent;
        switch (type) {
            case "image-audio":
                extras.putString("type", "AI");
                intent = new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras);
                getContext().startActivity(intent);
                break;

            case "image-text":
                extras.putString("type", "IMGTXT");
                intent = new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras);
                getContext().startActivity(intent);
                break;
            case "text-only":
                extras.putString("type", "TXT");
                intent = new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras);
                getContext().startActivity(intent);
                break;
            case "video-only":
                extras.putString("type", "VID");
                intent = new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras);
                getContext().startActivity(intent);
                break;
            case "pdf-only":
                intent = new Intent(getContext(), PDFNuggetActivity.class).putExtras(extras);
                getContext().startActivity(intent);
                break;
            case "audio-only":
                extras.putString("type", "AUD");
                intent = new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras);
                getContext().startActivity(intent);
                break;
            case "playlist":
                intent = new Intent(getContext(), PlaylistActivity.class).putExtras(extras);
                getContext().startActivity(intent);
        }
    }

    public void initList() {
        // The loop reads nuggets, authors and feedItems at the same index, so the three lists must
        // share one order and feedItems must be at least as long as the nuggets.
        int count = feedProvider.getNuggets().size();
        listItems.clear();
        // Re-registers the per-record watchers for exactly the records about to be shown,
        // replacing those of the previous build.
        observeChanges(feedProvider.getNuggets(), feedProvider.getAuthors(), feedItems);

        for (int i = 0; i < count; i++) {
            Nugget nugget = feedProvider.getNuggets().get(i);
            User author = feedProvider.getAuthors().get(i);
            FeedItem feedItem = (FeedItem) feedItems.get(i);
            // A positive consumedAt timestamp marks the row as read; zero or less means unread.
            boolean readItem = feedItem.getConsumedAt() > 0;
            listItems.add(new FeedListItem(nugget, author,
                    readItem,
                    true,
                    feedItem.isLiked(), feedItem.getConsumedAt()));
        }

        // This check runs on every build, after observeChanges has already registered its
        // watchers.
        if (getContext() instanceof OnFeedInteractionListener) {
            listener = (OnFeedInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        }

        listView = (ListView) findViewById(R.id.list);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clicked row is captured now, while the adapter row is looked up again by
                // position when Yes is pressed.
                final FeedListItem item = (FeedListItem) listItems.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_nugget)
                        .setMessage(R.string.delete_nugget_from_feed_msg);
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the row from the adapter at once, then asks Helper to remove the
                        // nugget from the feed. The scroll position is saved so a later rebuild
                        // can restore it.
                        FeedListItem adapterItem = adapter.getItem(position);
                        adapter.remove(adapterItem);
                        Helper.removeNuggetFromFeed(getContext(), item.getNugget());
                        scrollPosition = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        // The offset is the first visible child's top measured from the list's top
                        // padding. For example, a child at top -30 with padding 8 gives -38, which
                        // setSelectionFromTop later turns back into the same partial scroll.
                        scrollOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
        });

        if (listItems.size() > 0) {
            listView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            emptyView.setText(R.string.no_content_in_list);
            emptyView.setVisibility(VISIBLE);
            listView.setVisibility(GONE);
        }
        // A new adapter is built over listItems on each run, and the saved scroll state is
        // restored right after, so a rebuild does not jump back to the top.
        adapter = new FeedListAdapter(getContext(), 0, listItems);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
        if (!footerAdded) {
            listView.addFooterView(new View(getContext()));
            footerAdded = true;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                FeedListItem item = (FeedListItem) listView.getItemAtPosition(position);
                Helper.recordNuggetOpenEvent(getContext(), item.getNugget().getKey(), "Bookmarks");
                Bundle bundle = new Bundle();
                bundle.putSerializable("nugget", item.getNugget());
                bundle.putSerializable("author", item.getAuthor());
                bundle.putBoolean("isFav", item.isBookmarked());
                bundle.putBoolean("isLiked", item.isLiked());

                // quiz and tasklist nuggets go to the host's callback. Every other type goes
                // through OnItemSelected with the bundle built above.
                if (item.getNugget().getType().equals("quiz") ||
                        item.getNugget().getType().equals("tasklist")) {
                    listener.nuggetSelected(item.getNugget(), item.getAuthor());
                } else {
                    OnItemSelected(item.getNugget().getType(), bundle);
                }

                // Saved so the list returns to this spot when it is rebuilt while the detail
                // screen is open or after returning from it.
                scrollPosition = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                scrollOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            }
        });
    }

    /**
     * Watches the database record of each shown nugget, author and feed item. The index each
     * listener captures is its position in the list it came from, which is what the refresh
     * methods patch.
     */
    public void observeChanges(List<Nugget> nuggets, List<User> authors, List<FeedItem> feedItems) {

        // Clears the previous build's watchers first, so listeners do not pile up across rebuilds.
        removeWatchers();

        int i = 0;
        for (final Nugget nugget : nuggets) {
            DatabaseReference nuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                    .getReference().child("nuggets").child(nugget.getKey());
            final int index = i;
            ValueEventListener listener = nuggetRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing value means the record is gone, which calls for a full renderFeed
                    // rather than a patch. Otherwise the record is compared with the one captured
                    // at registration, so Firebase's first delivery on registering causes a
                    // rebuild only when the data differs.
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        Nugget updatedNugget = dataSnapshot.getValue(Nugget.class);
                        updatedNugget.setKey(dataSnapshot.getKey());
                        if (!updatedNugget.equals(nugget)) {
                            // Patching by index ends in initList, which replaces every watcher,
                            // including this one.
                            refreshFeed(nuggets, updatedNugget, index);
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            queries.add(nuggetRef);
            listeners.add(listener);
            i++;
        }

        i = 0;
        for (final User author : authors) {
            DatabaseReference authorRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                    .getReference().child("users").child(author.getKey());
            final int index = i;
            ValueEventListener listener = authorRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        User updatedAuthor = dataSnapshot.getValue(User.class);
                        updatedAuthor.setKey(dataSnapshot.getKey());
                        if (!updatedAuthor.equals(author)) {
                            // Resolves to the authors overload of refreshFeed, because the list
                            // passed is a List of User.
                            refreshFeed(authors, updatedAuthor, index);
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            queries.add(authorRef);
            listeners.add(listener);
            i++;
        }

        i = 0;
        for (final FeedItem feedItem : feedItems) {
            DatabaseReference feedRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                    .getReference().child("feed").child(Helper.getUserUid()).child(feedItem.getKey());
            final int index = i;
            ValueEventListener listener = feedRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        FeedItem updatedItem = dataSnapshot.getValue(FeedItem.class);
                        // The key is copied from the captured item before comparing, so equals
                        // sees the same key on both sides.
                        updatedItem.setKey(feedItem.getKey());
                        if (!updatedItem.equals(feedItem)) {
                            refreshFeedItem(index, updatedItem);
                            Log.d("FeedView", "Refresh feed item");
                            Logger.addRecordToLog("\"FeedView\", \"Refresh feed item\"");
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            queries.add(feedRef);
            listeners.add(listener);
            i++;
        }
    }

    /**
     * Replaces one nugget by index and rebuilds the rows, ignoring an index outside the list. If
     * feedItems is empty, as just after renderFeed clears it, initList could not pair the rows, so
     * a full render runs instead.
     */
    public void refreshFeed(List<Nugget> nuggets, Nugget updatedNugget, int i) {
        if (i >= 0 && i < nuggets.size()) {
            nuggets.set(i, updatedNugget);
            feedProvider.setNuggets(nuggets);
            if (feedItems.size() > 0) {
                initList();
            } else {
                renderFeed();
            }
        }
    }

    /**
     * Replaces one feed item by index, for example one with a new consumedAt or like state. The
     * rows are then rebuilt from the stored nuggets and authors.
     */
    public void refreshFeedItem(int i, FeedItem updatedFeedItem) {
        if (i >= 0 && i < feedItems.size()) {
            feedItems.set(i, updatedFeedItem);
            initList();
        }
    }

    /**
     * Loads the bookmarks in three chained steps: feed items, then their nuggets, then the
     * nuggets' authors. Each step starts only when the previous one succeeded.
     */
    public void renderFeed() {

        final ArrayList<Hit> hits = new ArrayList<>();
        // feedItems is cleared at once, before the fetch, and refilled inside the first step. The
        // generation is captured here so later steps can tell whether a newer render or a detach
        // has happened since.
        feedItems.clear();
        final int generation = ++renderGeneration;

        Helper.getBookmarkedItems(getContext()).onSuccessTask(new Continuation<ArrayList<FeedItem>, Task<List<Nugget>>>() {
            @Override
            public Task<List<Nugget>> then(Task<ArrayList<FeedItem>> task) {
                if (generation != renderGeneration) {
                    // Returning a cancelled task skips the remaining onSuccess steps. The final
                    // continueWith still runs but shows no error for a cancelled chain.
                    return Task.cancelled();
                }
                ArrayList<FeedItem> fetchedFeedItems = task.getResult();

                // Reverse the fetched order.
                Collections.reverse(fetchedFeedItems);

                // Each Hit carries the feed item's key and classification type. hits and feedItems
                // are filled in the same order, which initList's index pairing depends on.
                for (FeedItem feedItem : fetchedFeedItems) {
                    Hit tempHit = new Hit();
                    tempHit.set_id(feedItem.getKey());
                    tempHit.setClassificationType(feedItem.getClassificationType());
                    hits.add(tempHit);
                    feedItems.add(feedItem);
                }
                return Helper.getNuggets(getContext(), hits);
            }
        }).onSuccessTask(new Continuation<List<Nugget>, Task<List<User>>>() {
            @Override
            public Task<List<User>> then(Task<List<Nugget>> task) {
                if (generation != renderGeneration) {
                    return Task.cancelled();
                }
                List<Nugget> nuggets = task.getResult();
                feedProvider.setNuggets(nuggets);

                // Author keys are collected in nugget order, one per nugget, so authors line up
                // with nuggets by index. Two nuggets by the same author give the same key twice.
                ArrayList<String> authorKeys = new ArrayList<>();
                for (Nugget nugget : nuggets) {
                    authorKeys.add(nugget.getAuthor());
                }
                return Helper.getUsers(getContext(), authorKeys);

            }
        }).onSuccess(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) {
                if (generation != renderGeneration) {
                    return null;
                }
                List<User> authors = task.getResult();
                feedProvider.setAuthors(authors);
                progressBar.setVisibility(GONE);

                // initList must run before nuggetLoaded, because initList is what sets the
                // listener field.
                initList();
                listener.nuggetLoaded();
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // A failure in any step lands here. The toast shows only if no newer render or
                // detach has happened since this chain started.
                if (task.isFaulted() && generation == renderGeneration) {
                    progressBar.setVisibility(GONE);
                    Toast.makeText(getContext(), R.string.could_not_connect_server, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        });
    }

    /**
     * Same patch-and-rebuild as the nugget overload, applied to the authors list.
     */
    public void refreshFeed(List<User> authors, User updatedAuthor, int i) {
        if (i >= 0 && i < authors.size()) {
            authors.set(i, updatedAuthor);
            feedProvider.setAuthors(authors);
            if (feedItems.size() > 0) {
                initList();
            } else {
                renderFeed();
            }
        }
    }

    /** Detaches every per-record watcher, by the shared index of the parallel lists. */
    private void removeWatchers() {
        int qi = 0;
        for (Object query : queries) {
            ((DatabaseReference) query).removeEventListener((ValueEventListener) listeners.get(qi));
            qi++;
        }
        // Both lists are emptied so the next observeChanges starts again from index 0.
        queries.clear();
        listeners.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the bookmarks listener and every per-record watcher. Bumping the generation
        // makes a render chain still in flight do nothing when it completes.
        if (bookmarksListener != null) {
            bookmarksQuery.removeEventListener(bookmarksListener);
        }
        removeWatchers();
        renderGeneration++;
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adding the same listener makes Firebase deliver the current bookmarks again, which
        // renders the list afresh. On the first attach the constructor's registration is still in
        // place, so nothing is added.
        if (detached && bookmarksListener != null) {
            bookmarksQuery.addValueEventListener(bookmarksListener);
        }
        detached = false;
    }
}
