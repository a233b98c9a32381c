/*
 * Shows the image and GIF messages of a one-to-one or group chat in a four-column grid, read from
 * the organization's mediaCenter media node. init takes the chat key from the hosting Activity's
 * intent, starts the first read and then sets up the grid, its paging listener and its click
 * listener. Each read fetches the last 10 × page entries, keeps the undeleted ones that have an
 * image or GIF URL, sorts them newest first and hands the result to both the adapter and
 * mediaList. A tap opens the carousel at the tapped position, using the URLs built from mediaList.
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
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterImageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaCenterImageView extends LinearLayout {

    RecyclerView recyclerView;
    TextView emptyMessageView;
    MediaCenterImageAdapter adapter;
    User user;
    /**
     * For a group chat, key and groupKey hold the same value. For a one-to-one chat, groupKey
     * stays empty and key is the other user's key.
     */
    String key = "", groupKey = "";
    boolean isGroup = false;
    int page = 1;
    /**
     * Number of raw entries returned by the last read, before filtering.
     */
    long fetchedCount = 0;
    Query syncedRef;
    /**
     * Holds the same list the adapter shows, so carousel positions match grid positions.
     */
    ArrayList mediaList = new ArrayList<>();

    public MediaCenterImageView(Context context) {
        super(context);

        init(context);
    }

    public MediaCenterImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MediaCenterImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(AppResources.layout.view_media_center_image, this, true);
        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        // Without intent extras, nothing is loaded and the grid is never set up.
        if (bundle != null) {
            if (bundle.getBoolean("isGroup", false)) {
                isGroup = true;
                groupKey = (String) bundle.getSerializable("groupKey");

                if (groupKey == null) {
                    // A group intent without groupKey returns before setupRecyclerView, leaving
                    // the grid without a layout manager or adapter.
                    return;
                }
                key = groupKey;
            } else {
                user = (User) bundle.getSerializable("user");

                if (user == null || user.getKey() == null) {
                    return;
                }
                key = user.getKey();
            }
            // The read starts before setupRecyclerView creates the adapter, which is why the
            // callback checks the adapter for null.
            getChatMessageImages(getContext(), key);
            setupRecyclerView();
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.media_image_recyclerView);
        emptyMessageView = view.findViewById(AppResources.id.media_image_empty_tv);
    }

    private void setupRecyclerView() {
        // A four-column grid, so a first page of 10 images fills two rows and part of a third.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MediaCenterImageAdapter(getContext());
        }
        recyclerView.setAdapter(adapter);

        adapter.setOnBottomReachListner(new MediaCenterImageAdapter.OnBottomReachListener() {
            @Override
            public void onBottomReached(int position) {
                // Load the next page when the last read returned a full page of entries
                if (position != 0 && fetchedCount == 10L * page) {
                    // A read of 30 entries moves page to 4, so the next read takes the last 40
                    // entries. A partial read never matches, which ends paging.
                    page++;
                    // Because page goes up at once, fetchedCount no longer matches 10 × page until
                    // the new read finishes. This stops a repeated bind of the last cell from
                    // asking again.
                    getChatMessageImages(getContext(), key);
                }
            }
        });

        // Hands the tapped position straight to the carousel. This works because mediaList and the
        // adapter share the same order.
        adapter.setOnImageClickListener(new MediaCenterImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClicked(int position) {

                launchCarouselActivity(position);
            }
        });
    }

    public void getChatMessageImages(Context context, String key) {
        final ArrayList list = new ArrayList<>();

        String organization = DataUtils.getOrganization(context);
        Query imageref;
        if (!isGroup) {
            imageref = Helper.clientOrgRef(context).child(organization)
                    .child("chat").child("mediaCenter")
                    .child(DataUtils.sortTwoString(Helper.getUserUid(context), key))
                    .child("media").orderByKey().limitToLast(10 * page);
        } else {
            // The group path uses the groupKey field, which init also copied into key.
            imageref = Helper.clientOrgRef(context).child(organization)
                    .child("chat").child("mediaCenter")
                    .child(groupKey)
                    .child("media").orderByKey().limitToLast((10 * page));
        }
        // Only the newest, largest query is kept synced. The previous one is released here.
        if (syncedRef != null) {
            syncedRef.keepSynced(false);
        }
        syncedRef = imageref;
        imageref.keepSynced(true);
        imageref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {
                    for (DataSnapshot item : snapshot.getChildren()) {
                        try {
                            ChatMessage chatMessage = item.getValue(ChatMessage.class);
                            // An entry counts as media if it has either an image URL or a GIF URL.
                            // Deleted messages and entries that fail to convert are left out.
                            if (chatMessage != null && (!chatMessage.getImageURL().isEmpty() || !chatMessage.getGifURL().isEmpty())) {
                                if (!chatMessage.isDeleted()) {
                                    chatMessage.setKey(item.getKey());
                                    list.add(chatMessage);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Newest first
                    Collections.sort(list, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            if ((Long) o1.getTimestamp() < (Long) o2.getTimestamp()) {
                                return 1;
                            }
                            if ((Long) o1.getTimestamp() > (Long) o2.getTimestamp()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    // Records the raw child count before filtering. Non-image entries still count
                    // toward a full page, so 30 raw entries with 25 images still allow the next
                    // page.
                    fetchedCount = snapshot.getChildrenCount();
                    emptyMessageView.setVisibility(list.isEmpty() ? VISIBLE : GONE);
                    // Replaces the whole grid with this read's list, which covers every page
                    // loaded so far.
                    if (adapter != null) {
                        adapter.setMediaCenterData(list);
                    }

                    if (mediaList != null) {
                        // Shares the adapter's list reference, so the carousel sees exactly what
                        // the grid shows.
                        mediaList = list;
                    }
                } else {
                    // The path is empty, so list has nothing in it and the empty message is shown.
                    // fetchedCount keeps its previous value.
                    if(list.size() == 0) {
                        emptyMessageView.setVisibility(VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(GONE);
                    }
                }
            }

            // Errors are ignored, and the grid and paging state stay as they were.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    public void launchCarouselActivity(int pos) {

        // Builds one URL per grid item in grid order, so the "POS" index points at the tapped
        // item.
        Intent intent = new Intent(getContext(), CarouselActivity.class);
        ArrayList<String> list = new ArrayList<>();

        // Prefer the GIF URL, fall back to the image URL
        for (Object o : mediaList) {
            ChatMessage chatMessage = (ChatMessage) o;
            if (chatMessage.getGifURL() != null && !chatMessage.getGifURL().isEmpty()) {
                list.add(chatMessage.getGifURL());
            } else {
                list.add(chatMessage.getImageURL());
            }
        }

        // The carousel receives the URL list under "urls" and the starting index under "POS".
        intent.putStringArrayListExtra("urls", list);
        intent.putExtra("POS", pos);
        getContext().startActivity(intent);
    }
}
