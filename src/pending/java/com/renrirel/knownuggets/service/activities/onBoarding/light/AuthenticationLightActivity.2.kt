package com.renrirel.knownuggets.service.activities.onBoarding.light

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen.OtpVerifyScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.screen.PhoneNumberScreen
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightEvent
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightUiState
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightViewModel

@Composable
private fun AuthLightRoot(
    viewModel: AuthLightViewModel,
    onNavigateHome: () -> Unit
) {
    // Each new state value recomposes this function and can swap which screen is shown.
    val state by viewModel.state.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the view model only, so collection restarts just when a new instance is passed.
    // flowWithLifecycle cancels collection below STARTED, so onNavigateHome runs only while the
    // screen is at least started.
    LaunchedEffect(viewModel) {
        viewModel.events
            .flowWithLifecycle(lifecycleOwner.lifecycle)
            .collect { ev ->
                when (ev) {
                    is AuthLightEvent.NavigateToHome -> onNavigateHome()
                }
            }
    }

    // State is copied to s because a delegated property cannot be smart cast inside the branches.
    when (val s = state) {
        is AuthLightUiState.Phone -> {
            PhoneNumberScreen(
                state = s.state,
                onCountrySelected = { code, iso -> viewModel.setCountry(code, iso) },
                onPhoneChange = viewModel::onPhoneChange,
                onContinueClicked = viewModel::onContinueClicked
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
