/*
 * Binds one document row of the media center: its date, its title, an optional size, and a tap
 * that opens the PDF in an in-app renderer when the device is online. Entries with no PDF URL, or
 * marked deleted, are left unbound.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

public class MediaCenterDocViewHolder extends RecyclerView.ViewHolder {
    TextView timestampView, nameView, sizeView;
    RelativeLayout parentLayout;

    public MediaCenterDocViewHolder(@NonNull View itemView) {
        super(itemView);
        timestampView = itemView.findViewById(AppResources.id.doc_timestamp);
        nameView = itemView.findViewById(AppResources.id.doc_name);
        parentLayout = itemView.findViewById(AppResources.id.row_doc_parent_layout);
        sizeView = itemView.findViewById(AppResources.id.pdf_size);
    }


    /**
     * Returns early for an entry with an empty PDF URL or a deleted flag, leaving every view and
     * the click listener untouched.
     */
    public void setMediaData(final ChatMessage message) {
        if ((message.getPdfURL().isEmpty())
                || message.isDeleted())
            return;

        timestampView.setText(TimeUtils.getDateStringChatDoc((Long) message.getTimestamp()));
        nameView.setText(message.getPdfTitle());

        // A size of zero hides the label; otherwise it shows the formatted byte count followed by
        // " - ".
        if (message.getSize() == 0) {
            sizeView.setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(AppUtils.bytes2String(message.getSize()) + " - ");
        }


        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked when the row is tapped, not when it is bound; an offline
                // tap only shows a short toast.
                if (NetworkUtils.isNetworkConnected(parentLayout.getContext())) {
                    if (!message.getPdfURL().isEmpty()) {
                        Intent intent = new Intent(itemView.getContext(), PdfRenderActivity.class);
                        // The renderer reads the address from the "url" extra.
                        intent.putExtra("url", message.getPdfURL());
                        itemView.getContext().startActivity(intent);
                    }
                } else {
                    Toast.makeText(parentLayout.getContext(), AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
