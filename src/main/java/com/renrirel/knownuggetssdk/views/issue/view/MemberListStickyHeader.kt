/*
 * Builds the member list's sticky header: a search field, then a no-result message chosen by why
 * the list is empty. The shown list comes from the shared state and the total count comes from the
 * view's data model, so the two can differ after a search.
 */
package com.renrirel.knownuggetssdk.views.issue.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renrirel.knownuggetssdk.modelClasses.User

class MemberListStickyHeader(
    private val view: IssueDetailsView,
    private val state: State<List<User>>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        it: LazyItemScope,
        index: Int
    ) {
        // Padding comes before the background, so the white fill covers only the inset area and
        // not the 16dp side margins.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .background(Color(0xFFFFFFFF))
        ) {
            view.MembersSearchView()
            // The "no members" message is only shown when the issue itself has no members
            if (state.value.isNotEmpty()) {
                view.ShowNoResult(false)
            } else {
                // A null data model or a null member list gets the same message as zero members.
                if (view.issueDetailsDataModel?.issueMembers?.size != null) {
                    if (view.issueDetailsDataModel?.issueMembers?.size!! > 0)
                        // Members exist but none are shown, so the default no-result text is used;
                        // for example, five members and a search matching none.
                        view.ShowNoResult(true)
                    else {
                        view.ShowNoResult(true, "There are no members in this issue")
                    }
                } else
                    view.ShowNoResult(true, "There are no members in this issue")
            }
        }
    }
}
