/*
 * Binds one video cell of the media center by showing the entry's preview image, not the video
 * itself, and passing taps to the listener by adapter position.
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
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterVideoAdapter;

public class MediaCenterVideoViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView imageView;

    public MediaCenterVideoViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(AppResources.id.chat_media_center_sdv);
    }

    public void setData(final ChatMessage chatMessage, final Context mContext, final MediaCenterVideoAdapter.OnImageClickListener clickListener) {
        // An empty preview URL or a deleted flag leaves the cell unbound.
        if (!chatMessage.getImgURL().isEmpty()) {
            if (chatMessage.isDeleted())
                return;
            ImageLoaderUtils.setThumbnailFitXY(imageView, chatMessage.getImgURL());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // MediaCenterVideoView handles this listener type by ignoring negative
                        // positions and otherwise opening the video at that index.
                        clickListener.onImageClicked(getAdapterPosition());
                    }
                }
            });
        }
    }
}
