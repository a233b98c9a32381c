package com.renrirel.knownuggets.service.activities;

import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;

/**
 * Fallback for a form that was not opened directly. It opens the form only when the form's map
 * marks it as a location form.
 */
class MainActivity$5$1 implements Continuation<HashMap<String, Object>, Object> {
    final MainActivityFormOpenContinuation this$1;

    MainActivity$5$1(final MainActivityFormOpenContinuation this$1) {
        this.this$1 = this$1;
    }

    @Override
    public Object then(Task<HashMap<String, Object>> task) throws Exception {
        if (task.getResult() != null) {
            HashMap<String, Object> map = task.getResult();
            // isLocation must be a Boolean true. A missing value, null or any other type leaves
            // the form unopened.
            if (map != null && map.get("isLocation") != null && map.get("isLocation") instanceof Boolean && (Boolean) map.get("isLocation")) {
                // The flag is set before the form is serialized into the bundle, so the opened
                // screen receives it.
                this$1.form.setFromLocation(true);
                this$1.bundle.putSerializable("user_form", this$1.form);
                this$1.bundle.putBoolean("is_new", true);
                this$1.bundle.putBoolean("is_from_notification", true);
                this$1.intent.putExtras(this$1.bundle);
                // Uses the same extras and request code 501 as the direct path in MainActivityFormOpenContinuation.
                this$1.mainActivity.startActivityForResult(this$1.intent, 501);
                MainActivity.onFormOpened(this$1.mainActivity);
            }
        }

        return null;
    }
}
