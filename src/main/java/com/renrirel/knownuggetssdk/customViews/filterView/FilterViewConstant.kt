/*
 * Holds five fixed string keys, grouped as three issue keys and two form keys.
 */
package com.renrirel.knownuggetssdk.customViews.filterView

object FilterViewConstant {
    const val MY_ISSUE = "mine"
    const val FOLLOWING_ISSUE = "follow"
    const val SENT_ISSUE = "sent"

    const val SENT_FORM = "sent_form"
    const val RECEIVED_FORM = "received"
}
