package data.flow

import android.content.Context
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper

internal object ConsumptionRecorder {

    fun recordAcknowledge(context: Context, nugget: Nugget) {
        Helper.recordAcknowledge(context, nugget)
    }

    /**
     * The consumption is recorded first, then the alert is shown, then the nugget is dropped from
     * the blocking nuggets. Alert errors are caught, so the removal still runs.
     */
    fun recordConsumption(context: Context, nugget: Nugget) {
        Helper.recordConsumptionEvent(context, nugget)
        showConsumedAlert(context, nugget)
        BlockingNuggetFbHelper.removeConsumedBlockingNuggets(context, nugget.key)
    }

    private fun showConsumedAlert(context: Context, nugget: Nugget) {
        try {
            // Only nuggets with a non-empty classificationType show the alert.
            if (nugget.classificationType != null && nugget.classificationType.isNotEmpty()) {

                val details: String = context.getString(R.string.gam_nugget_consumed)

                GamificationPopupUtils.showGamificationAlert(
                    context,
                    nugget,
                    "toast",
                    details,
                    "consumed"
                ) {
                    // dismissal needs no handling
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
