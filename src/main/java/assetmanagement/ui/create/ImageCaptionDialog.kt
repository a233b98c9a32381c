package assetmanagement.ui.create

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles

/**
 * Pages through the images with one caption field each. imageFiles, when given, holds the files
 * behind imageUri in the same order and supplies their name, type and current caption; images
 * without one are described from their uri. Done hands back every image with its caption.
 */
@Composable
fun ImageCaptionDialog(
    imageUri: List<Uri>,
    imageFiles: List<AssetFiles> = emptyList(),
    initialPage: Int = 0,
    onDismiss: () -> Unit,
    editable: Boolean = true,
    onUrlsChange: (List<AssetFiles>) -> Unit
) {
    val context = LocalContext.current
    val captions = remember(imageUri) {
        mutableStateListOf(*Array(imageUri.size) { imageFiles.getOrNull(it)?.caption ?: "" })
    }
    val pagerState = rememberPagerState(initialPage = initialPage) { imageUri.size }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                HorizontalPager(state = pagerState) { page ->
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AsyncImage(
                            model = imageUri[page],
                            contentDescription = captions[page],
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(240.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop
                        )
                        OutlinedTextField(
                            value = captions[page],
                            onValueChange = { captions[page] = it },
                            enabled = editable,
                            label = { Text("Caption") },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "${pagerState.currentPage + 1}/${imageUri.size}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Row {
                        TextButton(onClick = onDismiss) { Text(if (editable) "Cancel" else "Close") }
                        if (editable) {
                            TextButton(onClick = {
                                onUrlsChange(imageUri.mapIndexed { i, uri ->
                                    val file = imageFiles.getOrNull(i)
                                    AssetFiles(
                                        file?.fileName ?: displayName(context, uri),
                                        file?.url ?: uri.toString(),
                                        file?.mimeType ?: (context.contentResolver.getType(uri) ?: "image/*"),
                                        captions[i]
                                    )
                                })
                            }) { Text("Done") }
                        }
                    }
                }
            }
        }
    }
}

private fun displayName(context: Context, uri: Uri): String {
    val name = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
    return name ?: uri.lastPathSegment ?: ""
}
