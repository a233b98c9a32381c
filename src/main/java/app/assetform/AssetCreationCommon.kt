/*
 * Provides reusable Compose form controls for asset creation: a text field, a float field, a
 * searchable dialog dropdown, a date field with its picker dialog, and a dot indicator. Each
 * control takes its current value from the caller and reports edits through a callback, so the
 * caller's state stays the source of truth. The float field keeps its raw text locally and syncs
 * it back from the value. The dropdown holds its open flag and search text. The date field shares
 * one DatePickerState with DatePickerModal, reports each selection change through a
 * LaunchedEffect, and shows the date through formatDate.
 */
package app.assetform

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.R

import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Single-line labelled text field whose text lives entirely in the caller: each accepted edit goes
 * out through onValueChange, and the shown text is whatever value comes back. Input is reshaped
 * before it is reported, and blanks at the ends are trimmed on blur and on the IME action. The
 * border, trailing icon and message below reflect errorText, isValid and isLoading.
 */
@Composable
fun FormTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isRequired: Boolean = false,
    placeholder: String = "",
    helperText: String? = null,
    errorText: String? = null,
    isLoading: Boolean = false,
    isValid: Boolean = false,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Next,
    isDecimal: Boolean = false,
    isUppercase: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    enabled: Boolean = true,
    isVisible: Boolean = true,
    onDone: () -> Unit = {}
) {
    // Hidden fields emit nothing at all, so no label or spacing is left behind.
    if (!isVisible) return

    // Any non-null errorText, even an empty one, puts the field in its error state.
    val isError = errorText != null

    // Edits made while disabled are dropped without calling onValueChange, so value stays as it
    // was.
    val handleTextChange = { newValue: String ->
        if (enabled) {
            // Uppercasing is checked first, so a field with both isUppercase and isDecimal is only
            // uppercased and never filtered to digits.
            when {
                isUppercase -> onValueChange(newValue.uppercase())
                // In decimal mode an edit that breaks the rules is not reported, so the field
                // keeps showing the previous value. For example, "12.345" is dropped and "12.34"
                // stays, while "1a2" is reported as "12".
                isDecimal -> {
                    // Keep digits and a single dot, at most two decimal places
                    val filtered = newValue.filter { it.isDigit() || it == '.' }
                    when {
                        // Clearing everything, or typing only non-digits, reports an empty string.
                        filtered.isEmpty() -> onValueChange("")
                        // A lone dot is completed to "0." so the text still reads as a number.
                        filtered == "." -> onValueChange("0.")
                        // Text with two or more dots matches no branch and is ignored, e.g. typing
                        // "1.2." after "1.2".
                        filtered.count { it == '.' } <= 1 -> {
                            if (filtered.contains('.')) {
                                val parts = filtered.split('.')
                                // A trailing dot passes because its fraction part is empty: "12."
                                // splits into "12" and "", length 0.
                                if (parts.size == 2 && parts[1].length <= 2) onValueChange(filtered)
                            } else onValueChange(filtered)
                        }
                    }
                }
                else -> onValueChange(newValue)
            }
        }
    }

    // Losing focus writes back the trimmed value; this call is made even when nothing changed, so
    // callers receive one for every blur.
    val handleFocusChange = { focusState: FocusState ->
        if (!focusState.isFocused) onValueChange(value.trim())
    }

    // Main Column Container
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Label Row
        Row {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            // Required fields get a red asterisk after the label; the field itself makes no
            // required check.
            if (isRequired) {
                Text(
                    text = " *",
                    color = Color.Red,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Text Field
        OutlinedTextField(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .onFocusChanged(handleFocusChange),
            value = value,
            placeholder = {
                if (placeholder.isNotEmpty()) {
                    Text(
                        text = placeholder,
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
            },
            onValueChange = handleTextChange,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Color.Black,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = colorResource(R.color.colortransGrey),
                disabledContainerColor = colorResource(R.color.colortransGrey),
                focusedBorderColor = when {
                    // Error wins over valid, so with both errorText and isValid set the border is
                    // red. A valid field is green only while focused, since the unfocused border
                    // ignores isValid.
                    isError -> Color.Red
                    isValid -> Color(0xFF4CAF50)
                    else -> Color.LightGray
                },
                unfocusedBorderColor = if (isError) Color.Red else Color.LightGray,
                errorBorderColor = Color.Red
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    onValueChange(value.trim())
                    onDone()
                },
                onNext = {
                    onValueChange(value.trim())
                    onDone()
                }
            ),
            trailingIcon = {
                when {
                    // The trailing slot shows one thing at most, in priority order: a spinner
                    // while loading, then the error cross, then the valid marker.
                    isLoading -> CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = colorResource(R.color.knowColorPrimary),
                        strokeWidth = 2.dp
                    )
                    isError -> Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "Error",
                        tint = Color.Red
                    )
                    isValid -> Text(
                        text = "",
                        color = Color(0xFF4CAF50),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            isError = isError,
            enabled = enabled,
            singleLine = true
        )

        // Error text, or helper text if present
        if (errorText != null) {
            // errorText replaces helperText, so helper text only shows while there is no error.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = errorText,
                fontSize = 12.sp,
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Red)
            )
        } else if (helperText != null) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = helperText,
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray)
            )
        }
    }
}


