/*
 * Reads and writes a user's quiz progress, and reads one config URL, in Firebase Realtime Database
 * through companion functions. Progress for a card lives under clientOrganizations, then
 * organization, progressQuizLMS, user uid, course, module, cardProgress and card, and each
 * progress function rebuilds that path on every call. Reads return Bolts Tasks that are completed
 * from listener callbacks. Writes return nothing and do not wait for the server. A progress call
 * does nothing unless the user is authenticated, a user object exists, and all three ids are
 * non-null and non-empty.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard

import android.content.Context
import android.util.Log
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils

class QuizFbHelper {
    companion object {
        fun getQuizResponse(
            context: Context?,
            courseId: String?, moduleId: String?, cardId: String?
        ): Task<HashMap<String, Any>>? {
            val organization = DataUtils.getOrganization(context)
            val source = TaskCompletionSource<HashMap<String, Any>>()
            // If any check below fails, no listener is attached, and the returned task stays
            // pending and never completes.
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                if (moduleId != null && courseId != null && cardId != null) {
                    if (moduleId.isNotEmpty() && courseId.isNotEmpty() && cardId.isNotEmpty()) {
                        val dbRef = FirebaseDatabase.getInstance(
                            KnowNuggetsSDK.getInstance().getAppInstance(context)
                        )
                            .reference.child("clientOrganizations").child(organization)
                            .child("progressQuizLMS")
                            .child(Helper.getUserUid(context)).child(courseId)
                            .child(moduleId).child("cardProgress").child(cardId)
                        // keepSynced keeps this path cached locally and in sync, so later reads
                        // can be served from the local copy.
                        dbRef.keepSynced(true)
                        // This is a persistent listener, but it removes itself on its first data
                        // event, so in effect it reads the node once.
                        dbRef.addValueEventListener(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {
                                // A Bolts task can be completed only once, and completing it again
                                // throws, so each completion is guarded.
                                if (!source.task.isCompleted) {
                                    source.setError(databaseError.toException())
                                }
                            }

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                // The listener is removed before the result is set, so later
                                // changes to the node do not call back again.
                                dbRef.removeEventListener(this)
                                if (dataSnapshot.value != null) {
                                    if (!source.task.isCompleted) {
                                        source.setResult(dataSnapshot.value as HashMap<String, Any>)
                                    }
                                } else {
                                    // If the card node is absent, the task fails with a plain
                                    // Exception instead of completing with an empty map.
                                    if (!source.task.isCompleted) {
                                        source.setError(Exception())
                                    }
                                }
                            }
                        })
                    }
                }
            }
            return source.task
        }

        /**
         * Reads config/webview_quiz_url_v2 once, with no authentication check. The task completes
         * with the string, or with null if the node is absent.
         */
        fun getQuizResultForm(context: Context?): Task<String>? {
            val source = TaskCompletionSource<String>()
            val query = FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)
            )
                .reference.child("config").child("webview_quiz_url_v2")
            query.keepSynced(true)
            // A single-value listener fires only once, so there is no removal and no completion
            // guard here.
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    source.setError(databaseError.toException())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        val quizUrl = dataSnapshot.getValue(String::class.java)
                        source.setResult(quizUrl)
                    } else {
                        source.setResult(null)
                    }
                }
            })
            return source.task
        }

        /**
         * Merges the attempt count and score into the card node. If randomMap is given, its
         * entries are merged first.
         */
        fun setAttempted(
            context: Context?,
            courseId: String?, moduleId: String?, cardId: String?, attempted: Long, randomMap: RandomMap?, score: String?
        ) {
            Log.d("QuizFbHelper", "setAttemptedCalled")
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {                val organization = DataUtils.getOrganization(context)
                if (moduleId != null && courseId != null &&  cardId != null) {
                    if (moduleId.isNotEmpty() && courseId.isNotEmpty() && cardId.isNotEmpty()) {
                        val query = FirebaseDatabase.getInstance(
                            KnowNuggetsSDK.getInstance().getAppInstance(context)
                        )
                            .reference.child("clientOrganizations").child(organization).child("progressQuizLMS")
                            .child(Helper.getUserUid(context)).child(courseId)
                            .child(moduleId).child("cardProgress").child(cardId)
                        // If score is null, updateChildren deletes the "s" child instead of
                        // storing a value.
                        val attemptedMap = mapOf(
                            "attempted" to attempted,
                            "s" to score
                        )
                        // The two updateChildren calls are separate writes, so the randomMap
                        // entries and the attempt data are not applied atomically.
                        if(randomMap!=null) {
                            query.updateChildren(randomMap.toMap())
                        }
                        Log.d("QuizFbHelper","attemptedMap "+attemptedMap)
                        query.updateChildren(attemptedMap)

                    }
                }
            }
        }

        /**
         * Stores one answer at res/index under the card node, as a map with c set to the write
         * time and r set to the answer.
         */
        fun setQuizAnswersInQuizResponse(
            context: Context?,
            courseId: String?, moduleId: String?, cardId: String?, index: Int, answer: Any?
        ) {
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {                val organization = DataUtils.getOrganization(context)
                val map = java.util.HashMap<String, Any?>()
                // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own
                // time when the write is applied.
                map["c"] = ServerValue.TIMESTAMP
                map["r"] = answer
                if (moduleId != null && courseId != null && cardId != null) {
                    if (moduleId.isNotEmpty() && courseId.isNotEmpty() && cardId.isNotEmpty()) {
                        // setValue replaces the whole res/index node, so calling again with the
                        // same index overwrites the earlier answer and its timestamp.
                        FirebaseDatabase.getInstance(
                            KnowNuggetsSDK.getInstance().getAppInstance(context)
                        )
                            .reference.child("clientOrganizations").child(organization)
                            .child("progressQuizLMS")
                            .child(Helper.getUserUid(context)).child(courseId)
                            .child(moduleId).child("cardProgress").child(cardId)
                            .child("res").child(index.toString()).setValue(map)
                    }
                }
            }
        }
    }
}
