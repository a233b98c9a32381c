/*
 * Records story viewing and interaction events for the signed-in user by pushing flat key/value
 * maps into a separate analytics Realtime Database. For received and consumed feed items, it also
 * sets flags on the user's feed entry. Every public raise method except raiseStartedAnalytics
 * builds its map from the organization ID, the user UID, the device time and a server timestamp,
 * then appends it with push() under the node returned by getAnalyticsDB. Methods taking a story
 * key look it up in StoryDataHolder and skip the event when the lookup returns null, except
 * raiseCardConsumeAnalytics, which takes the story from setCardProgress. getAnalyticsDB uses a
 * database URL stored in shared preferences and otherwise derives one from the default database
 * URL via generateAnalyticsDbUrl.
 */
package com.renrirel.knownuggetssdk.stories.data

import android.content.Context
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesCard
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import com.renrirel.knownuggetssdk.modelClasses.stories.StoryNugget
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import java.util.Date

/**
 * Holds no state; every member lives in the companion, so callers use them as static-style calls
 * on the class name.
 */
abstract class StoriesAnalyticsHelper {

    companion object {

        /**
         * Builds a Nugget holding only key, classificationType and type from the story item, so
         * Helper.recordStartAnalytics receives it in the shape used for ordinary nuggets; every
         * other Nugget field keeps its default.
         */
        private fun transferToNugget(storyNugget: StoryNugget) = Nugget().apply {
            key = storyNugget.key
            classificationType = storyNugget.classificationType
            type = storyNugget.type
        }

        /**
         * Sets isReceived to true at
         * clientOrganizations/{org}/userFeed/{uid}/{classificationType}/{key} in the main SDK
         * database, not the analytics one. The returned write task is not awaited, so a failed
         * write goes unreported here.
         */
        private fun markNuggetAsReceived(context: Context, nugget: StoriesUserFeed) {
            val organizationID = DataUtils.getOrganization(context)
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationID)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child(nugget.classificationType)
                .child(nugget.key)
                .child("isReceived")
                .setValue(true)
        }

