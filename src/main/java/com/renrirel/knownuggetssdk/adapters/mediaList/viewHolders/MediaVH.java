/*
 * Binds one media item's thumbnail into a list or grid cell and reports taps back through a
 * MediaListAdapter.MediaListItemClickListener. The constructor looks up the views and decides the
 * remove button's starting visibility. setMedia stores the media and listener that onClick later
 * forwards, together with the adapter position, so taps report nothing until it has run. In edit
 * mode each bind decides the remove button again from the media type.
 */
package com.renrirel.knownuggetssdk.adapters.mediaList.viewHolders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.mediaList.MediaListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

/**
 * Exposed to responsible for handling clicks on the appropriate views of media
 *
 */
public class MediaVH extends BaseVH implements View.OnClickListener {
    private SimpleDraweeView ivThumbnail;
    private ImageButton ibPlay;
    private RelativeLayout rlPlay;
    private ImageView ivRemove;
    private Media media;
    private MediaListAdapter.MediaListItemClickListener listener;
    /**
     * isGrid is set before initViews because grid cells look up no play views, so in grid mode
     * ibPlay and rlPlay stay null.
     */
    private boolean isGrid, isEdit;

    public MediaVH(View itemView, boolean showRemoveAlways, boolean isEdit, boolean isGrid) {
        super(itemView);
        this.isGrid = isGrid;
        initViews(itemView);
        this.isEdit = isEdit;
        // Outside these two cases the remove button keeps whatever visibility the layout gives it.
        if (showRemoveAlways) {
            ivRemove.setVisibility(View.VISIBLE);
        } else {
            if (isEdit) {
                ivRemove.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews(View view) {
        ivThumbnail = view.findViewById(R.id.ivThumbnail);
        ivRemove = view.findViewById(R.id.ivRemove);

        if (!isGrid) {
            ibPlay = view.findViewById(R.id.ibPlay);
            rlPlay = view.findViewById(R.id.rlPlay);
            ibPlay.setOnClickListener(this);
            rlPlay.setOnClickListener(this);
        }
        ivThumbnail.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
    }

    private void setMediaPhoto(Media media) {

        // Both branches load the local URI into the thumbnail; a loading exception is printed and
        // the cell keeps its previous image.
        if (media.getMediaType().equalsIgnoreCase("video")) {
            try {
                ImageLoaderUtils.setProgressiveImageFromLocalUri(
                        media.getUri(),
                        ivThumbnail
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ImageLoaderUtils.setProgressiveImageFromLocalUri(
                        media.getUri(),
                        ivThumbnail
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In edit mode, video and pdf items (matched ignoring case) hide the remove button and all
        // other types show it, so every bind resets a recycled cell.
        if (isEdit) {
            if(media.getMediaType().equalsIgnoreCase("video") || media.getMediaType().equalsIgnoreCase("pdf")) {
                ivRemove.setVisibility(View.GONE);
            } else {
                ivRemove.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The thumbnail and both play views share one action; views with any other id are ignored.
        if (view.getId() == R.id.ivThumbnail ||
                view.getId() == R.id.rlPlay ||
                view.getId() == R.id.ibPlay) {
            onImageClick();
        } else if (view.getId() == R.id.ivRemove) {
            onRemoveClicked();
        }
    }

    public void onImageClick() {
        // Taps before setMedia, or with a null listener, do nothing.
        if (listener != null)
            listener.onMediaItemClicked(media, getAdapterPosition());
    }

    public void onRemoveClicked() {
        if (listener != null)
            listener.onMediaRemoveEditClicked(media, getAdapterPosition());
    }

    public void setMedia(Media media, MediaListAdapter.MediaListItemClickListener listener) {
        this.media = media;
        this.listener = listener;
        setMediaPhoto(media);
    }
}
