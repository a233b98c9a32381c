/*
 * Binds one image cell of the media center. It loads the entry's image, or its GIF when no image
 * URL is set, as a center-cropped progressive image, and reports taps to the adapter's listener by
 * position.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterImageAdapter;

public class MediaCenterImageViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView imageView;

    public MediaCenterImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(AppResources.id.chat_media_center_sdv);
    }

    public void setData(final ChatMessage message, final Context mContext, final MediaCenterImageAdapter.OnImageClickListener clickListener) {
        // Entries with neither an image nor a GIF URL, or marked deleted, are skipped without
        // binding.
        if (!message.getImageURL().isEmpty() || !message.getGifURL().isEmpty()) {
            if (message.isDeleted())
                return;
            String url = message.getImageURL();
            // The image URL wins when both are present; the GIF URL is only the fallback.
            if (url == null || url.isEmpty()) {
                url = message.getGifURL();
            }
            ImageLoaderUtils.setProgressiveImageCenterCropResize(imageView, url);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // The position is read at click time, so it reflects moves since binding
                        // and can be -1 when the holder no longer has an adapter position.
                        clickListener.onImageClicked(getAdapterPosition());
                    }
                }
            });
        }
    }

}