        /**
         * Writes to the same path as markNuggetAsReceived but sets nuggetConsumed; it is called
         * only from raiseConsumeAnalytics, after the analytics event is pushed.
         */
        private fun markNuggetAsConsumed(context: Context, nugget: StoriesUserFeed) {
            val organizationID = DataUtils.getOrganization(context)
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationID)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child(nugget.classificationType)
                .child(nugget.key)
                .child("nuggetConsumed")
                .setValue(true)
        }

        /**
         * Records that a feed item reached the user by pushing a "received" event and then
         * flagging the item in the user feed. When the SDK has no app instance for this context,
         * neither write happens.
         */
        fun raiseReceivedAnalytics(context: Context, nugget: StoriesUserFeed) {
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
                val db = getAnalyticsDB(context)
                val date = Date()
                val orgId = DataUtils.getOrganization(context)

                val data = HashMap<String, Any>()

                data.apply {
                    put("nID", nugget.key)
                    put("sID", nugget.shareId)
                    put("uID", Helper.getUserUid(context))
                    put("type", "received")
                    // dT is the device clock in epoch milliseconds, while cA is a placeholder the
                    // server replaces with its own write time, so the two can differ by clock skew
                    // or offline delay.
                    put("dT", date.time)
                    put("org", orgId)
                    put("cA", ServerValue.TIMESTAMP)
                    put("nT", nugget.classificationType)
                }

                // push() creates a new time-ordered unique child, so repeated calls produce
                // separate event records rather than overwriting one.
                db.push().setValue(data)

                markNuggetAsReceived(context, nugget)
            }
        }

        /**
         * Follows raiseReceivedAnalytics but uses type "consumed", adds sT, and flags
         * nuggetConsumed instead of isReceived.
         */
        fun raiseConsumeAnalytics(context: Context, nugget: StoriesUserFeed) {
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
                val db = getAnalyticsDB(context)
                val date = Date()
                val orgId = DataUtils.getOrganization(context)

                val data = HashMap<String, Any>()

                data.apply {
                    put("nID", nugget.key)
                    put("sID", nugget.shareId)
                    put("uID", Helper.getUserUid(context))
                    put("type", "consumed")
                    put("dT", date.time)
                    put("org", orgId)
                    put("cA", ServerValue.TIMESTAMP)
                    put("nT", nugget.classificationType)
                    // sT reuses the same Date as dT, so both hold the identical millisecond value.
                    put("sT", date.time)
                }

                db.push().setValue(data)
                markNuggetAsConsumed(context, nugget)
            }
        }

        /**
         * Delegates entirely to Helper and performs no app instance check of its own.
         */
        fun raiseStartedAnalytics(context: Context, storyNugget: StoryNugget) {
            Helper.recordStartAnalytics(context, transferToNugget(storyNugget))
        }

        /**
         * This raises the consumed analytics event for a card of a story feed
         *
         * @param context
         * @param storiesCard This is the nugget/card that has been consumed
         * @param storiesKey This is the unique ID for the story feed that this card belongs to. The feeds can be of multiple types
         */
        fun raiseCardConsumeAnalytics(context: Context, storiesCard: StoriesCard, storiesKey: String) {
            //mark the card progress in the story feed
            val storyFeed = StoryDataHolder.setCardProgress(storiesKey, storiesCard.key, context)

            // The progress update above runs even when the app instance is missing, so local card
            // progress advances whether or not the event is sent.
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
                val db = getAnalyticsDB(context)
                val date = Date()
                val orgId = DataUtils.getOrganization(context)

                val data = HashMap<String, Any>()

                data.apply {
                    put("nID", storiesCard.key)
                    // pID carries the parent story key while nID carries the card key, which ties
                    // the card event to its story; nT and sID also come from the story, not the
                    // card.
                    put("pID", storyFeed.key)
                    put("subT", "card")
                    put("uID", Helper.getUserUid(context))
                    put("type", "consumed")
                    put("dT", date.time)
                    put("org", orgId)
                    put("cA", ServerValue.TIMESTAMP)
                    put("nT", storyFeed.classificationType)
                    put("sT", date.time)
                    put("sID", storyFeed.shareId)
                }
                db.push().setValue(data)
            }
        }

        /**
         * Use this method to raise card level end analytics
         *
         * @param context
         * @param storiesCard
         * @param storiesKey
         * @param startAt
         * @param duration
         */
        fun raiseEndAnalytics(context: Context, storiesCard: StoriesCard, storiesKey: String,  startAt: Long, duration: Long) {
            // The event is skipped when there is no app instance or when the story key is unknown
            // to StoryDataHolder.
            val story = StoryDataHolder.getStoryFeedById(storiesKey)

            if (story != null && KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
                val db = getAnalyticsDB(context)
                val date = Date()
                val orgId: String = DataUtils.getOrganization(context)
                val data = HashMap<String, Any>()

                data["nID"] = storiesCard.key
                data["sID"] = story.shareId
                data["uID"] = Helper.getUserUid(context)
                data["type"] = "ended"
                data["dT"] = date.time
                data["org"] = orgId
                data["cA"] = ServerValue.TIMESTAMP
                data["nT"] = story.classificationType
                data["subT"] = "card"
                data["pID"] = story.key
                data["sT"] = date.time
                // startAt and duration are stored exactly as passed, with no unit conversion or
                // range check here.
                data["startAt"] = startAt
                data["duration"] = duration
                db.push().setValue(data)
            }
        }

        /**
         * This function raises the interaction analytics of a card in a story feed
         *
         * @param context
         * @param storiesCard // this is the card that the interaction has happened on
         * @param storiesKey // this is the story feed key
         * @param type // this is the type of interaction
         * @param actionID // this is the id of the action that was taken
         * @param response // optional response attached to the interaction
         */
        fun interactionAnalytics(
            context: Context,
            storiesCard: StoriesCard,
            storiesKey: String,
            type: String,
            actionID: String,
            response: HashMap<String, String>?
        ) {
            val storyFeed = StoryDataHolder.getStoryFeedById(storiesKey)

            if (storyFeed != null && KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
                val db = getAnalyticsDB(context)
                val date = Date()
                val orgId: String = DataUtils.getOrganization(context)

                // Values are nullable here so the nested response map fits; when present, that map
                // is written as a child object inside the record.
                val data = HashMap<String, Any?>()
                data.put("nID", storiesCard.key) //this is the card ID
                data.put("sID", storyFeed.shareId) //this is the share ID
                data.put("uID", Helper.getUserUid(context))
                data.put("type", type)
                data.put("dT", date.time)
                data.put("org", orgId)
                data.put("cA", ServerValue.TIMESTAMP)
                data.put("nT", storyFeed.classificationType)
                data.put("subT", "card")
                data.put("pID", storyFeed.key) //this is the story feed ID
                data.put("sT", date.time)
                data.put("actionID", actionID)

                // Without a response the key is left out entirely rather than written as null.
                if (response != null) {
                    data.put("response", response)
                }

                db.push().setValue(data)
            }
        }

        /**
         * This raises the story level commenting interactions
         *
         * @param context
         * @param storiesKey
         * @param response
         */
        fun raiseCommentsAnalytics(context: Context, storiesKey: String, response: String) {
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {
                val storyFeed = StoryDataHolder.getStoryFeedById(storiesKey)

                if (storyFeed != null) {
                    val db = getAnalyticsDB(context)
                    val date = Date()
                    val orgId: String = DataUtils.getOrganization(context)
                    val data = HashMap<String, Any?>()
                    // At story level nID is the story key itself and there is no pID or subT,
                    // which distinguishes these records from card-level events.
                    data.put("nID", storyFeed.key) //this is the story feed ID
                    data.put("sID", storyFeed.shareId)
                    data.put("uID", Helper.getUserUid(context))
                    data.put("type", "comment")
                    data.put("dT", date.time)
                    data.put("org", orgId)
                    data.put("cA", ServerValue.TIMESTAMP)
                    data.put("nT", storyFeed.classificationType)
                    data.put("sT", date.time)
                    // The comment text is stored as a plain string, unlike the map used for card
                    // interactions.
                    data.put("response", response)
                    db.push().setValue(data)
                }
            }
        }

        /**
         * This will raise analytics event on the story level
         *
         * @param context
         * @param storiesKey
         * @param type
         */
        fun raiseLikesAnalytics(context: Context, storiesKey: String, type: String) {
            if (KnowNuggetsSDK.getInstance().getAppInstance(context) != null) {

                val storyFeed = StoryDataHolder.getStoryFeedById(storiesKey)

                if (storyFeed != null) {

                    val db = getAnalyticsDB(context)
                    val date = Date()
                    val orgId: String = DataUtils.getOrganization(context)

                    val data = HashMap<String, Any?>()
                    data.put("nID", storyFeed.key)
                    data.put("sID", storyFeed.shareId)
                    data.put("uID", Helper.getUserUid(context))
                    // type is supplied by the caller, so this one method serves any story-level
                    // reaction the caller names; otherwise the record matches the comment event
                    // without a response.
                    data.put("type", type)
                    data.put("dT", date.time)
                    data.put("org", orgId)
                    data.put("cA", ServerValue.TIMESTAMP)
                    data.put("nT", storyFeed.classificationType)
                    data.put("sT", date.time)
                    db.push().setValue(data)
                }
            }
        }

        private fun generateAnalyticsDbUrl(url: String): String {
            return try {
                val dbParts =
                    url.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                val dbName = dbParts[0]
                // replace swaps every occurrence of that first segment in the URL, not only the
                // leading one.
                url.replace(dbName, "$dbName-analytics")
            } catch (ex: Exception) {
                ex.printStackTrace()
                "https://sample-project-analytics.example/"
            }
        }

        /**
         * Returns the newAnalyticsRequest node that every raise method in this class pushes its
         * events under.
         */
        fun getAnalyticsDB(context: Context): DatabaseReference {
            val dbKey = "kn_analytics_db"
            // A URL stored under kn_analytics_db in the Knownuggets preferences takes priority
            // over the derived one.
            var dbUrl: String? = SharePrefUtils.getString(context, "Knownuggets", dbKey, "")

            // The derived URL is not saved back to preferences, so every call made without a
            // stored value derives it again.
            if (dbUrl == null || dbUrl.isEmpty()) {
                val url: String =
                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                        .getReference().toString()
                dbUrl = generateAnalyticsDbUrl(url)
            }

            // Opening the database by URL on the same FirebaseApp lets analytics go to a second
            // database while using the app's existing configuration.
            return FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context),
                dbUrl
            )
                .getReference()
                .child("newAnalyticsRequest")
        }
    }
}
