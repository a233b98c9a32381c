/*
 * Runs the light sign-in flow. It repeats the session check from AuthEntryActivity and forwards to
 * MainActivity when a stored key exists; otherwise it renders a Compose UI driven by
 * AuthLightViewModel. The composable reads the view model's state to choose between the
 * phone-number and OTP screens, and collects one-off events to leave for home. Both exits go
 * through forwardToMainActivity, which copies the incoming action, data and extras so deep-link
 * details reach MainActivity.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen.OtpVerifyScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen.PhoneNumberScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightTheme
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightEvent
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightUiState
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightViewModel
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils

/**
 * Light flow Authentication Activity.
 *
 * Forwards straight to MainActivity when a session already exists,
 * otherwise shows the Compose sign-in UI.
 */
class AuthenticationLightActivity : ComponentActivity() {

    /**
     * Scoped to this activity by viewModels(), so the same instance survives configuration changes
     * and keeps the sign-in progress.
     */
    private val vm: AuthLightViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Short circuit: do we already have a session?
        val newSignIn = intent?.getBooleanExtra("newSignIn", false) ?: false
        val currentDbKey = SharedPrefsUtils.getString("Knownuggets", "current_db_key").orEmpty()
        val apiKey = SharedPrefsUtils.getString("Knownuggets", "api_key").orEmpty()
        // A newSignIn value of true forces the sign-in UI even when keys are stored; otherwise
        // either non-empty key is enough.
        val alreadySignedIn = (!newSignIn) && (currentDbKey.isNotEmpty() || apiKey.isNotEmpty())

        if (alreadySignedIn) {
            // Pass current intent through to Main
            forwardToMainActivity(false)
            // Finishing right after starting MainActivity takes this screen off the back stack,
            // and the return keeps setContent from running.
            finish()
            overridePendingTransition(0, 0)
            return
        }

        // Touch the realtime database; failures are ignored
        try {
            // Writing null to a new push child stores nothing, since null removes a location in
            // the Realtime Database.
            FirebaseDatabase.getInstance()
                .reference
                .child("coldStart")
                .push()
                .setValue(null)
        } catch (_: Exception) {
        }

        // Render the Compose UI
        setContent {
            AuthLightTheme {
                // onNavigateHome starts MainActivity through forwardToMainActivity(true) and then
                // finishes this activity.
                AuthLightRoot(
                    viewModel = vm,
                    onNavigateHome = {
                        forwardToMainActivity(true)
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Starts MainActivity, passing on the current intent's action,
     * data and extras.
     */
    private fun forwardToMainActivity(fromLogin: Boolean) {
        val mainIntent = Intent(this, MainActivity::class.java)
        // Only after a login do CLEAR_TASK and NEW_TASK start MainActivity in a fresh task, so
        // back does not return to the sign-in screens.
        if (fromLogin) {
            mainIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }

        intent?.let { incoming ->
            incoming.action?.let { mainIntent.action = it }
            incoming.data?.let {
                mainIntent.data = it
                // The URI goes in both as the data and as the dlPathUri extra, whatever the value
                // of fromLogin.
                mainIntent.putExtra("dlPathUri", it)
            }
            // Incoming extras are added after dlPathUri, so an incoming extra with that key
            // replaces it.
            incoming.extras?.let { mainIntent.putExtras(it) }
        }

        if (fromLogin) {
            // Added last, so it overrides any isFromLoginPage value carried in the incoming
            // extras.
            mainIntent.putExtra("isFromLoginPage", true)
        }

        startActivity(mainIntent)
    }
}

@Composable
private fun AuthLightRoot(
    viewModel: AuthLightViewModel,
    onNavigateHome: () -> Unit
) {
    // collectAsState recomposes this function on each new state, which switches screens when the
    // view model moves between Phone and Otp.
    val state by viewModel.state.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the view model, so the collector is not restarted on recomposition.
    // flowWithLifecycle pauses collection while the lifecycle is below STARTED, so a navigation
    // event is not acted on in the background.
    LaunchedEffect(viewModel) {
        viewModel.events
            .flowWithLifecycle(lifecycleOwner.lifecycle)
            .collect { ev ->
                when (ev) {
                    is AuthLightEvent.NavigateToHome -> onNavigateHome()
                    // The OTP screen follows from the state itself.
                    is AuthLightEvent.NavigateToOtp -> Unit
                }
            }
    }

    // The phone screen forwards country, phone input and continue to the view model. The OTP
    // screen forwards code input, verify, resend, channel switching and going back.
    when (val s = state) {
        is AuthLightUiState.Phone -> {
            PhoneNumberScreen(
                state = s.state,
                onCountryPicked = { code, iso -> viewModel.setCountry(code, iso) },
                onPhoneChange = viewModel::onPhoneChange,
                onContinue = viewModel::onContinueClicked
            )
        }

        is AuthLightUiState.Otp -> {
            OtpVerifyScreen(
                state = s.state,
                onOtpChange = viewModel::onOtpChange,
                onVerifyClicked = viewModel::onVerifyClicked,
                onResendClicked = viewModel::onResendClicked,
                onSwitchChannel = viewModel::onSwitchChannel,
                onBackToPhone = viewModel::onBackToPhone
            )
        }
    }
}
