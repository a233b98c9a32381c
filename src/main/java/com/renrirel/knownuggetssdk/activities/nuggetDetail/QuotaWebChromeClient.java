/*
 * Supplies the WebChromeClient that ScormLoadRunnable installs on the SCORM WebView to answer web
 * database quota requests.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class QuotaWebChromeClient extends WebChromeClient {

    final ScormLoadRunnable loadRunnable;

    QuotaWebChromeClient(ScormLoadRunnable scormLoadRunnable) {
        this.loadRunnable = scormLoadRunnable;
    }

    // Grants twice the estimated size whenever the web database quota is exceeded
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        Log.e("dbexceeded", "" + estimatedSize);
        // Example: an estimate of 3,000,000 bytes grants 6,000,000; the current quota and the
        // total used quota play no part.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }
}
