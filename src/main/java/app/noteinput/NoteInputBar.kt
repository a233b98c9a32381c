/*
 * Compose row that keeps a note draft in local state. The attach button opens a menu, and each
 * entry closes the menu and calls its callback. The send button hands the trimmed draft to
 * onSendNote and then empties the field. The draft and the menu flag live in remember, so they
 * last across recompositions but are lost if the bar leaves the composition.
 */
package app.noteinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.assetform.AddNoteBottomBarComposables
import com.renrirel.knownuggetssdk.R

/**
 * Bottom bar of the asset detail screen for adding a note: a text field, an attach menu (camera,
 * gallery, video, audio, document, location) and the send button, which sends the trimmed text
 * and clears the field. Blank text is not sent.
 */
@Composable
fun NoteInputBar(
    onSendNote: (String) -> Unit,
    onCameraClick: () -> Unit,
    onGalleryClick: () -> Unit,
    onVideoClick: () -> Unit,
    onAudioClick: () -> Unit,
    onDocumentClick: () -> Unit,
    onLocationClick: () -> Unit
) {
    var text by remember { mutableStateOf("") }
    var showAttachMenu by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Box gives the DropdownMenu the attach button as its anchor.
        Box {
            IconButton(onClick = { showAttachMenu = true }) {
                Icon(Icons.Default.AttachFile, contentDescription = "Attach")
            }
            // Tapping outside the menu or pressing back calls onDismissRequest, which only hides
            // the menu.
            DropdownMenu(expanded = showAttachMenu, onDismissRequest = { showAttachMenu = false }) {
                // Entries appear in this list's order. Each onClick closes the menu before running
                // its action, so the menu is not left open over whatever the action starts.
                listOf(
                    "Camera" to onCameraClick,
                    "Gallery" to onGalleryClick,
                    "Video" to onVideoClick,
                    "Audio" to onAudioClick,
                    "Document" to onDocumentClick,
                    "Location" to onLocationClick
                ).forEach { (label, action) ->
                    DropdownMenuItem(
                        text = { Text(label) },
                        onClick = {
                            showAttachMenu = false
                            action()
                        }
                    )
                }
            }
        }
        // weight(1f) gives the field all the width left after the attach and send buttons; past
        // four lines, the text scrolls inside the field.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text("Add a note") },
            maxLines = 4,
            shape = RoundedCornerShape(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Draws a circle in the primary colour behind the send icon.
        Box(
            modifier = Modifier.background(colorResource(R.color.knowColorPrimary), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // "  hi  " is sent as "hi"; whitespace-only text sends nothing and stays in the field.
            IconButton(
                onClick = {
                    val note = text.trim()
                    if (note.isNotEmpty()) {
                        onSendNote(note)
                        // The field is cleared only after onSendNote returns, so if the callback
                        // throws, the draft stays.
                        text = ""
                    }
                },
                content = AddNoteBottomBarComposables.sendIconLambda
            )
        }
    }
}
