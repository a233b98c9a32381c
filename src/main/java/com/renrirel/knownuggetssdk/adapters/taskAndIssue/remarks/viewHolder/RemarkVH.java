/*
 * Binds a single HistoryRemark into a row: author name, relative time, progress percent, remark
 * text and a thumbnail area with a "+N more" label. setRemark stores the remark and listener, then
 * fills each view. Taps on the image, the overlay or the more label all report image index 0 to
 * the listener, together with the holder's adapter position. getContext is inherited from BaseVH.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.remarks.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.remarks.RemarksListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;

public class RemarkVH extends BaseVH implements View.OnClickListener {

    private TextView tvAuthorName, tvRemarkedOn, tvPercent, tvRemarks, tvPercentComplete, tvMore;
    private ImageView ivRemarkImage;
    private View viewOverlay;

    /**
     * Both are replaced on every bind, so after the holder is recycled a click refers to the row's
     * current remark.
     */
    private RemarksListAdapter.RemarkItemClickListener listener;
    private HistoryRemark historyRemark;

    public RemarkVH(@NonNull View itemView) {
        super(itemView);
        initViews(itemView);
    }

    /**
     * Hides the image, overlay and label together, so none of the three is ever left showing
     * alone.
     */
    private void hideRemarkThumbnail() {
        ivRemarkImage.setVisibility(View.GONE);
        viewOverlay.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
    }

    private void initViews(@NonNull View itemView) {
        tvAuthorName = itemView.findViewById(R.id.tvAuthorName);
        tvRemarkedOn = itemView.findViewById(R.id.tvRemarkedOn);
        tvPercent = itemView.findViewById(R.id.tvPercent);
        tvRemarks = itemView.findViewById(R.id.tvRemarks);
        tvPercentComplete = itemView.findViewById(R.id.tvPercentComplete);
        ivRemarkImage = itemView.findViewById(R.id.ivRemarkImage);
        viewOverlay = itemView.findViewById(R.id.viewOverlay);
        tvMore = itemView.findViewById(R.id.tvMore);

        // All three views share this holder as their click listener and are told apart by id in
        // onClick.
        ivRemarkImage.setOnClickListener(this);
        viewOverlay.setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }

    private void onRemarkImageClicked() {
        if(listener != null) {
            // Always passes index 0, because this layout has a single thumbnail slot whichever of
            // the three views was tapped.
            listener.onRemarkImageClicked(historyRemark, getAdapterPosition(), 0);
        }
    }

    /**
     * A null or empty image list both hide the thumbnail area. Any other list shows it.
     */
    private void setRemarkImageThumbnail(HistoryRemark historyRemark) {
        if(historyRemark.getImages() == null) {
            hideRemarkThumbnail();
        } else if (historyRemark.getImages().isEmpty()) {
            hideRemarkThumbnail();
        } else {
            showRemarkThumbnail();
            // With 4 images the label reads "+3" followed by the more string. With exactly one
            // image the label is blank but stays visible.
            if (historyRemark.getImages().size() > 1) {
                tvMore.setText("+" + (historyRemark.getImages().size() - 1)
                        + getContext().getString(R.string.more));
            } else {
                tvMore.setText("");
            }
        }
    }

    private void showRemarkThumbnail() {
        ivRemarkImage.setVisibility(View.VISIBLE);
        viewOverlay.setVisibility(View.VISIBLE);
        tvMore.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ivRemarkImage) {
            onRemarkImageClicked();
        } else if(view.getId() == R.id.viewOverlay) {
            onRemarkImageClicked();
        } else if(view.getId() == R.id.tvMore) {
            onRemarkImageClicked();
        }
    }

    public void setRemark(User author, HistoryRemark historyRemark, RemarksListAdapter.RemarkItemClickListener listener) {
        this.historyRemark = historyRemark;
        this.listener = listener;
        // A non-null author takes priority. With a null author, the remark's user must be
        // non-null, because it is dereferenced directly.
        if(author != null) {
            tvAuthorName.setText(author.getFirstName() + " " + author.getLastName());
        } else {
            tvAuthorName.setText(historyRemark.getUser().getFirstName()
                    + " " + historyRemark.getUser().getLastName());
        }
        String createdAt = TimeAgo.getTimeAgo(getContext(), historyRemark.getCreatedAt());
        // A null or empty relative time falls back to the just_now string.
        if(createdAt == null || createdAt.isEmpty()) {
            tvRemarkedOn.setText(R.string.just_now);
        } else {
            tvRemarkedOn.setText(createdAt);
        }

        // A null progress shows the na string and hides the percent-complete label. Any other
        // value is shown as is and the label reappears, which matters when a recycled row had it
        // hidden.
        if(historyRemark.getProgress() == null) {
            tvPercent.setText(R.string.na);
            tvPercentComplete.setVisibility(View.GONE);
        } else {
            tvPercent.setText(historyRemark.getProgress());
            tvPercentComplete.setVisibility(View.VISIBLE);
        }
        tvRemarks.setText(historyRemark.getRemarks());

        // Passes the stored field, which equals the parameter set just above.
        setRemarkImageThumbnail(this.historyRemark);
    }
}
