/*
 * Exposes onboarding auth lookups and OTP calls as suspend functions over the Realtime Database,
 * taking the root reference from the injected provider on every call. Each function builds a path,
 * attaches a listener and suspends until a callback resumes the continuation, guarded by
 * `isActive`, with detachment on coroutine cancellation. The two OTP calls follow one pattern:
 * push a request node, listen on the response node with the same push key, then write the request
 * payload. Calling codes and phones are reduced to digits through `normalizeCode` and digit
 * filtering, so lookup keys and request payloads share one format.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.repository

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.Channel
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.SendResult
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.VerifyResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Thin wrapper around the RPC endpoints that the light auth UI calls
 * through. Each call writes a request into the Realtime Database and
 * waits for the matching response.
 */
class AuthLightRepository(
    private val rootRefProvider: () -> DatabaseReference = { FirebaseDatabase.getInstance().reference },
) {
    private companion object {
        /**
         * Log tag for the warnings written by the OTP calls.
         */
        const val TAG = "AuthLightRepo"
    }

    /**
     * `/userOrgs/phones/{callingCode}{phone}/email`.
     * Returns null on miss, on a non-string payload, or on database error.
     */
    suspend fun fetchEmailForPhone(callingCode: String, phone: String): String? =
        suspendCancellableCoroutine { cont ->
            val normalizedCode = normalizeCode(callingCode)
            // Only digits survive, so "555-0100" becomes "5550100".
            val digitsOnly = phone.filter { it.isDigit() }
            // Code and phone are joined with no separator, so "+1" and "555-0100" give the key
            // "15550100".
            val phoneKey = normalizedCode + digitsOnly
            val ref = rootRefProvider()
                .child("userOrgs")
                .child("phones")
                .child(phoneKey)
                .child("email")

            // Set by whichever callback runs first so that any later callback returns early, and
            // the listener is removed once.
            var resumed = false
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (resumed) return
                    resumed = true
                    ref.removeEventListener(this)
                    // A missing node or a non-string value such as a number or map becomes null
                    // through the safe cast.
                    if (cont.isActive) cont.resume(snapshot.value as? String)
                }

                override fun onCancelled(error: DatabaseError) {
                    if (resumed) return
                    resumed = true
                    ref.removeEventListener(this)
                    if (cont.isActive) cont.resume(null)
                }
            }
            // If the caller's coroutine is cancelled before the read arrives, the listener is
            // detached; `runCatching` keeps a removal exception from escaping the cancellation
            // handler.
            cont.invokeOnCancellation {
                runCatching { ref.removeEventListener(listener) }
            }
            // A single-value listener fires once with the current value, whether or not the node
            // exists.
            ref.addListenerForSingleValueEvent(listener)
        }

    /**
     * Fires `/RPC/secureSendOTPMC/request` with the optional [tryWith] channel
     * and waits for the response under the same push key.
     *
     * Returns [SendResult.Unknown] when no request key could be generated,
     * the request write fails, or the response listener is cancelled.
     *
     * The `ca` field is set to `ServerValue.TIMESTAMP`.
     */
    suspend fun sendOtp(callingCode: String, phone: String, tryWith: Channel?): SendResult =
        suspendCancellableCoroutine { cont ->
            val root = rootRefProvider()
            val requestRef = root
                .child("RPC")
                .child("secureSendOTPMC")
                .child("request")
                .push()
            // If the key is null, the call resumes with Unknown and returns before any listener is
            // attached or any data is written.
            val requestKey = requestRef.key
            if (requestKey == null) {
                if (cont.isActive) cont.resume(SendResult.Unknown)
                return@suspendCancellableCoroutine
            }
            // Mirrors the request path under the same push key, so each call sees only the reply
            // to its own request.
            val responseRef = root
                .child("RPC")
                .child("secureSendOTPMC")
                .child("response")
                .child(requestKey)

            val payload = HashMap<String, Any>()
            payload["code"] = normalizeCode(callingCode)
            payload["phone"] = phone.filter { it.isDigit() }
            // The server replaces this placeholder with its own time when the write is applied.
            payload["ca"] = ServerValue.TIMESTAMP
            if (tryWith != null) {
                // The field is left out entirely when no channel is given.
                payload["tryWith"] = tryWith.wire
            }

            // A continuous listener is used because the response node starts empty: snapshots with
            // a null value are ignored and the listener stays attached until a non-null value
            // arrives.
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val payloadValue = snapshot.value
                    if (payloadValue != null) {
                        responseRef.removeEventListener(this)
                        // The `isActive` check stops a second resume if the write-failure path has
                        // already resumed.
                        if (cont.isActive) cont.resume(SendResult.parse(payloadValue))
                    }
                    // Otherwise no response yet; keep listening.
                }

                override fun onCancelled(error: DatabaseError) {
                    responseRef.removeEventListener(this)
                    Log.w(TAG, "secureSendOTPMC cancelled: ${error.message}")
                    if (cont.isActive) cont.resume(SendResult.Unknown)
                }
            }
            cont.invokeOnCancellation {
                runCatching { responseRef.removeEventListener(listener) }
            }
            // The listener is attached before the request is written, so a response that lands
            // right after the write is not missed.
            responseRef.addValueEventListener(listener)
            // Only failure is handled here; a successful write leaves the call waiting on the
            // response listener.
            requestRef.setValue(payload).addOnFailureListener { error ->
                Log.w(TAG, "secureSendOTPMC write failed: ${error.message}")
                runCatching { responseRef.removeEventListener(listener) }
                if (cont.isActive) cont.resume(SendResult.Unknown)
            }
        }

    /**
     * Fires `/RPC/secureVerifyOTP/request` and waits for the response under
     * the same push key.
     *
     * Returns [VerifyResult.Unknown] when no request key could be generated,
     * the request write fails, or the response listener is cancelled.
     */
    suspend fun verifyOtp(callingCode: String, phone: String, otp: String): VerifyResult =
        suspendCancellableCoroutine { cont ->
            val root = rootRefProvider()
            val requestRef = root
                .child("RPC")
                .child("secureVerifyOTP")
                .child("request")
                .push()
            val requestKey = requestRef.key
            if (requestKey == null) {
                if (cont.isActive) cont.resume(VerifyResult.Unknown)
                return@suspendCancellableCoroutine
            }
            val responseRef = root
                .child("RPC")
                .child("secureVerifyOTP")
                .child("response")
                .child(requestKey)

            val payload = HashMap<String, Any>()
            payload["code"] = normalizeCode(callingCode)
            payload["phone"] = phone.filter { it.isDigit() }
            // The OTP is sent exactly as given, without the digit filtering applied to the phone.
            payload["otp"] = otp
            // The server timestamp field is named `createdAt` here, not `ca` as in `sendOtp`.
            payload["createdAt"] = ServerValue.TIMESTAMP

            // Same wait-for-non-null handling as `sendOtp`, but the response is parsed into a
            // `VerifyResult`.
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val payloadValue = snapshot.value
                    if (payloadValue != null) {
                        responseRef.removeEventListener(this)
                        if (cont.isActive) cont.resume(VerifyResult.parse(payloadValue))
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    responseRef.removeEventListener(this)
                    Log.w(TAG, "secureVerifyOTP cancelled: ${error.message}")
                    if (cont.isActive) cont.resume(VerifyResult.Unknown)
                }
            }
            cont.invokeOnCancellation {
                runCatching { responseRef.removeEventListener(listener) }
            }
            responseRef.addValueEventListener(listener)
            requestRef.setValue(payload).addOnFailureListener { error ->
                Log.w(TAG, "secureVerifyOTP write failed: ${error.message}")
                runCatching { responseRef.removeEventListener(listener) }
                if (cont.isActive) cont.resume(VerifyResult.Unknown)
            }
        }

    // Trims the input, drops one leading "+", then keeps only digits. For example, " +1-868 "
    // becomes "1868", and input with no digits becomes an empty string.
    private fun normalizeCode(callingCode: String): String {
        val raw = callingCode.trim().removePrefix("+")
        return raw.filter { it.isDigit() }
    }
}
