/*
 * Gamification popup callback whose OK handler only fetches the held task view's upload listener.
 */
package com.renrirel.knownuggetssdk.views.task;

import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;

class NewTaskViewGamificationListener implements GamificationPopupUtils.GamificationPopupListener {

    NewTaskView view;

    @Override
    public void onOkClicked() {
        NewTaskView.getUploadListener(view);
    }

}
