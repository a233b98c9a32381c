package app.media;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import media.list.MediaListAdapter;

/**
 * One media item of MediaListAdapter: its thumbnail, with a play overlay on videos when
 * showOverlay is set (not in the grid), and the file name as caption when showCaption is set.
 * The thumbnail and the overlay report an item click, the remove icon a remove click. The
 * horizontal layout differs only by the layout file it is inflated from.
 */
public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final SimpleDraweeView thumbnailView;
    private final View playOverlay;
    private final ImageView removeView;
    private final TextView captionView;
    private final boolean showOverlay;
    private final boolean showCaption;
    private final boolean gridLayout;
    private Media media;
    private MediaListAdapter.MediaListener listener;

    public MediaViewHolder(View itemView, boolean showOverlay, boolean showCaption, boolean gridLayout, boolean horizontalLayout) {
        super(itemView);
        this.showOverlay = showOverlay;
        this.showCaption = showCaption;
        this.gridLayout = gridLayout;
        thumbnailView = itemView.findViewById(R.id.ivThumbnail);
        playOverlay = itemView.findViewById(R.id.rlPlay);
        removeView = itemView.findViewById(R.id.ivRemove);
        captionView = itemView.findViewById(R.id.tvName);
        thumbnailView.setOnClickListener(this);
        if (playOverlay != null) playOverlay.setOnClickListener(this);
        if (removeView != null) removeView.setOnClickListener(this);
    }

    public void bind(Media media, MediaListAdapter.MediaListener listener) {
        this.media = media;
        this.listener = listener;
        Uri uri = media.getUri();
        if (uri != null) {
            ImageLoaderUtils.setProgressiveImageFromLocalUri(uri, thumbnailView);
        }
        boolean isVideo = "video".equalsIgnoreCase(media.getMediaType());
        if (playOverlay != null) {
            playOverlay.setVisibility(showOverlay && isVideo && !gridLayout ? View.VISIBLE : View.GONE);
        }
        if (captionView != null) {
            String name = uri == null ? null : uri.getLastPathSegment();
            captionView.setVisibility(showCaption && name != null ? View.VISIBLE : View.GONE);
            captionView.setText(name);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) return;
        if (view == removeView) {
            listener.onMediaRemoveEditClicked(media, getAdapterPosition());
        } else {
            listener.onMediaItemClicked(media, getAdapterPosition());
        }
    }
}
