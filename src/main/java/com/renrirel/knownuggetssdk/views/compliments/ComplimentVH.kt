/*
 * Binds one compliment, held as a loosely typed map, onto a list row and forwards taps on that
 * row. The holder finds its views once when it is created. setCompliment picks the counterpart
 * sub-map, using "from" first and "complimentTo" otherwise, and builds the name and role text from
 * it. It takes body, type and sentAt from the top-level map and wires the row click to the
 * listener passed in.
 */
package com.renrirel.knownuggetssdk.views.compliments

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString

/**
 * Each view is looked up once per holder, so a recycled row reuses the same references across
 * setCompliment calls.
 */
class ComplimentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val llCompliment: ConstraintLayout = itemView.findViewById(R.id.llCompliment)
    val tvFrom: TextView = itemView.findViewById(R.id.tvFrom)
    val tvFromToTitle: TextView = itemView.findViewById(R.id.tvFromTitle)
    val tvDesDep: TextView = itemView.findViewById(R.id.tvDesDep)
    val tvTimeStamp: TextView = itemView.findViewById(R.id.tvTimeStamp)
    val tvComplimentType: TextView = itemView.findViewById(R.id.tvComplimentType)
    val tvNotes: TextView = itemView.findViewById(R.id.tvNotes)

    fun setCompliment(
        complimentData: HashMap<String, Any>?,
        mComplimentListener: ComplimentAdapter.ComplimentListener?
    ) {
        // Stays null when complimentData is null or has neither key. In that case the name shows
        // "No Name", tvDesDep is cleared, and tvFromToTitle keeps whatever label an earlier
        // binding gave it.
        var dataMap: HashMap<String, Any>? = null
        if (complimentData != null && complimentData.containsKey("from")) {
            dataMap = complimentData.getHashMap("from")
            tvFromToTitle?.setText("From:")
        } else if (complimentData != null && complimentData.containsKey("complimentTo")) {
            dataMap = complimentData.getHashMap("complimentTo")
            tvFromToTitle?.setText("To:")
        }
        // An alias is used only when it is non-empty. With alias "" and userName "u1" the row
        // shows "u1", and with neither userName nor name present it shows "No Name".
        if (dataMap != null && dataMap.containsKey("alias") && dataMap.getString("alias").isNotEmpty()) {
            tvFrom?.setText(dataMap.getString("alias"))
        } else if (dataMap != null && dataMap.containsKey("userName")) {
            tvFrom?.setText(dataMap.getString("userName"))
        } else if (dataMap != null && dataMap.containsKey("name")) {
            tvFrom?.setText(dataMap.getString("name"))
        } else {
            tvFrom?.setText("No Name")
        }

        tvNotes?.setText(if (complimentData != null) complimentData.getString("body") else null)
        tvComplimentType?.setText(if (complimentData != null) complimentData.getString("complimentType") else null)
        // With both keys present the text reads like "Manager | Sales". With neither key present
        // tvDesDep is cleared.
        if (dataMap != null && dataMap.containsKey("designation") && dataMap.containsKey("department")) {
            tvDesDep?.setText(dataMap.getString("designation") + " | " + dataMap.getString("department"))
        } else if (dataMap != null && dataMap.containsKey("designation")) {
            tvDesDep?.setText(dataMap.getString("designation"))
        } else if (dataMap != null && dataMap.containsKey("department")) {
            tvDesDep?.setText(dataMap.getString("department"))
        } else {
            tvDesDep?.setText("")
        }
        // When complimentData is null, the timestamp keeps the text from this holder's previous
        // binding.
        if (complimentData != null) {
            tvTimeStamp?.setText(TimeUtils.getFormattedDate(complimentData.getLong("sentAt"),"dd MMM yyyy,hh:mm a"))
        }
        // The listener gets the same map that was bound, including the "key" entry that
        // ComplimentsDbHelper adds when the map comes from its onChildAdded.
        llCompliment?.setOnClickListener {
            @Suppress("UNCHECKED_CAST")
            mComplimentListener?.onComplimentClicked(complimentData)
        }
    }
}
