/*
 * Serves a list of attendance-entry maps to a RecyclerView. The item count is the size of the
 * current list, and setEntries replaces that list and redraws every row. Each row inflates
 * view_edit_shift_attendance_row and is wrapped in an EditShiftViewHolder along with a time-change
 * listener.
 */
package com.renrirel.knownuggetssdk.adapters.editShiftAttendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditShiftAttendanceView

class EditShiftAttendanceAdapter : RecyclerView.Adapter<EditShiftViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setEntries is called.
     */
    private var attendanceEntries : ArrayList<HashMap<*, *>> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditShiftViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.view_edit_shift_attendance_row,
                null
            )
        return EditShiftViewHolder(
            view,
            object : EditShiftAttendanceView.EditShiftAttendanceTimeListener {
                override fun onTimeChanged(timeInMillis: Long, isClockIn: Boolean) {
                    TODO("Not yet implemented")
                }
            }
        )
    }

    override fun getItemCount(): Int {
        return attendanceEntries.size
    }

    fun setEntries(attendanceEntries: ArrayList<HashMap<*, *>>) {
        // Keeps the caller's list object itself. Later edits the caller makes to that list reach
        // the RecyclerView only after another setEntries or notify call.
        this.attendanceEntries = attendanceEntries
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: EditShiftViewHolder, position: Int) {

    }
}
