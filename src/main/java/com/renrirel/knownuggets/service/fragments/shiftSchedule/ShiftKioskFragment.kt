/*
 * Lets a kiosk user pick a person through the SDK's user search screen, then posts the first
 * picked user's key on the EventBus. onCreateView inflates the layout and sends taps on both the
 * selection row and its icon to onClick. onClick opens UserSearchActivity for a result under
 * SHIFT_KIOSK_RC, and onActivityResult reads the selectedUsers extra only when that code comes
 * back with RESULT_OK. The views are lateinit, so setClickListener must run after findViewById has
 * assigned them.
 */
package com.renrirel.knownuggets.service.fragments.shiftSchedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity
import com.renrirel.knownuggetssdk.bus.events.ShiftKioskEvent
import com.renrirel.knownuggetssdk.modelClasses.User

import org.greenrobot.eventbus.EventBus

class ShiftKioskFragment : Fragment(),View.OnClickListener {

    /**
     * Request code that ties the search launch in showUserSearchActivity to the check in
     * onActivityResult, so both must use this same value.
     */
    val SHIFT_KIOSK_RC=201
    lateinit var mUserSelectionLayout: LinearLayout

    lateinit var mUserSelectionIv: ImageView
    companion object {
        fun newInstance(): ShiftKioskFragment {
            return ShiftKioskFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_shift_kiosk, container, false)
        mUserSelectionLayout=view.findViewById(R.id.llSelectUser)
        mUserSelectionIv=view.findViewById(R.id.select_user_icon_iv)
        // Must follow both findViewById calls, because touching an unassigned lateinit field
        // throws.
        setClickListener()
        return view
    }


    private fun setClickListener(){
        mUserSelectionLayout.setOnClickListener(this)
        mUserSelectionIv.setOnClickListener(this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK&&requestCode==SHIFT_KIOSK_RC){
            // The safe cast gives null when the intent or extra is missing or is not an ArrayList,
            // so such results post nothing.
            var selectedUsersList: ArrayList<User>? =data?.let { it.getSerializableExtra("selectedUsers") as? ArrayList<User> }
            // An empty list is ignored as well. For example, one selected user posts that user's
            // key, and zero users posts nothing.
            if (selectedUsersList != null && selectedUsersList.size>0){
                // Only the first entry's key is posted, so any further selected users are dropped.
                EventBus.getDefault().post(ShiftKioskEvent(selectedUsersList[0].key,false))
            }

        }
    }

    override fun onClick(v: View?) {

        // The row and the icon share this one listener, so the view id decides whether to open the
        // search; other ids and a null view do nothing.
        if (v?.id==R.id.llSelectUser||v?.id==R.id.select_user_icon_iv){
            showUserSearchActivity()
        }

    }


    fun showUserSearchActivity() {
        var intent=Intent(context,UserSearchActivity::class.java)
        intent.putExtra("isKiosk",true)
        // Launching from the Fragment, not its activity, routes the result back to this fragment's
        // onActivityResult.
        startActivityForResult(intent, SHIFT_KIOSK_RC)
    }
}
