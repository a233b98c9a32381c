/*
 * Tests the older view-based OTP screen. open() starts it as a re-login. enterPhone picks the
 * calling code on the spinner, types the number and submits. receiveSms broadcasts a hand-built
 * SMS_RECEIVED intent for the screen to read a code from. One test signs in from an SMS and checks
 * the contrast of the notice's links. The other checks the refusals for an unknown number, a wrong
 * code and an SMS from a sender the screen does not read.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.view

import com.renrirel.knownuggets.service.tap
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.KnowMultiOrg
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.onBoarding.SignInBackend
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.SignInServer

/** The legacy OTP screen, with the code read from the SMS. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationViewActivityTest {

    @Test
    fun theCodeFromTheSmsSignsInAndOpensTheMainScreen() {
        SignInBackend.start()
        val screen = open()
        // The phone field says what it takes.
        assertEquals("Phone number", screen.findViewById<EditText>(AppResources.id.authPhone).hint?.toString())
        enterPhone(screen, "+1", "5550100199")
        // Once the number is accepted, the code field is visible.
        assertEquals(View.VISIBLE, screen.findViewById<View>(AppResources.id.otpContainer).visibility)
        // The notice's Terms of Use and Privacy Policy links, which the screen draws white, and its own words read on its background.
        val notice = screen.findViewById<TextView>(AppResources.id.authNotice)
        // The notice's text must be a Spanned and its background a ColorDrawable, or these casts
        // throw; exactly two ClickableSpans are expected.
        val links = (notice.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java) }
        assertEquals(2, links.size)
        val background = (notice.background as android.graphics.drawable.ColorDrawable).color
        // Each link's colour is found by letting its span style a fresh TextPaint. Each link
        // colour, and the plain text colour, needs a contrast ratio of at least 4.5 against the
        // background.
        for (colour in links.map { android.text.TextPaint().also(it::updateDrawState).color } + notice.currentTextColor)
            assertTrue(notice.isShown && androidx.core.graphics.ColorUtils.calculateContrast(colour, background) >= 4.5)

        // The code arrives only in the SMS text; nothing is typed into the code field.
        receiveSms("5550100123", "${SignInServer.lastCode(SignInBackend.PHONE)} is your KNOW code")

        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("isFromLoginPage", false))
        assertEquals(KnowMultiOrg.getOrgEnvCombo(SignInBackend.PHONE, "org1", "prod"),
            SharedPrefsUtils.getString("Knownuggets", "current_db_key"))
    }

    @Test
    fun unknownNumbersWrongCodesAndSmsFromOthersDoNotSignIn() {
        SignInBackend.start()
        val screen = open()
        enterPhone(screen, "+44", "7700900123")
        // The unknown +44 number is refused with a dialog built from the SDK's layout.
        val refusal = ShadowDialog.getLatestDialog()
            .findViewById<TextView>(com.renrirel.knownuggetssdk.AppResources.id.tvMessage)
        assertEquals(screen.getString(AppResources.string.invalid_phone_number), refusal.text.toString())

        enterPhone(screen, "+1", "5550100199")
        val code = SignInServer.lastCode(SignInBackend.PHONE)
        // Submits a code that differs from the one sent.
        screen.findViewById<EditText>(AppResources.id.authOtp).setText(if (code == "111111") "222222" else "111111")
        screen.findViewById<TextView>(AppResources.id.authSubmit).tap()
        Session.idle()
        assertEquals(screen.getString(AppResources.string.invalid_otp_phone), ShadowToast.getTextOfLatestToast())

        // Only the OTP senders' messages are read.
        receiveSms("4420794601", "$code is your KNOW code")
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    companion object {
        /** The screen as a re-login after sign-out opens it. */
        fun open(): AuthenticationViewActivity {
            val intent = Intent(RuntimeEnvironment.getApplication(), AuthenticationViewActivity::class.java)
                .putExtra("showReLogin", true)
            return Robolectric.buildActivity(AuthenticationViewActivity::class.java, intent).setup().get()
                .also { Session.idle() }
        }

        fun enterPhone(screen: AuthenticationViewActivity, callingCode: String, phone: String) {
            val codes = screen.resources.getStringArray(AppResources.array.callingcodes)
            // The spinner position is the calling code's index in the callingcodes array.
            screen.findViewById<Spinner>(AppResources.id.countryCode).setSelection(codes.indexOf(callingCode))
            Session.idle()
            screen.findViewById<EditText>(AppResources.id.authPhone).setText(phone)
            screen.findViewById<TextView>(AppResources.id.authSubmit).tap()
            Session.idle()
        }

        /** An SMS as the telephony stack delivers it (one GSM SMS-DELIVER PDU, UCS-2 text). */
        fun receiveSms(sender: String, text: String) {
            // Digits are packed two per byte with each pair swapped, padded with F when the count
            // is odd. For example, "5550100123" gives pairs 55 50 10 01 23 and bytes 0x55 0x05
            // 0x01 0x10 0x32. "12345" becomes "12345F" and gives 0x21 0x43 0xF5.
            val digits = (if (sender.length % 2 == 1) "${sender}F" else sender)
            val address = digits.chunked(2).map { ("" + it[1] + it[0]).toInt(16).toByte() }
            val body = text.toByteArray(Charsets.UTF_16BE)
            // The sender length written is the digit count, not the byte count. The body length
            // takes one byte, so the text must stay within 255 bytes, which is 127 UTF-16
            // characters.
            val pdu = byteArrayOf(0x00, 0x04, sender.length.toByte(), 0x81.toByte()) +
                address.toByteArray() +
                byteArrayOf(0x00, 0x08, 0x52, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00, body.size.toByte()) +
                body
            // Sent as an app-wide broadcast with the PDU array in the pdus extra, then idled so
            // the screen's receiver has run.
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(pdu)))
            Session.idle()
        }
    }
}
