/*
 * Caches like and comment counts per nugget key in process-wide maps. setNuggetData stores both
 * values and overwrites earlier ones. The getters return 0.0 for a null nugget or for a key that
 * was never stored.
 */
package com.renrirel.knownuggetssdk.activities.nugget

import com.renrirel.knownuggetssdk.modelClasses.Nugget

object NuggetLifecycleData {
    private var mLikeCountMap = HashMap<String, Double>()
    private var mCommentCountMap = HashMap<String, Double>()



    fun getCommentCount(nugget: Nugget?): Double {
        return nugget?.let {
            mCommentCountMap[it.key] ?: 0.0
        } ?: 0.0
    }

    fun getLikeCount(nugget: Nugget?): Double {
        return nugget?.let {
            mLikeCountMap[it.key] ?: 0.0
        } ?: 0.0
    }

    fun setNuggetData(nugget: Nugget?) {
        nugget?.let {
            mLikeCountMap[it.key] = it.likes
            mCommentCountMap[it.key] = it.comments
        }
    }

}
