/*
 * Reads and writes onboarding data in Firebase Realtime Database under
 * clientOrganizations/<organization>, with the organization taken from DataUtils and the user from
 * Helper.getUserUid. Progress lives at progressOB/<nuggetId>/<userUid>. saveProgress writes that
 * node whole, updateLanguage and updateStatus patch single fields of it, and
 * fetchOnboardingProgress reads it back. Nugget details and aliases are read through
 * HelperFunctions' debounce attach, while payloads use a one-shot listener. Both database getters
 * cache their instance on the first call, so later calls reuse it whatever context they pass.
 */
package com.renrirel.knownuggetssdk.onboarding

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetId
import com.renrirel.knownuggetssdk.utils.DataUtils

class OnboardingRepository {

    private val helperFunctions = HelperFunctions()

    /**
     * Set lazily by getCoursesDatabase; firebaseNuggetDataBase is set the same way by
     * getNuggetDatabase.
     */
    lateinit var firebaseDataBase: FirebaseDatabase
    lateinit var firebaseNuggetDataBase: FirebaseDatabase

    private val detailsKey = "details"
    private val payloadKey = "payload"
    private val patternKey = "pattern"
    private val typeKey = "type"
    /**
     * Short field names as stored in the database. "st" holds the server-side timestamp and "dt"
     * holds the device time in milliseconds as a string.
     */
    private val timestampKey = "st"
    private val dateTimeKey = "dt"
    private val languageKey = "lang"
    private val statusKey = "status"

    private fun getCoursesDatabase(context: Context): FirebaseDatabase {
        // The isInitialized check makes the first caller's context decide which app instance is
        // cached.
        if (!this::firebaseDataBase.isInitialized) firebaseDataBase =
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
        return firebaseDataBase
    }

    private fun getNuggetDatabase(context: Context): FirebaseDatabase {
        if (!this::firebaseNuggetDataBase.isInitialized) firebaseNuggetDataBase =
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
        return firebaseNuggetDataBase
    }

    /**
     * Only the exact string "courses" selects the courses database. Any other type, including an
     * empty one, goes to the nugget database.
     */
    private fun getDatabaseForType(context: Context, type: String): FirebaseDatabase =
        if (type == "courses") getCoursesDatabase(context) else getNuggetDatabase(
            context
        )


