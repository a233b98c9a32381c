/*
 * Shows a list of image URLs in a RecyclerView, one inflated row per URL, and forwards taps to a
 * listener. On each bind the adapter hands itself to the holder, so a tapped holder can report the
 * adapter's whole URL list together with its own position.
 */
package com.renrirel.knownuggetssdk.adapters.imageList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.imageList.viewHolder.ImageVH;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageVH> {

    private List<String> imageUrls;
    private ImageListItemClickListener listener;

    @Override
    public int getItemCount() {
        if (imageUrls == null) return 0;

        return imageUrls.size();
    }

    public List<String> getUrls() {
        return imageUrls;
    }

    /**
     * Replaces the list without notifying the adapter, so a list already on screen changes only
     * after the caller triggers a refresh.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setListener(ImageListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageVH holder, int position) {
        holder.setImage(this, imageUrls.get(position));
    }

    @NonNull
    @Override
    public ImageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_list_item, parent, false);
        // The listener is captured when the holder is created, so setListener has to run before
        // holders are made for them to report taps.
        return new ImageVH(v, listener);
    }

    public interface ImageListItemClickListener {
        void onImageItemClicked(List<String> imageUrls, int position);
    }
}
