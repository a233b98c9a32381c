/*
 * Schedules a SetResponseBase64Runnable on the form view 200 ms after it runs, a shorter delay
 * than the 500 ms image variant.
 */
package com.renrirel.knownuggetssdk.views.forms;

class SetResponseBase64Task implements Runnable {
    final FormView formView;
    final String content;

    SetResponseBase64Task(FormView formView, String content) {
        this.formView = formView;
        this.content = content;
    }

    public void run() {
        formView.postDelayed(new SetResponseBase64Runnable(this), 200);
    }
}
