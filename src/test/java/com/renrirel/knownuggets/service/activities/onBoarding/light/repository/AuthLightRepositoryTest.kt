package com.renrirel.knownuggets.service.activities.onBoarding.light.repository

import android.app.Application
import android.os.Looper
import android.util.Base64
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.Channel
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.SendResult
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.VerifyResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.Backend
import server.SignInServer

/** The light sign-in's requests: the OTP is sent to a known phone and the code sent signs the user in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthLightRepositoryTest {
    private val repository = AuthLightRepository()

    @Before
    fun setUp() {
        // Resets the Firebase database state before the backend is attached to the default
        // instance.
        FirebaseDatabase.resetForTests()
        val database = FirebaseDatabase.getInstance()
        Backend.attach(database)
        database.reference.child("userOrgs/phones/15550100199").setValue(
            mapOf(
                "email" to "ana@example.com",
                "orgs" to listOf(mapOf("orgId" to "org1", "env" to "prod", "orgName" to "Acme")),
                "envs" to mapOf("prod" to mapOf("databaseUrl" to "https://acme.local")),
            )
        )
        idle()
    }

    @Test
    fun sendsTheCodeAndTheCodeSignsIn() {
        // The formatted number is accepted, and with no channel chosen the code goes by SMS; the
        // result also carries the listed email.
        val sent = run { repository.sendOtp("+1", "(555) 010-0199", null) }
        assertEquals(SendResult.Success(Channel.SMS, "ana@example.com"), sent)

        val wrong = run { repository.verifyOtp("+1", "5550100199", "not-the-code") }
        assertEquals(VerifyResult.Invalid, wrong)

        // A wrong try does not use up the code that was sent.
        val code = SignInServer.lastCode("15550100199")
        val verified = run { repository.verifyOtp("+1", "5550100199", code) }
        assertTrue(verified is VerifyResult.Success)
        // The token's middle dotted part is URL-safe Base64 JSON whose claims list the user's
        // orgs.
        val payload = (verified as VerifyResult.Success).token.split(".")[1]
        val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE))).getJSONObject("claims")
        assertEquals("org1", claims.getJSONArray("orgs").getJSONObject(0).getString("orgId"))
    }

    @Test
    fun anUnknownPhoneIsRefused() {
        // A calling code without a plus and a number with no record: refused as BadPhone even with
        // WhatsApp requested.
        assertEquals(SendResult.BadPhone, run { repository.sendOtp("91", "9999999999", Channel.WHATSAPP) })
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> run(block: suspend () -> T): T {
        // Unconfined starts the block on this thread at once, and idling the main looper lets
        // backend replies resume it. getCompleted throws IllegalStateException if the block still
        // has not finished.
        val result: Deferred<T> = CoroutineScope(Dispatchers.Unconfined).async { block() }
        idle()
        return result.getCompleted()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
