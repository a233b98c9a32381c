/*
 * A RelativeLayout that shows either received or given compliments, chosen by the
 * isReceivedCompliment XML attribute, in a paged RecyclerView. On creation it inflates its layout,
 * reads the organization's compliment form config once, and then subscribes through
 * ComplimentsDbHelper with a limit of ten per page. Each map passed to onComplimentsDataChange is
 * merged by key into one local list, sorted newest first, and handed to the adapter. Reaching the
 * bottom of a full page raises the limit and subscribes again, and detaching removes the listener.
 * Tapping a received compliment opens a dialog through ComplimentMacroHelper.
 */
package com.renrirel.knownuggetssdk.views.compliments

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.activities.macroNotification.MacroNotificationHelper
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.modelClasses.gamification.MacroNotificationData
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString

class ComplimentListView : RelativeLayout, ComplimentsDbHelper.ComplimentDataListener, ComplimentAdapter.ComplimentListener {

    private var recyclerView: RecyclerView? = null
    private var complimentQuery: Query? = null
    /**
     * Holds the form config after the one-time read completes and stays null until then, so
     * onAddNewRequestClicked does nothing before the read returns.
     */
    private var formMap: HashMap<String, Any>? = null
    private var adapter: ComplimentAdapter? = null
    var mEmptyTextView: TextView? = null

    /**
     * Set from the XML attribute before bindViews runs, which picks the empty text from it. It
     * stays false when the view is built without attrs.
     */
    var mIsReceivedCompliment: Boolean = false
    /**
     * The only backing list, shared by reference with the adapter through updateAdapter.
     */
    private val compliments = ArrayList<HashMap<String, Any>>()

    /**
     * Current page, starting at 1. The subscription limit is this value times 10.
     */
    var mPaginationCount = 1


    constructor(context: Context?) : super(context) {
        initialize(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs)
    }

    /**
     * Attributes must be read before inflating because bindViews already depends on
     * mIsReceivedCompliment. The context!! throws if attrs are given but the context is null.
     */
    private fun initialize(context: Context?, attrs: AttributeSet?) {
        attrs?.let {
            val arr = context!!.obtainStyledAttributes(it, R.styleable.ComplimentListView)
            try {
                mIsReceivedCompliment = arr.getBoolean(R.styleable.ComplimentListView_isReceivedCompliment, false)
            } finally {
                arr.recycle()
            }
        }
        val view = LayoutInflater.from(context).inflate(R.layout.view_compliment_list, this, true)
        bindViews(view)
    }

    private fun sortCompliments() {
        if (compliments.size > 1) {
            // Entries whose createdAt is missing or not a Long sort after all dated entries,
            // because null counts as the smallest key.
            compliments.sortByDescending { it["createdAt"] as? Long }
        }
    }

    private fun getForms() {
        val organization = DataUtils.getOrganization(context)
        val query: Query = Helper.clientOrgRef(context)
                .child(organization).child("config").child("complimentForm")
        complimentQuery = query

        // Keeps this path cached locally. The listener removes itself on its first delivery, which
        // makes this a one-time read.
        complimentQuery!!.keepSynced(true)
        complimentQuery!!.addValueEventListener(formValueListener)
    }

