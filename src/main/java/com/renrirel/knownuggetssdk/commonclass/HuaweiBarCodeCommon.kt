/*
 * Exposes an activity-launch entry point whose body takes no action.
 */
package com.renrirel.knownuggetssdk.commonclass

import android.app.Activity

object HuaweiBarCodeCommon {
    fun startHuaweiBarCodeActivity(activity: Activity) {
        //NO OPERATION
    }
}
