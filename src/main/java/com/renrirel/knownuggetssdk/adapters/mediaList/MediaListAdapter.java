/*
 * Adapts a list of Media to a RecyclerView in either grid or list layout. Each MediaVH receives
 * the grid, edit and media-grid-click flags, and the click listener. The flags are read only in
 * onCreateViewHolder, so they must be set before holders are created; later changes affect only
 * new holders.
 */
package com.renrirel.knownuggetssdk.adapters.mediaList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.mediaList.viewHolders.MediaVH;
import com.renrirel.knownuggetssdk.modelClasses.Media;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaVH> {

    private List<Media> mediaList;
    private MediaListItemClickListener listener;
    private boolean isFromMediaGridClick, isEdit, isGrid;

    @NonNull
    @Override
    public MediaVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        // Both branches build the same holder type with the same flags; only the inflated layout
        // differs.
        if(isGrid){
            itemView = inflater.inflate(R.layout.media_list_grid, parent, false);
            return new MediaVH(itemView, isFromMediaGridClick, isEdit, isGrid);

        } else {
            itemView = inflater.inflate(R.layout.media_list_item, parent, false);
            return new MediaVH(itemView, isFromMediaGridClick, isEdit, isGrid);

        }

     }

    /**
     * No notify call is made here, so the view updates only when the caller notifies the adapter.
     */
    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setListener(MediaListItemClickListener listener) {
        this.listener = listener;
    }

     @Override
    public void onBindViewHolder(@NonNull final MediaVH vh, int i) {
        // The listener is passed on every bind, so a listener set after creation reaches existing
        // rows once they rebind.
        vh.setMedia(mediaList.get(i), listener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind happens before setMediaList is called.
        return mediaList == null ? 0 : mediaList.size();
    }

    public void setFromMediaGridClick(boolean fromMediaGridClick) {
        isFromMediaGridClick = fromMediaGridClick;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setGrid(boolean grid) {
        isGrid = grid;
    }

    public interface MediaListItemClickListener {
        void onMediaItemClicked(Media media, int position);
        void onMediaRemoveEditClicked(Media media, int position);
    }
}
