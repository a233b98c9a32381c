/*
 * Compose form fields for the asset form: one-line text, decimal number, option dialog and date
 * picker. Each field has a bold label, with a red asterisk when the field is mandatory. Every
 * field draws nothing when it is not visible. The caller owns each value and receives changes
 * through callbacks; the fields themselves only remember dialog flags and, for the number field,
 * the typed text. The option and date fields are disabled, read-only text fields made clickable,
 * so a tap opens a dialog and no keyboard appears.
 */
package assetform

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.assetform.DropdownOption
import app.assetform.LazyItemRow
import com.google.firebase.Timestamp
import java.text.DateFormat
import java.util.Date

/**
 * This header is shared by every field. The asterisk is a separate Text so that only it is drawn
 * in red.
 */
@Composable
private fun FieldLabel(label: String, isMandatory: Boolean) {
    Row {
        Text(text = label, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
        if (isMandatory) {
            Text(text = " *", color = Color.Red, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A labelled one-line text field; the keyboard action moves on (Next) or, on the last field, ends (Done). */
@Composable
fun FormTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isMandatory: Boolean = false,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    isLastField: Boolean = false,
    isVisible: Boolean = true,
    isEnabled: Boolean = true,
    onNext: () -> Unit = {}
) {
    // The early return emits no layout, so a hidden field takes no space in the column, and the
    // caller's value stays as it is.
    if (!isVisible) return
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        FieldLabel(label, isMandatory)
        // The Next key and the Done key both call the same onNext callback. isLastField only
        // changes which key the keyboard shows.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxWidth(),
            enabled = isEnabled,
            singleLine = true,
            placeholder = { Text(placeholder, color = Color.Gray) },
            keyboardOptions = KeyboardOptions(imeAction = if (isLastField) ImeAction.Done else ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { onNext() }, onDone = { onNext() })
        )
    }
}

/**
 * A labelled number field holding a Float. Only digits and one decimal point can be typed; an
 * empty field stands for 0.
 */
@Composable
fun FloatFormTextField(
    label: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    isMandatory: Boolean = false,
    hint: String = "",
    isVisible: Boolean = true,
    isEditable: Boolean = true
) {
    if (!isVisible) return
    // The typed text is kept apart from the Float so that partial input such as "3." or an empty
    // field survives recomposition; a value of 0 starts as an empty field. remember has no key, so
    // a later change of value by the caller does not replace the text that is shown.
    var text by remember { mutableStateOf(if (value == 0f) "" else value.toString()) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        FieldLabel(label, isMandatory)
        OutlinedTextField(
            value = text,
            onValueChange = { input ->
                val filtered = input.filter { it.isDigit() || it == '.' }
                if (filtered.count { it == '.' } <= 1) {
                    // Characters other than digits and points are dropped, and input that would
                    // hold a second point is ignored as a whole, so the previous text stays. For
                    // example, "1.2." leaves "1.2". A minus sign is filtered out, so negative
                    // values cannot be typed. Empty text or "." parses to null and reports 0f.
                    text = filtered
                    onValueChange(filtered.toFloatOrNull() ?: 0f)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = isEditable,
            singleLine = true,
            placeholder = { Text(hint, color = Color.Gray) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next)
        )
    }
}

/**
 * A labelled field that opens a dialog listing [options]; choosing one reports its value. The
 * field shows the chosen option's label, or [placeholder].
 */
@Composable
fun DialogDropdown(
    label: String,
    options: List<DropdownOption>,
    selectedId: String,
    placeholder: String = "",
    isMandatory: Boolean = false,
    isVisible: Boolean = true,
    isEnabled: Boolean = true,
    isClearable: Boolean = false,
    onItemSelected: (String) -> Unit,
    onClear: () -> Unit = {}
) {
    if (!isVisible) return
    // The flag is remembered per call site, so each dropdown opens and closes its own dialog.
    val showDialog = remember { mutableStateOf(false) }
    // This takes the label of the first option whose value equals selectedId. An empty or unknown
    // id gives null, so the field is empty and shows the placeholder.
    val selectedLabel = options.find { it.value == selectedId }?.label
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        FieldLabel(label, isMandatory)
        Box(modifier = Modifier.fillMaxWidth()) {
            // The disabled text field takes neither focus nor keyboard. The clickable modifier,
            // gated by isEnabled, opens the dialog instead.
            OutlinedTextField(
                value = selectedLabel ?: "",
                onValueChange = {},
                readOnly = true,
                enabled = false,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = isEnabled) { showDialog.value = true },
                placeholder = { Text(placeholder, color = Color.Gray) },
                trailingIcon = {
                    if (isClearable && isEnabled && selectedId.isNotEmpty()) {
                        // Clear appears only when clearing is allowed, the field is enabled and an
                        // id is set. It calls onClear, and the caller decides what selectedId
                        // becomes.
                        IconButton(onClick = onClear) { Icon(Icons.Default.Clear, contentDescription = "Clear") }
                    } else {
                        // In every other case a plain arrow is drawn; it has no click handler of
                        // its own.
                        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                    }
                }
            )
        }
    }
    if (showDialog.value) {
        // The row builder receives the options, the dialog flag and the current selection. Its
        // callback casts the chosen value to String before passing it to onItemSelected.
        val row = LazyItemRow(options, { value -> onItemSelected(value as String) }, showDialog, selectedId)
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text(label) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                    // There is one lazy item per option, and each is drawn by calling row with the
                    // item scope and that option's index.
                    items(options.size) { index -> row(this, index) }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("Cancel") } }
        )
    }
}

