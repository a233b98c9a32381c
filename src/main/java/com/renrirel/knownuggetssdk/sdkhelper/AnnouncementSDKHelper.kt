/*
 * Fetches a nugget by id and classification type, then opens it with feed-specific data packed
 * into a Bundle. Quiz and task-list nuggets go straight to NuggetActivity with a survey-response
 * listener attached, and all other types are handed to NuggetUtils. Reception recording is started
 * from the same continuation but runs on its own, so the launch does not wait for it. The caller
 * learns the outcome only through the optional NuggetLaunchCallback, which fires after this method
 * has already returned.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import android.content.Intent
import android.os.Bundle

import bolts.Continuation
import bolts.Task

import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.NuggetUtils
import com.renrirel.knownuggetssdk.views.nugget.NuggetView

class AnnouncementSDKHelper {
    fun getNuggetAndLaunch(
        context: Context,
        nuggetId: String,
        classificationType: String,
        feedItemData: FeedItemData?,
        launchCallback: KnowNuggetsSDK.NuggetLaunchCallback?
    ) {
        // The lookup is asynchronous, so everything below runs in the Bolts continuation; a null
        // result is reported as "Nugget not found" instead of launching.
        Helper.getNugget(context, nuggetId, classificationType)
            .continueWith { task ->
                val nugget = task.result
                if (nugget != null) {
                    // Started without waiting on its task, so the launch proceeds whether or not
                    // the reception event gets written.
                    writeRecordReceptionEvent(context, nugget.classificationType, nugget.key)
                    val nuggetBundle = Bundle()
                    // The feed author fills both key and userId; feedItemData must be non-null
                    // whenever the nugget exists because of the !! assertions here and below.
                    nuggetBundle.putSerializable("author", User().apply {
                        key = feedItemData!!.author
                        userId = feedItemData.author
                    })

                    // These flags are constants, not read from the user's actual favourite or like
                    // state.
                    nuggetBundle.putBoolean("isFav", false)
                    nuggetBundle.putBoolean("isLiked", false)
                    nuggetBundle.putBoolean("isFromFeed", true)
                    nuggetBundle.putString("classificationType", nugget.classificationType)
                    nuggetBundle.putBoolean("shouldShowMicroNot", true)
                    // agreedAt and the hot-attachment override are applied before the nugget is
                    // serialized into the bundle, so the launched screen sees them.
                    nugget.feedAgreedAt = feedItemData!!.agreedAt
                    NuggetUtils.overrideHotAttachments(feedItemData, nugget)
                    nuggetBundle.putSerializable("nugget", nugget)
                    // Any positive consumedAt counts as consumed, e.g. 0 gives false.
                    nuggetBundle.putBoolean(
                        "isConsumed",
                        feedItemData.consumedAt > 0
                    )
                    if (nugget?.type == "quiz" || nugget?.type == "tasklist" || nugget?.type == "tasklist_shared") {
                        // The listener is registered before the activity starts so survey
                        // responses from the opened nugget reach launchCallback.
                        NuggetView.setNuggetDetailResponseListener {
                            launchCallback?.onSurveyResponse(
                                it
                            )
                        }
                        val intent =
                            Intent(context, NuggetActivity::class.java)
                        intent.putExtras(nuggetBundle)
                        context.startActivity(intent)
                    } else {
                        NuggetUtils.onNuggetItemClicked(
                            context, nugget?.type, nuggetBundle
                        )
                    }
                    // Success means the launch was requested, not that the screen has appeared.
                    launchCallback?.onNuggetLaunchSuccess()
                } else {
                    launchCallback?.onNuggetLaunchFailed("Nugget not found")
                }

                null
            }
    }

    fun writeRecordReceptionEvent(
        context: Context?,
        classificationType: String?,
        nuggetId: String?
    ) {
        // Missing context, type or id silently skips recording.
        if (context == null || classificationType.isNullOrEmpty() || nuggetId.isNullOrEmpty()) return
        // A bare Nugget carrying only type and key is enough for the received check and the record
        // call.
        val nugget = Nugget()
        nugget.classificationType = classificationType
        nugget.key = nuggetId

        Helper.isFeedReceived(context, nugget)
            .continueWith(object :
                Continuation<Boolean, Void?> {
                override fun then(task: Task<Boolean>): Void? {
                    // Records only on an explicit false; a null result or true skips it, so an
                    // already-received feed is not recorded again.
                    if (task.result != null && !task.result) {
                        Helper.recordReceptionEventForFeed(
                            context,
                            nugget
                        )
                    }
                    return null
                }
            })
    }

}
