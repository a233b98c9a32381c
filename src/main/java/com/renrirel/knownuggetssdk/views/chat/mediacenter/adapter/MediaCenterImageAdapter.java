/*
 * Shows chat images in a RecyclerView, with one item_media_center_image cell per ChatMessage
 * filled in by MediaCenterImageViewHolder. setMediaCenterData swaps in a whole new list and
 * redraws every cell. On each bind, the holder receives the message, the Context given to the
 * constructor and the current click listener. A bottom-reach listener is called whenever the final
 * cell is bound so the owner can load more.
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
import com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder.MediaCenterImageViewHolder;

import java.util.ArrayList;

public class MediaCenterImageAdapter extends RecyclerView.Adapter<MediaCenterImageViewHolder> {

    ArrayList mediaCenterData = new ArrayList<>();
    /**
     * Context from the constructor, which is passed to every view holder in onBindViewHolder
     * rather than taken from the parent view.
     */
    Context context;

    public MediaCenterImageAdapter(Context context) {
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
     * Only one listener is kept; setting another replaces the first, and passing null turns the
     * callback off.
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
    public void onBindViewHolder(@NonNull MediaCenterImageViewHolder holder, int position) {

        if (position == (mediaCenterData.size() - 1)) {
            if (bottomReachListener != null) {
                // Reports the item count, such as 40 when position 39 of 40 is bound. An empty
                // list binds nothing, so the callback never fires.
                bottomReachListener.onBottomReached(position + 1);
            }
        }
        ChatMessage mediaData = (ChatMessage) mediaCenterData.get(position);
        // The click listener is handed over on each bind and may still be null if
        // setOnImageClickListener was never called.
        holder.setData(mediaData, context, imageClickListener);
    }

    @NonNull
    @Override
    public MediaCenterImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.item_media_center_image, parent, false);
        return new MediaCenterImageViewHolder(view);
    }
}