    private val formValueListener: ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {

            // Removing the listener here means only the first snapshot is used, and later edits to
            // the form config are not seen.
            complimentQuery?.removeEventListener(this)
            // Values that are not maps are ignored, so formMap keeps its earlier value.
            if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                formMap = dataSnapshot.value as HashMap<String, Any>?

                adapter?.notifyDataSetChanged()

            }
        }

        // Errors are ignored, so formMap stays null and the add-new action stays inert.
        override fun onCancelled(databaseError: DatabaseError) {}
    }

    fun hideEmptyText() {
        mEmptyTextView?.visibility = View.GONE
    }

    fun onAddNewRequestClicked() {
        val intent = Intent(context, FormViewActivity::class.java)
        if (formMap != null) {
            val userForm = UserForm()
            userForm.key = formMap?.getString("formId")
            userForm.name = formMap?.getString("name")
            intent.putExtra("isNew", true)
            intent.putExtra("user_form", userForm)
            intent.putExtra("complimentForm", formMap)
            context.startActivity(intent)
        }
    }

    override fun onComplimentClicked(hashMap: HashMap<String, Any>?) {
        // Only the received list reacts to taps; given compliments are ignored.
        if (!mIsReceivedCompliment)
            return
        val title = hashMap?.getString("title")
        val body = hashMap?.getString("body")
        val imgUrl = hashMap?.getString("imgUrl")
        val macroNotificationData = MacroNotificationData()
        macroNotificationData.key = hashMap?.getString("key")
        macroNotificationData.title = title ?: ""
        macroNotificationData.body = body ?: ""
        macroNotificationData.imgUrl = imgUrl ?: ""
        ComplimentMacroHelper.showMacroNotification(context, macroNotificationData)

        if (mIsReceivedCompliment) {
            // Consumed analytics (true) is raised only for compliments that have no consumedAt
            // yet.
            if (hashMap != null && !hashMap.containsKey("consumedAt")) {
                MacroNotificationHelper.raiseComplimentAnalytics(context, hashMap.getString("key"), true, "")
            }
        }
    }

    override fun onComplimentsDataChange(complimentsMap: HashMap<String, Any>?) {
        if (complimentsMap != null) {
            mEmptyTextView?.visibility = View.GONE
            // A compliment already listed under the same key is replaced with the newer map; an
            // identical map is skipped.
            val existingIndex = compliments.indexOfFirst { complimentsMap["key"] != null && it["key"] == complimentsMap["key"] }
            if (existingIndex >= 0 && compliments[existingIndex] != complimentsMap) {
                compliments[existingIndex] = complimentsMap
                sortCompliments()
                updateAdapter()
            } else if (!compliments.contains(complimentsMap)) {
                if (mIsReceivedCompliment) {
                    val receivedAt = "receivedAt"
                    // For received compliments without receivedAt, analytics is raised with false
                    // before the entry is added.
                    if (!complimentsMap.containsKey(receivedAt)) {
                        MacroNotificationHelper.raiseComplimentAnalytics(context, complimentsMap.getString("key"), false, "")
                    }
                }
                compliments.add(complimentsMap)
                sortCompliments()
                updateAdapter()
            }
        }

    }

    override fun onComplimentsDataError() {

    }

    /**
     * Stops ComplimentsDbHelper updates once the view leaves the window, so no callbacks reach a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ComplimentsDbHelper.removeListenerForCompliments()
    }


    private fun updateAdapter() {
        // The adapter is created in bindViews during construction, so it is non-null by the time
        // any data arrives.
        adapter!!.setComplimentData(compliments, this)
        adapter!!.notifyDataSetChanged()
        hideEmptyText()
    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_compliment)
        mEmptyTextView = view.findViewById(R.id.tvEmptyList)

        if (mIsReceivedCompliment)
            mEmptyTextView?.text = context.getString(R.string.not_received_compliment)
        else
            mEmptyTextView?.text = context.getString(R.string.not_given_compliment)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        if (adapter == null) {
            adapter = ComplimentAdapter()
        }
        // The listener is set on each bindViews call, which replaces any earlier one on the same
        // adapter.
        adapter?.setBottomReachListener(object : BottomReachListener {
            override fun onBottomReached(position: Int) {
                Log.d("complimentBottomReached", "pos $position")
                // Asks for more only when the loaded count fills the current page. For example, 10
                // items on page 1 moves to page 2 and a limit of 20, while a count short of the
                // limit, such as 13 or 10 again on page 2, means no more data.
                if (position == mPaginationCount * 10) {
                    mPaginationCount++
                    Log.d("complimentBottomReached", "" + mPaginationCount)
                    // Subscribes again with the larger limit. Maps that are already shown are
                    // skipped by the key and equality checks in onComplimentsDataChange.
                    subscribeToCompliments()
                }
            }
        })

        recyclerView?.adapter = adapter
        getForms()

        val displayHandler = Handler(Looper.getMainLooper())
        val runnable = Runnable {
            subscribeToCompliments()
        }
        // Posts the first subscription to the main looper 10 ms later instead of running it inside
        // the constructor. That first request uses page 1, with a limit of 10.
        displayHandler.postDelayed(runnable, 10)

    }

    private fun subscribeToCompliments() {
        // The limit grows with the page, for example page 3 asks for 30 compliments.
        ComplimentsDbHelper.setListenerForCompliments(context, mIsReceivedCompliment, mPaginationCount * 10, this)
    }

    interface BottomReachListener {
        fun onBottomReached(position: Int)
    }


}
