/*
 * Holds one remark-image row: a 240 by 240 thumbnail of a Uri and a close button. Each bind
 * through setImage stores the adapter, the listener and the Uri. A close click then uses them to
 * drop the row from the adapter and tell the listener which Uri was removed.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.images.viewHolder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.images.RemarkImagesAdapter;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class RemarkImageVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SimpleDraweeView ivCaptured;
    private ImageView ivClose;
    private RemarkImagesAdapter adapter;
    private Context context;
    private RemarkImagesAdapter.RemarkImageClickListener listener;
    private Uri uri;

    public RemarkImageVH(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        initViews(itemView);
    }

    private void initViews(View itemView) {
        ivCaptured = itemView.findViewById(R.id.ivCaptured);
        ivClose = itemView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
    }

    private void onCloseClicked() {
        if (adapter != null) {
            // Uses the holder's current position rather than the one it had at bind time, so the
            // right row is removed even after earlier removals.
            adapter.removeItem(getAdapterPosition());
        }

        if (listener != null) {
            // The Uri is the one stored at bind, so it is still known after the row has left the
            // list.
            listener.onRemoved(uri);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            onCloseClicked();
        }
    }

    public void setImage(Uri imageUri, RemarkImagesAdapter adapter, RemarkImagesAdapter.RemarkImageClickListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        this.uri = imageUri;
        try {
            // A failed image load is printed and swallowed, and the bound fields stay set.
            ImageLoaderUtils.setProgressiveTaskThumbnail(ivCaptured, imageUri, 240, 240);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
