/*
 * Opens the Tenor search activity for a result with request code 101, so the calling activity's
 * onActivityResult must check that code to receive its result.
 */
package app.tenor

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.renrirel.knownuggetssdk.customViews.tenor.search.activity.TenorSearchActivity

object TenorLauncher {

    fun openTenorSearch(activity: Activity) {
        val intent = Intent(activity, TenorSearchActivity::class.java)
        activity.startActivityForResult(intent, 101)
    }

    fun setTranslationApiKey(context: Context, apiKeyForTranslation: String) {
        // Intentionally does nothing.
    }
}
