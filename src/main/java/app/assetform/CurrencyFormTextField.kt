/*
 * Pairs a currency picker with a decimal amount field. The parent owns both value and
 * selectedCurrency, while this composable keeps its own text buffer for the amount. Each edit is
 * filtered, checked and then reported as a Float through onValueChange. A LaunchedEffect keyed on
 * value writes outside changes back into the buffer. The dropdown lists
 * CurrencyRegistry.currencies, reports the chosen code through onCurrencySelected and then closes.
 */
package app.assetform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import assetmanagement.ui.create.CurrencyRegistry

/**
 * Amount field with a currency picker in front of it: the amount (at most two decimals) and the
 * ISO code are reported separately.
 */
@Composable
fun CurrencyFormTextField(
    label: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    selectedCurrency: String,
    onCurrencySelected: (String) -> Unit,
    isMandatory: Boolean = false,
    isEnabled: Boolean = true,
    isVisible: Boolean = true,
    hint: String = ""
) {
    // This returns before any remember call, so while hidden nothing is drawn or kept. When the
    // field becomes visible again, the buffer is rebuilt from value and the menu starts closed.
    if (!isVisible) return
    // A String buffer keeps partial input such as "12." or "" that a Float could not represent.
    // The value 0f starts out as an empty field.
    val text = remember { mutableStateOf(if (value == 0f) "" else value.toString()) }
    LaunchedEffect(value) {
        // The buffer is reset only when its parsed number differs from value. Typing "12." parses
        // to 12f, which equals a reported 12f, so the dot is kept. If the parent sets 0f while the
        // buffer holds "5", the buffer becomes "".
        if ((text.value.toFloatOrNull() ?: 0f) != value) {
            text.value = if (value == 0f) "" else value.toString()
        }
    }
    val showMenu = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row {
            Text(
                text = label,
                color = if (isEnabled) Color.Unspecified else Color.Gray,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            // The asterisk is red only when enabled and grey otherwise, matching the label.
            if (isMandatory) {
                Text(text = " *", color = if (isEnabled) Color.Red else Color.Gray)
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                OutlinedButton(
                    onClick = { if (isEnabled) showMenu.value = true },
                    enabled = isEnabled,
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.height(50.dp)
                ) {
                    // The button shows the registry's symbol for the selected code, followed by
                    // the code itself.
                    Text(text = "${CurrencyRegistry.getSymbol(selectedCurrency)} $selectedCurrency")
                    Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null)
                }
                // Inside the Box, the menu opens anchored to the currency button.
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    CurrencyRegistry.currencies.forEach { currency ->
                        DropdownMenuItem(
                            text = { Text("${currency.code} - ${currency.name}") },
                            onClick = {
                                onCurrencySelected(currency.code)
                                showMenu.value = false
                            }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Each edit drops every character other than digits and '.', then is accepted only
            // with at most one dot and at most two digits after it. For example "1a2.34" becomes
            // "12.34" and is accepted. "12.345" and "1.2.3" are rejected, so the buffer keeps its
            // previous text and nothing is reported.
            OutlinedTextField(
                value = text.value,
                onValueChange = { newValue ->
                    val filtered = newValue.filter { it.isDigit() || it == '.' }
                    val parts = filtered.split('.')
                    if (parts.size <= 2 && (parts.size == 1 || parts[1].length <= 2)) {
                        text.value = filtered
                        // Text that does not parse, such as "" or ".", reports 0f. Because "."
                        // also parses to 0f in the LaunchedEffect check, the dot is not wiped.
                        onValueChange(filtered.toFloatOrNull() ?: 0f)
                    }
                },
                placeholder = { if (hint.isNotEmpty()) Text(text = hint, color = Color.Gray, fontSize = 12.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                enabled = isEnabled,
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
                modifier = Modifier.weight(1f).height(50.dp)
            )
        }
    }
}
