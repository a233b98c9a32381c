/*
 * Shows the blocking list screen and controls leaving it: back closes the activity only when the
 * launching intent sets allowBack to true, and otherwise a dialog asks the user to complete
 * mandatory content first.
 */
package com.renrirel.knownuggetssdk.activities

import android.os.Bundle
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper

class BlockingNuggetActivity : BaseToolbarActivity() {

    companion object {
        val ALLOWBACK: String = "allowBack"
    }

    override fun onBackPressed() {
        // A missing extra counts as false, so back stays blocked unless the caller opts in.
        if (intent.hasExtra(ALLOWBACK) && intent.getBooleanExtra(ALLOWBACK,false)) {
            finish()
        } else {
            alertUserForExit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocking_nugget)
        setToolbarTitle(getString(R.string.blocking_list))
    }

    private fun alertUserForExit() {
        AlertDialogHelper.showTitleMessageDialog(
            this,
            "You have unfinished content",
            "Please complete all the mandatory contents before you exit.",
            false,
            true,
            ExitDialogListener()
        )
    }

    /**
     * Both callbacks are empty, so neither button finishes the activity.
     */
    private class ExitDialogListener : AlertDialogHelper.OkCancelListener {
        override fun onCancelClicked() {
        }

        override fun onOkClicked() {

        }
    }
}
