/*
 * Turns the result of the blocking-nugget check into a screen launch and calls to the host's
 * callback. When unfinished nuggets exist, it opens the blocking screen and stores the callback in
 * RoadBlockHelper for later use.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import android.content.Intent
import android.util.Log
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.BlockingNuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper

class RoadBlockNuggetListener(private val context: Context, private val allowBack: Boolean, private val callback: KnowNuggetsSDK.RoadBlockNuggetCallback?) : BlockingNuggetFbHelper.BlockingNuggetsListener {


    override fun onBlockingNuggetDataReceived(nuggetList: ArrayList<Nugget>) {
        // An empty list opens nothing and leaves the stored callback unchanged.
        if (nuggetList.size > 0) {
            Log.d("blockingNuggets", "received called")
            val intent = Intent(context, BlockingNuggetActivity::class.java)
            intent.putExtra(BlockingNuggetActivity.ALLOWBACK, allowBack)
            context.startActivity(intent)
            RoadBlockHelper.mRoadBlockNuggetCallback = callback
        }
        // Runs for every result, so an empty list reports a count of 0.
        callback?.onRoadBlockNuggetPresent(nuggetList.size)
    }

    override fun onBlockingNuggetRemoved(map: HashMap<String, Any?>?) {

    }

    override fun onFailed() {
        callback?.onRoadBlockNuggetFailed()
    }
}
