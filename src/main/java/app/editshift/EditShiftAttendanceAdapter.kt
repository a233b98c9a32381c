/*
 * Supplies attendance rows to a RecyclerView. The row count comes from the items list. Each row is
 * inflated from the attendance row layout and wrapped in an EditShiftAttendanceViewHolder along
 * with a time listener. Binding goes through a typed overload.
 */
package app.editshift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.editShiftAttendance.EditShiftAttendanceView.EditShiftAttendanceTimeListener

class EditShiftAttendanceAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Any>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditShiftAttendanceViewHolder {

        // The row is inflated without a parent view group.
        val view: View = LayoutInflater.from(parent.context).inflate(AppResources.layout.view_edit_shift_attendance_row, null)
        val timeListener: EditShiftAttendanceTimeListener = object : EditShiftAttendanceTimeListener {
            override fun onTimeChanged(time: Long, isCheckIn: Boolean) {
                TODO("Not yet implemented")
            }
        }

        return EditShiftAttendanceViewHolder(view, timeListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates EditShiftAttendanceViewHolder
        // instances.
        onBindViewHolder(holder as EditShiftAttendanceViewHolder, position)
    }

    fun onBindViewHolder(holder: EditShiftAttendanceViewHolder, position: Int) {
        if (position < items.size) {

        }
    }
}
