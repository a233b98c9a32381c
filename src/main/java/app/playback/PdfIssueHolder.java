/*
 * Renders a PDF-added event. bind writes the action text and a display title, and a tap on the
 * title or icon opens the first payload URL in PdfRenderActivity. The title comes from the
 * payload's "pdfTitle", else from the last path segment of "url" before any query, else from a
 * localized default. Opening needs a non-null listener and a network connection; without a
 * connection an alert dialog is shown instead.
 */
package app.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import issue.timeline.IssueTimelineAdapter;

public class PdfIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private TextView pdfNameText;
    private ImageView pdfIcon;
    private UserIssue userIssue;
    private IssueTimelineAdapter.IssueActionListener listener;

    public PdfIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        userActionText = view.findViewById(R.id.tvProgressUserAction);
        pdfNameText = view.findViewById(R.id.tvPdfName);
        pdfIcon = view.findViewById(R.id.ivPdfIcon);
        pdfNameText.setOnClickListener(this);
        // The icon is optional in the layout. The title view is not, and would throw above if
        // missing.
        if (pdfIcon != null) {
            pdfIcon.setOnClickListener(this);
        }
    }

    private String getPdfTitle(UserIssue userIssue) {
        // This default is returned when the payload is empty, when neither field yields a name, or
        // when parsing throws.
        String pdfName = getContext().getString(R.string.pdf);

        try {
            if (userIssue.getPayload() != null && !userIssue.getPayload().isEmpty()) {
                Object pdfTitleObject = userIssue.getPayload().get(0).get("pdfTitle");
                if (pdfTitleObject != null && !(pdfTitleObject.toString().isEmpty())) {
                    pdfName = pdfTitleObject.toString();

                } else {

                    // Falls back to the file name in the URL, without its query string
                    Object documentUrl = userIssue.getPayload().get(0).get("url");
                    if (documentUrl != null) {
                        String str = documentUrl.toString();
                        int pdfTitleEndIndex = str.indexOf('?');
                        // For "a/b/report.pdf?x=1", '?' is at 14 and the last '/' before it is at
                        // 3, so the name spans 4 to 14 and gives "report.pdf". Without '?', the
                        // search starts at the string's length.
                        int pdfTitleStartIndex = str.lastIndexOf('/', pdfTitleEndIndex < 0 ? str.length() : pdfTitleEndIndex);
                        // A missing '?' (-1) means the name runs to the end of the string.
                        if (pdfTitleEndIndex <= pdfTitleStartIndex) {
                            pdfTitleEndIndex = str.length();
                        }
                        // The pre-increment skips the slash. A URL ending in '/', such as "a/b/",
                        // makes start equal end, so the default is kept.
                        if (pdfTitleStartIndex >= 0 && ++pdfTitleStartIndex < pdfTitleEndIndex) {
                            pdfName = str.substring(pdfTitleStartIndex, pdfTitleEndIndex);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, for example from a bad cast, is printed, and the name found so far
            // (or the default) is returned.
            e.printStackTrace();
        }

        return pdfName;
    }

    private void openPdf() {
        if (listener != null) {
            // The listener only gates opening; it is not called.
            if (NetworkUtils.isNetworkConnected(getContext())) {

                if (userIssue.getPayload() != null && !userIssue.getPayload().isEmpty()) {
                    // A missing "url" puts null into the extras. A non-String value throws
                    // ClassCastException.
                    String pdfUrl = (String) userIssue.getPayload().get(0).get("url");
                    Intent intent = new Intent(getContext(), PdfRenderActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", pdfUrl);
                    intent.putExtras(extras);
                    getContext().startActivity(intent);
                }
            } else {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.no_internet_connection, R.string.please_connect_try_again, false, true, null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Unlike FormIssueHolder, this override does not call super.onClick.
        if (view.getId() == R.id.tvPdfName || view.getId() == R.id.ivPdfIcon) {
            openPdf();
        }
    }

    public void bind(UserIssue userIssue) {
        this.userIssue = userIssue;
        setDateTime(userIssue.getTimestamp());
        userActionText.setText(AppUtils.makeSectionsOfTextBold(this.userIssue.getName() + " " + getContext().getString(R.string.issue_added_pdf), new String[]{this.userIssue.getName()}));

        String pdfName = getPdfTitle(userIssue);
        pdfNameText.setText(pdfName);
        // Visibility is forced on each bind, whatever an earlier binding set.
        pdfNameText.setVisibility(View.VISIBLE);
    }

}
