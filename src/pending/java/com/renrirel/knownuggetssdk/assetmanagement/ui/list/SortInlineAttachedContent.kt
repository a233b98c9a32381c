/*
 * Shows an animated, collapsible group of four sort-field rows inside a column. A visibility flag
 * owned by the caller opens or closes it. Choosing a row records the field in the caller's pending
 * state, then reports it through onSortChange with the current direction unchanged.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Update
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import assets.AssetField

/**
 * Because this extends ColumnScope, it can only be called from inside a Column. The visibility and
 * pending-field states are read and written here but belong to the caller.
 */
@Composable
private fun ColumnScope.SortInlineAttachedContent(
    visibleState: MutableState<Boolean>,
    sortField: AssetField,
    onSortChange: (AssetField, Boolean) -> Unit,
    sortAsc: Boolean,
    pendingSortField: MutableState<AssetField?>
) {
    // The content is shown while visibleState.value is true. Entering expands over 180 ms and
    // fades in over 120 ms; exiting shrinks over 140 ms and fades out over 80 ms.
    AnimatedVisibility(
        visible = visibleState.value,
        enter = expandVertically(tween(180)) + fadeIn(tween(120)),
        exit = shrinkVertically(tween(140)) + fadeOut(tween(80))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
        ) {
            // Each row receives the active field and direction. Selecting a row writes
            // pendingSortField before calling onSortChange and passes sortAsc as it is, so picking
            // UPDATED_AT while sorted descending requests (UPDATED_AT, false).
            MenuItemSpec.Inline("Created", AssetField.CREATED_AT) { rememberVector(Icons.Outlined.Schedule, Res.drawable.schedule) }.RenderInlineRow(
                sortField = sortField,
                sortAsc = sortAsc,
                onSelect = { f -> pendingSortField.value = f; onSortChange(f, sortAsc) }
            )
            // This row handles selection the same way as the Created row.
            MenuItemSpec.Inline("Updated", AssetField.UPDATED_AT) { rememberVector(Icons.Outlined.Update, Res.drawable.update) }.RenderInlineRow(
                sortField = sortField,
                sortAsc = sortAsc,
                onSelect = { f -> pendingSortField.value = f; onSortChange(f, sortAsc) }
            )
            MenuItemSpec.Inline("Type", AssetField.TYPE) { rememberVector(Icons.Outlined.Category, Res.drawable.category) }.RenderInlineRow(
                sortField = sortField,
                sortAsc = sortAsc,
                onSelect = { f -> pendingSortField.value = f; onSortChange(f, sortAsc) }
            )
            MenuItemSpec.Inline("Location", AssetField.CURRENT_LOCATION) { rememberVector(Icons.Outlined.Place, Res.drawable.place) }.RenderInlineRow(
                sortField = sortField,
                sortAsc = sortAsc,
                onSelect = { f -> pendingSortField.value = f; onSortChange(f, sortAsc) }
            )
        }
    }
}