/**
 * A labelled date field that opens a date picker. Dates before today can be picked only when
 * [isPastSelectionAllowed].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerDocked(
    label: String,
    value: Timestamp?,
    onValueChange: (Timestamp?) -> Unit,
    isMandatory: Boolean = false,
    isEnabled: Boolean = true,
    isVisible: Boolean = true,
    isPastSelectionAllowed: Boolean = false
) {
    if (!isVisible) return
    var showPicker by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        FieldLabel(label, isMandatory)
        OutlinedTextField(
            // The stored instant is the picked day's UTC midnight, so it is read in UTC.
            value = value?.let {
                // The date uses the locale's medium style but the UTC zone. In a zone such as
                // UTC-5, formatting a UTC midnight in local time would show the previous day.
                DateFormat.getDateInstance(DateFormat.MEDIUM).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
                    .format(it.toDate())
            } ?: "",
            onValueChange = {},
            readOnly = true,
            enabled = false,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = isEnabled) { showPicker = true },
            trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) }
        )
    }
    // The picker state and today's value live only inside this branch, so closing the picker
    // forgets them and reopening starts again from the stored value.
    if (showPicker) {
        // The picker works in UTC midnights, so today is taken as the UTC midnight of the local date.
        val todayUtcMillis = remember {
            // This is the local calendar date at UTC midnight. At 01:00 local time in UTC+3, UTC
            // is still on the previous day, but the local date is used.
            java.time.LocalDate.now().atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        }
        // The picker starts on the stored timestamp, or on no selection when the value is null. A
        // day is offered when past dates are allowed or when its UTC midnight is not before
        // today's.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = value?.toDate()?.time,
            selectableDates = object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    isPastSelectionAllowed || utcTimeMillis >= todayUtcMillis
            }
        )
        // OK closes the picker and reports the selected day as a Timestamp, or null when no day is
        // selected. Cancel and dismissing only close the picker.
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = {
                    showPicker = false
                    onValueChange(state.selectedDateMillis?.let { Timestamp(Date(it)) })
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { showPicker = false }) { Text("Cancel") } }
        ) {
            // The picker edits only its own state; the caller's value changes on OK alone.
            DatePicker(state = state)
        }
    }
}
