/*
 * Fills one remark row from a HistoryRemark: the author name, a relative time, the remark text, an
 * optional progress value and up to three image thumbnails. The showImages flag given at
 * construction picks between two layouts. Without it, only a single image slot and the percent
 * texts are used. With it, two more thumbnails, an image container, a "+N more" counter and a
 * clickable percent block are also used. bindData stores the remark and listener, and onClick
 * later reports them to OnRemarkClickListener as either an image click with an index or a remark
 * text click.
 */
package remark;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import recycler.ContextViewHolder;

import remark.RemarkAdapter.OnRemarkClickListener;

public class RemarkViewHolder extends ContextViewHolder implements View.OnClickListener {

    /**
     * Fixed at construction. When false, remarkImage1, remarkImage2, imagesLayout and moreText are
     * never looked up and stay null, so every use of them below sits behind this flag.
     */
    private boolean showImages = false;
    private TextView authorText;
    private TextView timeText;
    private TextView percentText;
    private TextView remarksText;
    private TextView percentCompleteText;
    private SimpleDraweeView remarkImage, remarkImage1, remarkImage2;
    private OnRemarkClickListener listener;
    /**
     * Replaced on each bind so clicks report the remark and listener from the latest bindData
     * call.
     */
    private HistoryRemark remark;
    private TextView moreText;
    private LinearLayout imagesLayout, percentLayout;

    public RemarkViewHolder(View itemView, boolean showImages) {
        super(itemView);
        this.showImages = showImages;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        authorText = (TextView) itemView.findViewById(AppResources.id.tvAuthorName);
        timeText = (TextView) itemView.findViewById(AppResources.id.tvRemarkedOn);
        percentText = (TextView) itemView.findViewById(AppResources.id.tvPercent);
        remarksText = (TextView) itemView.findViewById(AppResources.id.tvRemarks);
        percentCompleteText = (TextView) itemView.findViewById(AppResources.id.tvPercentComplete);
        remarkImage = (SimpleDraweeView) itemView.findViewById(AppResources.id.ivRemarkImage);
        percentLayout = (LinearLayout) itemView.findViewById(AppResources.id.llPercent);

        // These four views are clickable in both layouts.
        remarkImage.setOnClickListener(this);
        remarksText.setOnClickListener(this);
        percentText.setOnClickListener(this);
        percentCompleteText.setOnClickListener(this);

        // With showImages the inflated layout must contain these ids, because each view found is
        // used immediately. Only in this layout do percentLayout and the extra image views get the
        // click listener.
        if (showImages) {
            remarkImage1 = (SimpleDraweeView) itemView.findViewById(AppResources.id.ivRemarkImage1);
            remarkImage2 = (SimpleDraweeView) itemView.findViewById(AppResources.id.ivRemarkImage2);
            imagesLayout = (LinearLayout) itemView.findViewById(AppResources.id.llImages);
            moreText = (TextView) itemView.findViewById(AppResources.id.tvMore);
            remarkImage1.setOnClickListener(this);
            remarkImage2.setOnClickListener(this);
            moreText.setOnClickListener(this);
            percentLayout.setOnClickListener(this);
        }
    }

    /**
     * Reveals the whole image block. bindImages then hides the slots a given image count does not
     * fill.
     */
    private void showImageViews() {
        if (showImages) {
            imagesLayout.setVisibility(View.VISIBLE);
            remarkImage1.setVisibility(View.VISIBLE);
            remarkImage2.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
        }
        remarkImage.setVisibility(View.VISIBLE);
    }

    /**
     * With showImages false, only the single remarkImage exists to hide.
     */
    private void hideImageViews() {
        if (showImages) {
            imagesLayout.setVisibility(View.GONE);
            remarkImage1.setVisibility(View.GONE);
            remarkImage2.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        }
        remarkImage.setVisibility(View.GONE);
    }


    /**
     * Every field a previous remark set is overwritten, apart from the author text when both
     * loggedInUser and the remark's user are null, which leaves the recycled text in place.
     */
    public void bindData(User loggedInUser, HistoryRemark remark, OnRemarkClickListener listener) {
        this.remark = remark;
        this.listener = listener;
        bindAuthor(loggedInUser, remark);
        bindTime(remark);
        bindRemarkText(remark);
        bindPercent(remark);
        bindImages(this.remark);
    }

    private void bindAuthor(User loggedInUser, HistoryRemark remark) {
        // A non-null loggedInUser takes precedence over the remark's own user. The trim drops the
        // joining space when a name part is empty: first "Ana" and last "" give "Ana " and then
        // "Ana".
        if (loggedInUser != null) {
            authorText.setText(
                    String.format("%s %s",
                            loggedInUser.getFirstName(),
                            loggedInUser.getLastName()).trim());
        } else if (remark.getUser() != null) {
            authorText.setText(
                    String.format("%s %s",
                            remark.getUser().getFirstName(),
                            remark.getUser().getLastName()).trim());
        }
    }

