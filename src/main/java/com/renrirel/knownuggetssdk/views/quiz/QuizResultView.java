/*
 * Shows a quiz result inside a WebView. renderQuizResultWebView looks up the stored quiz response
 * for a nugget, turns the response and the nugget into JSON, then looks up the result-form URL and
 * loads it. When the page finishes, both JSON strings go to the page's renderResultsOverview as
 * Base64 text, along with the stored time spent. Two handlers set 10-second limits: one on the
 * response lookup and one on the form lookup, the second falling back to a bundled summary page.
 * The page can ask for an image through KnowJSInterface; it is fetched with Fresco, sent back to
 * the page as a Base64 data URI and written to Fresco's disk cache.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.DiskCachesStore;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.util.JsonUtils;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.quiz.QuizDBHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.quiz.QuizResponse;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Footer clicks go to an OnQuizResultListener that is set only by renderQuizResultWebView, so
 * clicks before that call do nothing.
 */
public class QuizResultView extends LinearLayout implements View.OnClickListener {

    private WebView webView;
    private CardView progressCard;
    private TextView retryButton, okButton, retryMessage;
    private OnQuizResultListener listener;
    /**
     * Created in each constructor with the no-argument Handler constructor, so they post to the
     * Looper of the thread that builds the view; each one holds one 10-second timer.
     */
    private Handler initialTimeoutHandler, summaryHandler;
    /**
     * Passed to the page's renderResultsOverview. It starts at 0 and is changed only when the
     * rendered nugget is not consumed in the feed, so in that case the page gets the earlier
     * value.
     */
    private long timeSpent;
    private LinearLayout footer;
    private CloseableReference imageReference;

    public QuizResultView(Context context) {
        super(context);
        initialTimeoutHandler = new Handler();
        summaryHandler = new Handler();
        timeSpent = 0;
        initViews();
    }

