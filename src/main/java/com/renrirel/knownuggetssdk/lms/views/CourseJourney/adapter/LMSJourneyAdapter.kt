/*
 * Backs a RecyclerView that lists journey entries, where each entry is a map of course fields.
 * setJourneyList sets the list, the completed-view mode, the share timestamp, the share id and the
 * detail id together, then redraws every row. When a row is bound, its view holder gets that row's
 * entry plus the whole list, the list size, those shared values and the click listener.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseJourney.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.CourseJourney.LMSCourseJourneyListView

class LMSJourneyAdapter : RecyclerView.Adapter<LMSJourneyVH>() {

    private var mJourneyList: ArrayList<HashMap<String, Any>>? = null
    private var isCompletedCourseView = false
    private var mJourneyClickListener: LMSCourseJourneyListView.LMSJourneyClickListener? = null
    private var mSharedAt:Long = 0
    private var mSharedId:String? = ""
    private var mLMSDetailId:String? = ""

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return mJourneyList?.size?:0
    }

    fun setJourneyList(journeyList: ArrayList<HashMap<String, Any>>?, isCompletedCourseView: Boolean, sharedAt: Long, shareId:String?,mLMSDetailId:String?) {
        this.isCompletedCourseView = isCompletedCourseView
        this.mJourneyList = journeyList
        this.mSharedAt = sharedAt
        this.mSharedId = shareId
        this.mLMSDetailId = mLMSDetailId
        // All rows are redrawn because each shared value is passed to every row.
        notifyDataSetChanged()
    }

    fun setLMSJourneyClickListener(clickListener: LMSCourseJourneyListView.LMSJourneyClickListener?) {
        // No refresh happens here, so a new listener reaches rows only when they are next bound.
        this.mJourneyClickListener = clickListener
    }

    override fun onBindViewHolder(holder: LMSJourneyVH, position: Int) {
        holder.setJourney(mJourneyList?.get(position), isCompletedCourseView, mJourneyList, mSharedAt, mJourneyClickListener,mJourneyList?.size,mSharedId,mLMSDetailId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LMSJourneyVH {
        return LMSJourneyVH(LayoutInflater.from(parent.context).inflate(AppResources.layout.lms_journey_list_item, parent, false))
    }
}
