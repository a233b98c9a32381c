/*
 * Base YouTube-player screen for one nugget that manages its PDF attachment row and its
 * acknowledge button. Subclasses supply the host context and the nugget, and must call
 * initPdfAndAcknowledgeViews before updatePdfIcon or updateAgreeButton, because those use the
 * views it looks up. Opening a PDF (launchPDFActivity), or calling markViewed on a nugget without
 * PDFs, stamps the nugget as consumed and records a consumption event. updateAgreeButton then
 * enables the button if agreement is still required. While the button is enabled,
 * confirmButtonEnabled makes back presses ask before leaving; a click records the acknowledgement,
 * disables the button and relabels it.
 */
package com.renrirel.knownuggetssdk.activities.nugget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.util.Date;
import java.util.List;

abstract class YTNuggetBaseActivity extends YouTubeBaseActivity {
    private Button btnAcknowledge;
    private RelativeLayout rlPdfAttachmentLayout;
    private ImageView ivPdfAttachment;
    /**
     * Elapsed-realtime of the last acknowledge click that was let through; starting at 0 means the
     * first click is measured against boot time.
     */
    private long mLastClickTimeAgreedAt = 0;
    /**
     * True only between enableAgreeButton and the next disableAgreeButton or exit choice;
     * onBackPressed reads it to decide whether to prompt.
     */
    public boolean confirmButtonEnabled = false;

    /**
     * implementation of abstract methods
     */
    protected abstract Context getHostContext();
    protected abstract Nugget getNugget();


