/*
 * Shows a credits web page inside the view: it inflates a layout holding a WebView and a progress
 * bar, loads a fixed URL into the WebView and hides the progress bar once the page finishes. The
 * back key first steps back through the WebView's history.
 */
package com.renrirel.knownuggetssdk.views.credit;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.renrirel.knownuggetssdk.AppResources;

public class CreditView extends LinearLayout {

    /**
     * Both come from the inflated view_credit layout; showProgress and hideProgress guard against
     * a null progressBar.
     */
    WebView webView;
    ProgressBar progressBar;

    public CreditView(Context context) {
        super(context);
        initViews();
    }

    public CreditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CreditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_credit, this, true);
        webView = findViewById(AppResources.id.pdfWebView);
        progressBar = findViewById(AppResources.id.pdfProgressBar);
        setmWebView();
    }

    /**
     * Forwards WebView callbacks to the CreditView held in owner, hiding its progress bar and
     * showing a toast when a load fails.
     */
    private class CustomClient extends WebViewClient {
        CreditView owner;

        public void onPageFinished(WebView view, String url) {
            owner.hideProgress();

            owner.webView.loadUrl("https://credits-host.example/assets/credits.html");
        }

        /**
         * Network-level failures hide the progress bar and show the failed_to_load_page message in
         * a toast.
         */
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            owner.hideProgress();
            owner.showToast(owner.getContext().getString(AppResources.string.failed_to_load_page));
        }

        /**
         * HTTP error responses take the same path as network failures.
         */
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            owner.hideProgress();
            owner.showToast(owner.getContext().getString(AppResources.string.failed_to_load_page));
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            owner.hideProgress();
            owner.showToast(owner.getContext().getString(AppResources.string.failed_to_load_page));
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            owner.hideProgress();
            view.loadUrl(request.getUrl().getHost());
            return true;
        }

        /**
         * Returning true tells the WebView the navigation was handled here; the URL is then loaded
         * in this same view.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            owner.hideProgress();
            view.loadUrl(url);
            return true;
        }
    }


    /**
     * Only a focused view receives key events here; back is consumed when the WebView has history,
     * otherwise default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setmWebView() {
        if (webView != null) {
            // The progress bar stays visible until onPageFinished below runs.
            showProgress();
            String url = "https://credits-host.example/assets/credits.html";
            Uri.encode("UTF-8");
            webView.loadUrl(url);
            // Having any WebViewClient keeps link navigation inside this WebView instead of
            // handing it to another app; this one only hides the progress bar when a page
            // finishes.
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Short toast in this view's context.
     */
    private void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }
}
