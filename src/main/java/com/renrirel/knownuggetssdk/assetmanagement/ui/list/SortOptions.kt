package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import assets.AssetField

/**
 * The sort menu of SortInlineAttached: it fades in once [contentVisible] is set, and a choice
 * closes the menu through [open]. With no field chosen the list is sorted by creation date.
 */
@Composable
fun SortOptions(
    contentVisible: MutableState<Boolean>,
    sortField: AssetField?,
    onSortSelected: (AssetField, Boolean) -> Unit,
    sortAscending: Boolean,
    open: MutableState<Boolean>
) {
    AnimatedVisibility(visible = contentVisible.value, enter = fadeIn(), exit = fadeOut()) {
        with(SortInlineContent(sortField ?: AssetField.CREATED_AT, onSortSelected, true, open)) {
            Content()
        }
    }
}
