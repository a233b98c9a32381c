/*
 * Lists the document messages of a one-to-one or group chat, read from the organization's
 * mediaCenter docs node in the realtime database. init reads the chat key from the hosting
 * Activity's intent, builds the list, then starts the first read. Each read asks for the last 10 ×
 * page entries by key, keeps the undeleted messages that have a PDF URL, sorts them newest first
 * and replaces the adapter's list. The page and hasMore fields, shared between the read callback
 * and the adapter's bottom-reach listener, decide whether reaching the end triggers another,
 * larger read.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterDocAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaCenterDocView extends LinearLayout {

    RecyclerView recyclerView;
    MediaCenterDocAdapter adapter;
    TextView emptyMessageView;
    User user;
    String key = "";
    boolean isGroup = false;
    /**
     * Page number, starting at 1. Each read fetches 10 × page entries in total, not only the new
     * ones.
     */
    int page = 1;
    /**
     * Set to false while a page read is pending and reset from the size of each result, so only
     * one extra read is requested at a time.
     */
    boolean hasMore = true;
    /**
     * The query last marked keepSynced, kept so that its sync can be turned off when a larger
     * query replaces it.
     */
    Query syncedRef;

    public MediaCenterDocView(Context context) {
        super(context);

        init(context);
    }

    public MediaCenterDocView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MediaCenterDocView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(AppResources.layout.view_media_center_pdf, this, true);
        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));

        setupRecyclerView();

        // Casting getContext() to Activity means this view must be inflated with an Activity
        // context whose intent carries extras. A group chat provides the groupKey extra; otherwise
        // a serialized User provides the key.
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        if (bundle.getBoolean("isGroup", false)) {
            isGroup = true;
            key = (String) bundle.getSerializable("groupKey");
        } else {
            user = (User) bundle.getSerializable("user");
            if (user != null) {
                key = user.getKey();
            }
        }

        // If no key was found, getChatMessageImages returns at once and the list stays empty, with
        // the empty message not yet shown.
        getChatMessageImages(getContext(), key);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.media_center_doc_rv);
        emptyMessageView = view.findViewById(AppResources.id.empty_message_doc);
    }

    private void setupRecyclerView() {
        // The adapter is created here, before the first read starts, so the read callback always
        // finds it set.
        if(adapter == null) {
            adapter = new MediaCenterDocAdapter();
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnBottomReachListener(new MediaCenterDocAdapter.OnBottomReachListener() {
            @Override
            public void onBottomReached(int position) {
                // Load the next page when the last read returned a full page of entries
                if (hasMore && position != 0) {
                    // hasMore is cleared before the read so that rebinding the last row while the
                    // read is pending does not start a second one.
                    hasMore = false;
                    // A full read of 20 entries moves page to 3. A short read such as 17 leaves
                    // hasMore false, so loading stops there.
                    page++;
                    getChatMessageImages(getContext(), key);
                }
            }
        });
    }

    public void getChatMessageImages(Context context, String key) {
        // A null key, such as a group intent without groupKey, skips the read entirely.
        if (key == null)
            return;

        final ArrayList list = new ArrayList<>();

        String organization = DataUtils.getOrganization(context);
        Query docref;
        if (!isGroup) {
            // One-to-one chats share a node named from the sorted pair of both user ids, so both
            // users read the same path. Group chats use the group key directly.
            docref = Helper.clientOrgRef(context).child(organization)
                    .child("chat").child("mediaCenter")
                    .child(DataUtils.sortTwoString(Helper.getUserUid(context), key))
                    .child("docs").orderByKey().limitToLast((10*page));
        } else {
            docref = Helper.clientOrgRef(context).child(organization)
                    .child("chat").child("mediaCenter")
                    .child(key)
                    .child("docs").orderByKey().limitToLast((10*page));
        }
        // Turns off syncing for the previous, smaller query so that only the latest query stays
        // synced.
        if (syncedRef != null) {
            syncedRef.keepSynced(false);
        }
        syncedRef = docref;
        docref.keepSynced(true);
        docref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Compares the raw entry count, before filtering, with the amount requested. For
                // example, asking for 20 and getting 20 leaves paging on, while getting 17 ends
                // it.
                hasMore = snapshot.getChildrenCount() >= 10L * page;

                if (snapshot.getValue() != null) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        try {
                            ChatMessage chatMessage = item.getValue(ChatMessage.class);
                            // Keeps only messages that have a PDF URL and are not deleted. Any
                            // entry that fails to convert is logged and skipped, so it does not
                            // stop the rest.
                            if (chatMessage != null && !chatMessage.getPdfURL().isEmpty()) {
                                if (!chatMessage.isDeleted()) {
                                    chatMessage.setKey(item.getKey());
                                    list.add(chatMessage);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Newest first
                        Collections.sort(list, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage o1, ChatMessage o2) {
                                // Orders by timestamp in descending order. Each timestamp must be
                                // a Long, or the cast fails while sorting.
                                if ((Long) o1.getTimestamp() < (Long) o2.getTimestamp()) {
                                    return 1;
                                }
                                if ((Long) o1.getTimestamp() > (Long) o2.getTimestamp()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                    }

                    // The whole adapter list is replaced by this read's result, which already
                    // includes every earlier page.
                    if (adapter != null) {
                        adapter.setMediaDocData(list);
                    }
                    emptyMessageView.setVisibility(list.isEmpty() ? VISIBLE : GONE);
                } else {
                    // No entries exist at this path, so the list is still empty here and the empty
                    // message is shown.
                    if(list.size() == 0) {
                        emptyMessageView.setVisibility(VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(GONE);
                    }
                }
            }

            // Read errors change nothing. hasMore stays false after a failed page read, so no
            // further pages are requested.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }
}