/**
 * Labelled field that edits a Float but keeps its own text copy, so partial input such as "3." can
 * be shown while the caller holds a number. Each accepted edit is parsed and reported at once, and
 * blur and the IME action report the parsed text again.
 */
@Composable
fun FloatFormTextField(
    label: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    isRequired: Boolean = false,
    placeholder: String = "",
    helperText: String? = null,
    modifier: Modifier = Modifier,
    imeAction: ImeAction = ImeAction.Next,
    maxDecimalPlaces: Int = 2,
    enabled: Boolean = true,
    isVisible: Boolean = true,
    onDone: () -> Unit = {}
) {
    // Because the early return skips the remember below, hiding the field drops its text. Showing
    // it again rebuilds the text from value.
    if (!isVisible) return
    // Zero is shown as an empty field rather than "0.0"; other values use Float.toString, e.g.
    // 2.5f gives "2.5".
    var text by remember { mutableStateOf(if (value == 0f) "" else value.toString()) }
    // Keeps the text in step when the caller changes value from outside. The text is only replaced
    // when it parses to a different number, so "2." (parsed 2.0) survives a value of 2.0, while a
    // new value of 7.5 replaces it with "7.5".
    LaunchedEffect(value) {
        if ((text.toFloatOrNull() ?: 0f) != value) text = if (value == 0f) "" else value.toString()
    }

    // On blur the trimmed text is parsed and reported again. An empty field is skipped here
    // because clearing it already reported 0.
    val handleFocusChange = { focusState: FocusState ->
        if (!focusState.isFocused) {
            val trimmed = text.trim()
            if (trimmed.isNotEmpty()) onValueChange(trimmed.toFloatOrNull() ?: 0f)
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Label Row
        Row {
            Text(
                text = label,
                color = if (enabled) Color.Unspecified else Color.Gray,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            if (isRequired) {
                Text(
                    text = " *",
                    color = if (enabled) Color.Red else Color.Gray,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        OutlinedTextField(
            value = text,
            onValueChange = { newValue ->
                if (enabled) {
                    // Everything but digits and dots is stripped, so a minus sign or comma never
                    // reaches the text.
                    val filtered = newValue.filter { it.isDigit() || it == '.' }
                    // An empty result clears the text and reports 0, the same value the field
                    // shows as blank.
                    if (filtered.isEmpty()) {
                        text = ""
                        onValueChange(0f)
                    }
                    // A lone dot, or more than one dot, changes nothing: neither the text nor the
                    // caller is updated, so the previous text stays on screen.
                    if (filtered.isNotEmpty() && filtered != "." && filtered.count { it == '.' } <= 1) {
                        if (filtered.contains('.')) {
                            val parts = filtered.split('.')
                            when {
                                // Within the limit the text is kept as typed. With the default of
                                // 2 places, "3.1" and "3." both pass, and "3." is reported as 3.0.
                                parts.size == 2 && parts[1].length <= maxDecimalPlaces -> {
                                    text = filtered
                                    onValueChange(filtered.toFloatOrNull() ?: 0f)
                                }

                                // Cut the fraction down to the allowed number of digits
                                parts.size == 2 && parts[1].length > maxDecimalPlaces -> {
                                    // Extra fraction digits are cut, not rejected: with
                                    // maxDecimalPlaces 2, "3.14159" becomes "3.14" and 3.14 is
                                    // reported.
                                    val whole = parts[0]
                                    val decimal = parts[1].take(maxDecimalPlaces)
                                    text = "$whole.$decimal"
                                    onValueChange("$whole.$decimal".toFloatOrNull() ?: 0f)
                                }

                                parts.size == 2 && parts[1].isEmpty() -> {
                                    onValueChange(parts[0].toFloatOrNull() ?: 0f)
                                }
                            }
                        } else {
                            // Whole numbers are kept as typed, leading zeros included: "007" stays
                            // as text and 7.0 is reported.
                            text = filtered
                            onValueChange(filtered.toFloatOrNull() ?: 0f)
                        }
                    }
                }
            },
            placeholder = {
                if (placeholder.isNotEmpty()) {
                    Text(
                        text = placeholder,
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = imeAction
            ),
            enabled = enabled,
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Color.Black,
                focusedContainerColor = Color.White,
                unfocusedContainerColor = if (enabled) colorResource(R.color.colortransGrey) else Color(0xFFF5F5F5),
                disabledContainerColor = Color(0xFFF5F5F5),
                focusedBorderColor = Color.LightGray,
                unfocusedBorderColor = Color.LightGray,
                disabledBorderColor = Color.LightGray
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    val trimmed = text.trim()
                    if (trimmed.isNotEmpty()) onValueChange(trimmed.toFloatOrNull() ?: 0f)
                    onDone()
                },
                onNext = {
                    val trimmed = text.trim()
                    if (trimmed.isNotEmpty()) onValueChange(trimmed.toFloatOrNull() ?: 0f)
                    onDone()
                }
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .onFocusChanged(handleFocusChange),
        )

        // Helper text if present
        helperText?.let {
            // Helper text is shown only when given; this field has no error state.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray)
            )
        }
    }
}


/**
 * Labelled button that opens a dialog listing options by label and reports the chosen option's
 * key. For long lists the dialog adds a search box, and when allowed it offers a row to clear the
 * current selection. Choosing, clearing or dismissing closes the dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogDropdown(
    label: String,
    options: List<SearchResult>,
    value: String?,
    selectedLabel: String?,
    isRequired: Boolean = false,
    isVisible: Boolean = true,
    isEnabled: Boolean = true,
    isClearable: Boolean = false,
    onOptionSelected: (String?) -> Unit,
    onClearSelection: (() -> Unit)? = null
) {
    // The early return also discards the dialog and search state, so hiding the control closes any
    // open dialog.
    if (!isVisible) return
    val showDialog = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    // Recomputed only when the query or the options list changes. A match is a case-insensitive
    // substring of the label, e.g. "pum" finds "Water Pump".
    val displayItems = remember(
        searchQuery.value, options
    ) {
        if (searchQuery.value.isEmpty()) options else {
            options.filter { it.label.contains(searchQuery.value, ignoreCase = true) }
        }
    }

    // Clear the search text once the dialog is closed
    LaunchedEffect(showDialog.value) {
        // Runs on each open or close and empties the query on close, so the list opens unfiltered
        // next time.
        if (!showDialog.value) {
            searchQuery.value = ""
        }
    }

    // The shown label is looked up by key in options. A null value, or a value missing from
    // options, gives null here.
    val selectedLabelModified = remember(options, value) {
        options.find { it.key == value }?.label
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Label Row
        Row {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                color = if (isEnabled) Color.Unspecified else Color.Gray
            )
            if (isRequired) {
                Text(
                    text = " *",
                    color = if (isEnabled) Color.Red else Color.Gray
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Dropdown Button to trigger Dialog
        OutlinedButton(
            onClick = { if (isEnabled) showDialog.value = true },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = if (isEnabled) Color.Transparent else Color(
                    0xFFF5F5F5
                ),
                disabledContainerColor = Color(0xFFF5F5F5)
            ),
            border = BorderStroke(1.dp, if (isEnabled) Color.LightGray else Color.LightGray.copy(alpha = 0.5f))
        ) {
            // Fallback order is the label found in options, then the caller's selectedLabel, then
            // a prompt such as "Select Category" for the label "Category".
            val displayText = selectedLabelModified ?: selectedLabel ?: "Select ${label}"
            // Placeholder styling depends only on the lookup, so a label that comes from
            // selectedLabel is still drawn small and gray.
            val isPlaceholder = selectedLabelModified == null

            displayText.let {
                Text(
                    text = it,
                    modifier = Modifier.weight(1f),
                    color = when {
                        // The disabled look takes priority over the placeholder and selected
                        // colours.
                        !isEnabled -> Color.Gray.copy(alpha = 0.6f)
                        isPlaceholder -> Color.Gray
                        else -> colorResource(R.color.knowPrimaryTextColor)
                    },
                    style = when {
                        isPlaceholder -> MaterialTheme.typography.bodySmall.copy(
                            fontSize = 12.sp
                        )
                        else -> MaterialTheme.typography.bodyMedium
                    }
                )
            }

            // The arrow is black when enabled and faded gray when disabled.
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = null,
                tint = isEnabled
                    .takeIf { it }
                    ?.let { colorResource(R.color.black) }
                    ?: Color.Gray.copy(alpha = 0.5f)
            )
        }

        // The Dialog
        if (showDialog.value && isEnabled) {
            // The dialog also requires isEnabled: if the control is disabled while open,
            // showDialog stays true and the dialog shows again once it is re-enabled. There is no
            // confirm button, so it closes only by choosing an option, clearing, or dismissing.
            AlertDialog(
                onDismissRequest = { showDialog.value = false },
                title = {
                    Text(text = label)
                },
                text = {
                    Column(
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Search bar for long option lists
                        if (options.size > 5) {
                            // The search box only appears for more than five options; with five or
                            // fewer, the query stays empty and every option is listed.
                            OutlinedTextField(
                                value = searchQuery.value,
                                onValueChange = { searchQuery.value = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp),
                                singleLine = true,
                                placeholder = { Text(text = "Search") },
                                leadingIcon = {
                                    Icon(
                                        imageVector = Icons.Default.Search,
                                        contentDescription = null
                                    )
                                },
                                trailingIcon = {
                                    if (searchQuery.value.isNotEmpty()) {
                                        IconButton(
                                            onClick = { searchQuery.value = "" },
                                            modifier = Modifier.size(36.dp)
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.Clear,
                                                contentDescription = "Clear Search"
                                            )
                                        }
                                    }
                                }
                            )
                        }

                        // The clear row is offered only when clearing is allowed and a non-empty
                        // key is selected.
                        if (isClearable && !value.isNullOrEmpty()) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Without an onClearSelection callback this row only
                                        // closes the dialog; onOptionSelected is not called with
                                        // null.
                                        onClearSelection?.invoke()
                                        showDialog.value = false
                                    }
                                    .background(Color(0xFFFFF3E0), RoundedCornerShape(8.dp))
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Clear,
                                    contentDescription = "Clear Selection",
                                    modifier = Modifier.size(20.dp),
                                    tint = Color(0xFFFF0505)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "Clear Selection",
                                    color = Color(0xFFFF0505),
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                        }

                        // List of Options
                        LazyColumn {
                            // An empty options list, or a query that matches nothing, shows a
                            // single message instead of rows.
                            if (displayItems.isEmpty()) {
                                item {
                                    Text(
                                        text = "No options found",
                                        color = Color.Gray
                                    )
                                }
                            } else {
                                // The current option is matched by key and drawn bold. Tapping any
                                // row, the current one included, reports its key and closes the
                                // dialog.
                                items(displayItems) { option ->
                                    val isSelected = option.key == value

                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(8.dp))
                                            .selectable(
                                                selected = isSelected,
                                                onClick = {
                                                    onOptionSelected(option.key)
                                                    showDialog.value = false
                                                }
                                            )
                                            .padding(vertical = 12.dp, horizontal = 16.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = option.label,
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                            style = MaterialTheme.typography.bodyMedium
                                        )
                                    }
                                }
                            }
                        }
                    }
                },
                confirmButton = {},
                containerColor = Color.White
            )
        }
    }
}

/** Displays a row of indicator dots, the selected one drawn wider. */
@Composable
fun DotIndicator(
    totalItems: Int,
    selectedIndex: Int,
    modifier: Modifier = Modifier
) {
    // The row width wraps the dots, so the indicator stays centred within whatever modifier the
    // caller passes.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = modifier.wrapContentWidth()
    ) {
        // A totalItems of zero or less draws nothing, and a selectedIndex outside 0 until
        // totalItems leaves every dot inactive.
        repeat(totalItems) { index ->
            val active = index == selectedIndex
            // With 3 items and index 1, the row is 6 + 8 + 28 + 8 + 6 = 56 dp wide.
            val baseWidth = if (active) 28 else 6
            Box(
                modifier = Modifier
                    .height(6.dp)
                    .width(baseWidth.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        if (active)
                            colorResource(R.color.knowColorPrimary)
                        else
                            Color.LightGray
                    )
            )
            // Gaps go only between dots, never after the last one.
            if (index < totalItems - 1) Spacer(modifier = Modifier.width(8.dp))
        }
    }
}


/**
 * Read-only labelled field that shows a picked date and opens DatePickerModal on tap. The picker
 * state is the single record of the selection: each change is reported as a Firebase Timestamp,
 * and the clear button resets the state and reports null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerDocked(
    name: String,
    timestamp: Timestamp? = null,
    onDateSelected: (Timestamp?) -> Unit,
    isRequired: Boolean = false,
    isEnabled: Boolean = true,
    isVisible: Boolean = true,
    disableFutureDates: Boolean = false
) {

    // Returning here before the picker state is created means that hiding and reshowing the field
    // rebuilds that state from timestamp.
    if (!isVisible) return

    var isPickerShown by remember { mutableStateOf(false) }
    // timestamp only seeds the state when it is first created, so a later timestamp from the
    // caller does not move the selection.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = timestamp?.toDate()?.time,
        selectableDates = if (disableFutureDates) object : SelectableDates {
            // The picker passes each day as its UTC midnight, and a day is selectable only when
            // that instant is not after the current time.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                utcTimeMillis <= System.currentTimeMillis()
        } else object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean = true
        }
    )

    // Empty string when nothing is selected, which also hides the clear button below.
    val selectedDate = datePickerState.selectedDateMillis?.let { formatDate(timeMillis = it) } ?: ""

    val selectedDateMillis = datePickerState.selectedDateMillis
    // Keyed on the selected millis, so it reports every change of selection, and also reports once
    // on first composition when timestamp seeds a date. A change to null is not reported here,
    // which is why the clear button calls onDateSelected(null) itself.
    LaunchedEffect(selectedDateMillis) {
        datePickerState.selectedDateMillis?.let {
            // The millis are used as they are, so the Timestamp holds the UTC midnight of the
            // chosen day.
            onDateSelected(Timestamp(Date(it)))
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Label Row
        Row {
            Text(
                text = name,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            if (isRequired) {
                Text(
                    text = " *",
                    color = Color.Red,
                )
            }
        }
        // The whole field is the tap target. The text field inside is disabled, so it takes no
        // focus and opens no keyboard, and its disabled colours are set to look like a normal
        // field.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(55.dp)
                .clickable(
                    enabled = isEnabled,
                    onClick = { isPickerShown = true }),
            contentAlignment = Alignment.TopStart,
        ) {
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(),
                value = selectedDate,
                onValueChange = { },
                shape = RoundedCornerShape(8.dp),
                readOnly = true,
                singleLine = true,
                trailingIcon = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy((-8).dp)
                    ) {
                        // Clearing is offered only while a date is shown and the field is enabled;
                        // it empties the shared picker state and reports null.
                        if (selectedDate.isNotEmpty() && isEnabled) {
                            IconButton(
                                onClick = {
                                    datePickerState.selectedDateMillis = null
                                    onDateSelected(null)
                                },
                                modifier = Modifier.size(36.dp)
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Clear,
                                    contentDescription = null
                                )
                            }
                        }
                        // Opens the same dialog as tapping the field.
                        IconButton(
                            onClick = { isPickerShown = true },
                            enabled = isEnabled
                        ) {
                            Icon(
                                imageVector = Icons.Default.DateRange,
                                contentDescription = null
                            )
                        }
                    }
                },
                enabled = false,
                colors = OutlinedTextFieldDefaults.colors(
                    disabledTextColor = Color.Black,
                    unfocusedContainerColor = Color(0xFFF5F5F5),
                    disabledContainerColor = Color(0xFFF5F5F5),
                    focusedBorderColor = colorResource(id = R.color.knColorGrey),
                    unfocusedBorderColor = Color.LightGray,
                    disabledBorderColor = Color.LightGray,
                    disabledTrailingIconColor = Color.DarkGray
                )
            )
        }

        // As with the dropdown, a picker left open when the field is disabled stays flagged and
        // reappears once the field is enabled again.
        if (isPickerShown && isEnabled) {
            DatePickerModal(
                datePickerState = datePickerState,
                onDismiss = { isPickerShown = false }
            )
        }
    }
}

/**
 * Dialog around a DatePicker bound to the caller's state. A tapped day is written straight into
 * that state, so the caller sees it while the dialog is still open, and both buttons simply close
 * the dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerModal(
    datePickerState: DatePickerState,
    onDismiss: () -> Unit
) {
    // Dismissing, OK and Cancel all run onDismiss, so Cancel does not restore the date held before
    // the dialog opened.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    datePickerState.selectedDateMillis
                    onDismiss()
                }
            ) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    ) {
        // The mode toggle is hidden, so only calendar selection is offered, not typed entry.
        DatePicker(state = datePickerState, showModeToggle = false)
    }
}

/**
 * Formats millis as a medium-length date in the device locale. In US English, 0 gives "Jan 1,
 * 1970" and 86,400,000 gives "Jan 2, 1970" on any device.
 */
fun formatDate(timeMillis: Long): String {
    // Dates are picked and stored as the day's UTC midnight, so they are read in UTC.
    return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(timeMillis))
}
