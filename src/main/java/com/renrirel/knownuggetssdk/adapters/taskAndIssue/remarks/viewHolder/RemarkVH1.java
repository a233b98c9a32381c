/*
 * Renders a HistoryRemark row in one of two layouts, chosen by isSharedTask at construction. The
 * flag decides which views initViews looks up. Shared rows also have two extra image slots, an
 * image container, a more label and a clickable percent container, so every method that touches
 * those views checks the flag first. setRemark is the bind entry point: it stores the remark and
 * listener, then fills author, time, text, progress and images in that order. Clicks go to the
 * RemarkItemClickListener with the adapter position. Image taps pass the tapped slot index, and
 * taps on the text or percent views go to onRemarkTextClicked.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.remarks.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.remarks.RemarksListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class RemarkVH1 extends BaseVH implements View.OnClickListener {

    private TextView tvAuthorName, tvRemarkedOn, tvPercent, tvRemarks, tvPercentComplete, tvMore;
    /**
     * Images are loaded into these through ImageLoaderUtils. ivRemarkImage1 and ivRemarkImage2
     * stay null when the row is not shared.
     */
    private SimpleDraweeView ivRemarkImage, ivRemarkImage1, ivRemarkImage2;

    private RemarksListAdapter.RemarkItemClickListener listener;
    private HistoryRemark historyRemark;
    /**
     * Fixed at construction. It must match the inflated layout, since the shared-only ids are
     * looked up only when it is true.
     */
    private boolean isSharedTask;
    /**
     * llImages is assigned only in shared mode. llPercent is looked up in both modes but is read
     * and given a click listener only in shared mode.
     */
    private LinearLayout llImages, llPercent;


    public RemarkVH1(@NonNull View itemView, boolean isSharedTask) {
        super(itemView);
        this.isSharedTask = isSharedTask;
        initViews(itemView);
    }

    /**
     * In shared mode, the container, the extra slots and the label are hidden. In both modes the
     * first slot is hidden. The flag check keeps the non-shared path away from fields that are
     * null there.
     */
    private void hideRemarkThumbnail() {
        if(isSharedTask) {
            llImages.setVisibility(View.GONE);
            ivRemarkImage1.setVisibility(View.GONE);
            ivRemarkImage2.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        }
        ivRemarkImage.setVisibility(View.GONE);
    }

    private void initViews(@NonNull View itemView) {
        tvAuthorName = itemView.findViewById(R.id.tvAuthorName);
        tvRemarkedOn = itemView.findViewById(R.id.tvRemarkedOn);
        tvPercent = itemView.findViewById(R.id.tvPercent);
        tvRemarks = itemView.findViewById(R.id.tvRemarks);
        tvPercentComplete = itemView.findViewById(R.id.tvPercentComplete);
        ivRemarkImage = itemView.findViewById(R.id.ivRemarkImage);
        llPercent = itemView.findViewById(R.id.llPercent);

        ivRemarkImage.setOnClickListener(this);
        tvRemarks.setOnClickListener(this);
        tvPercent.setOnClickListener(this);
        tvPercentComplete.setOnClickListener(this);

        // Shared-only views. In non-shared mode these fields stay null, so any new code that
        // touches them must check the flag.
        if(isSharedTask) {
            ivRemarkImage1 = itemView.findViewById(R.id.ivRemarkImage1);
            ivRemarkImage2 = itemView.findViewById(R.id.ivRemarkImage2);
            llImages = itemView.findViewById(R.id.llImages);
            tvMore = itemView.findViewById(R.id.tvMore);

            ivRemarkImage1.setOnClickListener(this);
            ivRemarkImage2.setOnClickListener(this);
            tvMore.setOnClickListener(this);
            llPercent.setOnClickListener(this);
        }


    }

    /**
     * imagePos is the tapped slot's index. The more label passes 3, the index of the first image
     * that is not shown.
     */
    private void onRemarkImageClicked(int imagePos) {
        if(listener != null) {
            listener.onRemarkImageClicked(historyRemark, getAdapterPosition(), imagePos);
        }
    }

    private void setAuthorName(User author, HistoryRemark historyRemark) {
        if (author != null) {
            // Formats "first last" and trims, so an empty first name and last name "Lee" give
            // "Lee" rather than " Lee".
            tvAuthorName.setText(String.format("%s %s", author.getFirstName(), author.getLastName()).trim());
        } else if (historyRemark.getUser() != null) {
            tvAuthorName.setText(String.format("%s %s", historyRemark.getUser().getFirstName(), historyRemark.getUser().getLastName()).trim());
        }
    }

    private void setCreatedAt(HistoryRemark historyRemark) {
        String createdAt = TimeAgo.getTimeAgo(getContext(), historyRemark.getCreatedAt());
        // A null or empty relative time falls back to the just_now string.
        if(createdAt == null || createdAt.isEmpty()) {
            tvRemarkedOn.setText(R.string.just_now);
        } else {
            tvRemarkedOn.setText(createdAt);
        }
    }

    /**
     * Progress is a string. Null and "0" both hide the percent views: the container in shared
     * mode, the two labels otherwise. Any other value is shown as is, so "40" displays 40 with the
     * percent label visible. The comparison is a plain string match, so "0.0" would be shown.
     */
    private void setPercentCompletion(HistoryRemark historyRemark) {
        if(historyRemark.getProgress() != null) {
            if(historyRemark.getProgress().equalsIgnoreCase("0")) {
                if(isSharedTask) {
                    llPercent.setVisibility(View.GONE);
                } else {
                    tvPercent.setVisibility(View.GONE);
                    tvPercentComplete.setVisibility(View.GONE);
                }
            } else {
                if(isSharedTask) {
                    llPercent.setVisibility(View.VISIBLE);
                } else {
                    tvPercent.setVisibility(View.VISIBLE);
                    tvPercentComplete.setVisibility(View.VISIBLE);
                }
                tvPercent.setText(historyRemark.getProgress());
                // Makes the percent-complete label visible in both modes, after the mode-specific
                // visibility above.
                tvPercentComplete.setVisibility(View.VISIBLE);
            }
        } else {
            if(isSharedTask) {
                llPercent.setVisibility(View.GONE);
            } else {
                tvPercent.setVisibility(View.GONE);
                tvPercentComplete.setVisibility(View.GONE);
            }
        }
    }

    private void setRemarks(HistoryRemark historyRemark) {
        tvRemarks.setText(historyRemark.getRemarks());
    }

    /**
     * A null or empty list hides the thumbnails. Otherwise showRemarkThumbnail first turns on
     * every slot and the label, and the count branches below hide whatever the count leaves
     * unused. Non-shared rows load only the first image. Shared rows fill up to three slots.
     */
    private void setRemarkImageThumbnail(HistoryRemark historyRemark) {
        if(historyRemark.getImages() == null) {
            hideRemarkThumbnail();
        } else if (historyRemark.getImages().isEmpty()) {
            hideRemarkThumbnail();
        } else {
            showRemarkThumbnail();
            if (!isSharedTask) {
                // Any exception from loading is printed and swallowed, so binding carries on and
                // the slot stays visible.
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage, historyRemark.getImages().get(0),
                            0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (historyRemark.getImages().size() > 3) {
                ivRemarkImage.setVisibility(View.VISIBLE);
                ivRemarkImage1.setVisibility(View.VISIBLE);
                ivRemarkImage2.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage, historyRemark.getImages().get(0),
                            0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage1, historyRemark.getImages().get(1),
                            0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage2, historyRemark.getImages().get(2),
                            0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set outside the try, so the label is updated even if a load above throws.
                tvMore.setText("+" + (historyRemark.getImages().size() - 3) + getContext().getString(R.string.more));

            } else if(historyRemark.getImages().size() == 3) {
                ivRemarkImage.setVisibility(View.VISIBLE);
                ivRemarkImage1.setVisibility(View.VISIBLE);
                ivRemarkImage2.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.GONE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage, historyRemark.getImages().get(0),
                            0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage1, historyRemark.getImages().get(1),
                            0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage2, historyRemark.getImages().get(2),
                            0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(historyRemark.getImages().size() == 2) {
                ivRemarkImage.setVisibility(View.VISIBLE);
                ivRemarkImage1.setVisibility(View.VISIBLE);
                ivRemarkImage2.setVisibility(View.GONE);
                tvMore.setVisibility(View.GONE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage, historyRemark.getImages().get(0),
                            0, getContext());
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage1, historyRemark.getImages().get(1),
                            0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(historyRemark.getImages().size() == 1) {
                ivRemarkImage.setVisibility(View.VISIBLE);
                ivRemarkImage1.setVisibility(View.GONE);
                ivRemarkImage2.setVisibility(View.GONE);
                tvMore.setVisibility(View.GONE);
                try {
                    ImageLoaderUtils.setProgressiveImageWithRoundedCorners(ivRemarkImage, historyRemark.getImages().get(0),
                            0, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showRemarkThumbnail() {
        // The flag check matters because the shared-only fields are null in the other layout.
        if(isSharedTask) {
            llImages.setVisibility(View.VISIBLE);
            ivRemarkImage1.setVisibility(View.VISIBLE);
            ivRemarkImage2.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
        }
        ivRemarkImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The slots pass indices 0, 1 and 2, and the more label passes 3.
        if(view.getId() == R.id.ivRemarkImage) {
            onRemarkImageClicked(0);
        } else if(view.getId() == R.id.ivRemarkImage1) {
            onRemarkImageClicked(1);
        } else if(view.getId() == R.id.ivRemarkImage2) {
            onRemarkImageClicked(2);
        } else if(view.getId() == R.id.viewOverlay) {
            // No action for the overlay
        } else if(view.getId() == R.id.tvMore) {
            onRemarkImageClicked(3);
        } else if(view.getId() == R.id.llPercent || view.getId() == R.id.tvRemarks
                || view.getId() == R.id.tvPercentComplete) {
            if(listener != null) {
                // Uses the stored remark and the current adapter position, so a recycled row
                // reports the item it now shows.
                listener.onRemarkTextClicked(this.historyRemark, getAdapterPosition());
            }
        } else if(view.getId() == R.id.tvMore) {
            onRemarkImageClicked(3);
        }
    }

    public void setRemark(User author, HistoryRemark historyRemark,
                          RemarksListAdapter.RemarkItemClickListener listener) {
        // The remark and listener are stored before filling views, so click handlers read the
        // current item.
        this.historyRemark = historyRemark;
        this.listener = listener;
        setAuthorName(author, historyRemark);
        setCreatedAt(historyRemark);
        setRemarks(historyRemark);
        setPercentCompletion(historyRemark);
        // Images are handled last, after the text fields, using the stored remark that equals the
        // parameter.
        setRemarkImageThumbnail(this.historyRemark);
    }
}
