/*
 * Prepares the activity's WebView for SCORM content and decides which URL it opens. It registers
 * the JavaScript bridge and storage settings. It then loads the extracted launch file, the
 * nugget's remote URL, or, when neither is known, the href found in imsmanifest.xml through
 * FirstIndexContinuation. Finally it installs ScormWebViewClient, which serves local files and
 * starts the player once a page finishes.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import androidx.webkit.WebViewAssetLoader;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.io.File;
import java.net.URI;

class ScormLoadRunnable implements Runnable {
    
    final ScormActivity scormActivity;
    /**
     * The nugget passed to loadNugget; the URL choice checks the activity's nugget for a launch
     * file but this one for the fallback URL.
     */
    final Nugget nugget;

    ScormLoadRunnable(ScormActivity scormAct, Nugget nugget) {
        this.scormActivity = scormAct;
        this.nugget = nugget;
    }
    
    @Override
    public void run() {
        // Added before any loadUrl because injected objects only become visible to the page on the
        // next load.
        scormActivity.webView.addJavascriptInterface(scormActivity.new ScormJsInterface(
                scormActivity), "KnowJSInterface");
        scormActivity.webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network or the asset loaders instead of the HTTP
        // cache.
        scormActivity.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // File access is on, but pages loaded from file URLs get no access to other files or
        // origins; local content is served over https by the asset loaders instead.
        scormActivity.webView.getSettings().setAllowFileAccess(true);
        scormActivity.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        scormActivity.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        scormActivity.webView.getSettings().setBuiltInZoomControls(false);
        scormActivity.webView.getSettings().setSupportZoom(false);
        scormActivity.webView.getSettings().setLoadsImagesAutomatically(true);
        scormActivity.webView.getSettings().setUseWideViewPort(false);
        scormActivity.webView.getSettings().setDomStorageEnabled(true);
        scormActivity.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        scormActivity.webView.getSettings().setJavaScriptEnabled(true);
        scormActivity.webView.getSettings().setGeolocationEnabled(false);
        scormActivity.webView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        // Lets the package start audio or video without a tap.
        scormActivity.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        scormActivity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        scormActivity.webView.getSettings().setDatabaseEnabled(true);

        // Web SQL data goes into the app-private database directory; QuotaWebChromeClient grants
        // more space when it fills.
        String databasePath = scormActivity.getApplicationContext().
                getDir("database", Context.MODE_PRIVATE).getPath();
        scormActivity.webView.getSettings().setDatabasePath(databasePath);

        scormActivity.webView.setWebChromeClient(
                new QuotaWebChromeClient(this));

        if (
                ScormActivity.getActivityNugget(scormActivity) != null
                        && ScormActivity.getActivityNugget(scormActivity).getPayload() != null
                        && ScormActivity.getActivityNugget(scormActivity).getPayload().getLaunchFile() != null
                        && !ScormActivity.getActivityNugget(scormActivity).getPayload().getLaunchFile().isEmpty()) {

            Log.d("firstIndexFNameIndex", "from fb");
            URI downloadUri = null;

            try {
                downloadUri = new URI(ScormActivity.getActivityNugget(scormActivity).getPayload().getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlPath = downloadUri != null && downloadUri.getPath() != null
                    ? downloadUri.getPath() : "";
            String[] pathSegments = urlPath.split("/");
            String lastSegment = pathSegments[pathSegments.length - 1];

            if (lastSegment.contains(".")) {
                lastSegment = lastSegment.split("\\.")[0];
            }

            Log.d("idStr", "" + lastSegment);

            String path = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN +
                    "/knowScorm/" + ScormActivity.getActivityNugget(scormActivity).getKey() +
                    lastSegment + "/" +
                    ScormActivity.getActivityNugget(scormActivity).getPayload().getLaunchFile();
            File scormFile = new File(scormActivity.getFilesDir() +
                    "/knowScorm/" + ScormActivity.getActivityNugget(scormActivity).getKey() +
                    lastSegment + "/scorm.zip");
            Log.d("firstIndexFNameIndex", path);
            // The local URL is used only while scorm.zip is still in the package folder; otherwise
            // the remote URL is loaded, or nothing when there is none.
            if (scormFile.exists()) {
                Log.d("firstIndexFNameIndex", "exist");
                scormActivity.webView.loadUrl(path);
            } else {
                Log.d("firstIndexFNameIndex", "not exist");
                if (nugget != null && nugget.getPayload() != null
                    && nugget.getPayload().getUrl() != null) {
                    scormActivity.webView.loadUrl(nugget.getPayload().getUrl());
                }
            }
        } else if (nugget != null
                && nugget.getPayload() != null
                && nugget.getPayload().getUrl() != null) {
            Log.d("firstIndexFNameIndex", "from url");
            scormActivity.webView.loadUrl(nugget.getPayload().getUrl());
        } else {
            // Last resort: the launch file is read from imsmanifest.xml in the package folder and
            // loaded by FirstIndexContinuation.
            ScormActivity.getFirstIndexTask(scormActivity)
                    .continueWith(new FirstIndexContinuation(this));
        }

        scormActivity.webView.setWebViewClient(new ScormWebViewClient(this));
    }
}
