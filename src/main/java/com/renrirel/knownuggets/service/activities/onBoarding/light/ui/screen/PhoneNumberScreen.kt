/*
 * Renders the onboarding step where the user enters a phone number with a country calling code,
 * and tries to fill in both automatically. On first composition it picks a country from the SIM's
 * country ISO. It also asks the Google Identity phone-number hint for a number, and a hinted E.164
 * value is split into a country and a local part by the longest matching calling-code prefix. All
 * entered data lives in the caller's PhoneEntryState: the screen renders it and reports changes
 * through onCountryPicked, onPhoneChange and onContinue, keeping only its own once-only flags and
 * picker visibility. The country list is built from string-array resources and shared by SIM
 * detection, hint parsing and the picker sheet.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.Country
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.CountryPickerSheet
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.PrimaryButton
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.flagEmoji
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightColors
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.PhoneEntryState
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.PhoneError
import com.renrirel.knownuggetssdk.R
import java.util.Locale

/**
 * Continue stays disabled until state.phone has at least this many characters; the check counts
 * every character of the string, not only digits.
 */
private const val MIN_PHONE_LENGTH = 8

@Composable
fun PhoneNumberScreen(
    state: PhoneEntryState,
    onCountryPicked: (callingCode: String, iso: String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onContinue: () -> Unit
) {
    val context = LocalContext.current
    // Parsed once and kept across recompositions; the same list feeds SIM detection, hint parsing
    // and the picker, so an empty list makes the first two do nothing.
    val countries = remember { loadCountries(context) }
    // Plain remember, not saveable: these flags stop a repeat within this composition, but they
    // reset if the screen leaves composition and comes back.
    var simChecked by remember { mutableStateOf(false) }
    var hintRequested by remember { mutableStateOf(false) }
    var showCountryPicker by remember { mutableStateOf(false) }

    // Receives the result of the phone-number hint picker; a null data intent, as when the picker
    // is dismissed, ends the callback without changing any state.
    val hintLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        val data = result.data ?: return@rememberLauncherForActivityResult
        val number = try {
            // Extraction failures are logged and treated as no number, so a cancelled or empty
            // hint leaves the entered phone untouched.
            Identity.getSignInClient(context).getPhoneNumberFromIntent(data)
        } catch (e: Exception) {
            Log.d("PhoneHint", "user cancelled / no number: ${e.message}")
            null
        }
        if (number != null) applyHintedPhone(number, countries, onCountryPicked, onPhoneChange)
    }

    // Keyed on Unit, so it runs once when the screen enters composition; SIM detection runs first,
    // so a hinted number arriving later can override the SIM's country.
    LaunchedEffect(Unit) {
        // With an empty country list simChecked stays false, but the effect does not rerun, so no
        // detection happens.
        if (!simChecked && countries.isNotEmpty()) {
            detectFromSim(context, countries)?.let { c ->
                onCountryPicked(c.callingCode, c.isoCode)
            }
            simChecked = true
        }
        if (!hintRequested) {
            // Set before the asynchronous request so no second request is issued in this
            // composition, even if this one fails.
            hintRequested = true
            // The hint API is given an Activity; if unwrapping the context finds none, the hint
            // step is skipped without any message.
            val activity = context.findActivity()
            if (activity != null) {
                val request = GetPhoneNumberHintIntentRequest.builder().build()
                Identity.getSignInClient(activity)
                    .getPhoneNumberHintIntent(request)
                    .addOnSuccessListener { pendingIntent ->
                        @Suppress("TooGenericExceptionCaught")
                        try {
                            // Launch failures are caught and logged so a failing hint cannot crash
                            // onboarding; the user simply types the number.
                            hintLauncher.launch(
                                IntentSenderRequest.Builder(pendingIntent).build()
                            )
                        } catch (e: Throwable) {
                            Log.d("PhoneHint", "launch failed: ${e.message}")
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.d("PhoneHint", "hint unavailable: ${e.message}")
                    }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AuthLightColors.neutral50)
            .systemBarsPadding()
            .padding(horizontal = 28.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_know_logo_primary),
                contentDescription = "KNOW",
                modifier = Modifier.size(32.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "KNOW",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = AuthLightColors.neutral800
            )
        }

        Spacer(Modifier.height(44.dp))

        Text(
            text = "What's your\nwork number?",
            fontSize = 28.sp,
            fontWeight = FontWeight.ExtraBold,
            color = AuthLightColors.neutral800,
            lineHeight = 32.sp
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "We'll send a one-time code to verify your identity — no passwords needed.",
            fontSize = 14.sp,
            color = AuthLightColors.neutral500,
            lineHeight = 22.sp
        )

        Spacer(Modifier.height(32.dp))

        // Phone input row — always LTR (flag emoji + country code + digits) regardless of app RTL.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The country button and the number field share this row; the field takes the
            // remaining width through its weight.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Country code button — opens picker
                Row(
                    modifier = Modifier
                        .height(52.dp)
                        .background(AuthLightColors.neutral0, RoundedCornerShape(12.dp))
                        .border(1.5.dp, AuthLightColors.neutral200, RoundedCornerShape(12.dp))
                        .clickable { showCountryPicker = true }
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Derived from state.countryIso, so the flag updates after SIM detection, a
                    // hint or a picker choice.
                    Text(text = flagEmoji(state.countryIso), fontSize = 18.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = state.countryCode,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = AuthLightColors.neutral700
                    )
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = AuthLightColors.neutral400
                    )
                }

                // Phone number input
                OutlinedTextField(
                    value = state.phone,
                    onValueChange = onPhoneChange,
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp),
                    placeholder = { Text("Phone number") },
                    isError = state.error == PhoneError.InvalidPhone,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = AuthLightColors.neutral0,
                        unfocusedContainerColor = AuthLightColors.neutral0,
                        focusedIndicatorColor = AuthLightColors.teal400,
                        unfocusedIndicatorColor = AuthLightColors.neutral200
                    )
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // Only a non-null error gets a message; otherwise the helper line below falls back to the
        // neutral hint text.
        val errMsg = state.error?.let { errorTextFor(it) }
        // Any error turns this line red, while the text field itself is marked as an error only
        // for InvalidPhone.
        Text(
            text = errMsg ?: "We'll verify this number with a one-time code",
            fontSize = 12.sp,
            color = if (state.error != null) AuthLightColors.errorRed
            else AuthLightColors.neutral400
        )

        Spacer(Modifier.height(24.dp))

        // A positive countdown locks the button and replaces its label; for example, 125 seconds
        // shows "Try again in 2m 5s".
        val isLocked = state.lockoutSecondsRemaining > 0
        val buttonLabel = if (isLocked) {
            "Try again in ${formatLockout(state.lockoutSecondsRemaining)}"
        } else {
            "Continue"
        }
        // Tapping only forwards onContinue; validation and sending are left to the caller, and
        // loading just mirrors state.isLoading.
        PrimaryButton(
            text = buttonLabel,
            onClick = onContinue,
            enabled = !isLocked && state.phone.length >= MIN_PHONE_LENGTH,
            loading = state.isLoading
        )

        // Takes the leftover height so the terms footer sits at the bottom of the screen.
        Spacer(Modifier.weight(1f))
        TermsFooter()
    }

    // The sheet is drawn outside the Column; choosing a country reports both the calling and ISO
    // codes and closes it, as does dismissing.
    if (showCountryPicker) {
        CountryPickerSheet(
            countries = countries,
            onSelect = { country ->
                onCountryPicked(country.callingCode, country.isoCode)
                showCountryPicker = false
            },
            onDismiss = { showCountryPicker = false }
        )
    }
}

