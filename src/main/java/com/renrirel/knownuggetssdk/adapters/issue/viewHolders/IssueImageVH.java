/*
 * Shows an image upload event as a header naming the uploader and a horizontal strip of images
 * built from the "url" of each payload entry. setIssueImage sets the date and header, then gives
 * the nested RecyclerView a fresh ImageListAdapter on every bind. A tap on an image is relayed to
 * the outer listener's onImageClicked with the full URL list and the tapped position.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.imageList.ImageListAdapter;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class IssueImageVH extends BaseIssueVH {
    private TextView tvProgressUserAction;
    private RecyclerView rvImages;
    private ImageView ivRemarkImage;
    private ImageView ivRemarkImage1;
    private TextView tvMore;

    private IssueProgressAdapter.IssueProgressItemClickListener listener;

    public IssueImageVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener,
                        RecyclerView.RecycledViewPool viewPool) {
        super(itemView);

        this.listener = listener;
        initializeViews(itemView);
        // The remarks area is hidden once at construction, and nothing in this holder shows it
        // again.
        hideRemarks();
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        rvImages = itemView.findViewById(R.id.rvImages);
        // With nested scrolling off, the inner horizontal list does not consume vertical scrolls
        // meant for the outer list.
        rvImages.setNestedScrollingEnabled(false);
        rvImages.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    public void setIssueImage(final UserIssue userIssue) {
        showDateTime(userIssue.getTimestamp());
        // The header is set only when the payload has entries, and cleared otherwise.
        if (userIssue.getPayload() != null && !userIssue.getPayload().isEmpty())
            tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.added_images),
                    userIssue.getName()));
        else
            tvProgressUserAction.setText("");

        setImagesList(userIssue);
    }

    private void setImagesList(UserIssue userIssue) {
        // A new adapter and callback per bind mean a recycled row never keeps the previous issue's
        // images.
        ImageListAdapter imageListAdapter = new ImageListAdapter();
        List<String> listImages = new ArrayList<>();

        // The null test sits in the loop condition, so a null payload yields an empty list; an
        // entry without "url" adds a null element.
        for (int i = 0; userIssue.getPayload() != null && i < userIssue.getPayload().size(); i++) {
            listImages.add(((String) userIssue.getPayload().get(i).get("url")));
        }
        imageListAdapter.setImageUrls(listImages);
        imageListAdapter.setListener(new ImageListAdapter.ImageListItemClickListener() {
            @Override
            public void onImageItemClicked(List<String> list, int position) {
                // A null outer listener turns the tap into a no-op.
                if (listener != null)
                    listener.onImageClicked(list, position);
            }
        });
        rvImages.setAdapter(imageListAdapter);
    }
}
