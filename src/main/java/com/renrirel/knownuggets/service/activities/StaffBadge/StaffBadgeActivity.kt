/*
 * Shows the staff badge image for the current user, or a dialog when there is none. The layout is
 * bound first. The badge URL is then fetched in a coroutine tied to the activity's lifecycle, so
 * the lookup is cancelled if the activity is destroyed first. An empty URL leads to the dialog,
 * and any other value is handed to the image loader.
 */
package com.renrirel.knownuggets.service.activities.StaffBadge

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggets.service.activities.base.BaseActivity
import com.renrirel.knownuggets.service.databinding.ActivityStaffBadgeBinding
import com.renrirel.knownuggets.service.utils.StaffBadgeHelper
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import kotlinx.coroutines.launch

class StaffBadgeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_staff_badge)
        val binding = DataBindingUtil.setContentView<ActivityStaffBadgeBinding>(
            this,
            R.layout.activity_staff_badge
        )

        lifecycleScope.launch {
            // Runs inside the coroutine, so getStaffBadgeUrl may suspend without blocking the main
            // thread.
            val staffBadgeUrl = StaffBadgeHelper.getStaffBadgeUrl(this@StaffBadgeActivity)

            if (staffBadgeUrl.isEmpty()) {
                // Both the OK and cancel callbacks call finish(), so any answer closes the screen,
                // and an empty URL never reaches the image loader.
                AlertDialogHelper.showTitleMessageDialog(
                    this@StaffBadgeActivity,
                    R.string.no_employee_pass,
                    R.string.no_staff_pass_desc,
                    false,
                    false,
                    object : AlertDialogHelper.OkCancelListener {
                        override fun onOkClicked() {
                            finish()
                        }

                        override fun onCancelClicked() {
                            finish()
                        }
                    })
                return@launch
            } else {
                // Uses the binding returned by DataBindingUtil, so the image is loaded into the
                // staffBadgeView of that inflated layout.
                ImageLoaderUtils.setProgressiveStaffImage(binding.staffBadgeView, staffBadgeUrl)
            }
        }


    }
}
