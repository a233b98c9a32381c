package com.renrirel.knownuggets.service.fragments.LMS

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources

/**
 * File-private keys; only code in this file can read or write them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The course library tab: the SDK CourseLibraryView (id courseLibView). Whether the library is offered
 * follows the org preference, set when the org loads.
 */
class CourseLibraryFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(AppResources.layout.fragment_course_library, container, false)
    }

    companion object {
        private var courseLibraryEnable = false

        @JvmStatic
        fun getCourseLibraryEnable(): Boolean = courseLibraryEnable

        /**
         * A null preference turns the library off.
         */
        @JvmStatic
        fun setCourseLibraryEnable(enable: Boolean?) {
            courseLibraryEnable = enable == true
        }

    }
}
