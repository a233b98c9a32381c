/*
 * Second bottom sheet callback ignoring both buttons, used for the hotspot message.
 */
package com.renrirel.knownuggetssdk.lms.activities

import com.renrirel.knownuggetssdk.lms.views.customviews.CustomBottomSheet

class NoOpButtonCallbackAlt : CustomBottomSheet.ButtonCallBack {
    override fun onButtonSubmit() {}
    override fun onCancelClicked() {}

}
