/*
 * Shows a list of Media with one of three item layouts. Boolean flags choose the layout and are
 * also passed to each MediaViewHolder. Setters only store values and never notify, so the flags
 * must be set before holders are created, and setMedia must be followed by a notify call from the
 * caller.
 */
package media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaViewHolder;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Media;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaViewHolder> {

    public interface MediaListener {
        void onMediaItemClicked(Media media, int position);
        void onMediaRemoveEditClicked(Media media, int position);
    }

    /**
     * Can be null. getItemCount then reports 0.
     */
    private List media;
    private MediaListener listener;
    private boolean showOverlay;
    private boolean showCaption;
    private boolean gridLayout;
    private boolean horizontalLayout;
    /**
     * The adapter keeps a reference to this list and does not refresh the view itself.
     */
    public void setMedia(List media) {
        this.media = media;
    }
    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }
    public void setGridLayout(boolean gridLayout) {
        this.gridLayout = gridLayout;
    }
    public void setHorizontalLayout(boolean horizontalLayout) {
        this.horizontalLayout = horizontalLayout;
    }
    @Override
    public int getItemCount() {
        return null == media ? 0 : media.size();
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        // The current listener is passed on every bind, so a listener set later takes effect the
        // next time a row is bound.
        holder.bind((Media) media.get(position), listener);
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v;
        // Grid wins over horizontal, which wins over the plain list. If both flags are true, the
        // grid layout is used.
        if (gridLayout){
            v = layoutInflater.inflate(AppResources.layout.media_list_grid, parent, false);
            return new MediaViewHolder(v,showOverlay,showCaption,gridLayout,horizontalLayout);
        } else if (horizontalLayout) {
            v = layoutInflater.inflate(AppResources.layout.media_horizontal_list_item, parent, false);
            return new MediaViewHolder(v,showOverlay,showCaption,gridLayout,horizontalLayout);
        }else {
            v = layoutInflater.inflate(AppResources.layout.media_list_item, parent, false);
            return new MediaViewHolder(v,showOverlay,showCaption,gridLayout,horizontalLayout);
        }

    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }
    public void setShowCaption(boolean showCaption) {
        this.showCaption = showCaption;
    }
}
