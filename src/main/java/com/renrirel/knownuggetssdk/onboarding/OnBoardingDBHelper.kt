/*
 * Reads and writes onboarding data in the Firebase Realtime Database under
 * clientOrganizations/<organization>, with the organization taken from DataUtils at each call. An
 * alias lookup yields a NuggetId, which the details and per-language payload readers use to
 * address nuggets/<type>/<id>. Per-user progress lives at progressOB/<nuggetId>/<uid>:
 * setNuggetProgress writes a whole record, the course and language setters patch single keys, and
 * getNuggetProgress reads them back. Results come back only through OnBoardingUseCase listener
 * callbacks, with missing, unparseable or cancelled reads turned into a failure callback or null
 * progress values.
 */
package com.renrirel.knownuggetssdk.onboarding

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.NuggetId
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * The only state is two lazily created database handles and one HelperFunctions instance, so the
 * organization and user are looked up again on every call.
 */
class OnBoardingDBHelper {

    /**
     * Filled on the first getFirebaseDB call; because it is lateinit, reading it directly before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var firebaseDataBase: FirebaseDatabase
    /**
     * Filled by the same FirebaseDatabase.getInstance call on the same app as firebaseDataBase, so
     * both getters resolve the database through identical arguments.
     */
    lateinit var firebaseNuggetDataBase: FirebaseDatabase
    /**
     * A single instance, so every debounced attach below and any caller of getHelperFunctions go
     * through the same helper object.
     */
    private val helperFunctions: HelperFunctions = HelperFunctions()

    /**
     * Child key names of the details, payload and progress nodes; the progress keys written by the
     * setters are the ones getNuggetProgress reads back.
     */
    private val NUGGETDETAILS = "details"
    private val NUGGETPAYLOAD = "payload"
    internal val NUGGETPATTERN = "pattern"
    private val NUGGETTYPE = "type"
    private val SERVERTIMESTAMP = "st"
    internal val DEVICETIMESTAMP = "dt"
    internal val LANG = "lang"
    internal val STATUS = "status"

    /**
     * Creates the handle once per helper instance and returns the cached one afterwards.
     */
    private fun getFirebaseDB(context: Context): FirebaseDatabase {
        if (!this::firebaseDataBase.isInitialized) {
            firebaseDataBase =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
        }
        return firebaseDataBase
    }

    private fun getFirebaseNuggetDB(context: Context): FirebaseDatabase {
        if (!this::firebaseNuggetDataBase.isInitialized) {
            firebaseNuggetDataBase =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
        }
        return firebaseNuggetDataBase
    }

    // Course nuggets are read from the second database, all other types from the nugget database
    private fun getFirebaseNuggetDBOnType(context: Context, nuggetType:String): FirebaseDatabase {
        // The match is exact and case-sensitive, so "Courses" goes to getFirebaseNuggetDB.
        if(nuggetType == "courses") {
            return getFirebaseDB(context)
        }else{
            return getFirebaseNuggetDB(context)
        }
    }

    fun getHelperFunctions(): HelperFunctions {
        return helperFunctions
    }

    /**
     * Delivers the nugget's details object, or onNuggetFetchFailure when the node is missing,
     * cannot be mapped or the read is cancelled.
     */
    fun getNuggetDetails(
        nuggetId: NuggetId,
        context: Context,
        onBoardingListener: OnBoardingUseCase.OnBoardingListener
    ) {
        // Unlike the payload reader, this path picks its database from nuggetId.type, so course
        // details and course payloads may be read through different handles.
        val ratingRef: DatabaseReference =
            getFirebaseNuggetDBOnType(context, nuggetId.type).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("nuggets")
                .child(nuggetId.type)
                .child(nuggetId.nuggetID)
                .child(NUGGETDETAILS)

        helperFunctions.attachReferenceDebounce(
            ratingRef,
            object : HelperFunctions.DebounceListener {

                override fun onCancelled(error: DatabaseError) {
                    onBoardingListener.onNuggetFetchFailure()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A null value means nothing is stored at the path, which is reported as a
                    // failure rather than an empty nugget.
                    if (dataSnapshot.value != null) {
                        val nugget: Nugget? = dataSnapshot.getValue(Nugget::class.java)
                        nugget?.let {
                            // The key is copied from the requested id, since the details node is
                            // read below the id and does not carry it as a field.
                            nugget.key = nuggetId.nuggetID
                            onBoardingListener.onNuggetFetchSuccess(nugget)
                        } ?: onBoardingListener.onNuggetFetchFailure()
                    } else
                        onBoardingListener.onNuggetFetchFailure()
                }
            })
    }

