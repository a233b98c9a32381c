/*
 * Drives a search box over a RecyclerViewFeed. Typed text and the keyboard's search action go to
 * the feed, and the clear icon or an EditTextEvent empties the box. The fragment stays registered
 * on the EventBus from onCreate to onDestroy, so events can arrive while no view exists; every
 * view field is nullable and accessed with ?. for that case. RPCsearchEvent switches between the
 * search icon and a progress bar. setCategories shows the category strip and hands it to the feed
 * when a stored preference allows it.
 */
package com.renrirel.knownuggets.service.fragments.sop

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggetssdk.bus.events.EditTextEvent
import com.renrirel.knownuggetssdk.bus.events.RPCsearchEvent
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.categories.KNCategories
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SOPFragment : Fragment() {


    private var ivClear: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var ivSearchIcon: ImageView? = null
    private var etSearch: EditText? = null
    private var recylerViewFeed: RecyclerViewFeed? = null
    private var knCategory: KNCategories? = null

    companion object {
        @JvmStatic
        fun newInstance(): SOPFragment {
            val fragment = SOPFragment()
            return fragment
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearFilterEditField(event: EditTextEvent?) {
        // setText fires the TextWatcher, but the watcher forwards to the feed only while the field
        // has focus.
        etSearch?.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so no events reach this fragment after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_s_o_p, container, false)

        recylerViewFeed = view?.findViewById(R.id.recylerViewFeed)
        etSearch = view?.findViewById(R.id.etSearch)
        ivSearchIcon = view?.findViewById(R.id.searchIcon)
        ivClear = view?.findViewById(R.id.ivClear)
        progressBar = view?.findViewById(R.id.userSearchPb)
        knCategory = view?.findViewById(R.id.kn_categories)
        setCategories()
        setSearchListener()
        return view
    }

    private fun setSearchListener() {
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The focus check keeps programmatic changes made while the field is unfocused,
                // such as an EditTextEvent clear, from reaching the feed.
                if (etSearch?.hasFocus() == true) {
                    Log.d("courseadapter", "149 s" + s)
                    recylerViewFeed?.afterTextChanged(s.toString())

                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (etSearch?.hasFocus() == true) {
                    // Any keystroke restores the search icon and hides the progress bar until a
                    // later RPCsearchEvent shows it again.
                    hideRPChideProgress()
                    recylerViewFeed?.onTextChanged(s.toString())
                    // The trim removes every character up to a space, including control
                    // characters, so input of only spaces counts as empty and hides the clear
                    // icon.
                    if (s.toString().trim { it <= ' ' }.isEmpty()) ivClear?.visibility =
                        View.GONE else ivClear?.visibility = View.VISIBLE
                }
            }
        })
        etSearch?.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.d("courseadapter", "159 s" + v.text)
                recylerViewFeed?.onEditorAction(v.text.toString())

                return@setOnEditorActionListener true
            }
            false
        }
        // Clearing fires the TextWatcher, which updates the feed and hides this icon when the
        // field has focus.
        ivClear?.setOnClickListener { etSearch?.setText("") }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRPCsearchEvent(event: RPCsearchEvent) {
        // The event's flag alone selects progress shown or hidden; the current text is not
        // checked.
        if (event.isShowProgress) {
            showRPCsearchProgress()
        } else {
            hideRPChideProgress()
        }
    }

    private fun showRPCsearchProgress() {

        ivSearchIcon?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE
    }

    private fun hideRPChideProgress() {
        ivSearchIcon?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
    }
    fun setCategories() {
        // Defaults to true, so a missing preference still shows the categories.
        if (SharePrefUtils.getBoolean(context, "Knownuggets", "kn_categories", true)) {
            knCategory?.visibility = View.VISIBLE
            // When the flag is false, the feed's kn_categories is left untouched and the strip
            // keeps the visibility set by its layout.
            recylerViewFeed?.kn_categories = knCategory
        }
    }

}
