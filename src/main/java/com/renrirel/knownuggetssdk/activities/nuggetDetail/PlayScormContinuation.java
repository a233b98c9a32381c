/*
 * Ends the race started in ScormWebViewClient.onPageFinished when the saved SCORM response arrives
 * first: it cancels the pending 10-second fallback and starts the player with that response.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.util.Base64;

import bolts.Continuation;
import bolts.Task;

class PlayScormContinuation implements Continuation {

    final ScormWebViewClient client;
    final String userPayload;

    PlayScormContinuation(ScormWebViewClient client, String userPayload) {
        this.client = client;
        this.userPayload = userPayload;
    }

    @Override
    public Object then(Task task) {
        if (ScormActivity.getHandler(client.loadRunnable.scormActivity) != null &&
            ScormActivity.getPlayRunnable(client.loadRunnable.scormActivity) != null) {
            // Removing the delayed play runnable keeps the player from being started a second time
            // without the saved response.
            ScormActivity.getHandler(client.loadRunnable.scormActivity)
                    .removeCallbacks(ScormActivity.getPlayRunnable(client.loadRunnable.scormActivity));
        }

        if (task.getResult() != null) {
            String courseDataEncoded = Base64.encodeToString(((String) task.getResult()).getBytes(),
                    Base64.DEFAULT).replaceAll("[\\n]", "");
            // Base64 of an empty result is empty, so the fixed value e30= is sent instead, the
            // same value the fallback passes.
            if (courseDataEncoded != null && courseDataEncoded.isEmpty()) {
                courseDataEncoded = "e30=";
            }

            client.loadRunnable.scormActivity.webView.evaluateJavascript("javascript:playSCORM('" +
                    courseDataEncoded + "', '" +
                    userPayload + "')", null);
        } else {
            ScormActivity.playScorm(client.loadRunnable.scormActivity, userPayload);
        }
        return null;
    }
}
