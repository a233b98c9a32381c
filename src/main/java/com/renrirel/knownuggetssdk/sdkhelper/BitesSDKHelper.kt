package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import android.widget.Toast
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import com.renrirel.knownuggetssdk.views.stories.views.StoriesActivity
import java.util.Objects

class BitesSDKHelper {

    /**
     * Use the method to check whether the required nugget is available in the feed of the loggedIn user
     * if available loads the required bite
     * if not available returns "Data Not Found" Toast
     */
    fun getBitesInFeed(context: Context?, nuggetId: String) {
        // This Nugget carries only the id and the "bites" type, which is what the feed check reads
        // here.
        val nugget = Nugget()
        nugget.key = nuggetId
        nugget.classificationType = "bites"
        Helper.isNuggetPresentInFeed(context, nugget).continueWith {
            // A null result is handled like an absent nugget, so both cases show the same toast.
            if (it.result != null) {
                if (it.result.isAvailableInFeed) getNuggetAndLaunch(context, nuggetId) //is present in feed
                else Toast.makeText(context, "Data Not Found", Toast.LENGTH_SHORT).show() // is not present in feed
            } else Toast.makeText(context, "Data Not Found", Toast.LENGTH_SHORT).show() // is not present in feed
        }
    }

    /**
     * Use the method to load the required nugget; it is put at the top of the stories feed
     * if the feed doesn't hold it yet
     */
    fun getNuggetAndLaunch(context: Context?, nuggetId: String) {
        val userFeed = StoriesUserFeed()
        userFeed.key = nuggetId
        val data = StoryDataHolder.storiesFeedList

        // Stays 0 when the entry is inserted at the head of the list, so the activity opens on the
        // new entry.
        var position = 0
        // An empty feed and a feed without this key both get the new entry at index 0. A feed that
        // already holds the key keeps its order and opens at that entry's index.
        if (Objects.nonNull(data) && data.isEmpty()) {
            StoryDataHolder.storiesFeedList.add(0, userFeed)
        } else if (data.any { it.key == userFeed.key }) {
            // This cannot be -1, because any() just found a match for the same key.
            position = StoryDataHolder.storiesFeedList.indexOfFirst { it.key == userFeed.key }
        } else {
            StoryDataHolder.storiesFeedList.add(0, userFeed)
        }

        // With a null context the feed list is still changed, but no activity is started.
        context?.let {
            StoriesActivity.startStoriesActivity(it, position, true)
        }
    }

    /**
     * Use the method to launch the required nugget in the bites activity
     */
    fun launchBitesActivity(context: Context?, nuggetAliasId: String?, nuggetLaunchCallback: KnowNuggetsSDK.NuggetLaunchCallback?) {
        if (nuggetAliasId.isNullOrEmpty()) {
            nuggetLaunchCallback?.onNuggetLaunchFailed("Nugget Alias Id can't be empty or null")
        } else {
            // The alias is resolved to a nugget id and type first. A null result is reported as
            // "Wrong Alias Id".
            Helper.getNuggetId(context, nuggetAliasId).continueWith { aliasTask ->
                if (aliasTask.result != null) {
                    val nugget = Nugget()
                    nugget.key = aliasTask.result.nuggetID
                    nugget.classificationType = aliasTask.result.type
                    Helper.isNuggetPresentInFeed(context, nugget).continueWith { feedTask ->
                        // if nugget is not present in feed of the logged in user
                        if (feedTask.result == null || !feedTask.result.isAvailableInFeed) {
                            // A nugget missing from the feed gets a user feed entry first.
                            // continueWith runs once that task finishes, whether it succeeded or
                            // failed, and then launches.
                            Helper.createUserFeed(context, aliasTask.result.nuggetID, aliasTask.result.type).continueWith {
                                getNuggetAndLaunch(context, aliasTask.result.nuggetID)
                            }
                        } else { // if nugget is present in feed of the logged in user
                            getNuggetAndLaunch(context, aliasTask.result.nuggetID)
                        }
                        // Runs as soon as the feed check returns. In the create branch this can
                        // happen before the launch.
                        nuggetLaunchCallback?.onNuggetLaunchSuccess()
                    }
                } else {
                    nuggetLaunchCallback?.onNuggetLaunchFailed("Wrong Alias Id")
                }
            }
        }
    }
}
