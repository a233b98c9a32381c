/*
 * Shows a set of media items passed as a serialized map, in one of two modes chosen by the
 * "is_from_media_grid_click" extra. After a grid click, the items list vertically with an overlay
 * and can be removed. Each removal updates the map, records the item id and marks the set as
 * edited. Otherwise the items scroll horizontally with captions, and a remove/edit tap only
 * remembers the item. On back or home, an edited set is returned through setResult as a
 * re-serialized map plus any removed ids. An unedited set falls through to the default back
 * behaviour.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.utils.ConversionUtils;

import media.list.MediaListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaListActivity extends BaseToolbarActivity implements MediaListAdapter.MediaListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private MediaListAdapter adapter;
    /**
     * Removal looks entries up by a media's URI path or its URL. Its values, in iteration order,
     * become the adapter's list.
     */
    private HashMap mediaListMap;

    /**
     * Position the list scrolls to on open; 0 when the extra is absent.
     */
    private int itemPosition;

    private boolean isFromMediaGridClick;
    /**
     * Ids of removed items, sent back as "removed_media_id" only when the list is non-empty.
     */
    private ArrayList removedMediaIds = new ArrayList();
    /**
     * Set by any remove/edit tap in either mode, which makes back return RESULT_OK with the map.
     */
    private boolean mediaEdited;
    private Media currentMedia;
    private String mediaPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        if (intent != null) {
            itemPosition = intent.getIntExtra("item_position", 0);
            isFromMediaGridClick = intent.getBooleanExtra("is_from_media_grid_click", false);
            String mediaListMapString = intent.getStringExtra("media_list_map");
            mediaListMap = ConversionUtils.getMediaListMap(mediaListMapString);
            // The layout depends on the mode, so setContentView waits until the extras are read.
            if (isFromMediaGridClick){
                setContentView(AppResources.layout.activity_media_list);
            }else {
                setContentView(AppResources.layout.activity_media_list_v1);
            }
            initViews();
            setupRecyclerView();
        }
    }

    private void initViews() {
        recyclerView = findViewById(AppResources.id.rvMediaList);
    }

    private void setupRecyclerView() {
        // A null or empty map leaves the adapter unset, and the removal callback then skips its
        // adapter work.
        if (mediaListMap != null && !mediaListMap.isEmpty()) {
            adapter = new MediaListAdapter();
            adapter.setListener(this);
            adapter.setMedia(new ArrayList(mediaListMap.values()));
            if (isFromMediaGridClick) {
                adapter.setShowOverlay(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            } else {
                adapter.setShowCaption(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                // In horizontal mode, the list is centred vertically through LinearLayout params.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                recyclerView.setLayoutParams(params);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(itemPosition);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMediaItemClicked(Media media, int position) { }

    @Override
    public void onMediaRemoveEditClicked(Media media, int position) {
        mediaEdited = true;
        if (isFromMediaGridClick){
            if (media.getId() != null) {
                removedMediaIds.add(media.getId());
            }
            // The key is the URI path when the media has a URI, otherwise its URL.
            if (mediaListMap != null && !mediaListMap.isEmpty()) {
                if (media.getUri() != null) {
                    mediaListMap.remove(media.getUri().getPath());
                } else if (media.getMediaUrl() != null) {
                    mediaListMap.remove(media.getMediaUrl());
                }
                if (adapter != null) {
                    // The adapter gets a fresh list copied from the map before notifyItemRemoved
                    // tells it which row went away.
                    adapter.setMedia(new ArrayList(mediaListMap.values()));
                    adapter.notifyItemRemoved(position);
                    // Removing the only remaining item (position 0, count now 0) returns the empty
                    // map and closes at once, without the removed ids.
                    if (position == 0 && adapter.getItemCount() == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("media_list_map", ConversionUtils.getMediaListMapString(mediaListMap));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }else {
            // Takes the URI path when present, otherwise the URL, the same choice grid mode uses
            // for map keys.
            mediaPath = media.getUri() != null ? media.getUri().getPath() : media.getMediaUrl();
            currentMedia = media;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void finishWithResult() {
        // An unedited session takes the default back path and sets no result data.
        if (mediaEdited) {
            Intent intent = new Intent();
            intent.putExtra("media_list_map", ConversionUtils.getMediaListMapString(mediaListMap));
            if (removedMediaIds != null && !removedMediaIds.isEmpty()) {
                intent.putIntegerArrayListExtra("removed_media_id", removedMediaIds);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }


    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
}