    /**
     * Progress
     */
    fun fetchOnboardingProgress(
        nuggetID: String, context: Context, listener: OnboardingManager.OnboardingListener
    ) {
        val reference =
            getCoursesDatabase(context).reference.child("clientOrganizations").child(DataUtils.getOrganization(
                context
              )).child("progressOB")
                .child(nuggetID).child(Helper.getUserUid(context))

        val queryListener = object : HelperFunctions.DebounceListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node, which means no progress has been saved yet, is reported as four
                // nulls. A cancelled read is reported the same way, so callers cannot tell the two
                // apart.
                if (dataSnapshot.value != null) {
                    // Only the string fields are read. The numeric "st" value written by
                    // saveProgress is left untouched.
                    val courseProgress = dataSnapshot.value as HashMap<String, String?>
                    listener.onProgressFetched(
                        courseProgress[patternKey],
                        courseProgress[dateTimeKey],
                        courseProgress[languageKey],
                        courseProgress[statusKey]
                    )
                } else listener.onProgressFetched(null, null, null, null)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                listener.onProgressFetched(null, null, null, null)
            }

        }
        // Delivery timing and listener lifetime are handled by
        // HelperFunctions.attachReferenceDebounce.
        helperFunctions.attachReferenceDebounce(reference, queryListener)
    }


    /**
     * Nugget
     */


    fun fetchNugget(nuggetId: NuggetId, context: Context, listener: OnboardingManager.OnboardingListener) {
        // The type is used twice: it picks the database and it names a path segment. For example,
        // type "courses" with id "n1" reads clientOrganizations/<org>/nuggets/courses/n1/details
        // from the courses database.
        getDatabaseForType(context, nuggetId.type).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context)).child("nuggets").child(nuggetId.type)
            .child(nuggetId.nuggetID)
            .child(detailsKey).apply {

                val queryListener = object : HelperFunctions.DebounceListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            // A node that cannot be mapped to Nugget yields null here and is
                            // reported as a failure.
                            val fetchedNugget = dataSnapshot.getValue(Nugget::class.java)
                            if (fetchedNugget != null) {
                                // The key is overwritten with the requested id, so it matches the
                                // path whatever the stored details contain.
                                fetchedNugget.key = nuggetId.nuggetID
                                listener.onNuggetFetched(fetchedNugget)
                            }
                            else {
                                listener.onNuggetFetchFailure()
                            }
                        } else {
                            listener.onNuggetFetchFailure()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        listener.onNuggetFetchFailure()
                    }

                }
                helperFunctions.attachReferenceDebounce(this, queryListener)
            }
    }

    fun fetchNuggetPayload(nuggetId: NuggetId, language: String, context: Context,
                           listener: OnboardingManager.PayloadListener) {


        // This always uses the nugget database, unlike fetchNugget. A "courses" nugget therefore
        // gets its details from the courses database but its payload from the nugget database.
        getNuggetDatabase(context).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context))
            .child("nuggets").child(nuggetId.type).child(nuggetId.nuggetID)
            .child(payloadKey).child(language).apply {


                // This is a plain one-shot listener, not the debounce helper. It is removed after
                // the first result, so later changes to this language's payload are not reported.
                addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            // The payload for the chosen language is handed over unmapped, as the
                            // raw map the database returned.
                            val payloadById = dataSnapshot.value as HashMap<*, *>
                            listener.onNuggetPayloadSuccess(payloadById)
                        } else {
                            listener.onNuggetFetchFailure()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        listener.onNuggetFetchFailure()

                    }

                })
            }


    }

    /**
     * Alias
     */

    fun resolveAlias(aliasID: String, context: Context, listener: OnboardingManager.OnboardingListener) {
        // An alias node maps to a NuggetId, which callers can then pass to fetchNugget or
        // fetchOnboardingProgress.
        getCoursesDatabase(context).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context)).child("onboardingAlias")
            .child(aliasID)
            .apply {

                val queryListener = object : HelperFunctions.DebounceListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            val fetchedNugget = dataSnapshot.getValue(NuggetId::class.java)
                            if (fetchedNugget != null) (listener.onNuggetIdFetched(fetchedNugget))
                            else (listener.onNuggetFetchFailure())
                        } else {
                            listener.onNuggetFetchFailure()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        listener.onNuggetFetchFailure()

                    }

                }

                helperFunctions.attachReferenceDebounce(this, queryListener)
            }
    }

    /**
     * Update
     */

    fun updateLanguage(nuggetID: String, context: Context, language: String?) {
        // No listener is taken and the success callback is empty, so write failures here are not
        // reported to anyone.
        getCoursesDatabase(context).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context)).child("progressOB")
            .child(nuggetID).child(Helper.getUserUid(context)).run {
                val map = HashMap<String, Any>()
                // A null language is stored as an empty string, the same as in saveProgress.
                map[languageKey] = language ?: ""
                // updateChildren changes only "lang" and leaves the pattern, type, timestamps and
                // status in place.
                updateChildren(map).addOnSuccessListener {
                }
            }
    }

    /**
     * Save
     */
    fun saveProgress(
        nuggetID: NuggetId, context: Context, patternLastPerformed: String, language: String?,
        listener: OnboardingManager.OnboardingListener
    ) {
        // setValue replaces the whole progress node. Any status previously written by updateStatus
        // is removed until it is set again.
        getCoursesDatabase(context).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context)).child("progressOB")
            .child(nuggetID.nuggetID)
            .child(Helper.getUserUid(context)).run {
                val map = HashMap<String, Any>()
                map[patternKey] = patternLastPerformed
                map[typeKey] = nuggetID.type
                map[timestampKey] = ServerValue.TIMESTAMP
                // The listener receives this device-time string, not the server timestamp, because
                // ServerValue.TIMESTAMP is only a placeholder until the server resolves it.
                map[dateTimeKey] = System.currentTimeMillis().toString()
                map[languageKey] = language ?: ""
                // Success returns the same "dt" string that was written. Failure reuses
                // onNuggetFetchFailure, since the listener has no separate save-failure callback.
                setValue(map)
                    .addOnSuccessListener { listener.onProgressSaved(map[dateTimeKey] as String) }
                    .addOnFailureListener { listener.onNuggetFetchFailure() }
            }
    }

    /**
     * This merges only the "status" field, so saveProgress must run first for the other fields to
     * exist. There is no callback, and failures are not reported.
     */
    fun updateStatus(nuggetID: String, context: Context, status: String) {
        getCoursesDatabase(context).reference.child("clientOrganizations")
            .child(DataUtils.getOrganization(context)).child("progressOB")
            .child(nuggetID)
            .child(Helper.getUserUid(context)).run {
                val map = HashMap<String, Any>()
                map[statusKey] = status
                updateChildren(map)
                    .addOnSuccessListener {}
            }
    }


}
