package com.renrirel.knownuggetssdk.announcementsnew

import com.renrirel.knownuggetssdk.modelClasses.CommentListItem

// Newest comments first, by the comment's createdAt.
class CommentDateComparator : Comparator<CommentListItem?> {
    override fun compare(one: CommentListItem?, two: CommentListItem?): Int {
        return if (one?.comment?.createdAt == two?.comment?.createdAt) {
            0
        } else {
            if (one?.comment?.createdAt!! < two?.comment?.createdAt!!) 1 else -1
        }
    }
}
