/*
 * Adapts the member list to a lazy list's indexed item lambda, drawing one member row per index.
 */
package com.renrirel.knownuggetssdk.views.issue.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.renrirel.knownuggetssdk.modelClasses.User

class MemberListItem(
    private val view: IssueDetailsView,
    private val state: State<List<User>>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        it: LazyItemScope,
        index: Int
    ) {
        // Reading state.value here recomposes the row when the list changes.
        view.MemberRow(state.value[index])
    }
}
