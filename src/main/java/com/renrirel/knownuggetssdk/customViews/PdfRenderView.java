/*
 * Shows a PDF inside a compound layout. It loads the URL either straight into an AdvancedWebView
 * or, for other URLs, into a WebView pointed at the docs.google.com gview embed page. loadPdf is
 * the entry point: it stores the resolved URL, sets up the save bar and picks which view to use.
 * PdfWebViewClient then hides the progress bar, strips viewer controls with injected JavaScript
 * and retries once when the page finishes with no content height. Link taps inside the viewer go
 * to an external browser instead of being followed, and the save bar downloads the last loaded URL
 * once storage permission is granted.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.utils.DownloadManagerWrapper;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;

public class PdfRenderView extends LinearLayout {

    WebView webView;
    ProgressBar progressBar;
    AdvancedWebView advancedWebView;
    /**
     * Resolved URL of the last loadPdf call; startDownload and the zero-height retry both reuse
     * it, so it stays null until loadPdf has run with a non-null webView.
     */
    private String url;
    private LinearLayout saveLayout;
    /**
     * Mirrors the last loadPdf argument so the retry in onPageFinished can pass the same value
     * back.
     */
    private boolean saveLayoutHidden = false;
    // Set once a zero-height finish has retried the current loadPdf, so it retries only once.
    private boolean reloaded = false;

    public PdfRenderView(Context context) {
        super(context);
        initViews();
    }

    public PdfRenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PdfRenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The back key steps through the WebView's own history first and consumes the event; the
     * default handling runs only when there is nothing to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onSaveClicked(View v) {
        startDownload();
    }

    private void initViews() {

        // Inflating with attachToRoot true adds the layout's children to this LinearLayout, which
        // is why findViewById on this view finds them next.
        LayoutInflater.from(getContext()).inflate(R.layout.view_pdf_render, this, true);

        webView = (WebView) findViewById(R.id.pdfWebView);
        advancedWebView = (AdvancedWebView) findViewById(R.id.advanceWebview);
        saveLayout = (LinearLayout) findViewById(R.id.llSaveLayout);
        // Kept invisible until onPageFinished sees content with nonzero height, or a retried load
        // still finishes with none, so a blank first viewer page is not shown.
        webView.setVisibility(INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.pdfProgressBar);

        webView.setWebViewClient(new PdfWebViewClient());

        // JavaScript must stay on for the viewer page and for the javascript: snippets injected in
        // onPageFinished; pinch zoom is enabled but the zoom buttons are hidden, and the page
        // starts at 100 percent scale.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(100);
    }

    private void updateSaveLayout() {
        // Hidden means GONE, so the bar takes no space; otherwise the bar is shown and its click
        // listener is set again on every call, replacing any earlier one.
        if (saveLayoutHidden) {
            if (saveLayout != null) {
                saveLayout.setVisibility(View.GONE);
            }
        } else {
            if (saveLayout != null) {
                saveLayout.setVisibility(View.VISIBLE);
                saveLayout.setOnClickListener(v -> PdfRenderView.this.onSaveClicked(v));
            }
        }
    }


    private void showProgressBar() {
        // Skips the call when the bar is already visible; both progress helpers tolerate a null
        // bar.
        if (progressBar != null && progressBar.getVisibility() != VISIBLE)
            progressBar.setVisibility(View.VISIBLE);

    }

    private void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public void startDownload() {
        // Without storage permission only the permission dialog is shown and nothing is
        // downloaded, so the user must tap save again after granting it.
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.download_storage_permission_message));
        } else {
            DownloadManagerWrapper.downloadPdf(getContext(), url);
            Toast.makeText(getContext(), R.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }

    public void loadPdf(String url, boolean saveLayoutHidden) {
        this.saveLayoutHidden = saveLayoutHidden;
        // The retry flag is cleared for every new load, giving each loadPdf its own single retry.
        reloaded = false;

        updateSaveLayout();//listener starts Here
        if (webView != null) {
            this.url = url;
            this.url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
            showProgressBar();

            // Percent-encodes the resolved URL so it can sit inside the url query parameter of the
            // viewer address; the substring checks below look only for letters and digits, which
            // encoding leaves unchanged.
            final String encodedPdfUrl = Uri.encode(this.url, "UTF-8");


            // URLs containing drive or 1drv skip the gview page and go straight to
            // advancedWebView, so no PdfWebViewClient callback runs for them and the progress bar
            // is hidden here instead.
            if (encodedPdfUrl.contains("drive") || encodedPdfUrl.contains("1drv")) {
                hideProgressBar();
                webView.setVisibility(View.GONE);
                advancedWebView.setVisibility(View.VISIBLE);
                advancedWebView.loadUrl(this.url);
            } else {
                final String googlePdfUrl = "https://docs.google.com/gview?embedded=true&url=" + encodedPdfUrl;
                webView.loadUrl(googlePdfUrl);
            }
        }
    }


    private class PdfWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressBar();
            // Removes the element with role toolbar from the viewer page; this snippet runs
            // whether or not the retry below fires.
            webView.loadUrl("javascript:(function() {" +
                    "document.querySelector('[role=\"toolbar\"]').remove();})()");

            // Zero content height counts as a failed viewer load: the first time after a loadPdf
            // the page is reloaded and loadPdf runs again, and webView stays invisible meanwhile;
            // after that retry webView is shown.
            if (view.getContentHeight() == 0 && !reloaded) {
                view.reload();
                loadPdf(PdfRenderView.this.url, saveLayoutHidden);
                // Must come after loadPdf, which resets the flag to false; if it were set earlier,
                // the flag would be cleared and the next zero-height finish would retry again.
                reloaded = true;
                Log.d("pdfviewer", "reload called");
            } else {
                webView.setVisibility(VISIBLE);
            }

            // Hides the first element that carries all of the listed classes, since
            // getElementsByClassName matches only elements having every class named.
            webView.loadUrl("javascript:(function() { " +
                    "document.getElementsByClassName('ndfHFb-c4YZDc-GSQQnc-LgbsSe ndfHFb-c4YZDc-to915-LgbsSe VIpgJd-TzA9Ye-eEGnhe ndfHFb-c4YZDc-LgbsSe')[0].style.display='none'; })()");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Each load error hides the progress bar so the spinner does not stay up after a
            // failed request; the default handling still runs first.
            super.onReceivedError(view, request, error);
            hideProgressBar();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            hideProgressBar();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            hideProgressBar();
        }

        /**
         * Returning true keeps every link tap out of this WebView and hands the URL to
         * openInBrowser instead; this String overload is the older form of the WebResourceRequest
         * one below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("PDFview", "" + url);
            if (url != null) {
                openInBrowser(url);
            }
            hideProgressBar();
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Requests without a host open nothing, but their navigation is still blocked by the
            // true return.
            if (request != null && request.getUrl() != null && request.getUrl().getHost() != null) {
                openInBrowser(request.getUrl().toString());
            }
            hideProgressBar();
            return true;
        }


    }

    private void openInBrowser(String url) {
        if (url.startsWith("www") || url.startsWith("http") || url.endsWith(".com")) {
            String publicUrl = url;
            if (!publicUrl.startsWith("http://") && !publicUrl.startsWith("https://")) {
                publicUrl = "http://" + publicUrl;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(publicUrl));
            // NEW_TASK is needed because a view's context is not guaranteed to be an Activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(browserIntent);
        }
    }


}
