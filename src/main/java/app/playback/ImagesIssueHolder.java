/*
 * Renders a row for an images-added event. bind sets the time and the action text, then bindImages
 * builds a horizontal list from the "url" of each payload entry. Image taps go to the timeline
 * listener along with the whole URL list and the tapped position.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import image.list.ImageListAdapter;
import issue.timeline.IssueTimelineAdapter;

public class ImagesIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private IssueTimelineAdapter.IssueActionListener listener;
    private RecyclerView imagesRecycler;

    public ImagesIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener, RecyclerView.RecycledViewPool recycledViewPool) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
        // Remarks are hidden once at construction, since no bind path here shows them.
        hideRemarks();
    }

    /**
     * A fresh adapter replaces the old one on each bind with a payload. A null payload clears
     * the adapter so no previous images remain.
     */
    private void bindImages(UserIssue issue) {
        ImageListAdapter imagesAdapter = new ImageListAdapter();
        List<String> imageUrls = new ArrayList<>();

        if (issue.getPayload() == null) {
            imagesRecycler.setAdapter(null);
            return;
        }

        for (int i = 0; i < issue.getPayload().size(); i++) {
            // Each entry's "url" is cast to String, so a non-String value throws
            // ClassCastException, while a null is added as-is. A payload [{url:"a"},{url:"b"}]
            // gives ["a","b"].
            imageUrls.add((String) issue.getPayload().get(i).get("url"));
        }

        imagesAdapter.setItems(imageUrls);

        imagesAdapter.setListener(new ImageListAdapter.OnImageClickListener() {
            @Override
            public void onImageClicked(List<String> urls, int position) {
                // The listener is checked when the tap happens, not when the adapter is built.
                if (listener != null) {
                    listener.onImageClicked(urls, position);
                }
            }
        });
        imagesRecycler.setAdapter(imagesAdapter);
    }

    private void bindViews(View view) {
        userActionText = view.findViewById(R.id.tvProgressUserAction);
        imagesRecycler = view.findViewById(R.id.rvImages);
        // Nested scrolling is off so this horizontal list does not take over vertical scroll from
        // the enclosing timeline.
        imagesRecycler.setNestedScrollingEnabled(false);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void bind(UserIssue userIssue) {
        setDateTime(userIssue.getTimestamp());

        // With no images the action text is cleared.
        if (userIssue.getPayload() != null && !userIssue.getPayload().isEmpty()) {
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.added_images), new String[]{userIssue.getName()}));
        } else {
            userActionText.setText("");
        }
        // Runs even for an empty payload. A non-null empty list yields an adapter with no items,
        // and a null payload removes the adapter.
        bindImages(userIssue);
    }

}
