/*
 * Hosts a SentIssueView and forwards search and filter input from EventBus events to it. It
 * registers on the default bus in onCreate and unregisters in onDestroy, so it receives events for
 * the fragment's whole lifetime, not only while its view exists. Each handler runs on the main
 * thread and acts only when the event's page name equals "SENT", ignoring case, so events meant
 * for other pages are dropped. The handlers rely on onCreateView having already assigned
 * sentIssueView.
 */
package com.renrirel.knownuggets.service.fragments.issue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggetssdk.bus.events.FilterClickEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent
import com.renrirel.knownuggetssdk.views.sentTask.SentIssueView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SentIssueFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sentIssueView: SentIssueView

    companion object {
        @JvmStatic
        fun newInstance() =
            SentIssueFragment().apply {
                // Attaches an empty arguments bundle; the fragment reads no arguments.
                arguments = Bundle().apply {
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // EventBus throws if a subscriber registers twice, so the check lets onCreate run again
        // without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(AppResources.layout.fragment_sent_issue, container, false)
        sentIssueView = view.findViewById(AppResources.id.sentIssueView)
        return view
    }


    override fun onDestroy() {
        super.onDestroy()
        // Avoids unregistering a subscriber the bus does not hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorAction(filterOnEditorActionEvent: FilterOnEditorActionEvent) {
        // Case-insensitive, so "sent" and "Sent" also route here.
        if (filterOnEditorActionEvent.getPageType().equals("SENT", ignoreCase = true)) {
            sentIssueView.onEditorAction(filterOnEditorActionEvent.getText())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterClicked(filterClickEvent: FilterClickEvent) {
        if (filterClickEvent.pageName.equals("SENT", ignoreCase = true)) {
            // Always passes lowercase "sent", whatever casing the event carried.
            sentIssueView.onFilteredClicked("sent")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAfterTextChange(filterOnAfterTextChangeEvent: FilterOnAfterTextChangeEvent) {
        if (filterOnAfterTextChangeEvent.getPageType().equals("SENT", ignoreCase = true)) {
            sentIssueView.afterTextChanged(filterOnAfterTextChangeEvent.text)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTextChange(filterOnTextChangeEvent: FilterOnTextChangeEvent) {
        // toString() turns the page type into a string before it is compared.
        if (filterOnTextChangeEvent.getPageType().toString().equals("SENT", ignoreCase = true)) {
            sentIssueView.onTextChanged(filterOnTextChangeEvent.text)
        }
    }
}
