package com.renrirel.knownuggets.service.activities.onBoarding.light.repository

import android.util.Log
import com.renrirel.knownuggets.service.utils.AccountPrefs
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils

/**
 * One-time migration that prefixes stored phone numbers in `AccountPrefs`
 * with a leading `+` where it is missing.
 *
 * Guarded by [MIGRATION_DONE_KEY]; the flag is set inside a `finally`,
 * so the migration is not retried after a failed or partial run.
 */
object LightAuthPhoneMigration {

    private const val TAG = "LightAuthPhoneMig"
    private const val MIGRATION_DONE_KEY = "light_auth_phone_plus_migration_v1_done"

    @JvmStatic
    fun runIfNeeded() {
        val already = SharedPrefsUtils.getBoolean("Knownuggets", MIGRATION_DONE_KEY, false)
        if (already) return
        try {
            val orgs = AccountPrefs.getAllOrgList() ?: return
            if (orgs.isEmpty()) return
            var rewritten = 0
            for (orgId in orgs.keys) {
                val current = AccountPrefs.getPhoneNumber(orgId)
                // Empty and already-prefixed numbers are skipped; for example "15550100" becomes
                // "+15550100", while "+15550100" is left as it is.
                if (current.isNullOrEmpty() || current.startsWith("+")) continue
                AccountPrefs.setPhoneNumber("+$current", orgId)
                rewritten += 1
            }
            Log.d(TAG, "runIfNeeded: rewrote $rewritten stored phone(s)")
        } catch (e: Exception) {
            Log.w(TAG, "runIfNeeded failed: ${e.message}", e)
        } finally {
            // This runs in finally, so the flag is written after success, after an exception, and
            // also after the early returns for a missing or empty org list; the migration is
            // attempted at most once.
            SharedPrefsUtils.set("Knownuggets", MIGRATION_DONE_KEY, true)
        }
    }
}
