/*
 * Backs a RecyclerView of remark images held as a list of Uris, where each row shows a thumbnail
 * with a close button. Rows come in through addItem, which notifies the view, or through setItem,
 * which does not. When a row's close button is pressed, RemarkImageVH calls back into removeItem
 * and then hands the removed Uri to the RemarkImageClickListener. Only the Uri list is written to
 * a Parcel, so a recreated adapter has no listener until setListener is called again.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.images;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.images.viewHolder.RemarkImageVH;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemarkImagesAdapter extends RecyclerView.Adapter<RemarkImageVH> implements Serializable, Parcelable {

    private RemarkImageClickListener listener;
  private List<Uri> imageUris = new ArrayList<>();

  public RemarkImagesAdapter() {
  }

  /**
   * Rebuilds the list from the Uris that writeToParcel wrote, keeping their order.
   */
  public RemarkImagesAdapter(Parcel in) {
        imageUris = in.createTypedArrayList(Uri.CREATOR);
    }

    public static final Creator<RemarkImagesAdapter> CREATOR = new Creator<RemarkImagesAdapter>() {
        @Override
        public RemarkImagesAdapter createFromParcel(Parcel in) {
            return new RemarkImagesAdapter(in);
        }

        @Override
        public RemarkImagesAdapter[] newArray(int size) {
            return new RemarkImagesAdapter[size];
        }
    };

    public void addItem(Uri item) {
        imageUris.add(item);
        // The new Uri sits at the end, so its position is size minus one: with two Uris already
        // held, it lands at 2.
        int index = imageUris.size() - 1;
        notifyItemInserted(index);
    }

    public void removeItem(int adapterPosition) {
        // A holder reports RecyclerView.NO_POSITION when it has no current position, so nothing is
        // removed. An out-of-range index is caught and logged.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            try {
                imageUris.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike addItem, this sends no change notification.
     */
    public void setItem(Uri uri) {
        imageUris.add(uri);
    }

    public void setListener(RemarkImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
  return imageUris != null ? imageUris.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RemarkImageVH holder, int position) {
        // Passes this adapter and the listener so the holder's close button can remove its own row
        // and report its Uri.
        holder.setImage(imageUris.get(position), this, listener);
    }

    @NonNull
    @Override
    public RemarkImageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Runs before inflating, because the row layout holds the SimpleDraweeView that
        // RemarkImageVH looks up.
        KnowNuggetsSDK.getInstance().initialiseFresco(parent.getContext());
        View rootView = inflater.inflate(R.layout.captured_image_item, parent, false);
        return new RemarkImageVH(rootView);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeTypedList(imageUris);
    }

    public interface RemarkImageClickListener {
        void onRemoved(Uri uri);
    }
}