    /**
     * protected methods accessible by inheriting classes
     */
    protected void applyOrgColor(View decorView) {
        try {

            // The colour is stored per account, under a key built from the current db key plus a
            // fixed suffix.
            String uid = SharePrefUtils.getString(this, "Knownuggets", "current_db_key", "");
            String orgColor = SharePrefUtils.getString(this, "Knownuggets", uid + "current_org_color", "");

            // Window.setStatusBarColor needs API 21, so older devices keep their default colours.
            if (orgColor != null && !orgColor.isEmpty() && android.os.Build.VERSION.SDK_INT >= 21) {
                // Adds a leading '#' so a stored value such as "1A2B3C" parses as "#1A2B3C"; a '#'
                // anywhere in the string skips this step.
                if (!orgColor.contains("#")) {
                    orgColor = "#" + orgColor;
                }

                // Color.parseColor throws on a malformed value before anything is painted, and the
                // catch below swallows it, so a bad colour leaves the screen unchanged.
                getWindow().setStatusBarColor(Color.parseColor(orgColor));
                if (decorView != null) {
                    decorView.setBackgroundColor(Color.parseColor(orgColor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * findViewById needs the content view to be set already; the listeners are attached here, so
     * the PDF row and the button do nothing until this runs.
     */
    protected void initPdfAndAcknowledgeViews() {
        rlPdfAttachmentLayout = (RelativeLayout) findViewById(R.id.rlPdfAttachmentLayout);
        ivPdfAttachment = (ImageView) findViewById(R.id.ivPdfAttachment);
        btnAcknowledge = (Button) findViewById(R.id.bAcknowledge);
        setClickListener();
    }

    /**
     * Uses ivPdfAttachment directly, so initPdfAndAcknowledgeViews must run first. With no attachments the whole
     * row is hidden, not just greyed out.
     */
    protected void updatePdfIcon() {
        if (getNugget() != null && getNugget().getPdfAttachment() != null && getNugget().getPdfAttachment().size() > 0) {
            ivPdfAttachment.setImageResource(R.drawable.ic_pdf_active);
        } else {
            ivPdfAttachment.setImageResource(R.drawable.ic_pdf_inactive);
            rlPdfAttachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With shouldAgree off, the button is hidden. If the nugget is consumed and not yet agreed, it
     * is enabled. Otherwise it is shown disabled, and relabelled Confirmed once agreedAt is set;
     * for example consumedAt 0 and agreedAt 0 gives a dimmed button that keeps its label.
     */
    protected void updateAgreeButton() {
        if (btnAcknowledge != null) {
            if (getNugget() != null && getNugget().isShouldAgree()) {
                if (isNuggetConsumed() && getNugget().getFeedAgreedAt() == 0) {
                    enableAgreeButton();
                } else {
                    disableAgreeButton();
                    if (getNugget().getFeedAgreedAt() != 0) {
                        setConfirmed();
                    }
                }
            } else {
                hideAgreeButton();
            }
        }
    }

    /**
     * Only nuggets without PDFs count as consumed on view; PDF nuggets are marked when a PDF is
     * opened. The timestamp is set before updateAgreeButton so that isNuggetConsumed is already
     * true there.
     */
    protected void markViewed(){
        if (!isPDFNugget()) {
            getNugget().setFeedConsumedAt(new Date().getTime());
            if (getNugget().isShouldAgree()) {
                updateAgreeButton();
            }
            markAsConsumed();
        }
    }

    @Override
    public void onBackPressed() {
        // While agreement is pending, leaving goes through a prompt instead of closing straight
        // away.
        if(confirmButtonEnabled){
            showConfirmAlert(this);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * private methods
     */
    private void markAsConsumed() {
        if (getNugget() != null) {
            Helper.recordConsumptionEvent(getHostContext(), getNugget());
        }
    }

    private boolean isPDFNugget() {
        return getNugget() != null
                && getNugget().getPdfAttachment() != null
                && getNugget().getPdfAttachment().size() > 0;
    }

    private boolean isNuggetConsumed() {
        return getNugget() != null
                && getNugget().getFeedConsumedAt() > 0;
    }

    private void disableAgreeButton() {
        if (btnAcknowledge != null) {
            btnAcknowledge.setVisibility(View.VISIBLE);
            btnAcknowledge.setAlpha(0.3f);
            btnAcknowledge.setEnabled(false);
            btnAcknowledge.setClickable(false);
            confirmButtonEnabled=false;
        }
    }

    private void enableAgreeButton() {
        if (btnAcknowledge != null) {
            btnAcknowledge.setVisibility(View.VISIBLE);
            btnAcknowledge.setAlpha(1.0f);
            btnAcknowledge.setEnabled(true);
            btnAcknowledge.setClickable(true);
            confirmButtonEnabled = true;
        }
    }

    private void hideAgreeButton() {
        if (btnAcknowledge != null) {
            btnAcknowledge.setVisibility(View.GONE);
        }
    }

    /**
     * A single item with a non-empty URL opens directly. Several items, or a single item without a
     * URL, go to a picker dialog, where picks without a URL are ignored.
     */
    private void showPdfListAlert(final List<PdfItem> pdfArrayList) {
        if (pdfArrayList.size() == 1 && pdfArrayList.get(0) != null
                && pdfArrayList.get(0).getUrl() != null && !pdfArrayList.get(0).getUrl().isEmpty()) {
            launchPDFActivity(pdfArrayList.get(0));
        } else {
            AlertDialogHelper.showPdfListDialog(getHostContext(), pdfArrayList, new AlertDialogHelper.PdfListDialogListener() {

                @Override
                public void onItemClicked(PdfItem pdfItem) {
                    if (pdfItem != null && pdfItem.getUrl() != null && !pdfItem.getUrl().isEmpty()) {
                        launchPDFActivity(pdfItem);
                    }
                }
            });
        }
    }

    private void launchPDFActivity(PdfItem pdfToLaunch) {
        //call pdf renderer
        getNugget().setFeedConsumedAt(new Date().getTime());
        updateAgreeButton();
        markAsConsumed();
        Intent intent = new Intent(getHostContext(), PdfRenderActivity.class);
        intent.putExtra("url", pdfToLaunch.getUrl());
        intent.putExtra("isDisableDownload", getNugget().isDisableDownload());
        getHostContext().startActivity(intent);
    }

    private void setConfirmed() {
        if (btnAcknowledge != null) {
            btnAcknowledge.setText(R.string.confirmed);
        }
    }

    /**
     * Null checks let layouts leave out either view; a missing view simply gets no listener.
     */
    private void setClickListener() {
        if (rlPdfAttachmentLayout != null) {
            rlPdfAttachmentLayout.setOnClickListener(v -> onPdfClicked());
        }

        if (btnAcknowledge != null) {
            btnAcknowledge.setOnClickListener(v -> onAckBtnClicked());
        }
    }

    private void onPdfClicked() {
        // Offline, a toast is shown instead of the list, because each PDF is opened from its URL.
        if (NetworkUtils.isConnected(getHostContext())) {
            showPdfListAlert(getNugget().getPdfAttachment());
        } else {
            Toast.makeText(getHostContext(), R.string.no_internet_connection_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void onAckBtnClicked() {
        // Clicks less than 1000 ms after the last accepted one are dropped. For example, with the
        // last click at 5000 ms, a click at 5600 is dropped (600 < 1000) and one at 6100 goes
        // through.
        if ((SystemClock.elapsedRealtime() - mLastClickTimeAgreedAt) < 1000) {
            return;
        }
        mLastClickTimeAgreedAt = SystemClock.elapsedRealtime();

        // The agreed time is stamped first, so any later updateAgreeButton keeps the button
        // disabled and labelled Confirmed.
        getNugget().setFeedAgreedAt(new Date().getTime());
        if (getNugget() != null) {
            Helper.recordAcknowledge(this, getNugget());
            // Disabling also clears confirmButtonEnabled, so back presses no longer prompt after
            // acknowledging.
            disableAgreeButton();
            setConfirmed();
            //Show confirmation dialog.
            try {
                // Avoids showing a dialog on an activity that is already closing; the catch covers
                // any other failure to show it.
                if (!this.isFinishing()) {
                    AlertDialogHelper.showTitleMessageDialog(this, R.string.acknowleged, R.string.you_have_acknowleged,
                            false,
                            false, new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onOkClicked() {
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showConfirmAlert(final Context context) {
        // The OK choice does nothing, which keeps the user on the message. The cancel choice is
        // the exit path.
        AlertDialogHelper.showTitleMessageDialog(context, R.string.retun_to_message, R.string.exit_anyway,
                "Do you want to exit?", "This message requires you to click CONFIRM.", true,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {

                    }

                    @Override
                    public void onCancelClicked() {
                        // Clearing the flag first makes the repeated onBackPressed reach super and
                        // close, instead of reopening this dialog.
                        confirmButtonEnabled=false;
                        onBackPressed();

                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {

        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
