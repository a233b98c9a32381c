/*
 * Draws one Material tab per title and keeps the selection as an index in a MutableState owned by
 * the caller. Tapping a tab writes its index into that state, which recomposes the tabs with the
 * new one highlighted. The container that lays out the tabs comes from the caller.
 */
package app.assetdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.renrirel.knownuggetssdk.R

class TabsContent(
    private val titles: List<String>,
    private val tabState: MutableState<Int>
) {
    @Composable
    fun renderTabs() {
        titles.forEachIndexed { index, title ->
            val selected = tabState.value == index
            Tab(
                selected = selected,
                onClick = { selectTab(index, tabState) },
                modifier = Modifier.background(colorResource(R.color.colortransGrey)),
                selectedContentColor = androidx.compose.ui.graphics.Color.Black,
                unselectedContentColor = androidx.compose.ui.graphics.Color.Gray,
                content = {
                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(12.dp)
                            .background(colorResource(R.color.colortransGrey))

                    )
                }
            )
        }
    }

    // --- Private functions ---
    private fun selectTab(index: Int, state: MutableState<Int>) {
        // The state passed in is tabState itself, so this write is what drives the recomposition.
        state.value = index
    }
}
