/*
 * Forwards onboarding requests (alias resolution, progress fetch and save, nugget details) to one
 * OnboardingRepository it owns, and declares the callback interfaces that repository reports
 * through. Results and failures come back later through the listener, never as return values.
 */
package com.renrirel.knownuggetssdk.onboarding

import android.content.Context
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetId

class OnboardingManager {

    private val repository = OnboardingRepository()


    fun resolveAlias(
        aliasID: String, context: Context, listener: OnboardingListener
    ) {
        repository.resolveAlias(aliasID, context, listener)

    }

    fun fetchOnboardingProgress(
        nuggetID: NuggetId, context: Context, listener: OnboardingListener
    ) {
        // Only the id string is passed on, because progress records are keyed by id alone and not
        // by type.
        repository.fetchOnboardingProgress(nuggetID.nuggetID, context, listener)
    }
    fun fetchNugget(
        nuggetID: NuggetId, context: Context, listener: OnboardingListener
    ) {
        repository.fetchNugget(nuggetID, context, listener)
    }

    fun saveProgress(
        nuggetID: NuggetId, context: Context, patternLastPerformed: String, language: String?,
        listener: OnboardingListener
    ) {
        repository.saveProgress(nuggetID, context, patternLastPerformed, language, listener)

    }

    interface OnboardingListener {
        fun onNuggetFetched(nugget: Nugget)
        fun onNuggetIdFetched(nuggetId: NuggetId)
        fun onProgressSaved(dateTime: String)
        fun onProgressFetched(pattern: String?, timestamp: String?, language: String?, status: String?)
        /**
         * Also fires when a progress save or an alias lookup fails, not only when a nugget fetch
         * fails.
         */
        fun onNuggetFetchFailure()
    }

    /**
     * Used by the repository's payload fetch, which this manager does not expose.
     */
    interface PayloadListener {
        fun onNuggetFetchFailure()
        fun onNuggetPayloadSuccess(dataSnapshot: HashMap<*, *>)

    }

}
