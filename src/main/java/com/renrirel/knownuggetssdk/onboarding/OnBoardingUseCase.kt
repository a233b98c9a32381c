/*
 * Groups two listener types: one for nugget, nugget-id and progress results, one for a nugget's
 * raw payload map, each with its own failure callback.
 */
package com.renrirel.knownuggetssdk.onboarding

import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetId

/** Callbacks of OnBoardingDBHelper's reads and writes of onboarding nuggets and progress. */
interface OnBoardingUseCase {

    interface OnBoardingListener {
        fun onNuggetFetchSuccess(nugget: Nugget)
        fun onNuggetIdFetchSuccess(nuggetId: NuggetId)
        /**
         * Any of the four progress values may arrive as null.
         */
        fun onNuggetProgress(pattern: String?, timestamp: String?, language: String?, status: String?)
        fun onNuggetSetProgressSuccess(dateTime: String)
        fun onNuggetFetchFailure()
    }

    interface OnBoardingNuggetDataListener {
        /**
         * Keys and values are star-projected, so an implementer reads them as Any? and must cast.
         */
        fun onNuggetPayloadSuccess(nuggetData: HashMap<*, *>)
        fun onNuggetFetchFailure()
    }
}
