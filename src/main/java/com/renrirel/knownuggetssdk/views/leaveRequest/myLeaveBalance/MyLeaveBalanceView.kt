/*
 * Shows the signed-in user's leave balances for one year, read from the Firebase Realtime
 * Database. On construction the view inflates its layout, wires the arrows, labels the current
 * year and listens to leaveRecords/balance/<year>/<uid> under the organization's node. Each arrow
 * click moves the year by one and switches the listener to that year's node. Only one
 * ValueEventListener is kept, together with its reference, so it can be removed when the year
 * changes, removed on detach and re-added on attach. Each snapshot replaces the rows in
 * leaveBalances, which the adapter shows sorted by name.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.Calendar
import java.util.HashMap

class MyLeaveBalanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    View.OnClickListener {

    private lateinit var mLeaveBalanceAdapter: MyLeaveBalanceAdapter
    /**
     * The same list object is handed to every adapter, and each snapshot clears and refills it.
     */
    private val leaveBalances = ArrayList<HashMap<*, *>>()

    /**
     * Year whose balances are currently requested; each arrow click steps from this value.
     */
    private var year: Int = 0
    private lateinit var mLeaveBalanceRecyclerView: RecyclerView
    private lateinit var mEmptyTextView: TextView
    private lateinit var mForwardYearImageView: ImageView
    private lateinit var mBackwardYearImageView: ImageView
    private lateinit var mYearRangeTextView: TextView
    /**
     * The reference currently listened to, paired with the listener attached to it.
     */
    private var balanceQuery: DatabaseReference? = null
    private var balanceListener: ValueEventListener? = null

    init {
        init(context)
    }

    /**
     * initViews must bind the views and create the adapter before setYear writes the label and
     * before any listener callback uses the adapter.
     */
    fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        val view: View? = inflater?.inflate(AppResources.layout.view_my_leave_balance, this, true)
        initViews(view)
        setYear()
        getLeaveBalance()
    }


    fun initViews(view: View?) {
        mLeaveBalanceRecyclerView = view!!.findViewById(AppResources.id.my_leave_balance_recyclerview)
        mEmptyTextView = view.findViewById(AppResources.id.tvEmptyList)
        mForwardYearImageView = view.findViewById(AppResources.id.year_left_arrow)
        mBackwardYearImageView = view.findViewById(AppResources.id.year_right_arrow)
        mYearRangeTextView = view.findViewById(AppResources.id.year_range_text_view)
        mForwardYearImageView.setOnClickListener(this)
        mBackwardYearImageView.setOnClickListener(this)
        setAdapter()
    }

    /**
     * With year = N, this shows "Jan N-1 to Dec N-1" and getLeaveBalance stores N-1, so repeated
     * clicks keep stepping back.
     */
    fun onBackwardYearImageClicked() {
        val prevYear = year - 1
        mYearRangeTextView.text = "Jan $prevYear to Dec $prevYear"
        getLeaveBalance(prevYear)
    }

    override fun onClick(view: View?) {
        if (view?.id == AppResources.id.year_left_arrow) {
            onBackwardYearImageClicked()
        } else if (view?.id == AppResources.id.year_right_arrow) {
            onForwardYearImageClicked()
        }
    }

    fun onForwardYearImageClicked() {
        val nextYear = year + 1
        mYearRangeTextView.text = "Jan $nextYear to Dec $nextYear"
        getLeaveBalance(nextYear)
    }

    fun setAdapter() {
        // Sorting by the "name" entry orders rows alphabetically; compareBy puts rows with a
        // missing or non-string name first.
        leaveBalances.sortWith(compareBy<HashMap<*, *>> { it["name"] as? String })
        mLeaveBalanceAdapter = MyLeaveBalanceAdapter()
        mLeaveBalanceRecyclerView.layoutManager = LinearLayoutManager(context)
        mLeaveBalanceRecyclerView.adapter = mLeaveBalanceAdapter
        mLeaveBalanceAdapter.setLeaveBalanceList(leaveBalances)
        // The empty text is only hidden here. The listener shows it again when a snapshot is empty
        // or the read is cancelled.
        if (leaveBalances.size > 0) {
            mEmptyTextView.visibility = GONE
        }
    }

    /**
     * The year defaults to the current calendar year. The previous listener is removed before a
     * new one is added, so only the latest year's data can rewrite the rows.
     */
    fun getLeaveBalance(year: Int = Calendar.getInstance().get(Calendar.YEAR)) {
        val org = DataUtils.getOrganization(context)
        this.year = year
        val balanceRef = Helper.clientOrgRef(context)
            .child(org)
            .child("leaveRecords")
            .child("balance")
            .child(year.toString())
            .child(Helper.getUserUid(context))
        balanceListener?.let { balanceQuery?.removeEventListener(it) }
        balanceQuery = balanceRef
        val listener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.d("LeaveBalance", "callback")
                // Each snapshot replaces the rows rather than adding to them.
                leaveBalances.clear()
                if (dataSnapshot.value != null) {
                    val leaveBalanceMap: HashMap<*, *> =
                        dataSnapshot.value as HashMap<*, *>
                    setBalanceMap(leaveBalanceMap)
                    Log.d("LeaveBalance", leaveBalanceMap.toString())
                } else {
                    // With no data, the cleared list is redrawn as empty and the no-content text
                    // is shown.
                    mLeaveBalanceAdapter.notifyDataSetChanged()
                    mEmptyTextView.text = context.getString(AppResources.string.no_content_in_list)
                    mEmptyTextView.visibility = VISIBLE
                }
            }

            // On cancellation the rows are cleared and the error message is shown.
            override fun onCancelled(dataSnapshot: DatabaseError) {
                Log.w("LeaveBalance", dataSnapshot.message)
                leaveBalances.clear()
                mLeaveBalanceAdapter.notifyDataSetChanged()
                mEmptyTextView.text = dataSnapshot.message
                mEmptyTextView.visibility = VISIBLE
            }
        }
        balanceListener = listener
        balanceRef.addValueEventListener(listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing is done until getLeaveBalance has run. Removing before adding keeps the same
        // listener from being registered twice when the view is attached again.
        val listener = balanceListener ?: return
        balanceQuery?.removeEventListener(listener)
        balanceQuery?.addValueEventListener(listener)
    }

    override fun onDetachedFromWindow() {
        // balanceQuery and balanceListener are kept, so onAttachedToWindow can restore updates.
        balanceListener?.let { balanceQuery?.removeEventListener(it) }
        super.onDetachedFromWindow()
    }

    /**
     * Each map-valued entry becomes one row, and entries that are not maps are skipped. The
     * entry's key is stored as "name" only when the entry has no name already. Example: {k1: {…},
     * k2: 5} yields one row named k1. setAdapter runs after each added row, re-sorting the whole
     * list.
     */
    fun setBalanceMap(leaveBalanceMap: HashMap<*, *>) {
        for ((key, value) in leaveBalanceMap) {
            Log.d("LeaveMap", "$key$value")
            val innerMap = leaveBalanceMap[key]
            if (innerMap is HashMap<*, *>) {
                // This is the same map object held in the snapshot value, cast so that it can be
                // written to.
                val nameMap = innerMap as HashMap<Any?, Any?>
                if (!nameMap.containsKey("name")){
                    nameMap["name"] = key
                }
                leaveBalances.add(nameMap)
                setAdapter()
            }
        }
    }

    /**
     * Only sets the label; the year field itself is set by getLeaveBalance.
     */
    fun setYear() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        mYearRangeTextView.text = "Jan $currentYear to Dec $currentYear"
    }

}
