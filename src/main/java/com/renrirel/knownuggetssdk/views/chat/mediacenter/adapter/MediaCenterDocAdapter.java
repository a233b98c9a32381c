/*
 * Shows chat document messages in a RecyclerView, with one item_media_doc row per ChatMessage
 * filled in by MediaCenterDocViewHolder. The owner replaces the whole list through
 * setMediaDocData, which redraws every row. It may also register an OnBottomReachListener, which
 * is called whenever the final row is bound so that more entries can be requested.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder.MediaCenterDocViewHolder;

import java.util.ArrayList;

public class MediaCenterDocAdapter extends RecyclerView.Adapter<MediaCenterDocViewHolder> {

    /**
     * Raw list of ChatMessage objects. It starts empty, so getItemCount returns 0 and nothing is
     * bound until data is set.
     */
    ArrayList mediaDocData = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mediaDocData.size();
    }

    public void setMediaDocData(ArrayList<ChatMessage> mediaDocData) {
        // Keeps the caller's list reference as it is, so later changes the caller makes to that
        // list show up only after another notify call.
        this.mediaDocData = mediaDocData;
        notifyDataSetChanged();
    }

    public interface OnBottomReachListener {
        void onBottomReached(int position);
    }

    OnBottomReachListener bottomReachListener;

    public void setOnBottomReachListener(OnBottomReachListener bottomReachListener) {
        this.bottomReachListener = bottomReachListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaCenterDocViewHolder holder, int position) {

        // Report the number of bound items once the last one is shown
        if (position == mediaDocData.size() - 1) {
            if (bottomReachListener != null) {
                // Passes the item count, such as 20 when position 19 of a 20-item list is bound.
                // It fires again each time that last row is rebound, for example after scrolling
                // away and back.
                bottomReachListener.onBottomReached(position + 1);
            }
        }
        // The cast assumes every element is a ChatMessage, which the typed setter enforces.
        holder.setMediaData((ChatMessage) mediaDocData.get(position));
    }

    @NonNull
    @Override
    public MediaCenterDocViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_media_doc, parent, false);
        return new MediaCenterDocViewHolder(view);
    }
}
