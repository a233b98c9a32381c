/*
 * Shows one image tile of an ImageListAdapter. bindImage records the owning adapter and loads the
 * image string into the drawee with a corner radius of 0. A tap on the llImage container passes
 * the adapter's whole list and this holder's position to the OnImageClickListener given at
 * construction, so the receiver can page through all the images.
 */
package image.item;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import image.list.ImageListAdapter;
import image.list.ImageListAdapter.OnImageClickListener;
import recycler.ContextViewHolder;

public class ImageViewHolder extends ContextViewHolder implements View.OnClickListener {

    private SimpleDraweeView imageView;
    private ImageListAdapter adapter;
    private OnImageClickListener listener;
    private LinearLayout container;

    public ImageViewHolder(View itemView, OnImageClickListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        imageView = itemView.findViewById(AppResources.id.ivImage);
        container = itemView.findViewById(AppResources.id.llImage);
        container.setOnClickListener(this);
    }

    /**
     * Nothing is sent until bindImage has set the adapter. The position comes from
     * getAdapterPosition and is passed on unchanged, including -1 while the item is being removed.
     */
    private void notifyImageClicked() {
        if (listener != null && adapter != null) {
            listener.onImageClicked(adapter.getItems(), getAdapterPosition());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.llImage) {
            notifyImageClicked();
        }
    }


    public void bindImage(ImageListAdapter adapter, String image) {
        LogUtils.LOGD("Issue image", image);
        this.adapter = adapter;
        // A null or empty image skips loading, so the drawee keeps its previous content.
        if (image != null && !image.isEmpty()) {
            try {
                ImageLoaderUtils.setProgressiveImageWithRoundedCorners(imageView, image, 0, this.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
