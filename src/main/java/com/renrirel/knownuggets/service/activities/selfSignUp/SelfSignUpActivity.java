/*
 * Hosts a web sign-up flow in a WebView and returns its outcome to the calling activity. onCreate
 * reads the selfSignUpUrl extra. loadUrl enables JavaScript, exposes a bridge object as
 * KnowJSInterface, records the origin of that URL and tracks the origin of each page as it starts.
 * When the page calls OnRegistrationComplete, the bridge acts only while the current page origin
 * equals the starting one, then parses the JSON and finishes with a result.
 */
package com.renrirel.knownuggets.service.activities.selfSignUp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;

import java.util.HashMap;
import java.util.Locale;

public class SelfSignUpActivity extends AppCompatActivity {

    WebView webView;

    /**
     * Both origins are written on the UI thread and read by the bridge method, which WebView
     * invokes on its own thread, hence volatile.
     */
    private volatile String signUpOrigin;
    private volatile String currentPageOrigin;

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        String host = uri.getHost();
        return scheme.toLowerCase(Locale.ROOT) + "://"
                + (host != null ? host.toLowerCase(Locale.ROOT) : "") + ":" + uri.getPort();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // The bridge is added and signUpOrigin is set before loadUrl, so both are in place by
            // the time the first page can call back.
            webView.addJavascriptInterface(new SelfSignUpJavaScriptInterface(this), "KnowJSInterface");

            signUpOrigin = originOf(url);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Updated for each page start, so the bridge compares against the page now
                    // loading rather than the first one.
                    currentPageOrigin = originOf(url);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                }
            });
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The insets listener pads the content view by the system bar sizes so the WebView is not
        // drawn under them.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_self_sign_up);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        webView = findViewById(AppResources.id.wvSelfSignup);

        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("selfSignUpUrl") != null) {
            loadUrl(intent.getStringExtra("selfSignUpUrl"));
        }

    }

    public class SelfSignUpJavaScriptInterface {

        private Context context;

        public SelfSignUpJavaScriptInterface() {
        }

        //Instantiate the interface and set the context
        public SelfSignUpJavaScriptInterface(Context c) {
            context = c;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void OnRegistrationComplete(String data) {
            // Read once into a local so the null check and the comparison see the same value. A
            // null current origin never equals a non-null expected one, so the call is dropped.
            String expectedOrigin = signUpOrigin;
            if (expectedOrigin == null || !expectedOrigin.equals(currentPageOrigin)) {
                return;
            }
            // Parse the registration result sent from the web page
            Gson gson = GsonWrapper.newInstance();
            // Parsing into a raw HashMap turns JSON strings into String and numbers into Double. A
            // numeric code or phone therefore fails the instanceof checks below, and the call is
            // ignored.
            HashMap responseMap = gson.fromJson(data, HashMap.class);

            if (responseMap != null) {
                Log.d("responseMap", responseMap.toString());
                if (responseMap.get("status") != null) {
                    if (responseMap.get("status").equals("success")) {
                        if (responseMap.get("code") != null &&
                                responseMap.get("phone") != null &&
                                responseMap.get("code") instanceof String &&
                                responseMap.get("phone") instanceof String) {

                            String message = responseMap.get("message") != null &&
                                    responseMap.get("message") instanceof String ?
                                    (String) responseMap.get("message") : "";

                            String code = (String) responseMap.get("code");
                            String phone = (String) responseMap.get("phone");

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("code", code);
                            returnIntent.putExtra("phoneNumber", phone);
                            returnIntent.putExtra("successMessage", message);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    } else if (responseMap.get("status").equals("failed") &&
                            responseMap.get("message") instanceof String) {

                        // The failure branch also returns RESULT_OK, so callers tell the outcomes
                        // apart by whether successMessage or failedMessage is present. Any other
                        // status, or a failed one without a string message, leaves the activity
                        // open.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("failedMessage", (String) responseMap.get("message"));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        }
    }
}
