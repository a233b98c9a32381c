/*
 * Draws a labelled choice of two chips, where the selected chip is the one whose text equals the
 * caller's value string. Chip taps and the clear button only report new values through
 * onValueChange, so the caller must store the reported value before the selection changes on
 * screen.
 */
package assetform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * These strings are themselves the stored values. A value matches a chip only when it equals one
 * of them exactly, so any other string shows no chip selected.
 */
private val TOGGLE_OPTIONS = listOf("Available", "Not Available")

/**
 * A labelled choice between "Available" and "Not Available"; the clear button sets the value
 * back to "" (nothing chosen).
 */
@Composable
fun showToggle(
    label: String,
    isMandatory: Boolean = false,
    isVisible: Boolean = true,
    isEnabled: Boolean = true,
    value: String,
    onValueChange: (String) -> Unit
) {
    // Returning early adds nothing to the layout and leaves the value untouched.
    if (!isVisible) return

    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            if (isMandatory) {
                Text(text = " *", color = Color.Red, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping a chip reports its option even when that option is already chosen, so a chip
            // cannot be turned off this way.
            TOGGLE_OPTIONS.forEach { option ->
                FilterChip(
                    selected = value == option,
                    onClick = { onValueChange(option) },
                    label = { Text(option) },
                    enabled = isEnabled
                )
            }
            // The clear button appears only while the field is enabled and a value is set. It
            // reports the empty string, which matches no chip.
            if (isEnabled && value.isNotEmpty()) {
                IconButton(onClick = { onValueChange("") }) {
                    Icon(imageVector = Icons.Default.Clear, contentDescription = "Clear")
                }
            }
        }
    }
}
