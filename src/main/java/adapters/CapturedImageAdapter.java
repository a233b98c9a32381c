/*
 * Keeps an ordered list of image URIs and shows each one as a thumbnail row. Pressing a row's
 * close button removes that URI from the list, animates the removal and then passes the URI to the
 * registered listener. addImage records a URI without telling the RecyclerView, so the caller must
 * refresh the view itself, while addImageAndNotify announces the new last row.
 */
package adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the images attached to a remark, each with a close button that removes it and
 * tells the RemovalListener.
 */
public class CapturedImageAdapter extends RecyclerView.Adapter<CapturedImageAdapter.CapturedImageVH> {

    /**
     * The list order is the display order. Duplicates are allowed, and removal goes by index, so
     * only the tapped entry is dropped.
     */
    private final List<Uri> images = new ArrayList<>();
    private RemovalListener removalListener;

    public interface RemovalListener {
        void onRemoved(Uri uri);
    }

    public void setRemovalListener(RemovalListener removalListener) {
        this.removalListener = removalListener;
    }

    /** Adds without a change notification. */
    public void addImage(Uri uri) {
        images.add(uri);
    }

    public void addImageAndNotify(Uri uri) {
        images.add(uri);
        // The new URI is always the last entry: with 2 images the list grows to 3 and row 2 is
        // announced.
        notifyItemInserted(images.size() - 1);
    }

    @NonNull
    @Override
    public CapturedImageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.captured_image_item, parent, false);
        return new CapturedImageVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CapturedImageVH holder, int position) {
        holder.image.setImageURI(images.get(position));
        holder.close.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, because earlier removals shift
            // rows without rebinding them. After row 0 is removed, the old row 2 is at index 1.
            int index = holder.getAdapterPosition();
            // A tap that arrives while the row has no adapter position, such as a second tap
            // during its removal, is ignored.
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // The list shrinks before notifyItemRemoved, so the count the RecyclerView reads
            // already matches the removal.
            Uri removed = images.remove(index);
            notifyItemRemoved(index);
            // The listener is optional and runs only after the list and the view have been
            // updated.
            if (removalListener != null) {
                removalListener.onRemoved(removed);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class CapturedImageVH extends RecyclerView.ViewHolder {

        final SimpleDraweeView image;
        final ImageView close;

        CapturedImageVH(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(AppResources.id.ivCaptured);
            close = itemView.findViewById(AppResources.id.ivClose);
        }
    }
}