/**
 * Shows the agreement sentence with two tappable links, each opened in an external viewer through
 * openUrl.
 */
@Composable
private fun TermsFooter() {
    // Captured here because openUrl needs a Context inside the click lambdas.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = "By continuing, you agree to KNOW's",
            fontSize = 12.sp,
            color = AuthLightColors.neutral400
        )
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "Terms of Service",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = AuthLightColors.teal500,
                modifier = Modifier.clickable {
                    context.openUrl("https://www.terms.example/terms_of_service.html")
                }
            )
            Text(
                text = " and ",
                fontSize = 12.sp,
                color = AuthLightColors.neutral400,
            )
            Text(
                text = "Privacy Policy",
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = AuthLightColors.teal500,
                modifier = Modifier.clickable {
                    context.openUrl("https://www.terms.example/privacy.html")
                }
            )
        }
    }
}

// -----------------------------------------------------------------------------------------------
// Phone-hint autofill helper: pre-select country + fill the local number from an E.164 value.
private fun applyHintedPhone(
    e164: String,
    countries: List<Country>,
    onCountryPicked: (callingCode: String, iso: String) -> Unit,
    onPhoneChange: (String) -> Unit
) {
    // Only values that start with + are parsed, and the stored calling codes must carry the same
    // leading + for any of them to match.
    if (!e164.startsWith("+") || countries.isEmpty()) return
    // The longest matching code wins: if both +1 and +1242 were listed, +12425551234 would pick
    // +1242 rather than +1.
    val match = countries
        .filter { e164.startsWith(it.callingCode) }
        .maxByOrNull { it.callingCode.length } ?: return
    onCountryPicked(match.callingCode, match.isoCode)
    // The remainder keeps only its digits, and at most the last 13 of them, so +12425551234 with
    // +1242 matched becomes 5551234.
    onPhoneChange(e164.removePrefix(match.callingCode).filter { it.isDigit() }.takeLast(13))
}

