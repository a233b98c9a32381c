/*
 * Serves local files to the SCORM WebView and starts the player each time a page finishes loading.
 * Requests go to the activity's assetLoader, then to scormContentLoader, and fall through to the
 * network when neither matches. onPageFinished races the saved-response fetch against the
 * activity's delayed playRunnable.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.annotation.TargetApi;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.HashMap;

class ScormWebViewClient extends WebViewClient {
    final ScormLoadRunnable loadRunnable;

    ScormWebViewClient(ScormLoadRunnable scormLoadRunnable) {
        this.loadRunnable = scormLoadRunnable;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // User fields are sent as JSON in Base64 without line breaks, or as the fixed e30= value
        // when no user is stored.
        User user = DataUtils.getUser(loadRunnable.scormActivity);
        String base64UserEncoded = "";
        HashMap<String, Object> userData = new HashMap<>();

        if (user != null) {
            userData.put("userId", user.getKey());
            userData.put("userName", user.getFirstName() + " " + user.getLastName());
            userData.put("avatar", user.getAvatar());
            userData.put("designation", user.getDesignation());
            userData.put("department", user.getDepartment());
            userData.put("identifier", user.getIdentifier());
            base64UserEncoded = Base64.encodeToString(ScormActivity.serializeProgress(loadRunnable.scormActivity,
                    userData).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
        }

        if (base64UserEncoded != null && base64UserEncoded.isEmpty()) {
            base64UserEncoded = "e30=";
        }

        final String finalBase64UserEncoded = base64UserEncoded;

        // Fallback: play without saved progress if the stored response is not back within 10 seconds
        ScormActivity.getHandler(loadRunnable.scormActivity)
                .postDelayed(ScormActivity.getPlayRunnable(loadRunnable.scormActivity),
                        10000L);
        // If the response comes first, PlayScormContinuation removes the pending fallback; if the
        // fallback comes first, it cancels the token and the fetch never completes.
        ScormActivity.fetchResponseFor(loadRunnable.scormActivity, loadRunnable.scormActivity,
                        ScormActivity.getTokenSource(loadRunnable.scormActivity).getToken())
                .continueWith(new PlayScormContinuation(this, finalBase64UserEncoded));
        super.onPageFinished(view, url);
    }

    @Override
    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Both overloads share interceptRequest: the WebResourceRequest one from API 21, the
        // String one on older WebViews.
        return interceptRequest(request.getUrl());
    }

    @Override
    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptRequest(Uri.parse(url));
    }

    private WebResourceResponse interceptRequest(Uri url) {
        WebResourceResponse response = loadRunnable.scormActivity.assetLoader.shouldInterceptRequest(url);
        // The two loaders use different path prefixes, so at most one of them answers; null lets
        // the WebView load the URL itself.
        if (response == null && loadRunnable.scormActivity.scormContentLoader != null) {
            response = loadRunnable.scormActivity.scormContentLoader.shouldInterceptRequest(url);
        }
        return response;
    }
}
