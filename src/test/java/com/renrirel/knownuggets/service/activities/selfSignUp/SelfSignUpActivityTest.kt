/*
 * Opens the register dialog from the login screen and follows the two sign-up routes: an
 * organization code, whose page loads in a WebView and reports back through its JavaScript bridge,
 * and a QR scan whose result carries the page's address. Each test starts SignInBackend, opens
 * login through AuthenticationViewActivityTest, and takes the dialog from openRegister. Started
 * intents and activity results are passed along by hand with Robolectric's shadows.
 */
package com.renrirel.knownuggets.service.activities.selfSignUp

import com.renrirel.knownuggets.service.tap
import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.onBoarding.SignInBackend
import com.renrirel.knownuggets.service.activities.onBoarding.view.AuthenticationViewActivity
import com.renrirel.knownuggets.service.activities.onBoarding.view.AuthenticationViewActivityTest
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SignInServer

/** Self sign-up from the register button of the login screen, by org code or QR code. */
@RunWith(RobolectricTestRunner::class)
class SelfSignUpActivityTest {

    @Test
    fun signingUpWithAnOrgCodeSendsTheNewNumberItsCode() {
        // The stored signup_url is the base of the page address checked below.
        SignInBackend.start().reference.child("config/signup_url").setValue("https://signup.acme.example/join")
        val login = AuthenticationViewActivityTest.open()
        val dialog = openRegister(login)
        dialog.findViewById<EditText>(AppResources.id.organization_code_et)!!.setText("ACME7")
        dialog.findViewById<View>(AppResources.id.tvProceed)!!.tap()

        // The configured base plus dormId=ACME7 from the typed code and lang=en.
        val url = "https://signup.acme.example/join?dormId=ACME7&lang=en"
        val signUpIntent = shadowOf(login).nextStartedActivity
        assertEquals(url, signUpIntent.getStringExtra("selfSignUpUrl"))
        val signUp = Robolectric.buildActivity(SelfSignUpActivity::class.java, signUpIntent).setup().get()
        val page = signUp.findViewById<WebView>(AppResources.id.wvSelfSignup)
        assertEquals(url, shadowOf(page).lastLoadedUrl)

        // The sign-up page reports the registration through its bridge.
        shadowOf(page).webViewClient.onPageStarted(page, url, null)
        (shadowOf(page).getJavascriptInterface("KnowJSInterface") as SelfSignUpActivity.SelfSignUpJavaScriptInterface)
            .OnRegistrationComplete("""{"status":"success","code":"+1","phone":"5550100199","message":"Welcome"}""")
        // A success report finishes the sign-up screen.
        assertTrue(signUp.isFinishing)
        // Robolectric does not pass results between activities by itself, so the sign-up screen's
        // result code and intent go back to login here.
        shadowOf(login).receiveResult(signUpIntent, shadowOf(signUp).resultCode, shadowOf(signUp).resultIntent)
        Session.idle()

        // A code recorded for SignInBackend.PHONE shows login asked for a sign-in code after the
        // result.
        assertNotNull(SignInServer.lastCode(SignInBackend.PHONE))
    }

    @Test
    fun theScannedQrCodeOpensItsSignUpPage() {
        SignInBackend.start()
        val login = AuthenticationViewActivityTest.open()
        openRegister(login).findViewById<View>(AppResources.id.scan_qr)!!.tap()

        val scan = shadowOf(login).nextStartedActivity
        assertEquals(BarCodeActivity::class.java.name, scan.component!!.className)
        // The extra marks this scan as one for self sign-up.
        assertTrue(scan.getBooleanExtra("selfSignUpScan", false))
        // Set up only to show the scanner starts from this intent; its result is supplied by hand
        // below.
        Robolectric.buildActivity(BarCodeActivity::class.java, scan).setup()

        val scanned = android.content.Intent().putExtra("selfSignUpUrl", "https://signup.acme.example/qr/ACME7")
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, scanned)
        val signUp = shadowOf(login).nextStartedActivity
        assertEquals(SelfSignUpActivity::class.java.name, signUp.component!!.className)
        assertEquals("https://signup.acme.example/qr/ACME7", signUp.getStringExtra("selfSignUpUrl"))
    }

    /**
     * The cast fails the test if the latest dialog is not an AlertDialog; the idle first lets the
     * dialog appear.
     */
    private fun openRegister(login: AuthenticationViewActivity): AlertDialog {
        login.findViewById<View>(AppResources.id.user_code_to_regiser_Btn).tap()
        Session.idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
}
