/*
 * Shows the video entries of one chat's media center as a four-column grid and opens a tapped
 * video in a player screen. On construction it reads the host Activity's intent to pick either a
 * one-to-one chat, from a serialized user, or a group, from a groupKey. It then starts the fetch,
 * builds the grid and hooks the adapter's callbacks. Each fetch is a one-shot read of the last
 * page*10 keys under the chat's video node. The result replaces both the adapter data and the
 * videos list, so tap positions index the same entries. Reaching the bottom after a full page
 * widens the window by ten and reads again.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterVideoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaCenterVideoView extends LinearLayout {

    RecyclerView recyclerView;
    TextView emptyTextView;

    MediaCenterVideoAdapter adapter;
    String chatKey = "";
    String groupKey = "";
    boolean isGroup = false;

    /**
     * Page counter for the read window: the query asks for the last page*10 keys, so page 1 reads
     * 10 and page 2 reads 20.
     */
    int page = 1;
    /**
     * Raw child count of the last read, taken before filtering, so deleted or video-less entries
     * still count toward a full page.
     */
    long fetchedCount = 0;
    /**
     * The query currently kept synced, held so the next fetch can stop syncing it before syncing
     * its replacement.
     */
    Query syncedRef;
    User user;

    /**
     * Holds the ChatMessage list last handed to the adapter; launchVideoActivity indexes into it
     * with adapter positions.
     */
    ArrayList videos = new ArrayList();

    public MediaCenterVideoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_media_center_video, this, true);
        bindViews(view);
        this.setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
        // Casts the context to Activity, so the view must be inflated inside an Activity; with no
        // extras the method returns before setupRecycler, leaving the grid without an adapter.
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();

        if (bundle == null) {
            return;
        }
        // A missing isGroup flag counts as a one-to-one chat.
        if (!bundle.getBoolean("isGroup", false)) {
            user = (User) bundle.getSerializable("user");

            if (user == null || user.getKey() == null) {
                return;
            }
            chatKey = user.getKey();
        } else {
            isGroup = true;
            groupKey = (String) bundle.getSerializable("groupKey");

            if (groupKey == null) {
                return;
            }
            chatKey = groupKey;
        }


        // The read is asynchronous, so setupRecycler normally creates the adapter before results
        // arrive; the callback still checks adapter for null.
        getChatMessageVideos(getContext(), chatKey);
        setupRecycler();
    }

    public void getChatMessageVideos(Context mContext, String key) {
        ArrayList<ChatMessage> chatMessageList = new ArrayList<>();
        Query chatRef;

        String orgId = DataUtils.getOrganization(mContext);
        if (!isGroup) {
            String myUid = Helper.getUserUid(mContext);
            // One-to-one media lives under both user ids in sorted order, so both members of the
            // chat build the same node key.
            String sortString = DataUtils.sortTwoString(myUid, key);
            chatRef = Helper.clientOrgRef(mContext).child(orgId).child("chat").child("mediaCenter").child(sortString).child("video").orderByKey().limitToLast(page * 10);
        } else {
            // Group reads use the groupKey field rather than the key argument.
            chatRef = Helper.clientOrgRef(mContext).child(orgId).child("chat").child("mediaCenter").child(groupKey).child("video").orderByKey().limitToLast(page * 10);
        }

        // Turns off syncing of the previous, smaller window so only the newest query stays synced.
        if (syncedRef != null) {
            syncedRef.keepSynced(false);
        }
        syncedRef = chatRef;
        chatRef.keepSynced(true);
        chatRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot keySnapShot : snapshot.getChildren()) {
                        try {
                            // A child that fails to parse is logged and skipped without stopping
                            // the loop.
                            ChatMessage chatMessage = keySnapShot.getValue(ChatMessage.class);
                            if (chatMessage != null && !chatMessage.getVideoURL().isEmpty() && !chatMessage.isDeleted()) {
                                chatMessage.setKey(keySnapShot.getKey());
                                chatMessageList.add(chatMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Newest first
                    Collections.sort(chatMessageList, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage msg1, ChatMessage msg2) {
                            // Returns 1 when msg1 is older, so larger timestamps sort first;
                            // Collections.sort is stable, so equal timestamps keep their key
                            // order.
                            if ((Long) msg1.getTimestamp() < (Long) msg2.getTimestamp()) return 1;
                            else if ((Long) msg1.getTimestamp() > (Long) msg2.getTimestamp()) return -1;
                            else return 0;
                        }
                    });
                    // Counts every child returned, not just the kept ones, so the bottom-reach
                    // check compares against the raw window size.
                    fetchedCount = snapshot.getChildrenCount();
                    emptyTextView.setVisibility(chatMessageList.isEmpty() ? VISIBLE : GONE);
                    if (adapter != null)
                        adapter.setMediaCenterData(chatMessageList);

                    if (videos != null) {
                        videos = chatMessageList;
                    }
                } else {
                    // This branch runs only when the node holds no data.
                    if (chatMessageList.size() == 0)
                        emptyTextView.setVisibility(VISIBLE);
                    else
                        emptyTextView.setVisibility(GONE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Positions come from the adapter click callback; a negative one, meaning the holder has no
     * adapter position, is ignored.
     */
    public void launchVideoActivity(int position) {
        if (position < 0) {
            return;
        }
        if (!((ChatMessage) videos.get(position)).getVideoURL().isEmpty()) {
            String url = ((ChatMessage) videos.get(position)).getVideoURL();
            Intent newIntent = new Intent(getContext(), VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            // The player receives the address under the "media_url" extra.
            bundle.putString("media_url", url);
            newIntent.putExtras(bundle);
            getContext().startActivity(newIntent);
        }
    }

    public MediaCenterVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.media_video_recyclerView);
        emptyTextView = (TextView) view.findViewById(AppResources.id.media_video_empty_tv);
    }

    public MediaCenterVideoView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps an existing adapter so running setup again does not discard data already loaded.
        if (adapter == null) {
            adapter = new MediaCenterVideoAdapter(getContext());
        }

        recyclerView.setAdapter(adapter);
        adapter.setOnBottomReachListner(new MediaCenterVideoAdapter.OnBottomReachListener() {
            @Override
            public void onBottomReached(int position) {
                // Load the next page of 10 once the last read returned a full page of entries
                if (position != 0 && fetchedCount == 10L * page) {
                    // A wider window means a full re-fetch. For example, a full read of 10 entries
                    // sets page 2 and reloads the last 20 entries.
                    page++;
                    // The reload replaces the whole list. A read that returns fewer than page*10
                    // children, say 7 on page 1, fails the check above and stops further paging.
                    getChatMessageVideos(getContext(), chatKey);
                }
            }
        });
        adapter.setOnImageClickListener(new MediaCenterVideoAdapter.OnImageClickListener() {
            @Override
            public void onImageClicked(int position) {
                // Delegates to launchVideoActivity, which indexes videos by this position.
                launchVideoActivity(position);
            }
        });
    }


}
