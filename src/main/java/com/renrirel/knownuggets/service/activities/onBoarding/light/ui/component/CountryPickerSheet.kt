/*
 * flagEmoji turns an ISO code into a flag string, and CountryPickerSheet shows a searchable
 * bottom-sheet list of the given countries. The sheet keeps only the search text as its own state.
 * The filtered list is recomputed from that text and the countries on every recomposition. Picks
 * and dismissals go back through the two callbacks.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightColors
import java.util.Locale

/**
 * The flag of an ISO 3166 country as two regional-indicator symbols, e.g. "IN" gives 🇮🇳. Anything
 * that is not two letters gives an empty string.
 */
fun flagEmoji(iso: String): String {
    // Locale.ROOT keeps the casing fixed; under a Turkish default locale "in" would become "İN"
    // and fail the A to Z check.
    val code = iso.trim().uppercase(Locale.ROOT)
    if (code.length != 2 || !code.all { it in 'A'..'Z' }) return ""
    val first = Character.toChars(0x1F1E6 + (code[0] - 'A'))
    val second = Character.toChars(0x1F1E6 + (code[1] - 'A'))
    return String(first) + String(second)
}

/**
 * Bottom sheet listing the countries with flag, name and calling code, filtered by a search over
 * name, ISO code and calling code.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CountryPickerSheet(
    countries: List<Country>,
    onSelect: (Country) -> Unit,
    onDismiss: () -> Unit
) {
    // remember keeps the query across recompositions but not across activity recreation.
    var query by remember { mutableStateOf("") }
    val q = query.trim()
    // Names match by substring ignoring case, ISO codes only as a whole, and calling codes by
    // substring as typed; "in" thus matches a name like Argentina by substring and the code IN
    // exactly.
    val shown = if (q.isEmpty()) countries else countries.filter {
        it.displayName.contains(q, ignoreCase = true) ||
                it.isoCode.equals(q, ignoreCase = true) ||
                it.callingCode.contains(q)
    }

    // Only onDismissRequest calls onDismiss; a row click calls onSelect alone, so closing the
    // sheet after a pick is up to the caller.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = AuthLightColors.neutral0
    ) {
        Text(
            text = "Select country",
            modifier = Modifier.padding(horizontal = 24.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            color = AuthLightColors.neutral800
        )
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            placeholder = { Text("Search country or code") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = AuthLightColors.neutral0,
                unfocusedContainerColor = AuthLightColors.neutral0,
                focusedIndicatorColor = AuthLightColors.teal400,
                unfocusedIndicatorColor = AuthLightColors.neutral200
            )
        )
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Keys must be unique within a LazyColumn, so the list cannot hold two entries with
            // the same ISO and calling code; countries sharing a calling code still get distinct
            // keys.
            items(shown, key = { "${it.isoCode}|${it.callingCode}" }) { country ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(country) }
                        .padding(horizontal = 24.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An invalid ISO code gives an empty flag, and the name still starts after the
                    // 12dp spacer.
                    Text(text = flagEmoji(country.isoCode), fontSize = 20.sp)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = country.displayName,
                        modifier = Modifier.weight(1f),
                        fontSize = 15.sp,
                        color = AuthLightColors.neutral800
                    )
                    Text(
                        text = country.callingCode,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = AuthLightColors.neutral500
                    )
                }
            }
        }
    }
}
