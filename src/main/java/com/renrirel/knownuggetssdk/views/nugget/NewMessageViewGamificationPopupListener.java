/*
 * On the popup's OK, shows a yes/no dialog about the new nugget, but only while the host activity
 * is not finishing. Yes reports the nugget id to the view's listener when both exist. Either
 * answer closes the activity.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import android.app.Activity;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;

/**
 * Gamification popup listener that asks the same post-creation question as showNuggetCreatedPopup.
 * messageView must be set before onOkClicked runs.
 */
class NewMessageViewGamificationPopupListener implements GamificationPopupUtils.GamificationPopupListener {
    NewMessageView messageView;

    @Override
    public void onOkClicked() {
        // Any exception, such as a context that is not an Activity, is swallowed, so no dialog
        // appears and the activity stays open.
        try {
            // The context must be an Activity for this cast; a dialog is not shown over an
            // activity that is already finishing.
            if (!((Activity) messageView.getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(messageView.getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.nugget_create_alert_title, AppResources.string.nugget_create_alert_message, true, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        // With no listener, or with a null or empty nugget id, nothing is
                        // reported, but the activity still closes below.
                        if (NewMessageView.getListener(messageView) != null && NewMessageView.getNuggetId(messageView) != null && !NewMessageView.getNuggetId(messageView).isEmpty()) {
                            // Set before notifying, so later back presses skip the discard prompt.
                            NewMessageView.setFinishOnBack(messageView, true);
                            NewMessageView.getListener(messageView).onNewMessageCreated(NewMessageView.getNuggetId(messageView));
                        }
                        NewMessageView.closeActivityOf(messageView);
                    }

                    @Override
                    public void onCancelClicked() {
                        NewMessageView.closeActivityOf(messageView);
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
