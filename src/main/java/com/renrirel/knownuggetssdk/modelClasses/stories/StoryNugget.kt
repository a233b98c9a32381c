/*
 * Describes one story nugget: its name, type and classification, thumbnail, payload and preference
 * maps, comment and like counts with the loaded comments, and its story cards with a count of
 * consumed cards.
 */
package com.renrirel.knownuggetssdk.modelClasses.stories

import java.util.ArrayList
import java.util.HashMap

data class StoryNugget(
        var key:String,
        val authorName:String,
        var classificationType: String,
        val type: String,
        val name:String,
        val thumbnail: HashMap<String,String>,
        var comments: Long,
        var commentsList: ArrayList<Comments>,
        var likes: Long,
        val payload: HashMap<String,Any>,
        val preferences: HashMap<String, Any>,
        var consumedCard: Int = 0,
        var storiesCardList: List<StoriesCard>?
) {
    /**
     * Unlike the feed's empty form, every collection here starts empty rather than null, including
     * the nullable storiesCardList.
     */
    constructor() : this("", "", "", "", "", HashMap(), 0L, ArrayList(), 0L, HashMap(), HashMap(), 0, ArrayList())
}
