/*
 * Acquires, refreshes and releases a per-response edit lock in Firebase Realtime Database, so that
 * only one signed-in user fills a form response at a time. handleLockProperties runs a transaction
 * on the response's lockProperties node. The transaction claims an empty or stale lock, refreshes
 * the caller's own lock, or aborts when another user's timestamp is within 15 minutes of the
 * supplied server time. Results reach a LockPropertiesListener on the main thread.
 * removeLockPropertiesSt and removeST null the timestamp, so the next caller can claim the lock at
 * once.
 */
package com.renrirel.knownuggetssdk.views.forms

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.DataUtils
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FormLocationRolesSharingHelper {
    /**
     * Set at the start of each handleLockProperties call. The transaction writes it as the lock
     * time, and both the stale-lock check and the choice of error message compare against it.
     */
    var localTimestampFromServer: Long = 0

    /**
     * isTimerInterval only changes how failures are reported. When it is true, a network timeout
     * or database error keeps the screen open (exitScreen false). When it is false, the timeout
     * exits the screen and a database error shows a general error that also exits.
     */
    fun handleLockProperties(
        context: Context,
        serverTimeInMs: Long,
        userId: String,
        formId: String,
        responseKey: String,
        isTimerInterval: Boolean,
        lockPropertiesListener: LockPropertiesListener?
    ) {
        // Post a launch to show a dialog if network is unavailable after 5 seconds
        var launched = false
        // Main-looper handler that schedules the 5-second network check and delivers every
        // listener callback of this method on the main thread.
        val handler = Handler(Looper.getMainLooper())
        // Sets launched only when the network check fails and the dialog is shown. Once set,
        // onComplete returns early and the listener never gets the transaction result.
        val delayedLaunch = Runnable {
            handler.post {
                GlobalScope.launch(Dispatchers.Main) {
                    if (!HelperFunctions.isNetworkConnected(context)) {
                        launched = true
                        // Show "Internet is unavailable" message if network is unavailable
                        lockPropertiesListener?.showErrorDialog(
                            "Internet is unavailable, please check your connection",
                            !isTimerInterval
                        )
                    }
                }
            }
        }
        // If the transaction has not completed after 5000 ms and the device reports no network,
        // the error dialog is shown. onComplete removes this callback, so a transaction that
        // finishes within 5 seconds never triggers the check.
        handler.postDelayed(delayedLaunch, 5000)

        localTimestampFromServer = serverTimeInMs
        val organization = DataUtils.getOrganization(context)
        var currentUserId = ""
        var currentUserName = ""

        // The lock owner is the signed-in user's uid, not the userId parameter, which only selects
        // whose responses hold the lock node. With no user signed in it stays empty and fails the
        // check below.
        if (Helper.getUser(context) != null && !Helper.getUserUid(context).isNullOrEmpty()) {
            currentUserId = Helper.getUserUid(context)
        }

        val user = DataUtils.getUser(context)
        if (user != null) {
            currentUserName = user.firstName + " " + user.lastName
        }

        // Any missing identifier cancels the pending network check and reports an error that exits
        // the screen, without touching the database.
        if (organization.isNullOrEmpty() || currentUserId.isNullOrEmpty() || formId.isEmpty() || responseKey.isEmpty() || userId.isEmpty()) {
            handler.removeCallbacks(delayedLaunch)
            handler.post {
                // Show Error Message
                lockPropertiesListener?.showErrorDialog(
                    "Some error occurred, please try again. Code: hLP",
                    true
                )
            }
            return
        }

        // There is one lock per response, at
        // clientOrgRef/<organization>/forms/UserResponses/<userId>/<formId>/<responseKey>/lockProperties.
        val lockPropertiesReference =
            Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("UserResponses")
                .child(userId)
                .child(formId)
                .child(responseKey)
                .child("lockProperties")

        // The transaction makes read-then-claim atomic. Firebase may call doTransaction more than
        // once, each time with the latest stored value, so when two users claim a free lock the
        // second one sees the first's write on retry.
        lockPropertiesReference.runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                // Retrieve the existing lockProperties or create a new one if it doesn't exist
                val existingLockProperties =
                    currentData.getValue(LockProperties::class.java) ?: LockProperties("", "", 0)
                val updatedLockProperties: LockProperties
                if (currentData.value == null) {
// If no locks are present, it means nobody is viewing the form
                    updatedLockProperties =
                        LockProperties(currentUserId, currentUserName, localTimestampFromServer)
                    Log.d("LocationRoleSharing", "lockproperty null Adding lockProperties with UserID " + userId + " AND ServerTimestamp "+ localTimestampFromServer)
                } else if (existingLockProperties.userId == currentUserId) {
// Update lockProperties entry for the same user
                    updatedLockProperties = existingLockProperties.apply {
                        this.st = localTimestampFromServer
                        this.userName = currentUserName // only updating in same user
                    }
                    Log.d("LocationRoleSharing", "Same user Adding lockProperties with ServerTimestamp " + localTimestampFromServer)
                } else {
// Form locks exist by another user
                    if ((existingLockProperties.st ?: 0L) != 0L) {
                        /// Check if the existing lock is within 15 minutes
                        if (isWithin15Minutes(
                                existingLockProperties.st ?: 0,
                                localTimestampFromServer
                            )
                        ) {
                            // Another user's lock is live. Example: st 1,000,000 and server time
                            // 1,600,000 differ by 600,000 ms, which is under 900,000, so the user
                            // is told who holds the form.
                            val errorMessage: String =
                                context.getString(
                                    R.string.this_form_is_being_filled_by,
                                    existingLockProperties.userName
                                ) + " " + context.getString(R.string.please_ask_other_to_exit)
                            handler.post {
                                // Show Error Message
                                lockPropertiesListener?.showErrorDialog(errorMessage, true)
                            }
                            // An abort leaves the node unchanged. onComplete then gets committed
                            // false with no error, so handleTransactionResult reports nothing more
                            // and the dialog posted here is the only feedback.
                            return Transaction.abort() // Abort the transaction
                        }
// Lock is stale, reset the lockProperties
                        updatedLockProperties =
                            LockProperties(currentUserId, currentUserName, localTimestampFromServer)
                        Log.d("LocationRoleSharing", "stale state Adding lockProperties with UserID " + userId + " AND ServerTimestamp "+ localTimestampFromServer)
                    } else {
                        // A lock owned by someone else whose st is null or 0, as
                        // removeLockPropertiesSt leaves it, counts as free. It is taken over at
                        // once without the 15-minute check.
                        updatedLockProperties =
                            LockProperties(currentUserId, currentUserName, localTimestampFromServer)
                    }
                }

// Update the lockProperties entry for the current user
                currentData.value = updatedLockProperties
                return Transaction.success(currentData)
            }

            override fun onComplete(
                databaseError: DatabaseError?,
                committed: Boolean,
                currentData: DataSnapshot?
            ) {
                // Cancelling first stops the network-check dialog from appearing after the result.
                // If the check already fired, launched is true and the result is dropped below.
                handler.removeCallbacks(delayedLaunch)
                // After a commit this holds the lock just written; after an abort it holds the
                // stored lock. A null snapshot or empty node falls back to an empty lock with st
                // 0.
                var finalData: LockProperties = currentData?.getValue(LockProperties::class.java)
                    ?: LockProperties("", "", 0)

                if (launched) {
                    // The delayed network check has already been posted
                    return
                }

                handler.post(Runnable {
                    handleTransactionResult(
                        databaseError,
                        isTimerInterval,
                        finalData,
                        lockPropertiesListener,
                        context,
                        committed
                    )
                })
            }

            private fun handleTransactionResult(
                databaseError: DatabaseError?,
                isTimerInterval: Boolean,
                finalData: LockProperties,
                lockPropertiesListener: LockPropertiesListener?,
                context: Context,
                isWriteSuccessful: Boolean
            ) {
                // A database error on the first check is reported as a general error and the
                // screen is exited.
                databaseError?.let {

                    // On a timer refresh with an error the screen stays open, and the message
                    // depends on how old the stored lock time is. Example: st 1,000,000 against
                    // server time 2,000,000 is 1,000,000 ms apart, over 15 minutes, so the user is
                    // warned that filled data may be lost. An empty snapshot gives st 0 and the
                    // same warning for any server time beyond 900,000.
                    if (isTimerInterval) {
                        // Check if the last entry was > 15 minutes processing from our processing
                        if (!isWithin15Minutes(finalData.st ?: 0, localTimestampFromServer)) {
                            lockPropertiesListener?.showErrorDialog(
                                // Show "Internet is unavailable" message if at timer interval
                                "Internet is unavailable, you risk losing filled data", false
                            )
                        } else {
                            lockPropertiesListener?.showErrorDialog(
                                // Show "Internet is unavailable" message if at timer interval
                                "Internet is unavailable, please check your connection",
                                false
                            )
                        }
                    } else {
                        lockPropertiesListener?.showErrorDialog(
                            "Some error occurred, please try again",
                            true
                        )
                    }
                } ?: run {
                    // No error: No other entry
                    if (isWriteSuccessful) {
                        // Only a committed write reports success, passing the lock time just
                        // written. An aborted claim arrives here without an error and stays
                        // silent.
                        lockPropertiesListener?.onLockPropertiesTransactionCompleted(
                            finalData.st
                        )
                    }
                }
            }
        })
    }
    /**
     * The check is inclusive and order-independent: 900,000 ms apart counts as within, and 900,001
     * does not.
     */
    fun isWithin15Minutes(timestamp1: Long, timestamp2: Long): Boolean {
        val fifteenMinutesInMillis = 15 * 60 * 1000
        return abs(timestamp1 - timestamp2) <= fifteenMinutesInMillis
    }

    /**
     * Releases the lock by nulling its timestamp while keeping userId and userName. isExited
     * chooses which success callback runs and suppresses the error dialog when leaving the form.
     */
    fun removeLockPropertiesSt(
        context: Context,
        userId: String,
        formId: String,
        responseKey: String,
        isExited: Boolean,
        lockFormSubmissionListener: LockFormSubmissionListener?
    ) {
        val organization = DataUtils.getOrganization(context)
        var currentUserId: String? = ""
        if (Helper.getUser(context) != null && !Helper.getUserUid(context).isNullOrEmpty()) {
            currentUserId = Helper.getUserUid(context)
        }

        // Unlike handleLockProperties, this error is delivered directly on the calling thread
        // rather than posted to the main looper.
        if (organization.isNullOrEmpty() || currentUserId.isNullOrEmpty() || formId.isEmpty() || responseKey.isEmpty() || userId.isEmpty()) {
            lockFormSubmissionListener?.showErrorDialog(
                "Some error occurred, please try again",
                true
            )
            return
        }
        val lockPropertiesReference: DatabaseReference =
            Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("UserResponses")
                .child(userId)
                .child(formId)
                .child(responseKey)
                .child("lockProperties")

        lockPropertiesReference.runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                // Retrieve the existing lockProperties or create a new one if it doesn't exist
                val lockProperties =
                    currentData.getValue(LockProperties::class.java) ?: LockProperties("", "", 0)

                // In every case the node ends with st null, which handleLockProperties treats as a
                // free lock. With no stored lock, the default empty lock is written.
                lockProperties.let {
                    it.st = null
                    currentData.value = it
                }

                return Transaction.success(currentData)
            }

            override fun onComplete(
                databaseError: DatabaseError?,
                committed: Boolean,
                currentData: DataSnapshot?
            ) {
                // On error while exiting, nothing is reported. While submitting, the user is asked
                // to check the connection and the screen stays open (exitScreen false).
                if (databaseError != null) {
                    // Handle error
                    if (!isExited) lockFormSubmissionListener?.showErrorDialog(
                        "Please check your internet connection to submit the form",
                        false
                    )
                } else {
                    // Transaction successful
                    if (committed) {
                        // A committed release calls exactly one success callback, chosen by
                        // isExited.
                        if (isExited) {
                            lockFormSubmissionListener?.onFormExitSuccess()
                        } else {
                            lockFormSubmissionListener?.onFormSubmissionSuccess()
                        }
                    }
                }
            }
        })
    }

    /**
     * This is an exit-style release with no listener, so success, failure and invalid identifiers
     * all go unreported.
     */
    fun removeST(context: Context, userId: String, formKey: String, responseKey: String) {
        removeLockPropertiesSt(context, userId, formKey, responseKey, true, null)
    }

    // Default values give the no-argument constructor Firebase needs
    data class LockProperties(
        var userId: String = "",
        var userName: String = "",
        var st: Long? = 0L // Using server timestamp here
    )

    /**
     * exitScreen tells the screen whether to close after showing the message.
     * onLockPropertiesTransactionCompleted receives the lock time that was just written.
     */
    interface LockPropertiesListener {
        fun showErrorDialog(message: String, exitScreen: Boolean)
        fun onLockPropertiesTransactionCompleted(st: Long?)
    }

    /**
     * Receives release outcomes. showErrorDialog is called only for failed validation or a failed
     * non-exit release.
     */
    interface LockFormSubmissionListener {
        fun showErrorDialog(message: String, exitScreen: Boolean)
        fun onFormSubmissionSuccess()
        fun onFormExitSuccess()
    }
}
