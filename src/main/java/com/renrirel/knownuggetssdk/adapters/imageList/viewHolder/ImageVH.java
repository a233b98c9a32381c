/*
 * Binds one image URL into a Fresco drawee view with rounded corners and turns taps on its
 * container into a listener call. Binding stores the adapter, so a later tap can pass the
 * adapter's full URL list and this holder's current position.
 */
package com.renrirel.knownuggetssdk.adapters.imageList.viewHolder;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.imageList.ImageListAdapter;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

public class ImageVH extends BaseVH implements View.OnClickListener {

    private ImageListAdapter.ImageListItemClickListener listener;
    /**
     * Set on each bind. Until the first bind it is null, and taps are ignored.
     */
    private ImageListAdapter adapter;
    private SimpleDraweeView ivImage;
    private LinearLayout llImage;

    public ImageVH(View itemView, ImageListAdapter.ImageListItemClickListener listener) {

        super(itemView);

        this.listener = listener;

        initializeViews(itemView);
    }

    private void initializeViews(View v) {

        ivImage = v.findViewById(R.id.ivImage);
        llImage = v.findViewById(R.id.llImage);

        // Only the container layout gets the click handler, and onClick checks the view id before
        // acting.
        llImage.setOnClickListener(this);
    }

    private void onImageItemClicked() {

        if (listener != null && adapter != null) {
            // getAdapterPosition is read at tap time, so it follows the item if rows have shifted
            // since it was bound.
            listener.onImageItemClicked(adapter.getUrls(), getAdapterPosition());
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.llImage) {
            onImageItemClicked();
        }
    }

    public void setImage(ImageListAdapter adapter, String imgUrl) {

        LogUtils.LOGD("Issue image", imgUrl);

        this.adapter = adapter;

        // A null or empty URL loads nothing and clears whatever image a recycled holder showed
        // before.
        if (imgUrl != null && !imgUrl.isEmpty()) {

            // A load failure is printed and swallowed, which leaves the view showing whatever it
            // had before.
            try {
                ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivImage, imgUrl, 0, getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ivImage.setImageURI((String) null);
        }
    }
}
