package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper

abstract class RoadBlockHelper {

    companion object {

        /**
         * Kept in the companion object so the callback outlives the listener. It is assigned when
         * blocking nuggets are found and stays until overwritten.
         */
        var mRoadBlockNuggetCallback: KnowNuggetsSDK.RoadBlockNuggetCallback? = null

        val roadBlockNuggetCallback: KnowNuggetsSDK.RoadBlockNuggetCallback?
            get() = mRoadBlockNuggetCallback

        /**
         * Use the method to check for unfinished nuggets and force complete them, if present
         * I If present, opens [BlockingNuggetActivity], keeps the callback and calls
         *   onRoadBlockNuggetPresent() with their count
         * II If no unfinished nugget present, returns 0 onRoadBlockNuggetPresent(0)
         * III If the user is not authenticated or the check fails, onRoadBlockNuggetFailed() is called
         * @param context context from the Host app
         * @param allowBack to restrict the back button
         * @param roadBlockNuggetCallbackListener callback interface
         */
        fun setRoadBlockContentListener(context: Context, allowBack: Boolean, roadBlockNuggetCallbackListener: KnowNuggetsSDK.RoadBlockNuggetCallback?) {
            // An unauthenticated user fails at once, without querying for blocking nuggets.
            if (!Helper.isAuthenticated(context)) {
                roadBlockNuggetCallbackListener?.onRoadBlockNuggetFailed()
                return
            }
            // The listener carries allowBack and the host callback into the asynchronous result.
            BlockingNuggetFbHelper.isBlockingNuggetAvailable(context,
                    RoadBlockNuggetListener(context, allowBack, roadBlockNuggetCallbackListener)
            )
        }
    }
}
