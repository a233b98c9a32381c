/*
 * RecyclerView adapter that shows one row per leave-balance map. It inflates row_my_leave_balance
 * for each row and hands that row's map to MyLeaveBalanceViewHolder.setLeaveBalance.
 * setLeaveBalanceList swaps in a new list and redraws every row.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources

class MyLeaveBalanceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's list itself, so the caller's later changes show up after the next notify.
     */
    var mLeaveBalanceList = ArrayList<HashMap<*, *>>()

    override fun getItemCount(): Int {
        return mLeaveBalanceList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates MyLeaveBalanceViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyLeaveBalanceViewHolder).setLeaveBalance(mLeaveBalanceList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowMyLeaveBalanceView = LayoutInflater.from(parent.context)
                .inflate(AppResources.layout.row_my_leave_balance, parent, false)
        return MyLeaveBalanceViewHolder(rowMyLeaveBalanceView)
    }

    /**
     * Replaces the list reference and redraws all rows, since the change is not tracked item by
     * item.
     */
    fun setLeaveBalanceList(leaveBalanceList: ArrayList<HashMap<*, *>>) {
        this.mLeaveBalanceList = leaveBalanceList
        notifyDataSetChanged()
    }

}
