/*
 * Signs a user in from a single JWT. It reads the org list and the per-env database settings from
 * the token's unverified claims and writes them into shared prefs. It then signs in the default
 * Firebase app with that JWT and trades the resulting ID token for a custom token, which signs in
 * the SDK's app. resolveAndSignIn drives every step. decodeClaims and optString read the claims,
 * the two save helpers write one org/env each, and requestCustomToken runs the token exchange as a
 * request/response pair in the SDK app's Realtime Database. The prefs snapshot in saved is retaken
 * at the start of each call and replayed if that call fails.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.repository

import android.content.Context
import android.util.Base64
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renrirel.knownuggets.service.KnowMultiOrg
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

/**
 * Resolves an Auth_Light session token. Flow:
 *
 *   1. decode the `token` JWT -> extract org + env list from claims (no sig check)
 *   2. save DB credentials for the primary org/env and for each secondary org/env
 *   3. signInWithCustomToken(token) on the default app -> getIdToken(true) -> idToken
 *   4. PUSH idToken + token to RPC/token/request, await mint token at RPC/token/response/{reqId}
 *   5. signInWithCustomToken(customToken, primaryApp), then authSecondaryDb
 *
 * On success, primary app is authenticated.
 */
class AuthLightSessionResolver(private val context: Context) {

    private companion object {
        const val TAG = "AuthLightResolver"
    }

    // The prefs that a sign-in writes, and their entries as they were before it.
    private val prefs = listOf("Knownuggets", "KNOW_SDK").map { context.getSharedPreferences(it, Context.MODE_PRIVATE) }
    /**
     * One entry per element of prefs, in the same order, so the failure path can match a snapshot
     * to its prefs by index. It stays empty until resolveAndSignIn first runs, and a second
     * overlapping call replaces it.
     */
    private var saved = emptyList<Map<String, *>>()

    /**
     * Reads the JWT payload segment with the URL-safe Base64 alphabet and returns its nested
     * "claims" object; the signature is not checked. Bad Base64, bad JSON or a non-object payload
     * throws, and resolveAndSignIn's runCatching turns that into a failed Result.
     */
    private fun decodeClaims(segment: String): JsonObject {
        val rawBytes = Base64.decode(segment, Base64.URL_SAFE)
        val jsonString = String(rawBytes, Charsets.UTF_8)
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject
        return jsonObject.get("claims")?.asJsonObject
            ?: throw IllegalStateException("claims field missing from JWT")
    }

    /**
     * A missing key or JSON null yields "", so the credential savers always get a non-null string.
     * A value Gson cannot read as a string throws instead of defaulting.
     */
    private fun JsonObject.optString(key: String): String {
        val e = get(key) ?: return ""
        return if (e.isJsonNull) "" else e.asString ?: ""
    }

    /**
     * Resolves to the minted custom token or null. An RPC failure never throws here;
     * resolveAndSignIn turns null into an exception.
     */
    private suspend fun requestCustomToken(idToken: String, scoobyToken: String, organization: String): String? =
        suspendCancellableCoroutine { cont ->
            val db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
            val reqRef = db.child("RPC").child("token").child("request").push()
            // push() makes its key locally before any write, so reqId names both the request node
            // and the response node the responder is expected to fill.
            val reqId = reqRef.key ?: run {
                if (cont.isActive) cont.resume(null)
                return@suspendCancellableCoroutine
            }
            val respRef = db.child("RPC").child("token").child("response").child(reqId)

            val payload = HashMap<String, Any?>().apply {
                this["organization"] = organization
                this["scoobyToken"] = scoobyToken
                this["idToken"] = idToken
                this["createdAt"] = ServerValue.TIMESTAMP
            }

            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A value listener fires at once with the current data, which is empty before
                    // the responder writes. A null value or a non-map value is ignored, and the
                    // listener keeps waiting.
                    val value = snapshot.value ?: return
                    val map = value as? Map<*, *> ?: return
                    val success = map["result"] as? Boolean
                    val customToken = map["token"] as? String
                    // Once a map arrives, the listener is detached whatever the outcome. For
                    // example, {result: true, token: "abc"} resumes with "abc", while result
                    // false, a missing result or an empty token resumes with null.
                    respRef.removeEventListener(this)
                    // Data, onCancelled and a failed write can each try to resume; isActive lets
                    // only the first one through.
                    if (cont.isActive) {
                        cont.resume(if (success == true && !customToken.isNullOrEmpty()) customToken else null)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    respRef.removeEventListener(this)
                    Log.w(TAG, "RPC/token cancelled: ${error.message}")
                    if (cont.isActive) cont.resume(null)
                }
            }

            // With no response, the wait ends only through this cancellation, onCancelled or a
            // failed write. Cancelling the caller detaches the listener.
            cont.invokeOnCancellation {
                try { respRef.removeEventListener(listener) } catch (_: Exception) {}
            }

