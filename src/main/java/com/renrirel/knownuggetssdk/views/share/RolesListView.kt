/*
 * Shows a scrollable list of roles in a RelativeLayout, fetched once from RolesRepository when the
 * view is built and handed to the adapter sorted by name. Selection and text filtering live in the
 * adapter; this view forwards clears and reads to it. Filter text arrives through EventBus events
 * whose pageType matches the roles string resource, and the view listens only while attached to a
 * window.
 */
package com.renrirel.knownuggetssdk.views.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.RolesListViewBinding
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent
import com.renrirel.knownuggetssdk.views.share.adpaters.RolesListAdapter
import com.renrirel.knownuggetssdk.views.share.model.Roles
import com.renrirel.knownuggetssdk.views.share.repository.RolesRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class RolesListView : RelativeLayout {
    /**
     * One adapter per view holds the rows, the selection state and the filter.
     */
    private var adapter: RolesListAdapter = RolesListAdapter()
    /**
     * Keeps the list as last given, before sorting.
     */
    private var rolesList: List<Roles> = listOf()
    private var singleSelectForm: Boolean = false

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // attachToRoot true makes the inflated layout a child of this view.
        val binding = RolesListViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.rvRolesList.adapter = adapter
        binding.rvRolesList.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        binding.rvRolesList.addItemDecoration(dividerItemDecoration)

        // Fetched roles fill the list; fetch errors are ignored
        RolesRepository()
            .fetchRoles(context, { onRolesFetched(it) }, { onRolesFetchFailed(it) })
    }

    companion object {
        /**
         * Being in the companion, these handlers hold no view state; onRolesFetched is an
         * extension on RolesListView so it can reach the instance that fetched.
         */
        private fun onRolesFetchFailed(e: Exception){
        }

        private fun RolesListView.onRolesFetched(rolesList: List<Roles>) {
            setRolesListInRV(rolesList)
       }
    }

    fun clearSelectedRoles() {
        adapter.clearSelectedRoles()
    }

    fun getSelectedRoles() = adapter.getSelectedRoles()
    fun getSelectedRolesId() = adapter.getSelectedRolesId()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAfterTextChange(filterOnAfterTextChangeEvent: FilterOnAfterTextChangeEvent) {
        // Events for other pages are ignored; text is lowercased with the default locale before it
        // reaches the adapter's filter.
        if(filterOnAfterTextChangeEvent.pageType.equals(context.getString(AppResources.string.roles), ignoreCase = true)) {
            val text = filterOnAfterTextChangeEvent.text.lowercase(Locale.getDefault())
            adapter.filter.filter(text)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering in onAttachedToWindow and unregistering in onDetachedFromWindow means filter
        // events sent while detached are missed.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The editor action filters exactly as typing does, so both apply the same lowercased text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorAction(filterOnEditorActionEvent: FilterOnEditorActionEvent) {
        if(filterOnEditorActionEvent.pageType.equals(context.getString(AppResources.string.roles), ignoreCase = true)) {
            val text = filterOnEditorActionEvent.text.lowercase(Locale.getDefault())
            adapter.filter.filter(text)
        }
    }

    fun setRolesListInRV(rolesList: List<Roles>) {
        this.rolesList = rolesList
        // The adapter gets a name-sorted copy, while rolesList stays in fetch order.
        adapter.setRolesList(rolesList.sortedBy { it.name }, object : RolesListAdapter.OnItemClickListener {
            override fun onItemClick(role: Roles) {
                // Every click rebinds all rows, so a change in selection shows on every row.
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Only stores the flag.
     */
    fun singleSelect(isSingleSelectForm: Boolean) {
        this.singleSelectForm = isSingleSelectForm
    }
}
