/*
 * Queues a SetImageResponseRunnable on the form view 500 ms after this task runs, carrying the
 * form view and content string it needs.
 */
package com.renrirel.knownuggetssdk.views.forms;

class DelayedSetImageResponseTask implements Runnable {
    final FormView formView;
    final String content;

    DelayedSetImageResponseTask(FormView formView, String content) {
        this.formView = formView;
        this.content = content;
    }

    public void run() {
        formView.postDelayed(new SetImageResponseRunnable(this), 500);
    }
}