    /**
     * Looks up onboardingAlias/<aliasID> and reports the mapped NuggetId through
     * onNuggetIdFetchSuccess, which callers can then pass to the nugget readers.
     */
    fun getNuggetFromAliasId(
        aliasID: String,
        context: Context,
        onBoardingListener: OnBoardingUseCase.OnBoardingListener
    ) {
        val aliasRef: DatabaseReference =
            getFirebaseDB(context).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("onboardingAlias")
                .child(aliasID)

        helperFunctions.attachReferenceDebounce(
            aliasRef,
            object : HelperFunctions.DebounceListener {

                override fun onCancelled(error: DatabaseError) {
                    onBoardingListener.onNuggetFetchFailure()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        // A stored value that cannot be mapped to NuggetId gives null here and
                        // ends in onNuggetFetchFailure.
                        val nuggetId: NuggetId? = dataSnapshot.getValue(NuggetId::class.java)
                        nuggetId?.let {
                            onBoardingListener.onNuggetIdFetchSuccess(nuggetId)
                        } ?: onBoardingListener.onNuggetFetchFailure()
                    } else
                        onBoardingListener.onNuggetFetchFailure()
                }
            })
    }

    /**
     * Fetches the payload for one language only, for example payload/en when language is "en"; an
     * absent language node is reported as a failure.
     */
    fun getNuggetPayloadByLang(
        nuggetId: NuggetId,
        language: String,
        context: Context,
        onBoardingListener: OnBoardingUseCase.OnBoardingNuggetDataListener
    ) {
        // Always read through getFirebaseNuggetDB, whatever the nugget type.
        val nuggetRef: Query =
            getFirebaseNuggetDB(context).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("nuggets")
                .child(nuggetId.type)
                .child(nuggetId.nuggetID)
                .child(NUGGETPAYLOAD)
                .child(language)

        // Plain one-shot listener, not debounced; it is removed after the first result, so later
        // changes to this payload are not reported.
        nuggetRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                onBoardingListener.onNuggetFetchFailure()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value != null) {
                    // The payload is expected to be a map node and is handed on unparsed for the
                    // listener to interpret.
                    val nuggetData = dataSnapshot.value as HashMap<*, *>
                    onBoardingListener.onNuggetPayloadSuccess(nuggetData)
                } else
                    onBoardingListener.onNuggetFetchFailure()
            }
        })
    }

    /**
     * Reports the current user's stored pattern, device timestamp, language and status for the
     * nugget, each null if its key is absent.
     */
    fun getNuggetProgress(
        nuggetId: String,
        context: Context,
        onBoardingListener: OnBoardingUseCase.OnBoardingListener
    ) {

        val userID = Helper.getUser(context).uid

        val progressRef: DatabaseReference =
            getFirebaseDB(context).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("progressOB")
                .child(nuggetId).child(userID)

        helperFunctions.attachReferenceDebounce(
            progressRef,
            object : HelperFunctions.DebounceListener {

                override fun onCancelled(error: DatabaseError) {
                    // A cancelled read and a missing record both give four nulls, so the listener
                    // cannot tell them apart.
                    onBoardingListener.onNuggetProgress(null, null, null, null)
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        val user = dataSnapshot.value as HashMap<String, String>
                        // Only four keys are read back; the stored type and server timestamp are
                        // ignored.
                        onBoardingListener.onNuggetProgress(user[NUGGETPATTERN], user[DEVICETIMESTAMP], user[LANG], user[STATUS])
                    } else
                       onBoardingListener.onNuggetProgress(null, null, null, null)
                }
            })
    }

    /**
     * Sets only the status key on the user's progress node, leaving pattern, lang and timestamps
     * in place.
     */
    fun setCourseNuggetProgress(nuggetID: String, context: Context, status: String) {

        val userID = Helper.getUser(context).uid

        val progressRef: DatabaseReference =
            getFirebaseDB(context).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("progressOB")
                .child(nuggetID).child(userID)

        var data = HashMap<String, Any>()
        data.put(STATUS, status)

        // updateChildren merges the keys given and creates the node if it does not exist yet.
        val adddNuggetTask: Task<Void> = progressRef.updateChildren(data)
        adddNuggetTask.addOnSuccessListener {

        }
    }

    /**
     * Patches only the language key, in the same way setCourseNuggetProgress patches status.
     */
    fun setLangNuggetProgress(nuggetID: String, context: Context, lang: String?) {

        val userID = Helper.getUser(context).uid

        val progressRef: DatabaseReference =
            getFirebaseDB(context).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("progressOB")
                .child(nuggetID).child(userID)

        var data = HashMap<String, Any>()
        // A null language is stored as an empty string, so a later read returns "" rather than
        // null for it.
        data.put(LANG, lang?:"")

        val adddNuggetTask: Task<Void> = progressRef.updateChildren(data)
        adddNuggetTask.addOnSuccessListener {

        }
    }

    /**
     * Writes a complete progress record and reports the device timestamp it stored on success.
     */
    fun setNuggetProgress(
        nuggetID: NuggetId,
        context: Context,
        pattern: String,
        lang:String?,
        onBoardingListener: OnBoardingUseCase.OnBoardingListener
    ) {

        val userID = Helper.getUser(context).uid

        val progressRef: DatabaseReference =
            getFirebaseDB(context).reference.child("clientOrganizations")
                .child(DataUtils.getOrganization(context))
                .child("progressOB")
                .child(nuggetID.nuggetID).child(userID)

        var data = HashMap<String, Any>()
        data.put(NUGGETPATTERN, pattern)
        data.put(NUGGETTYPE, nuggetID.type)
        // The server replaces this placeholder with its own time in milliseconds when the write is
        // applied.
        data.put(SERVERTIMESTAMP, ServerValue.TIMESTAMP)
        // Device time in milliseconds, stored as a string, and the same string is returned to the
        // listener on success.
        data.put(DEVICETIMESTAMP, System.currentTimeMillis().toString())
        data.put(LANG, lang?:"")

        // setValue replaces the whole node, so a status written earlier by setCourseNuggetProgress
        // is removed; call the status setter after this one for the status to persist.
        val adddNuggetTask: Task<Void> = progressRef.setValue(data)
        adddNuggetTask.addOnSuccessListener {

            // Reads the value back from the local map, not from the database, so it is exactly the
            // string built above.
            onBoardingListener.onNuggetSetProgressSuccess((data[DEVICETIMESTAMP]) as String)
        }.addOnFailureListener {
            onBoardingListener.onNuggetFetchFailure()
        }
    }
}
