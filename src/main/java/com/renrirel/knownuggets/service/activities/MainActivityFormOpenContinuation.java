/*
 * Decides whether to open a user form for result once an async boolean check completes. If the
 * check is true, the form opens at once. If not, it opens only after the form's stored map marks
 * it as a location form. The outer continuation either fills the shared bundle and intent and
 * starts the activity with request code 501, or fetches the form's map and chains
 * LocationFormOpenContinuation. That nested continuation reads the activity, bundle, form and
 * intent back through its reference to the outer object. Each opening path calls
 * MainActivity.onFormOpened after the launch. If the check is false and the map has no true
 * isLocation, nothing opens.
 */
package com.renrirel.knownuggets.service.activities;

import android.content.Intent;
import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.HashMap;

class MainActivityFormOpenContinuation implements Continuation<Boolean, Object> {
    /**
     * These four values are fixed at construction and shared with LocationFormOpenContinuation, so
     * both paths fill and launch the same bundle and intent objects.
     */
    final MainActivity mainActivity;
    final Bundle bundle;
    final UserForm form;
    final Intent intent;

    MainActivityFormOpenContinuation(final MainActivity mainActivity, final Bundle bundle, final UserForm form, final Intent intent) {
        this.mainActivity = mainActivity;
        this.bundle = bundle;
        this.form = form;
        this.intent = intent;
    }

    @Override
    public Object then(Task<Boolean> task) throws Exception {
        // True opens the form at once. False fetches the form's map and leaves the decision to
        // LocationFormOpenContinuation.
        if (task.getResult()) {
            // All three entries must be in the bundle before putExtras, because putExtras copies
            // the bundle's current entries into the intent.
            this.bundle.putSerializable("user_form", this.form);
            this.bundle.putBoolean("is_new", true);
            this.bundle.putBoolean("is_from_notification", true);
            this.intent.putExtras(this.bundle);
            this.mainActivity.startActivityForResult(this.intent, 501);
            // Called only after startActivityForResult, so it follows an actual launch.
            MainActivity.onFormOpened(this.mainActivity);
        } else {
            // Both continueWith and getFormHashMap are keyed by the form's key. continueWith runs
            // the nested continuation even if the lookup fails; getResult is then null and nothing
            // opens.
            FormViewHelper.getFormHashMap(this.mainActivity, this.form.getKey()).continueWith(new LocationFormOpenContinuation(this));
        }

        return null;
    }

    static class LocationFormOpenContinuation implements Continuation<HashMap<String, Object>, Object> {
        final MainActivityFormOpenContinuation formOpenContinuation;

        LocationFormOpenContinuation(final MainActivityFormOpenContinuation formOpenContinuation) {
            this.formOpenContinuation = formOpenContinuation;
        }

        @Override
        public Object then(Task<HashMap<String, Object>> task) throws Exception {
            if (task.getResult() != null) {
                HashMap<String, Object> map = task.getResult();
                // Only a Boolean true under "isLocation" opens the form. A missing key, false, or
                // a non-Boolean such as the string "true" leaves it closed.
                if (map != null && map.get("isLocation") != null && map.get("isLocation") instanceof Boolean && (Boolean) map.get("isLocation")) {
                    // The location flag is set on the form before it goes into the bundle, so the
                    // launched screen gets the flagged form.
                    formOpenContinuation.form.setFromLocation(true);
                    formOpenContinuation.bundle.putSerializable("user_form", formOpenContinuation.form);
                    formOpenContinuation.bundle.putBoolean("is_new", true);
                    formOpenContinuation.bundle.putBoolean("is_from_notification", true);
                    formOpenContinuation.intent.putExtras(formOpenContinuation.bundle);
                    // Uses the same extras and request code 501 as the direct path in MainActivityFormOpenContinuation.
                    formOpenContinuation.mainActivity.startActivityForResult(formOpenContinuation.intent, 501);
                    MainActivity.onFormOpened(formOpenContinuation.mainActivity);
                }
            }

            return null;
        }
    }
}
