/*
 * Adapter over a list of image strings, each shown by an ImageViewHolder inflated from
 * image_list_item. It passes itself to every bind, so a holder can hand the full list to the click
 * listener. The listener is given to holders when they are created, so it must be set before they
 * are created; holders made earlier keep the old value.
 */
package image.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

import image.item.ImageViewHolder;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    public interface OnImageClickListener {
        void onImageClicked(List<String> images, int position);
    }


    public List<String> getItems() {
        return items;
    }

    private List<String> items;
    private OnImageClickListener listener;

    /**
     * The list is only stored; the caller must notify the adapter for rows to refresh.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.image_list_item,
                        parent, false);

        ImageViewHolder imageViewHolder = new ImageViewHolder(view,
                listener);
        return imageViewHolder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bindImage(this,items.get(position));
    }




    @Override
    public int getItemCount() {
        // A null list counts as empty, so setItems may be called after the adapter is attached.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }
}
