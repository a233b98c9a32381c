/*
 * Shows a list of module maps in a RecyclerView. setLMSCourseModuleList stores the list and its
 * display flags, then redraws every row. onBindViewHolder gives each holder the whole list as well
 * as its own map, because a row's lock state depends on the module before it. The click listener
 * is read at bind time, so rows bound before setLMSClickListener use the listener that was current
 * then.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseModules.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView

class LMSCourseModuleAdapter : RecyclerView.Adapter<LMSCourseModuleVH>() {

    private var lmsClickListener: LMSCourseModulesListView.LMSModuleClickListener? = null
    /**
     * Holds the caller's list itself, so changes the caller makes to it show on screen only after
     * the next notify.
     */
    private var courseModules: ArrayList<HashMap<String, Any>>? = null
    private var isCompletedCourseView: Boolean = false
    private var isSequence: Boolean = true
    private var disableETA: Boolean = false

    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int {
        courseModules?.let {
            return it.size
        }

        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LMSCourseModuleVH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.lms_course_module_item, parent, false)
        return LMSCourseModuleVH(v)
    }

    fun setLMSClickListener(lmsCourseClickListener: LMSCourseModulesListView.LMSModuleClickListener) {
        lmsClickListener = lmsCourseClickListener
    }

    fun setLMSCourseModuleList(
        lmsCourseList: ArrayList<HashMap<String, Any>>?,
        isCompletedCourseView: Boolean,
        disableETA: Boolean,
        isSequence: Boolean = true

    ) {
        courseModules = lmsCourseList
        this.isSequence = isSequence
        this.isCompletedCourseView = isCompletedCourseView
        this.disableETA = disableETA

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LMSCourseModuleVH, position: Int) {

        holder.setLMSModule(courseModules, courseModules?.get(position), isCompletedCourseView, isSequence, disableETA, lmsClickListener)
    }
}
