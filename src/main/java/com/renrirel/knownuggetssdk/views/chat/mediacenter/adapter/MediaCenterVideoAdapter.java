/*
 * Shows chat videos in a RecyclerView, with one item_media_center_video cell per ChatMessage
 * filled in by MediaCenterVideoViewHolder. It works like the image adapter: setMediaCenterData
 * replaces the list and redraws it, and a bottom-reach callback fires when the last cell is bound.
 * On each bind, the holder receives the message, the stored Context and the current
 * OnImageClickListener.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder.MediaCenterVideoViewHolder;

import java.util.ArrayList;

public class MediaCenterVideoAdapter extends RecyclerView.Adapter<MediaCenterVideoViewHolder> {

    ArrayList mediaCenterData = new ArrayList<>();
    /**
     * Context from the constructor, which is passed to each view holder when it is bound.
     */
    Context context;

    public MediaCenterVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mediaCenterData.size();
    }

    public void setMediaCenterData(ArrayList<ChatMessage> mediaData) {
        mediaCenterData = mediaData;
        notifyDataSetChanged();
    }

    public interface OnBottomReachListener {
        void onBottomReached(int position);
    }

    OnBottomReachListener bottomReachListener;

    /**
     * Replaces any earlier listener; a null listener disables the bottom-reach callback.
     */
    public void setOnBottomReachListner(OnBottomReachListener bottomReachListner) {
        this.bottomReachListener = bottomReachListner;
    }

    public interface OnImageClickListener {
        void onImageClicked(int position);
    }

    OnImageClickListener imageClickListener;

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaCenterVideoViewHolder holder, int position) {

        if (position == (mediaCenterData.size() - 1)) {
            if (bottomReachListener != null) {
                // Passes the item count, such as 10 when position 9 of 10 is bound, so the owner
                // can compare it against what it has already loaded.
                bottomReachListener.onBottomReached(position + 1);
            }
        }
        ChatMessage mediaData = (ChatMessage) mediaCenterData.get(position);
        // The listener passed here is whatever is set at bind time, so rows bound before
        // setOnImageClickListener carry the older value.
        holder.setData(mediaData, context, imageClickListener);
    }

    @NonNull
    @Override
    public MediaCenterVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_media_center_video, parent, false);
        return new MediaCenterVideoViewHolder(view);
    }
}