// Best-effort country detection from the SIM's ISO country code.
// Returns null if unavailable.
private fun detectFromSim(context: Context, countries: List<Country>): Country? {
    // If the system service is missing or is not a TelephonyManager, detection returns null at
    // once.
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        ?: return null
    @Suppress("TooGenericExceptionCaught")
    val simIso = try {
        tm.simCountryIso?.uppercase(Locale.ROOT).orEmpty()
    } catch (e: Exception) {
        ""
    }
    if (simIso.isEmpty()) return null
    // Matching ignores case and returns the first country with that ISO code, whichever calling
    // code it carries when several entries share it.
    return countries.firstOrNull { it.isoCode.equals(simIso, ignoreCase = true) }
}

/**
 * RateLimited and TooManyAttempts share one message, while Locked uses a shorter seconds format;
 * the null branch lets callers pass an optional error directly.
 */
private fun errorTextFor(error: PhoneError?): String? = when (error) {
    null -> null
    PhoneError.InvalidPhone -> "Please enter a valid phone number"
    PhoneError.NoChannel -> "No delivery method available for this number"
    PhoneError.SendFailed -> "Couldn't send code. Try a different method."
    PhoneError.Network -> "Request failed. Check your connection."
    is PhoneError.RateLimited -> "Please try again after ${error.seconds} seconds"
    is PhoneError.Locked -> "Too many attempts. Try again in ${error.seconds}s"
    is PhoneError.TooManyAttempts -> "Please try again after ${error.seconds} seconds"
}

/**
 * Walks the ContextWrapper chain through baseContext until an Activity appears, and returns null
 * if the chain ends first.
 */
private fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    while (ctx != null) {
        if (ctx is Activity) return ctx
        ctx = (ctx as? ContextWrapper)?.baseContext
    }
    return null
}

/**
 * Zero or negative gives "0s"; below a minute only seconds appear, so 45 gives "45s", while 60
 * gives "1m 0s".
 */
private fun formatLockout(seconds: Int): String {
    if (seconds <= 0) return "0s"
    val m = seconds / 60
    val s = seconds % 60
    return if (m > 0) "${m}m ${s}s" else "${s}s"
}

// Builds the country list by pairing the `callingcodes` and `countrycodes` arrays by index;
// the ISO code is the second comma-separated field of each `countrycodes` entry.
// Both arrays are resolved via getIdentifier.
private fun loadCountries(context: Context): List<Country> {
    val calling = context.resources.getStringArray(
        context.resources.getIdentifier("callingcodes", "array", context.packageName)
    )
    val isos = context.resources.getStringArray(
        context.resources.getIdentifier("countrycodes", "array", context.packageName)
    )
    // Sized by the shorter array; entries beyond its length in the longer array are ignored.
    val seen = HashSet<String>(minOf(calling.size, isos.size))
    val out = ArrayList<Country>(minOf(calling.size, isos.size))
    for (i in 0 until minOf(calling.size, isos.size)) {
        // An entry with no second field yields an empty ISO and is skipped below, as is a blank
        // calling code.
        val iso = isos[i].split(",").getOrNull(1)?.trim()?.uppercase(Locale.ROOT).orEmpty()
        val code = calling[i].trim()
        if (iso.isEmpty() || code.isEmpty()) continue
        // Only the first occurrence of each ISO and calling-code pair is kept, so one country can
        // still appear again with a different code.
        if (seen.add("$iso|$code")) {
            // Uses the English display name, falling back to the ISO code when Locale has no name
            // for it.
            val name = Locale("", iso).getDisplayCountry(Locale.ENGLISH).ifEmpty { iso }
            out.add(Country(isoCode = iso, callingCode = code, displayName = name))
        }
    }
    // Sorting by the lowercased name gives the picker a case-insensitive alphabetical order.
    return out.sortedBy { it.displayName.lowercase(Locale.ROOT) }
}

private fun Context.openUrl(url: String) {
    try {
        // ACTION_VIEW hands the URL to whatever app handles it; any exception from starting it is
        // swallowed, so a tap may do nothing.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: Exception) {
        // No handler installed; ignore
    }
}