            // The listener is attached before the request is written, so a response that arrives
            // quickly is still seen.
            respRef.addValueEventListener(listener)
            reqRef.setValue(payload).addOnFailureListener { e ->
                Log.w(TAG, "RPC/token write failed: ${e.message}")
                try { respRef.removeEventListener(listener) } catch (_: Exception) {}
                if (cont.isActive) cont.resume(null)
            }
        }

    /**
     * Writes one org/env's database settings under the key from getOrgEnvCombo, the same key
     * resolveAndSignIn puts in orgsMap and passes to setCurrentDbKey. The phone is stored with a
     * leading "+". Unlike the secondary saver, it also writes apiKey into the KNOW_SDK prefs.
     */
    private fun savePrimaryOrgCredentialsFromEnv(env: JsonObject, orgId: String, envId: String, orgName: String, phoneNumber: String) {
        val dbUrl = env.optString("databaseUrl")
        val storage = env.optString("storageBucket")
        val senderId = env.optString("senderId")
        val appId = env.optString("appId")
        val apiKey = env.optString("apiKey")
        val projectId = env.optString("projectId")
        val orgEnv = KnowMultiOrg.getOrgEnvCombo(phoneNumber, orgId, envId)

        AccountPrefs.saveDbCredentials(
            context, dbUrl, storage, senderId, appId, apiKey, projectId, orgId, envId, orgName, orgEnv
        )
        AccountPrefs.setPhoneNumber("+$phoneNumber", orgEnv)
        SharePrefUtils.set(context, "KNOW_SDK", "apikey", apiKey)
    }

    /**
     * Secondary-org credential saver. Saves org/env DB config to prefs but does NOT
     * write apikey to SharePrefUtils.
     */
    private fun saveSecondaryOrgCredentialsFromEnv(env: JsonObject, orgId: String, envId: String, orgName: String, phoneNumber: String) {
        val dbUrl = env.optString("databaseUrl")
        val storage = env.optString("storageBucket")
        val senderId = env.optString("senderId")
        val appId = env.optString("appId")
        val apiKey = env.optString("apiKey")
        val projectId = env.optString("projectId")
        val orgEnv = KnowMultiOrg.getOrgEnvCombo(phoneNumber, orgId, envId)

        AccountPrefs.saveDbCredentials(
            context, dbUrl, storage, senderId, appId, apiKey, projectId, orgId, envId, orgName, orgEnv
        )
        AccountPrefs.setPhoneNumber("+$phoneNumber", orgEnv)
    }

    suspend fun resolveAndSignIn(token: String, phoneNumber: String): Result<Unit> = runCatching {
        Log.d(TAG, "resolveAndSignIn: start (phoneNumber=$phoneNumber, tokenLen=${token.length})")
        // Copies each prefs file's entries before anything is validated, so even an empty-token
        // failure replays this snapshot.
        saved = prefs.map { HashMap(it.all) }
        require(token.isNotEmpty()) { "token must not be empty" }

        val parts = token.split(".")
        // Only index 1, the payload, is read, so a token with two dot-separated parts gets past
        // this check.
        if (parts.size < 2) throw IllegalArgumentException("malformed JWT: expected 3 parts, got ${parts.size}")
        val claims = decodeClaims(parts[1])

        val orgs = claims.getAsJsonArray("orgs") ?: throw IllegalStateException("claims.orgs missing")
        val envs = claims.getAsJsonObject("envs") ?: throw IllegalStateException("claims.envs missing")
        if (orgs.size() == 0) throw IllegalStateException("claims.orgs is empty")

        val primary = orgs[0].asJsonObject
        // A missing orgId or env makes get return null, and the call fails through runCatching. A
        // missing orgName falls back to "No Name".
        val primaryOrgId = primary.get("orgId").asString
        val primaryEnvId = primary.get("env").asString
        val primaryOrgName = primary.get("orgName")?.asString ?: "No Name"

        Log.d(TAG, "resolveAndSignIn: claims orgs=${orgs.size()} primaryOrgId=$primaryOrgId envId=$primaryEnvId")

        val primaryOrgEnv = KnowMultiOrg.getOrgEnvCombo(phoneNumber, primaryOrgId, primaryEnvId)
        val orgsMap = HashMap<String, Any>()
        // Keyed by org-env combo, so a secondary org with the same combo as an earlier one
        // overwrites that entry.
        orgsMap[primaryOrgEnv] = hashMapOf("orgName" to primaryOrgName, "orgId" to primaryOrgId)

        AccountPrefs.savePrimaryOrganization(primaryOrgId)
        AccountPrefs.saveAdminToken(phoneNumber, token)
        AccountPrefs.saveOrganizationsList(orgs.toString())

        // write primary creds into prefs (saveDbCredentials + setPhoneNumber + setCurrentDbKey).
        val primaryEnv = envs.getAsJsonObject(primaryEnvId)
            ?: throw IllegalStateException("envs[$primaryEnvId] missing")
        savePrimaryOrgCredentialsFromEnv(primaryEnv, primaryOrgId, primaryEnvId, primaryOrgName, phoneNumber)
        // Set after the credentials are saved, so the current key always names an entry that
        // exists.
        AccountPrefs.setCurrentDbKey(primaryOrgEnv)
        // An added account replaces the org: its user is resolved and its config synced afresh,
        // as after an org switch (KnowMultiOrg.switchCurrentOrg).
        Helper.user = null
        KnowNuggetsSDK.getInstance().setConfigSynced(false)
        Log.d(TAG, "resolveAndSignIn: saved primary creds, currentDbKey=$primaryOrgEnv")

        // save secondary orgs' prefs via explicit loop — saveDbCredentials only, no apikey side-effect.
        for (i in 1 until orgs.size()) {
            // A secondary org whose env has no config is skipped and left out of orgsMap. A
            // missing orgId or env still fails the whole call.
            val o = orgs[i].asJsonObject
            val orgId = o.get("orgId").asString
            val envId = o.get("env").asString
            val orgName = o.get("orgName")?.asString ?: "No Name"
            val envObj = envs.getAsJsonObject(envId) ?: continue
            saveSecondaryOrgCredentialsFromEnv(envObj, orgId, envId, orgName, phoneNumber)
            orgsMap[KnowMultiOrg.getOrgEnvCombo(phoneNumber, orgId, envId)] = hashMapOf("orgName" to orgName, "orgId" to orgId)
        }
        // Saved after the loop, so the list holds the primary and every secondary org that was
        // stored.
        AccountPrefs.saveOrgList(orgsMap)

        // explicit primary init
        AccountPrefs.getDbCredentials(primaryOrgEnv)?.let {
            try {
                KnowNuggetsSDK.getInstance().initializeFirebaseWithCredentials(context, it)
                Log.d(TAG, "resolveAndSignIn: primary FirebaseApp initialized")
            } catch (e: Exception) {
                Log.w(TAG, "initializeFirebaseWithCredentials failed: ${e.message}", e)
            }
        } ?: Log.w(TAG, "resolveAndSignIn: primary credentials missing after save — skipping explicit init")
        // Step 1 — auth scooby app, then force-refresh idToken via the signed-in user
        val scooby = FirebaseAuth.getInstance()
        // The default FirebaseAuth signs in with the original JWT. getIdToken(true) then forces a
        // fresh ID token rather than a cached one.
        val authResult = scooby.signInWithCustomToken(token).await()
        Log.d(TAG, "resolveAndSignIn: scooby signInWithCustomToken OK uid=${authResult.user?.uid}")
        val scoobyUid = authResult.user ?: throw IllegalStateException("getIdToken returned null")
        val tokenResult = scoobyUid.getIdToken(true)?.await()
            ?: throw IllegalStateException("getIdToken returned null")
        val idToken = tokenResult.token
            ?: throw IllegalStateException("getIdToken returned null token")
        // Stored under the "+"-prefixed phone, matching the form setPhoneNumber uses.
        AccountPrefs.saveIdToken(idToken, "+$phoneNumber")
        Log.d(TAG, "resolveAndSignIn: got scooby idToken (len=${idToken.length})")

        // Step 2 — mint token via RPC
        val customToken = requestCustomToken(idToken, token, primaryOrgId)
            ?: throw IllegalStateException("/RPC/token returned no token")
        Log.d(TAG, "resolveAndSignIn: RPC/token OK (customTokenLen=${customToken.length})")

        // Step 3 — auth primary app with custom token
        val primaryApp = KnowNuggetsSDK.getInstance().getAppInstance(context)
        // Signs in the same SDK app whose database carried the RPC.
        FirebaseAuth.getInstance(primaryApp).signInWithCustomToken(customToken).await()
        Log.d(TAG, "resolveAndSignIn: primary signInWithCustomToken OK")

        // authenticate secondary orgs; failures are non-fatal.
        try {
            // Exceptions are logged and swallowed, so the call still returns success.
            KnowMultiOrg().authSecondaryDb(context)
        } catch (e: Exception) {
            Log.w(TAG, "authSecondaryDb failed (non-fatal): ${e.message}")
        }
        Log.d(TAG, "resolveAndSignIn: complete")
        Unit
    }.onFailure { e ->
        if (e is CancellationException) throw e
        Log.e(TAG, "resolveAndSignIn FAILED: ${e.javaClass.simpleName}: ${e.message}", e)
        // A failed sign-in puts back the accounts it had begun to replace, and the SDK reads its
        // app afresh from the restored key.
        saved.forEachIndexed { i, entries ->
            prefs[i].edit().apply {
                (prefs[i].all.keys - entries.keys).forEach { remove(it) }
                entries.forEach { (k, v) -> if (v is String) putString(k, v) }
            }.commit()
        }
        // The cached app is dropped so the SDK rebuilds it from the restored current key.
        KnowNuggetsSDK.getInstance().clearAppInstance()
    }
}
