/*
 * Renders the inline sort menu's option rows and marks the row for the current field as selected.
 * A tap reports the chosen field and a flag through onSort, then sets sortExpanded to false to
 * close the panel.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import assets.AssetField
import com.renrirel.knownuggetssdk.AppResources

/**
 * Sort option rows shown inside the animated panel of SortInlineAttached.
 */
internal class SortInlineContent(
    private val field: AssetField,
    private val onSort: (AssetField, Boolean) -> Unit,
    private val isAttachedSort: Boolean,
    private val sortExpanded: MutableState<Boolean>
) {
    /**
     * As an AnimatedVisibilityScope extension, this can only be called inside animated-visibility
     * content.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every text row passes true to onSort and closes the panel after reporting, so one
            // tap both applies the sort and collapses the menu.
            SortItemRow(stringResource(AppResources.string.name), field == AssetField.NAME) {
                onSort(AssetField.NAME, true)
                sortExpanded.value = false
            }
            SortItemRow(stringResource(AppResources.string.serial_number), field == AssetField.SERIAL) {
                onSort(AssetField.SERIAL, true)
                sortExpanded.value = false
            }
            SortItemRow(stringResource(AppResources.string.category), field == AssetField.CATEGORY) {
                onSort(AssetField.CATEGORY, true)
                sortExpanded.value = false
            }
            SortItemRow(stringResource(AppResources.string.location), field == AssetField.CURRENT_LOCATION) {
                onSort(AssetField.CURRENT_LOCATION, true)
                sortExpanded.value = false
            }
            // While isAttachedSort is true, created date is never shown as selected, even when
            // field is CREATED_AT. With field CREATED_AT and isAttachedSort false, it is
            // highlighted.
            SortItemRow(
                stringResource(AppResources.string.created_date),
                field == AssetField.CREATED_AT && !isAttachedSort
            ) {
                // Unlike the other rows, created date passes false to onSort.
                onSort(AssetField.CREATED_AT, false)
                sortExpanded.value = false
            }
        }
    }
}
