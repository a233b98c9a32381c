/*
 * Shows a PDF upload event and opens the document when its icon is tapped. setIssuePDF stores the
 * issue, sets the date and header, and shows the "pdfTitle" of the first payload entry when one is
 * present. A tap on ivPdfIcon first checks for network access. Online, it starts PdfRenderActivity
 * with the first entry's "url" in a "url" extra. Offline, it shows a no-connection dialog. This
 * class only checks the listener for null before handling the tap.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;

public class IssuePDFVH extends BaseIssueVH{
    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    private TextView tvProgressUserAction;
    private ImageView ivPdfIcon;
    private TextView tvPdfName;

    private UserIssue mUserIssue;

    public IssuePDFVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);

        this.listener = listener;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        ivPdfIcon = itemView.findViewById(R.id.ivPdfIcon);
        tvPdfName = itemView.findViewById(R.id.tvPdfName);
        // Only the icon opens the PDF, not the whole row.
        ivPdfIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivPdfIcon) {
            onPDFClicked();
        }
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    private void onPDFClicked() {
        if (listener != null) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                // Relies on setIssuePDF having stored mUserIssue; with a null or empty payload, an
                // online tap does nothing.
                if(mUserIssue.getPayload() != null && !mUserIssue.getPayload().isEmpty()) {
                    String pdfUrl = ((String) mUserIssue.getPayload().get(0).get("url"));
                    Intent renderActivity = new Intent(getContext(), PdfRenderActivity.class);
                    Bundle bundle = new Bundle();
                    // The url is passed as is, including null when the entry has no "url" key.
                    bundle.putString("url", pdfUrl);
                    renderActivity.putExtras(bundle);
                    getContext().startActivity(renderActivity);
                }
            } else {
                // Nothing is launched offline; the user is asked to connect and try again.
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.no_internet_connection, R.string.please_connect_try_again,
                        false, true, null);
            }
        }
    }

    public void setIssuePDF(UserIssue userIssue) {
        mUserIssue = userIssue;
        showDateTime(mUserIssue.getTimestamp());
        tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(mUserIssue.getName()+ " " + getContext().getString(R.string.issue_added_pdf), mUserIssue.getName()));
        // A missing payload entry or "pdfTitle" throws here; the exception is logged and
        // tvPdfName is hidden.
        try {
            String pdfName = ((HashMap) mUserIssue.getPayload().get(0)).get("pdfTitle").toString();

            // Once toString has succeeded on a String, only the empty case reaches the else
            // branch; a title of "" hides the view.
            if (pdfName != null && !pdfName.isEmpty()) {
                tvPdfName.setText(((HashMap) mUserIssue.getPayload().get(0)).get("pdfTitle").toString());
                tvPdfName.setVisibility(View.VISIBLE);
            }
            else
                tvPdfName.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            tvPdfName.setVisibility(View.GONE);
        }
    }
}