    private void bindTime(HistoryRemark remark) {
        String time = TimeAgo.getTimeAgo(getContext(), remark.getCreatedAt());
        // A null or empty relative time from TimeAgo falls back to the just_now string resource.
        if (time == null || time.isEmpty()) {
            timeText.setText(AppResources.string.just_now);
        } else {
            timeText.setText(time);
        }
    }

    private void bindRemarkText(HistoryRemark remark) {
        remarksText.setText(remark.getRemarks());
    }

    /**
     * A progress of null or "0" hides the percentage: the whole percentLayout with showImages,
     * the two text views otherwise.
     */
    private void bindPercent(HistoryRemark remark) {
        // Only the exact string "0" counts as zero, so values such as "0.0" or "00" still show.
        boolean show = remark.getProgress() != null && !remark.getProgress().equalsIgnoreCase("0");
        if (showImages) {
            percentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            percentText.setVisibility(show ? View.VISIBLE : View.GONE);
            percentCompleteText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            // The progress text is shown as given. For example, "40" puts "40" in percentText, and
            // no percent sign is added here.
            percentText.setText(remark.getProgress());
            percentCompleteText.setVisibility(View.VISIBLE);
        }
    }

    private void bindImages(HistoryRemark remark) {
        // A null image list and an empty one are both treated as no images, hiding every image
        // slot.
        if (remark.getImages() == null) {
            hideImageViews();
        } else {
            if (remark.getImages().isEmpty()) {
                hideImageViews();
                return;
            }
            // Every slot is revealed first. The count branches below then hide the ones a remark
            // does not use.
            showImageViews();
            if (!showImages) {
                // In the single-image layout only the first entry is loaded, whatever the list
                // size. A failed load, including a ClassCastException for a non-String entry, is
                // printed instead of aborting the bind.
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage, (String) remark.getImages().get(0), 0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (remark.getImages().size() > 3) {
                remarkImage.setVisibility(View.VISIBLE);
                remarkImage1.setVisibility(View.VISIBLE);
                remarkImage2.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.VISIBLE);
                // One try covers all three loads, so a failure on an earlier image skips the loads
                // after it.
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage, (String) remark.getImages().get(0), 0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage1, (String) remark.getImages().get(1), 0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage2, (String) remark.getImages().get(2), 0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                moreText.setText("+" + (remark.getImages().size() - 3) + itemView.getContext().getString(AppResources.string.more));
            } else if (remark.getImages().size() == 3) {
                remarkImage.setVisibility(View.VISIBLE);
                remarkImage1.setVisibility(View.VISIBLE);
                remarkImage2.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage, (String) remark.getImages().get(0), 0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage1, (String) remark.getImages().get(1), 0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage2, (String) remark.getImages().get(2), 0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (remark.getImages().size() == 2) {
                remarkImage.setVisibility(View.VISIBLE);
                remarkImage1.setVisibility(View.VISIBLE);
                remarkImage2.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage, (String) remark.getImages().get(0), 0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage1, (String) remark.getImages().get(1), 0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (remark.getImages().size() == 1) {
                remarkImage.setVisibility(View.VISIBLE);
                remarkImage1.setVisibility(View.GONE);
                remarkImage2.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(remarkImage, (String) remark.getImages().get(0), 0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The thumbnail slots map to image indexes 0, 1 and 2. tvMore maps to 3, the first image
        // beyond the three thumbnails shown.
        if (v.getId() == AppResources.id.ivRemarkImage) {
            dispatchImageClick(0);
        } else if (v.getId() == AppResources.id.ivRemarkImage1) {
            dispatchImageClick(1);
        } else if (v.getId() == AppResources.id.ivRemarkImage2) {
            dispatchImageClick(2);
        } else if (v.getId() == AppResources.id.viewOverlay) {
            //do nothing
        } else if (v.getId() == AppResources.id.tvMore) {
            dispatchImageClick(3);
        } else if (v.getId() == AppResources.id.llPercent || v.getId() == AppResources.id.tvRemarks
                || v.getId() == AppResources.id.tvPercent
                || v.getId() == AppResources.id.tvPercentComplete) {
            if (listener != null) {
                listener.onRemarkTextClicked(remark, getAdapterPosition());
            }
        } else if (v.getId() == AppResources.id.tvMore) {
            dispatchImageClick(3);
        }
    }

    /**
     * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while adapter changes are pending,
     * and that value is passed on as it is.
     */
    private void dispatchImageClick(int index) {
        if (listener != null) {
            listener.onRemarkImageClicked(remark, getAdapterPosition(), index);
        }
    }
}
