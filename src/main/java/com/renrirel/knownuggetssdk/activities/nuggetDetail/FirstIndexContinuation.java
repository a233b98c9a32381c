/*
 * Runs after the manifest lookup from ScormActivity.findLaunchFileTask and loads content into the
 * activity's WebView. A non-empty href becomes an asset-loader URL under the extracted package
 * folder. Otherwise the runnable's nugget URL is used, and a toast is shown when neither exists.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.util.Log;

import androidx.webkit.WebViewAssetLoader;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;

import java.net.URI;

class FirstIndexContinuation implements Continuation {
    final ScormLoadRunnable loadRunnable;

    FirstIndexContinuation(ScormLoadRunnable loadRunnable) {
        this.loadRunnable = loadRunnable;
    }

    @Override
    public Object then(Task task) {
        // Both null (a resource without href) and an empty string (no resource, or a parse
        // failure) take the fallback branch.
        if (task.getResult() != null && !((String) task.getResult()).isEmpty()) {
            URI downloadUri = null;

            try {
                downloadUri = new URI(ScormActivity.getActivityNugget(loadRunnable.scormActivity)
                        .getPayload().getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlPath = downloadUri != null && downloadUri.getPath() != null
                    ? downloadUri.getPath() : "";
            String[] pathSegments = urlPath.split("/");
            // The folder name is the nugget key plus the file name without extension, matching the
            // folder ScormActivity extracts to; for a file path ending in /c/pack.zip and key k1
            // the URL ends in /knowScorm/k1pack/ followed by the href.
            String lastSegment = pathSegments[pathSegments.length - 1];

            if (lastSegment.contains(".")) {
                lastSegment = lastSegment.split("\\.")[0];
            }

            Log.d("idStr", "" + lastSegment);
            Log.d("firstIndexFNameIndex", "" + task.getResult());

            loadRunnable.scormActivity.webView.loadUrl("https://" + WebViewAssetLoader.DEFAULT_DOMAIN +
                    "/knowScorm/" + ScormActivity.getActivityNugget(loadRunnable.scormActivity).getKey() +
                    lastSegment + "/" + task.getResult());
        } else {
            Log.d("firstIndexFNameIndex", "loading default");
            if (loadRunnable.nugget != null && loadRunnable.nugget.getPayload() != null
                    && loadRunnable.nugget.getPayload().getUrl() != null) {
                loadRunnable.scormActivity.webView.loadUrl(loadRunnable.nugget.getPayload().getUrl());
            } else {
                loadRunnable.scormActivity.showToast(AppResources.string.something_went_wrong);
            }
        }
        return null;
    }
}
