/*
 * Binds one leave-balance entry, a loosely typed map, to a row's four text views: the name becomes
 * an all-caps title, and the remaining, total and used amounts fill their own views. An amount is
 * shown only when its value is a Double or a Long. Any other type leaves that view's text
 * untouched, so a recycled row can keep the previous entry's number.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import java.util.HashMap

class MyLeaveBalanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var titleView = itemView.findViewById<TextView>(R.id.leave_title)
    private var remainingView =
        itemView.findViewById<TextView>(R.id.leave_remaining)
    private var entitlementView =
        itemView.findViewById<TextView>(R.id.leave_entitlement)
    private var consumedView =
        itemView.findViewById<TextView>(R.id.leave_consumed)

    fun setLeaveBalance(leaveBalance: HashMap<*, *>) {
        // A missing or non-String name becomes the literal text "null", because Kotlin's toString
        // on a null String? returns that word.
        titleView?.text = (leaveBalance["name"] as? String).toString()
        titleView?.isAllCaps = true

        // Amounts can come as Double or Long and print differently: 2.5 shows "2.5", 12L shows
        // "12", and 12.0 as a Double shows "12.0".
        when (leaveBalance["remaining"]) {
            is Double -> {
                remainingView?.text = (leaveBalance["remaining"] as? Double).toString()
            }
            is Long -> {
                remainingView?.text = (leaveBalance["remaining"] as? Long).toString()
            }
        }
        when (leaveBalance["total"]) {
            is Double -> {
                entitlementView?.text = (leaveBalance["total"] as? Double).toString()
            }
            is Long -> {
                entitlementView?.text = (leaveBalance["total"] as? Long).toString()
            }
        }

        when (leaveBalance["used"]) {
            is Double -> {
                consumedView?.text = (leaveBalance["used"] as? Double?).toString()
            }
            is Long -> {
                consumedView?.text = (leaveBalance["used"] as? Long).toString()
            }
        }
    }

}
