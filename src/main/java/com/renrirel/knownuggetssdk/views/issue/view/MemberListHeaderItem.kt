/*
 * Wraps the issue details header as a composable lambda that a lazy list can take as an item.
 */
package com.renrirel.knownuggetssdk.views.issue.view

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MemberListHeaderItem(private val view: IssueDetailsView, private val context: Context) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        it: LazyItemScope
    ) {
        // The item scope argument goes unused.
        view.IssueDetailsHeaderView(context)
    }


}
