/*
 * Routes a launch to either the main screen or the light sign-in screen, then closes itself with
 * no animation. A stored database key or API key counts as a session, unless the intent asks for a
 * new sign-in. When the intent carries data or extras, its action, data, extras and non-task flags
 * are copied onto the forwarding intent, so deep links survive the hop.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils

class AuthEntryActivity: Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested on every SDK level except Android O (API 26), where the
        // orientation is left unset.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)

        val newSignIn = intent?.getBooleanExtra("newSignIn", false) ?: false
        val currentDbKey = SharedPrefsUtils.getString("Knownuggets", "current_db_key").orEmpty()
        val apiKey = SharedPrefsUtils.getString("Knownuggets", "api_key").orEmpty()

        // Does the user already have a session?
        val hasSession = (!newSignIn) && (currentDbKey.isNotEmpty() || apiKey.isNotEmpty())

        val targetClass = if (hasSession) {
            MainActivity::class.java
        } else {
            AuthenticationLightActivity::class.java
        }

        val origin = intent
        // With neither data nor extras, the target is started with a plain intent that has no
        // action, extras or copied flags.
        val hasPayload = (origin?.data != null) || (origin?.extras != null)

        val forward = Intent(this, targetClass).apply {
            if (hasPayload) {
                origin?.action?.let { action = it }
                origin?.data?.let { data = it }
                origin?.extras?.let { extras -> putExtras(extras) }

                // dlPathUri is only set here when heading to MainActivity. On the sign-in path,
                // AuthenticationLightActivity adds it when it later forwards the data.
                if (hasSession && origin?.data != null) {
                    putExtra("dlPathUri", origin.data)
                }

                origin?.flags?.let { f ->
                    // Drop task-related launch flags from the incoming intent
                    val mask = (Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                            Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY).inv()
                    // Example: incoming flags NEW_TASK | CLEAR_TOP become just CLEAR_TOP, so the
                    // forwarded start does not inherit the task-routing flags of the original
                    // launch.
                    addFlags(f and mask)
                }
            }
        }

        startActivity(forward)
        finish()
        // Called after finish() with zero for both animations, so the hop shows no transition.
        overridePendingTransition(0, 0)
    }
}
