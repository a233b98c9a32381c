/*
 * Writes a count to the debug log; Java calls it as a static method.
 */
package metrics

import android.util.Log

object ItemCountLogger {
    private const val TAG = "ItemCountLogger"

    @JvmStatic
    fun logItemCount(count: Int) {
        Log.d(TAG, "item count: $count")
    }
}
