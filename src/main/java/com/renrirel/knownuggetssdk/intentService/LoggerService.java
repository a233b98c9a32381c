/*
 * Reads the message, user_id, tag and identifier extras from each queued intent on the
 * IntentService worker thread and passes them to LogentriesUtils.log. When all four are present it
 * logs with the user id. When only user_id is missing it uses the overload without it. Any other
 * missing extra drops the intent without logging.
 */
package com.renrirel.knownuggetssdk.intentService;

import android.app.IntentService;
import android.content.Intent;

import com.renrirel.knownuggetssdk.utils.LogentriesUtils;

public class LoggerService extends IntentService {

    public LoggerService() {
        super("LoggerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String message = intent.getStringExtra("message");
            final String userId = intent.getStringExtra("user_id");
            final String tag = intent.getStringExtra("tag");
            final String identifier = intent.getStringExtra("identifier");
            if (message != null && userId != null && tag != null && identifier != null) {
                LogentriesUtils.log(this, tag, message, userId, identifier);
            } else if (userId == null && message != null && tag != null && identifier != null){
                LogentriesUtils.log(this, tag, message, identifier);
            }
        }
    }
}