    public QuizResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialTimeoutHandler = new Handler();
        summaryHandler = new Handler();
        timeSpent = 0;
        initViews();
    }

    public QuizResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialTimeoutHandler = new Handler();
        summaryHandler = new Handler();
        timeSpent = 0;
        initViews();
    }

    private void initViews() {
        // The layout is attached to this view, so the returned view is this LinearLayout and the
        // lookups below search its children.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_quiz_web_result, this, true);
        webView = view.findViewById(AppResources.id.webview_quiz_result);
        progressCard = view.findViewById(AppResources.id.cvProgress);
        retryButton = view.findViewById(AppResources.id.tvQuizResultRetry);
        okButton = view.findViewById(AppResources.id.tvQuizResultOk);
        retryMessage = view.findViewById(AppResources.id.tvQuizRetryMessage);
        footer = view.findViewById(AppResources.id.quiz_result_footer);
        // Both buttons share this view's onClick, which tells them apart by view id.
        okButton.setOnClickListener(QuizResultView.this);
        retryButton.setOnClickListener(QuizResultView.this);
    }


    private void setInitialTimeOut(int milliSeconds) {
        // When the response lookup takes longer than the delay, the spinner is hidden and a toast
        // shows, but the lookup's continuation still runs if it completes later.
        initialTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelInitialTimeout();
                hideProgress();
                showToast(getContext().getString(AppResources.string.couldnot_reach_server_msg));
            }
        }, milliSeconds);
    }

    private void cancelInitialTimeout() {
        if (initialTimeoutHandler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // the one timer.
            initialTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        if (progressCard != null) {
            progressCard.setVisibility(VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressCard != null) {
            progressCard.setVisibility(GONE);
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showToastResource(int stringResourceId) {
        Toast.makeText(getContext(), stringResourceId, Toast.LENGTH_SHORT).show();
    }

    // Falls back to the bundled summary page if the result form is not loaded in time
    private void scheduleSummaryLoad(final String nugget, final String result) {
        // The page is replaced if the form lookup finishes after this fires: its continuation
        // loads the form page regardless, so a late form wins over the summary.
        summaryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelSummaryCallbacks();
                hideProgress();
                loadResultPage(nugget, result, "file:///android_asset/know_quiz_summary.html");
            }
        }, 10000);
    }

    private void cancelSummaryCallbacks() {
        if (summaryHandler != null) {
            summaryHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imageReference != null) {
            CloseableReference.closeSafely(imageReference);
            imageReference = null;
        }
    }

    public void renderQuizResultWebView(final Nugget course, final Nugget nugget, boolean fromAttachment, final long timeSpent, final boolean isTest, final OnQuizResultListener listener) {
        this.listener = listener;
        // A nugget consumed in the feed keeps the earlier timeSpent field; the parameter is still
        // used below to choose the footer buttons.
        if (!nugget.isConsumedInFeed()) {
            this.timeSpent = timeSpent;
        }
        showProgress();
        setInitialTimeOut(10000);
        // A null course sends a null course key, so a standalone nugget can be looked up.
        QuizDBHelper.getQuizResponse(getContext(), course == null ? null : course.getKey(), nugget.getKey())
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        // The timer is cleared whether the lookup succeeded, failed or was
                        // cancelled.
                        cancelInitialTimeout();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            HashMap<String, Object> resultMap = task.getResult();
                            String result = GsonWrapper.newInstance().toJson(resultMap);
                            String resultNugget = GsonWrapper.newInstance().toJson(nugget);
                            Log.d("quizresult", "n: " + result + " r: " + resultNugget);
                            // The nugget JSON goes first because displayResult and loadResultPage
                            // take the nugget before the result.
                            displayResult(resultNugget, result);

                            // Because && binds tighter than ||, both buttons show either when time
                            // is positive, this is not a test and the nugget is neither consumed
                            // in the feed nor completed in its course, or when time is -1 and this
                            // is not a test. Example: timeSpent 30, not a test, consumed in feed
                            // fails both branches, so the footer is left as it was.
                            if (timeSpent > 0 && !isTest && !nugget.isConsumedInFeed() && !nugget.isNuggetInCourseCompleted() || timeSpent == -1 && !isTest) {
                                footer.setVisibility(VISIBLE);
                                retryButton.setVisibility(VISIBLE);
                                okButton.setVisibility(VISIBLE);
                            } else if (timeSpent == 0 || isTest) {
                                footer.setVisibility(VISIBLE);
                                retryButton.setVisibility(GONE);
                                okButton.setVisibility(VISIBLE);
                            }
                        } else {
                            hideProgress();
                            showToast(getContext().getString(AppResources.string.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    private void loadResultForm(final String nugget, final String result) {
        // The fallback timer starts before the request, so it also covers a request that never
        // completes.
        scheduleSummaryLoad(nugget, result);
        QuizDBHelper.getQuizResultForm(getContext()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                cancelSummaryCallbacks();
                if (!task.isCancelled() && !task.isFaulted()) {
                    // A successful lookup with no URL loads the bundled form page instead of
                    // failing.
                    if (task.getResult() != null) {
                        loadResultPage(nugget, result, task.getResult());
                    } else {
                        loadResultPage(nugget, result, "file:///android_asset/know_form.html");
                    }
                } else {
                    hideProgress();
                    showToast(getContext().getString(AppResources.string.error_retrieving_data));
                }
                return null;
            }
        });
    }

    private void displayResult(String nuggetContents, String response) {
        loadResultForm(nuggetContents, response);
    }

    private void loadResultPage(final String nugget, final String result, String url) {
        // JavaScript must be enabled for both the page's call into KnowJSInterface and the
        // evaluateJavascript call made after the page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // Each page load registers a new interface object under the same name, which the page
        // reaches through window.KnowJSInterface.
        webView.addJavascriptInterface(new QuizResultJavaScriptInterface(getContext()), "KnowJSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
                // The spinner is hidden first, so an empty nugget leaves only the toast and a page
                // with no data.
                if (nugget != null && !nugget.isEmpty()) {
                    // Base64 turns quotes and other characters in the JSON into a plain alphabet;
                    // escapeString then handles what remains, such as the line breaks
                    // Base64.DEFAULT inserts, so each value fits in a single-quoted JavaScript
                    // string.
                    webView.evaluateJavascript("javascript:renderResultsOverview('" + JsonUtils.escapeString(encodeBase64(nugget)) + "', '" + JsonUtils.escapeString(encodeBase64(result)) + "'," + timeSpent + ")", null);
                } else {
                    showToast(getContext().getString(AppResources.string.error_retrieving_data));
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and up, the base implementation forwards main-frame errors to the
                // older overload below; its SDK check stops one error from opening two dialogs.
                super.onReceivedError(view, request, error);
                // Errors from subresources such as images or scripts are ignored, so only failure
                // of the page itself opens a dialog.
                if (request.isForMainFrame()) {
                    handleWebError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    handleWebError(errorCode, description);
                }
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.tvQuizResultOk) {
            if (listener != null) {
                listener.onOkClicked();
            }
        } else if (v.getId() == AppResources.id.tvQuizResultRetry) {
            if (listener != null) {
                listener.onRetryClicked();
            }
        }
    }

    public interface OnQuizResultListener {
        void onOkClicked();

        void onRetryClicked();
    }

    private String encodeBase64(String data) {
        // Base64.DEFAULT wraps output with a line break every 76 characters; getBytes uses the
        // platform default charset, which is UTF-8 on Android.
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    /**
     * Error codes not listed below, such as a failed host lookup, open no dialog and leave the
     * view as it is.
     */
    private void handleWebError(int errorCode, String description) {
        String title = getContext().getString(AppResources.string.error);
        String message = getContext().getString(AppResources.string.error_retrieving_data);

        // Show an exit dialog matching the WebView error code
        if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
            showExitDialog("Auth Error", "User authentication failed on server");
        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            showExitDialog("Connection Timeout", "The server is taking too much time to communicate. Try again later.");
        } else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
            showExitDialog("Too Many Requests", "Too many requests during this load");
        } else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            showExitDialog("Unknown Error", "Generic error");
        } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
            showExitDialog("Malformed URL", "Check entered URL..");
        } else if (errorCode == WebViewClient.ERROR_CONNECT) {
            showExitDialog("Connection", "Failed to connect to the server");
        } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            showExitDialog("SSL Handshake Failed", "Failed to perform SSL handshake");
        } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
            showExitDialog("Proxy Auth Error", "User authentication failed on proxy");
        } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
            showExitDialog("Redirect Loop Error", "Too many redirects");
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
            showExitDialog("Auth Scheme Error", "Unsupported authentication scheme (not basic or digest)");
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            showExitDialog("URI Scheme Error", "Unsupported URI scheme");
        } else if (errorCode == WebViewClient.ERROR_FILE) {
            showExitDialog("File", "Generic file error");
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            showExitDialog("File", "File not found");
        } else if (errorCode == WebViewClient.ERROR_IO) {
            showExitDialog("IO Error", "The server failed to communicate. Try again later.");
        }
    }

    private void showExitDialog(final String title, final String message) {
        try {
            // The cast needs an Activity context; any exception, including a ClassCastException
            // for another context type, is caught, so no dialog shows.
            if (!((Activity) getContext()).isFinishing()) {
                // OK finishes the hosting Activity; cancel does nothing.
                AlertDialogHelper.showTitleMessageDialog(getContext(), title, message, false, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        ((Activity) getContext()).finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Inner class, so its methods can reach the outer view's WebView and helpers; it keeps the
     * context for Fresco's fetch calls.
     */
    class QuizResultJavaScriptInterface {

        private Context context;

        public QuizResultJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Called by page JavaScript, which the WebView runs off the UI thread. A response that
         * fails to parse or has no URL is ignored; the raw JSON is kept so the reply can reuse the
         * page's own fields.
         */
        @JavascriptInterface
        public void loadImage(String data) {
            QuizResponse response = GsonWrapper.newInstance().fromJson(data, QuizResponse.class);
            if (response != null) {
                String url = response.getUrl();
                if (url != null && !url.isEmpty()) {
                    fetchImage(url, data);
                    Log.d("QuizSummary", "Url " + url + " ID: " + response.getId());
                }
            }
        }

        private void fetchImage(final String url, final String json) {
            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setProgressiveRenderingEnabled(false)
                            .build();

            // The context is the caller context Fresco attaches to the request; the decoded image
            // arrives through the subscriber.
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

                @Override
                public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    DataSource<CloseableReference<CloseableImage>> imageReferenceDataSource = dataSource;

                    // The outer callback only says a result is ready; this second subscriber on
                    // the same data source pulls the decoded Bitmap out of it.
                    DataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {

                        @Override
                        protected void onNewResultImpl(@androidx.annotation.Nullable Bitmap bitmap) {
                            // The image goes to the page before being written to the disk cache,
                            // so the page does not wait on JPEG compression in cacheImage.
                            if (bitmap != null) {
                                sendImageToWebView(bitmap, json);
                                cacheImage(bitmap, url);
                            }
                        }

                        @Override
                        protected void onFailureImpl(DataSource dataSource) {

                        }
                    };
                    // CallerThreadExecutor runs the callbacks on whatever thread delivers the
                    // result, so any UI work they reach has to be posted.
                    imageReferenceDataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    Log.d("imageFailure", "" + dataSource);
                }
            }, CallerThreadExecutor.getInstance());
        }

    }

    private void sendImageToWebView(final Bitmap bmp, final String json) {
        // An empty JSON string, or one without an id, gets a failed-to-save-image toast instead of
        // a reply the page could not match to a question.
        if (json.isEmpty()) {
            showLoadFailure();
            return;
        }
        final QuizResponse quizResponse = GsonWrapper.newInstance().fromJson(json, QuizResponse.class);
        if (quizResponse == null || quizResponse.getId() == null || quizResponse.getId().isEmpty()) {
            showLoadFailure();
            return;
        }
        final String base64Data = BitmapHelper.bitmapToBase64(bmp, 35);
        // The data-URI prefix lets the page use the value directly as an image source.
        final String imageB64 = "data:image/jpeg;base64," + base64Data;
        quizResponse.setResponse(imageB64);

        try {
            // evaluateJavascript must run on the UI thread, and this method is reached from a
            // Fresco callback thread, so the work is posted to the WebView.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The JSON is parsed again inside the runnable; the copy parsed above only
                    // serves the id check.
                    QuizResponse quizResponse1 = GsonWrapper.newInstance().fromJson(json, QuizResponse.class);
                    quizResponse1.setResponse(imageB64);
                    String jsonParam = new GsonBuilder().disableHtmlEscaping()
                            .create().toJson(quizResponse1);
                    // The JSON text is encoded again as a JSON string, which forms a valid quoted
                    // JavaScript literal. Example: {"id":"a"} becomes "{\"id\":\"a\"}", so
                    // setImage receives one string argument that it must parse itself.
                    String jsonLiteral = new GsonBuilder().create().toJson(jsonParam);
                    webView.evaluateJavascript("javascript:setImage(" + jsonLiteral + ")", null);

                    Log.d("QuizSummaryResult", quizResponse1.getId() + base64Data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadFailure() {
        showToastResource(AppResources.string.failed_to_save_image);
    }

    private void cacheImage(final Bitmap bmp, String imageUrl) {
        // The key is the image URL string, the same one passed to ImageRequestBuilder.
        SimpleCacheKey cacheKey = new SimpleCacheKey(imageUrl);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The JPEG is compressed at quality 35 into memory first, so the write callback below
            // only copies finished bytes.
            bmp.compress(Bitmap.CompressFormat.JPEG, 35, outputStream);
            final byte[] bytes = outputStream.toByteArray();
            DiskCachesStore diskCachesStore = Fresco.getImagePipelineFactory().getDiskCachesStoreSupplier().get();

            // The main file cache calls this writer with its own stream; an IOException from
            // compression setup or the insert is caught and skipped.
            diskCachesStore.getMainFileCache().insert(cacheKey, new WriterCallback() {
                @Override
                public void write(OutputStream outputStream) throws IOException {
                    outputStream.write(bytes);
                }
            });
        } catch (IOException e) {
        }
    }
}
