package com.renrirel.knownuggets.service.activities.onBoarding.light

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.google.firebase.database.FirebaseDatabase
import com.renrirel.knownuggets.service.activities.MainActivity
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.theme.AuthLightTheme
import com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel.AuthLightViewModel
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils

/**
 * Light flow Authentication Activity.
 *
 * Forwards straight to MainActivity when a session already exists,
 * otherwise shows the Compose sign-in UI.
 */
class AuthenticationLightActivity : ComponentActivity() {

    /**
     * viewModels() keeps the same instance across configuration changes.
     */
    private val vm: AuthLightViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Short circuit: do we already have a session?
        val newSignIn = intent?.getBooleanExtra("newSignIn", false) ?: false
        val currentDbKey = SharedPrefsUtils.getString("Knownuggets", "current_db_key").orEmpty()
        val apiKey = SharedPrefsUtils.getString("Knownuggets", "api_key").orEmpty()
        // This repeats AuthEntryActivity's test, so a direct launch of this screen still skips
        // sign-in when a key is stored.
        val alreadySignedIn = (!newSignIn) && (currentDbKey.isNotEmpty() || apiKey.isNotEmpty())

        if (alreadySignedIn) {
            // Pass current intent through to Main
            forwardToMainActivity(false)
            finish()
            // The incoming intent passes through with no task flags, and the screen closes without
            // animation.
            overridePendingTransition(0, 0)
            return
        }

        // Touch the realtime database; failures are ignored
        try {
            // Any exception is swallowed, so the sign-in UI renders regardless.
            FirebaseDatabase.getInstance()
                .reference
                .child("coldStart")
                .push()
                .setValue(null)
        } catch (_: Exception) {
        }

        // Render the Compose UI
        setContent {
            AuthLightTheme {
                AuthLightRoot(
                    vm = vm,
                    onActivated = {
                        forwardToMainActivity(true)
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Starts MainActivity, passing on the current intent's action,
     * data and extras.
     */
    private fun forwardToMainActivity(fromLogin: Boolean) {
        val mainIntent = Intent(this, MainActivity::class.java)
        if (fromLogin) {
            // After login, CLEAR_TASK with NEW_TASK starts Main in a fresh task, so Back cannot
            // return to sign-in.
            mainIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }

        intent?.let { incoming ->
            incoming.action?.let { mainIntent.action = it }
            incoming.data?.let {
                mainIntent.data = it
                // Unlike AuthEntryActivity, this sets "dlPathUri" whenever data exists.
                mainIntent.putExtra("dlPathUri", it)
            }
            // These extras are added after "dlPathUri", so an incoming extra with that key
            // replaces it.
            incoming.extras?.let { mainIntent.putExtras(it) }
        }

        if (fromLogin) {
            // This is added last, so it overrides any incoming extra of the same name.
            mainIntent.putExtra("isFromLoginPage", true)
        }

        startActivity(mainIntent)
    }
}
