/*
 * One-off navigation signals the view model emits to the UI.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

sealed interface AuthLightEvent {
    data object NavigateToOtp : AuthLightEvent
    data object NavigateToHome : AuthLightEvent
}
