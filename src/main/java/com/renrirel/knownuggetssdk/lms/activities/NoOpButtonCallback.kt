/*
 * Bottom sheet callback that ignores both buttons, for sheets that only inform.
 */
package com.renrirel.knownuggetssdk.lms.activities

import com.renrirel.knownuggetssdk.lms.views.customviews.CustomBottomSheet

class NoOpButtonCallback : CustomBottomSheet.ButtonCallBack {
    override fun onButtonSubmit() {}
    override fun onCancelClicked() {}
}
