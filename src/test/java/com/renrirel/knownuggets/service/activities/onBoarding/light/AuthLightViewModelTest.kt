package com.renrirel.knownuggets.service.activities.onBoarding.light

import android.util.Base64
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.onBoarding.SignInBackend
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightSessionResolver
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.MaskUtils
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightUiState
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightViewModel
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.OtpError
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.PhoneError
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.SignInServer

/** The rules of the light sign-in: what a number may be, wrong codes, unknown numbers, unusable sessions. */
@RunWith(RobolectricTestRunner::class)
class AuthLightViewModelTest {
    /**
     * The view model is built on first use, so it always comes after SignInBackend.start() has
     * started Firebase; JUnit makes a new test instance per test, so no view model is shared
     * between tests.
     */
    private val vm by lazy { AuthLightViewModel(RuntimeEnvironment.getApplication()) }
    /**
     * These getters cast: reading phone while the state is Otp, or otp while it is Phone, throws
     * ClassCastException, which also checks which screen is up.
     */
    private val phone get() = (vm.state.value as AuthLightUiState.Phone).state
    private val otp get() = (vm.state.value as AuthLightUiState.Otp).state

    @Test
    fun numbersAreDigitsOnlyAndUnknownOrShortNumbersAreRefused() {
        SignInBackend.start()
        // Non-digits are dropped and only the first 13 of the 16 digits are kept, so the extension
        // is cut to "12".
        vm.onPhoneChange("+1 (555) 010-0199 ext. 12345")
        assertEquals("1555010019912", phone.phone)

        vm.onPhoneChange("5550100")
        vm.onContinueClicked()
        assertEquals(PhoneError.InvalidPhone, phone.error)
        assertTrue(vm.state.value is AuthLightUiState.Phone)

        // This +44 number is well formed but has no record in the backend; once the request
        // settles, the error is still InvalidPhone and loading has ended.
        vm.setCountry("+44", "GB")
        vm.onPhoneChange("7700900123")
        vm.onContinueClicked()
        Session.idle()
        assertEquals(PhoneError.InvalidPhone, phone.error)
        assertEquals(false, phone.isLoading)

        // What the code screen shows of where the code went.
        assertEquals("+1 5550100199", MaskUtils.maskPhone(" +1 ", "(555) 010-0199"))
        assertEquals("an•••••@example.com", MaskUtils.maskEmail("ana@example.com"))
        assertEquals("al@x.io", MaskUtils.maskEmail("al@x.io"))
    }

    @Test
    fun threeWrongCodesLockTheNumberOut() {
        SignInBackend.start()
        requestCode()
        // Picks a code that is sure to differ from the one actually sent.
        val wrong = if (SignInServer.lastCode(SignInBackend.PHONE) == "111111") "222222" else "111111"
        repeat(2) { verify(wrong) }
        assertEquals(OtpError.InvalidOtp, otp.error)
        assertEquals(2, otp.invalidOtpCount)
        assertEquals("", otp.otp)

        // The third wrong code returns to the Phone state with TooManyAttempts(300) and the same
        // 300 in lockoutSecondsRemaining. The country stays +1/US, and pressing Continue while
        // locked keeps the Phone state.
        verify(wrong)
        assertEquals(PhoneError.TooManyAttempts(300), phone.error)
        assertEquals(300, phone.lockoutSecondsRemaining)
        assertEquals("+1" to "US", phone.countryCode to phone.countryIso)
        vm.onContinueClicked()
        assertTrue(vm.state.value is AuthLightUiState.Phone)
    }

    @Test
    fun aSessionThatCannotBeResolvedIsNotStored() {
        val database = SignInBackend.start()
        // The user's org names an environment the backend has no databases for.
        database.reference.child("userOrgs/phones/${SignInBackend.PHONE}/envs/prod").removeValue()
        database.reference.child("userOrgs/phones/${SignInBackend.PHONE}/envs/staging/databaseUrl")
            .setValue("https://staging.local")
        Session.idle()
        requestCode()
        verify(SignInServer.lastCode(SignInBackend.PHONE))
        // The code is right but the session cannot be resolved, so the error is SignInFailed and
        // current_db_key reads empty.
        assertEquals(OtpError.SignInFailed, otp.error)
        assertEquals("", SharedPrefsUtils.getString("Knownuggets", "current_db_key"))

        // The resolver is called directly with tokens it cannot resolve; both calls must report
        // failure.
        val resolver = AuthLightSessionResolver(RuntimeEnvironment.getApplication())
        assertTrue(Session.await { resolver.resolveAndSignIn("not-a-token", SignInBackend.PHONE) }.isFailure)
        assertTrue(Session.await { resolver.resolveAndSignIn("e30.e30.", SignInBackend.PHONE) }.isFailure)
    }

    @Test
    fun aFailedSignInLeavesTheSignedInAccountAsItWas() {
        Session.signIn()
        val key = SharedPrefsUtils.getString("Knownuggets", "current_db_key")
        // Another org's token that names no user, as one that has run out no longer does.
        val claims = """{"claims":{"orgs":[{"orgId":"org2","env":"prod","orgName":"Beta"}],""" +
            """"envs":{"prod":{"databaseUrl":"https://org2.local","apiKey":"key-2","appId":"1:2:android:1"}}}}"""
        // Builds the token as three dot-separated parts; the middle part is the URL-safe Base64 of
        // the claims JSON.
        val token = "e30." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + "."
        val resolver = AuthLightSessionResolver(RuntimeEnvironment.getApplication())
        assertTrue(Session.await { resolver.resolveAndSignIn(token, "15550100200") }.isFailure)
        // The current key, primary org, org list and the SDK's app instance name must all stay as
        // Session.signIn() left them.
        assertEquals(key, SharedPrefsUtils.getString("Knownuggets", "current_db_key"))
        assertEquals("org1", AccountPrefs.getPrimaryOrganization())
        assertEquals(setOf(key), AccountPrefs.getAllOrgList().keys)
        assertEquals(key, KnowNuggetsSDK.getInstance().getAppInstance(RuntimeEnvironment.getApplication()).name)
    }

    /**
     * Shared first step: asks for a code for +1 5550100199, the listed phone, and leaves the state
     * as Otp with the recipient masked.
     */
    private fun requestCode() {
        vm.setCountry("+1", "US")
        vm.onPhoneChange("5550100199")
        vm.onContinueClicked()
        Session.idle()
        assertEquals("+1 5550100199", otp.maskedRecipient)
    }

    /**
     * Enters a code and submits it, then idles so the backend's answer has reached the state.
     */
    private fun verify(code: String) {
        vm.onOtpChange(code)
        vm.onVerifyClicked()
        Session.idle()
    }
}
