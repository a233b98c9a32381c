/*
 * Composable list of an asset's files that never changes the list it is given. A delete only calls
 * onFilesChanged with a new list, so the caller must keep that list and pass it back as files
 * before the row disappears. With isEditable false, it shows the same rows with no way to change
 * them.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import assetmanagement.ui.create.VerticalFileListSingletons
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles

/**
 * The attached files one per row, by name; while editable each row has a delete button that
 * reports the list without that file.
 */
@Composable
fun VerticalFileList(
    files: List<AssetFiles>,
    isEditable: Boolean,
    onFilesChanged: (List<AssetFiles>) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Rows are keyed by position, so a delete removes only the tapped row even when two
        // entries hold the same file.
        files.forEachIndexed { index, file ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.InsertDriveFile,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Gray
                )
                // A blank fileName falls back to the last url segment, so a url ending in
                // docs/report.pdf shows report.pdf; a url with no slash is shown whole.
                Text(
                    text = file.fileName.ifBlank { file.url.substringAfterLast('/') },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Read-only lists draw no delete button, so the text gets the full row width.
                if (isEditable) {
                    // filterIndexed builds a new list without the tapped index; for three files
                    // and a tap on index 1, files 0 and 2 are reported in their old order.
                    IconButton(onClick = {
                        onFilesChanged(files.filterIndexed { i, _ -> i != index })
                    }) {
                        VerticalFileListSingletons.deleteIconContentSlot()
                    }
                }
            }
        }
    }
}
