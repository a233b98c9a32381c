/*
 * Holds one entry of a user's story feed: author, classification, timestamps, share id, per-user
 * flags, an optional nugget and a free-form progress map.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

import java.util.HashMap

data class StoriesUserFeed(
        var key:String,
        val author:String,
        val classificationType:String,
        val createdAt:Long,
        var isReceived: Boolean,
        val refreshedAt:Long,
        val shareId:String,
        var nuggetConsumed: Boolean = false,
        var isLiked: Boolean = false,
        var nuggetData: StoryNugget?,
        var IAProgress: HashMap<String,Any>?
) {
    /**
     * The no-argument form sets empty strings, zero times, false flags and null nugget and
     * progress.
     */
    constructor() : this("", "", "", 0L, false, 0L, "", false, false, null, null)
}
