package com.renrirel.knownuggets.service.activities;

import android.content.Intent;
import android.os.Bundle;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

/**
 * Continuation that opens a form from a notification once a Boolean check completes.
 */
class MainActivityFormOpenContinuation implements Continuation<Boolean, Object> {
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
        // MainActivity$5$1.
        if (task.getResult()) {
            // Extras must be on the bundle before putExtras, which copies the bundle's mappings at
            // call time.
            this.bundle.putSerializable("user_form", this.form);
            this.bundle.putBoolean("is_new", true);
            this.bundle.putBoolean("is_from_notification", true);
            this.intent.putExtras(this.bundle);
            // 501 is the request code that the result callback receives for this form.
            this.mainActivity.startActivityForResult(this.intent, 501);
            MainActivity.onFormOpened(this.mainActivity);
        } else {
            FormViewHelper.getFormHashMap(this.mainActivity, this.form.getKey()).continueWith(new MainActivity$5$1(this));
        }

        return null;
    }
}
