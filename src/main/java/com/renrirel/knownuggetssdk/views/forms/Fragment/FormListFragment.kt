/*
 * Hosts a NewFormListView set up for form attachment and feeds it search-filter text arriving over
 * the default EventBus. onCreateView inflates the layout, and bindViews copies the issue task id,
 * task name and form link type from the hosting activity's intent extras into the view. All three
 * subscribers run on the main thread, but only after-text-change events reach the list. The bus
 * registration spans onCreate to onDestroy.
 */
package com.renrirel.knownuggetssdk.views.forms.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent
import com.renrirel.knownuggetssdk.views.forms.NewFormListView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FormListFragment : Fragment() {
    lateinit var formsListViewLive : NewFormListView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so events can arrive before onCreateView has set
        // formsListViewLive; touching it then throws, since it is lateinit.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
                inflater.inflate(AppResources.layout.fragment_form_list, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View?) {
        // The non-null assertion holds because onCreateView always passes the freshly inflated
        // view.
        formsListViewLive = view!!.findViewById(AppResources.id.forms_list_live_view)
        formsListViewLive.isFormAttachment = true
        // Safe calls make each of these three fields null when there is no activity, no extras or
        // no such key.
        formsListViewLive.issueTaskId = activity?.intent?.extras?.getString("issueTaskId")
        formsListViewLive.issueTaskName = activity?.intent?.extras?.getString("issueTaskName")
        formsListViewLive.formLinkType = activity?.intent?.extras?.getString("formLinkType")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTextChange(filterOnTextChangeEvent: FilterOnTextChangeEvent?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAfterTextChange(filterOnAfterTextChangeEvent: FilterOnAfterTextChangeEvent) {
        // The comparison ignores case, so "new" or "NEW" both pass; events for other page types
        // are dropped.
        if (filterOnAfterTextChangeEvent.pageType.equals("new", true)) {
            formsListViewLive.afterTextChanged(filterOnAfterTextChangeEvent.text)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorAction(filterOnEditorActionEvent: FilterOnEditorActionEvent?) {
    }

    override fun onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate; without it the default bus keeps a reference to the
        // destroyed fragment and keeps delivering to it.
        EventBus.getDefault().unregister(this)

    }
}
