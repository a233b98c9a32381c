/*
 * Base for intent services; passes a null worker-thread name to IntentService.
 */
package intentservice;

import android.app.IntentService;

public abstract class BaseIntentService extends IntentService {

    protected BaseIntentService() {
        super(null);
    }
}
