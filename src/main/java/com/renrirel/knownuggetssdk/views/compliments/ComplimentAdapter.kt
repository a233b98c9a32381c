/*
 * Binds a list of compliment maps to rows inflated from item_compliment_row, handing each map and
 * the click listener to a ComplimentVH. When the last row is bound, it reports the loaded count to
 * the bottom-reach listener so the owner can ask for another page. No rows show until
 * setComplimentData supplies a list.
 */
package com.renrirel.knownuggetssdk.views.compliments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R

class ComplimentAdapter : RecyclerView.Adapter<ComplimentVH>() {
    /**
     * Holds the caller's own list, not a copy, so the owner can change it and then call
     * notifyDataSetChanged.
     */
    private var compliments: ArrayList<HashMap<String, Any>>? = null
    private var complimentListener: ComplimentListener? = null

    private var bottomReachListener: ComplimentListView.BottomReachListener? = null

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder never runs before setComplimentData.
        return if (compliments == null) 0 else compliments!!.size
    }

    fun setBottomReachListener(bottomReachListener: ComplimentListView.BottomReachListener) {
        this.bottomReachListener = bottomReachListener
    }

    fun setComplimentData(complimentsList: ArrayList<HashMap<String, Any>>?, complimentListener: ComplimentListener) {
        this.compliments = complimentsList
        this.complimentListener = complimentListener
    }

    override fun onBindViewHolder(holder: ComplimentVH, pos: Int) {
        if (compliments != null) {
            // Binding the last row, for example position 9 of 10 items, reports 10. This fires
            // again each time that row is rebound, so the listener must tolerate repeats.
            if (pos == compliments!!.size - 1) {
                bottomReachListener?.onBottomReached(pos + 1)
            }
        }
        @Suppress("UNCHECKED_CAST")
        holder.setCompliment(compliments?.get(pos), complimentListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplimentVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_compliment_row, parent, false)
        return ComplimentVH(view)
    }

    interface ComplimentListener {
        fun onComplimentClicked(hashMap: HashMap<String, Any>?)
    }


}
