/*
 * Lets the user search for people and either return a selection to the calling screen or open a
 * chat with one of them. Typed text is debounced by SearchTextWatcher and then passed to
 * UserSearchDbHelper.searchUsers with this activity as the listener. Results come back through
 * onUserSearchResult, which sends them to handleSearchResults (chat mode, RecentChatAdapter) or to
 * displayUsers (selection mode, UsersListAdapter). When the restrictUser or restrictGroup extras
 * are set, the search bar is hidden and the list is built from preset users and group members held
 * by FormView.FormDataHolder. selectedUsers is shared across searches and kept at the top of every
 * refreshed list. Timers handle slow or empty answers: a 30-second timeout toast and 3-second
 * delayed "no users found" messages.
 */
package com.renrirel.knownuggetssdk.activities.userSearch

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity
import com.renrirel.knownuggetssdk.activities.userSearch.model.UserSearchDbListener
import com.renrirel.knownuggetssdk.activities.userSearch.model.UserSearchDbHelper
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData
import com.renrirel.knownuggetssdk.utils.AppUtils
import com.renrirel.knownuggetssdk.utils.NetworkUtils
import com.renrirel.knownuggetssdk.utils.color.ColorUtil
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener
import com.renrirel.knownuggetssdk.views.forms.FormView
import com.renrirel.knownuggetssdk.views.share.adpaters.UsersListAdapter
import chats.RecentChatAdapter
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the listener for three sources at once: search results from UserSearchDbHelper, row
 * selection from UsersListAdapter, and connectivity changes from ConnectivityReceiver.
 */
class UserSearchActivity : BaseToolbarActivity(), UserSearchDbListener, UsersListAdapter.OnUserSelectedListener,
    ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Set by the first onNetworkConnectionChanged call so that call can be swallowed.
     */
    private var initialConnectivityReported = false
    lateinit var toolbar: Toolbar
    lateinit var searchEditText: EditText
    lateinit var noUsersTextView: TextView
    lateinit var clearIv: ImageView
    lateinit var userSearchDbHelper: UserSearchDbHelper
    private var isFromChat = false
    private var isKiosk = false
    private var singleSelect = false
    private var isSupervisor = false
    private var restrictUser = false
    private var restrictGroup = false
    /**
     * Builds up across searches; the done button and the single-select path return it as the
     * "selectedUsers" extra.
     */
    private var selectedUsers = ArrayList<User>()
    private val chatsAdapter: RecentChatAdapter = RecentChatAdapter()
    /**
     * Used only in chat mode and rebuilt from scratch by each handleSearchResults call.
     */
    private val searchResults = ArrayList<RecentChatData>()
    /**
     * Preset users and groups from FormView.FormDataHolder; either may be null until restricted
     * mode replaces a null with an empty list.
     */
    private var allUsers: ArrayList<User>? = null
    private var allGroups: ArrayList<String>? = null
    /**
     * Replaced by the "viewName" extra when present and passed on unchanged to every searchUsers
     * call.
     */
    private var viewName = "general_share"
    lateinit var userSearchRv: RecyclerView
    lateinit var searchGifLayout: LinearLayout
    lateinit var searchGif: SimpleDraweeView
    lateinit var doneView: TextView
    lateinit var searchIcon: ImageView
    lateinit var searchPb: ProgressBar
    lateinit var noInternetTextView: TextView
    /**
     * Assigned only in displayUsers, so code that touches it before the first result must guard
     * against an uninitialized lateinit.
     */
    lateinit var fetchedUsers: ArrayList<User>
    lateinit var userListAdapter: UsersListAdapter
    /**
     * Replaced by each startTimeout call; cancelTimeout checks isInitialized because no timer
     * exists before the first search.
     */
    lateinit var timeOutTimer: Timer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_search)
        registerConnectivityReceiver()
        // Must run before the setup calls below, because it binds the lateinit views and reads the
        // intent flags that setupRecyclerView and the keyboard check depend on.
        init()
        setupActionBar()
        setToolbarTitle(getString(R.string.search_users))
        addSearchTextWatcher()
        setupRecyclerView()
        setupClearButton()
        setupDoneButton()
        // The initial offline state is reported here because onNetworkConnectionChanged ignores
        // the receiver's first callback.
        if (!NetworkUtils.isConnected(this)) {
            noInternetTextView.visibility = View.VISIBLE
            noInternetTextView.setText(R.string.no_internet_connection_available)
        }
        // The keyboard is opened only when the search bar is visible; restricted mode hides it in
        // init.
        if (!restrictUser && !restrictGroup) showKeyboard()
        ColorUtil.setToolbarTitleColor(this, doneView)
    }

    private fun registerConnectivityReceiver() {
        try {
            // Exceptions are printed and ignored, so the screen still works, just without live
            // connectivity updates.
            registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addSearchTextWatcher() {
        searchEditText.addTextChangedListener(SearchTextWatcher())
    }
    private fun setupRecyclerView() {
        userSearchRv.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        userSearchRv.addItemDecoration(dividerItemDecoration)
        // In chat mode, row taps reach onContactSelected through the click listener that init sets
        // on chatsAdapter.
        if (isFromChat) {
            userSearchRv.addOnItemTouchListener(
                RecyclerViewItemTouchListener(
                    this,
                    userSearchRv,
                    object : RecyclerViewItemTouchListener.ClickListener {
                        override fun onClick(view: View, position: Int) {}
                        override fun onLongClick(view: View, position: Int) {}
                    })
            )
        }
    }

        /**
         * Called from SearchDebounceTask on the debounce Timer's own thread. It passes this
         * activity as the UserSearchDbListener, so results arrive in onUserSearchResult.
         */
        fun searchUsers(text: String) {
        userSearchDbHelper.searchUsers(
            applicationContext,
            isSupervisor,
            isKiosk,
            text,
            viewName,
            this
        )
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            searchEditText.windowToken,
            0
        )
    }

    private fun showKeyboard() {
        searchEditText.requestFocus()
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun showSearchProgress() {
        searchPb.visibility = View.VISIBLE
        searchIcon.visibility = View.GONE
    }

    private fun showSearchIcon() {
        searchPb.visibility = View.GONE
        searchIcon.visibility = View.VISIBLE
        // Every path that finishes a search also hides the group-resolve progress bar shown by
        // loadUsersAndGroups.
        hideUserResolveProgress()
    }

    fun hideUserResolveProgress() {
        // The safe call leaves things unchanged if findViewById returns null for this id.
        val pb = findViewById<ProgressBar>(R.id.user_resolve_progress)
        pb?.visibility = View.GONE
    }

    private fun init() {
        searchEditText = findViewById(R.id.etSearch)
        noUsersTextView = findViewById(R.id.tvNoUsersFound)
        userSearchRv = findViewById(R.id.userSearchRv)
        doneView = findViewById(R.id.tvDone)
        clearIv = findViewById(R.id.ivClear)
        searchIcon = findViewById(R.id.searchIcon)
        searchPb = findViewById(R.id.userSearchPb)
        searchGifLayout = findViewById(R.id.search_gif_layout)
        searchGif = findViewById(R.id.sdvSearchGif)
        noInternetTextView = findViewById(R.id.tvInternetAlert)
        toolbar = findViewById(R.id.toolbar)
        userSearchDbHelper = UserSearchDbHelper()
        allUsers = FormView.FormDataHolder.getUsers()
        allGroups = FormView.FormDataHolder.getGroups()
        isFromChat = intent.getBooleanExtra("isFromChat", false)
        isKiosk = intent.getBooleanExtra("isKiosk", false)
        singleSelect = intent.getBooleanExtra("singleSelect", false)
        isSupervisor = intent.getBooleanExtra("isSupervisor", false)
        restrictUser = intent.getBooleanExtra("restrictUser", false)
        restrictGroup = intent.getBooleanExtra("restrictGroup", false)
        val view = intent.getStringExtra("viewName")
        if (view != null) viewName = view
        // Single-select mode needs no done button because onUserSelected finishes the screen on
        // the first tap.
        if (singleSelect) {
            doneView.visibility = View.GONE
        }
        showSearchGif()
        // Restricted mode allows no typing. The list comes only from allUsers plus the members of
        // allGroups, and nulls become empty lists so loadUsersAndGroups always gets a list to add
        // to.
        if (restrictUser || restrictGroup) {
            searchGifLayout.visibility = View.GONE
            findViewById<LinearLayout>(R.id.searchLayout).visibility = View.GONE
            if (allUsers == null) allUsers = ArrayList()
            if (allGroups == null) allGroups = ArrayList()
            loadUsersAndGroups(allUsers, allGroups)
        }
        chatsAdapter.setOnChatItemClickListener(object : RecentChatAdapter.OnChatItemClickListener {
            override fun onChatItemClicked(recentChatObject: RecentChatData?) {
                if (recentChatObject != null) {
                    // Only "user" items open a chat; handleSearchResults creates only items of
                    // that type.
                    if (recentChatObject.type == "user") {
                        onContactSelected(recentChatObject.user)
                    }
                }
            }
        })
    }

    fun showSearchGif() {
        searchGifLayout.visibility = View.VISIBLE
        val gifUri = "asset:///gif/serachgif.gif"
        val gifDraweeController = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(gifUri))
            .setAutoPlayAnimations(true)
            .build()
        searchGif.controller = gifDraweeController
    }

    fun setupActionBar() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        applyOrgColorTheme()
    }

    private class SearchResultComparator : Comparator<RecentChatData> {
        override fun compare(recentChatData: RecentChatData, otherRecentChatData: RecentChatData): Int {
            val date1 = recentChatData.lastInteraction
            val date2 = otherRecentChatData.lastInteraction
            // Arguments are reversed so the most recent interaction sorts first; if a has 10 and b
            // has 20, the result is positive and b comes before a.
            return date2.compareTo(date1)
        }
    }

    private fun populateChatsAdapter(recentChatsContacts: ArrayList<RecentChatData>) {
        // Recent-contacts mode is applied on every call, and assigning the adapter replaces any
        // UsersListAdapter that was showing.
        chatsAdapter.setRecentContactsMode(true)
        chatsAdapter.setGroupMemberItems(true, recentChatsContacts)
        userSearchRv.adapter = chatsAdapter
    }

    fun onContactSelected(user: User?) {
        // Opens ChatActivity for the chosen user and flags it as coming from a group member;
        // finish() then takes this search screen off the back stack.
        val intent = Intent(this, ChatActivity::class.java)
        val extras = Bundle()
        extras.putSerializable("user", user)
        extras.putBoolean("isFromGroupMember", true)
        intent.putExtras(extras)
        startActivityForResult(intent, 551)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending 30-second task so no toast is posted after the screen is gone.
        cancelTimeout()
    }

    // Shows a connectivity hint if no search result arrives within 30 seconds.
    fun startTimeout() {
        try {
            // Each call restarts the 30-second window; a cancelled java.util.Timer cannot schedule
            // again, so a fresh daemon Timer is created every time.
            cancelTimeout()
            timeOutTimer = Timer("schedule", true)
            timeOutTimer.schedule(object : TimerTask() {
                override fun run() {
                    this@UserSearchActivity.runOnUiThread(
                        NoInternetToastRunnable(
                            this@UserSearchActivity
                        )
                    )
                }
            }, 30000L)
        } catch (exp: Exception) {
        }
    }

    fun cancelTimeout() {
        try {
            if (this::timeOutTimer.isInitialized) timeOutTimer.cancel()
        } catch (exp: Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onResume() {
        super.onResume()
            // Listener registration is repeated on every resume through ConnectivityReceiver's
            // static setter.
            ConnectivityReceiver.setConnectivityReceiverListener(this)
    }

    /**
     * Taps toggle membership in selectedUsers; for example, tapping A, then B, then A again leaves
     * [B]. Single-select mode returns the list at once instead of waiting for the done button.
     */
    override fun onUserSelected(user: User?, isSelected: Boolean) {
        Log.d("onUserSelected", user?.firstName + " " + isSelected)
        if (isSelected) {
            selectedUsers.add(user!!)
        } else {
            selectedUsers.remove(user!!)
        }
        if (singleSelect) {
            val intent = Intent()
            intent.putExtra("selectedUsers", selectedUsers)
            // "user" is added only when something is selected; a deselecting tap in single-select
            // mode can leave the list empty.
            if (selectedUsers.size > 0) {
                intent.putExtra("user", selectedUsers!![0])
            }
            // Selected users are recorded as recent share contacts before the result is set and
            // the screen closes.
            addRecentShareContacts()
            setResult(Activity.RESULT_OK, intent)
            hideKeyboard()
            finish()
        }
    }

    /**
     * Turns raw users into chat rows: only active users with a phone flag or a non-empty phone
     * number are kept, each wrapped as a "user" item keyed by user.key, then sorted newest
     * interaction first.
     */
    private fun handleSearchResults(userList: ArrayList<User>) {
        searchResults.clear()
        if (userList.isNotEmpty()) {
            showSearchIcon()
            noUsersTextView.visibility = View.GONE
        } else {
            Timer().cancel()
            // The check reads searchResults when the task runs, 3 seconds later, so rows that
            // appeared in the meantime suppress the message. UI changes go through runOnUiThread
            // because Timer tasks run off the main thread.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    if (searchResults.isEmpty()) {
                        runOnUiThread {
                            showSearchIcon()
                            noUsersTextView.visibility = View.VISIBLE
                            noUsersTextView.setText(R.string.no_users_found)
                            // A blank search field hides the message again, so clearing the field
                            // never leaves "no users found" showing.
                            if (searchEditText.text.trim().isEmpty()) {
                                noUsersTextView.visibility = View.GONE
                            }
                        }
                    }
                }
            }, 3000L)
        }
        for (user in userList) {
            // The same active-plus-phone rule is used when loadUsersAndGroups merges group
            // members.
            if (user.isIsActive && (user.isHasPhone || (user.phone.isNotEmpty()))) {
                val recentChatObject = RecentChatData()
                recentChatObject.user = user
                recentChatObject.type = "user"
                recentChatObject.recentChatId = user.key
                searchResults.add(recentChatObject)
            }
        }
        Collections.sort(searchResults, SearchResultComparator())
        populateChatsAdapter(searchResults)
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException; matching relies on
     * User equality through contains.
     */
    private fun removeSelectedUsers(allUsers: ArrayList<User>, selectedUsers: ArrayList<User>) {
        val iterator = allUsers.iterator()
        while (iterator.hasNext()) {
            val user = iterator.next()
            if (selectedUsers.contains(user)) {
                iterator.remove()
            }
        }
    }

    fun displayUsers(usersList: ArrayList<User>) {
        // The caller's list is stored, not copied. In restricted mode that list is the activity's
        // allUsers, so the removal and prepend below change it in place.
        fetchedUsers = usersList
        if (fetchedUsers.isNotEmpty()) {
            searchGifLayout.visibility = View.GONE
            removeSelectedUsers(fetchedUsers, selectedUsers)
            // The name filter is applied only when the search bar is in use.
            if (!restrictGroup && !restrictUser) fetchedUsers = AppUtils.removeUsersWithEmptyFirstAndLastName(fetchedUsers, isSupervisor)
            noUsersTextView.visibility = View.GONE
            showSearchIcon()
            // The first result creates a selectable adapter with this activity as its selection
            // listener; later results reuse it and only swap the data.
            if (!this::userListAdapter.isInitialized) {
                userListAdapter = UsersListAdapter()
                userListAdapter.setSelectable(true)
                userListAdapter.setUserSelectListener(this)
                // Selected users are stripped out above and re-added at the front so each appears
                // once and on top; selected [A] with results [A,B,C] becomes [B,C] and then
                // [A,B,C].
                fetchedUsers.addAll(0, selectedUsers)
                userListAdapter.setUsers(fetchedUsers, singleSelect)
                userSearchRv.adapter = userListAdapter
            } else {
                fetchedUsers.addAll(0, selectedUsers)
                userListAdapter.setUsers(fetchedUsers, singleSelect)
                userListAdapter.notifyDataSetChanged()
            }
        } else {
            // On an empty result the list shrinks to just the selected users, so picks stay
            // visible while nothing matches.
            fetchedUsers.clear()
            if (this::userListAdapter.isInitialized) {
                if (selectedUsers.isNotEmpty()) fetchedUsers.addAll(selectedUsers)
                userListAdapter.setUsers(fetchedUsers, singleSelect)
                userListAdapter.notifyDataSetChanged()
            }
            Timer().cancel()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    // The same delayed check as in handleSearchResults, here reading fetchedUsers
                    // when the task runs.
                    if (fetchedUsers.isEmpty()) {
                        runOnUiThread {
                            showSearchIcon()
                            noUsersTextView.visibility = View.VISIBLE
                            noUsersTextView.setText(R.string.no_users_found)
                            if (searchEditText.text.trim().isEmpty()) noUsersTextView.visibility = View.GONE
                        }
                    }
                }
            }, 3000L)
        }
    }

    private fun addRecentShareContacts() {
        for (user in selectedUsers) {
            // Recorded by user id, once for each selected user.
            UserSearchDbHelper.addRecentShareContact(user.id, this)
        }
    }

    /**
     * Fetches members for each group and then their User records asynchronously. Each successful
     * group merges new, active users that have a phone into allUsers and redraws, so the list
     * grows group by group. Cancelled or faulted lookups are skipped silently.
     */
    fun loadUsersAndGroups(allUsers: ArrayList<User>?, allGroups: ArrayList<String>?) {
        if (allGroups != null && allGroups.size > 0 && allUsers != null) {
            showUserResolveProgress()
            for (groupId in allGroups) {
                Helper.getGroupMembers(this, groupId).continueWith { task ->
                    if (!task.isCancelled && !task.isFaulted) {
                        val members = task.result
                        Helper.getUsers(this@UserSearchActivity, members).continueWith { task1 ->
                            if (!task1.isCancelled && !task1.isFaulted) {
                                val users = task1.result
                                for (user in users) {
                                    // contains prevents duplicates when the same user belongs to
                                    // several groups or is already preset.
                                    if (!allUsers.contains(user) && user.isIsActive && (user.isHasPhone || (user.phone.length > 0))) allUsers.add(user)
                                }
                                displayUsers(allUsers)
                            }
                        }
                    }
                }
            }
        }
        // Runs at once, before any group lookup completes, so preset users appear without waiting
        // for the groups.
        if (allUsers != null && allUsers.size > 0) {
            showUserResolveProgress()
            displayUsers(allUsers)
        } else if (allUsers != null) {
            hideUserResolveProgress()
        }
    }
    fun setupClearButton() {
        clearIv.setOnClickListener {
            // Clearing the text fires afterTextChanged with blank text, which resets the lists;
            // this listener also hides the clear icon itself.
            searchEditText.text.clear()
            if (this::userListAdapter.isInitialized) userListAdapter.notifyDataSetChanged()
            searchResults.clear()
            noUsersTextView.visibility = View.GONE
            clearIv.visibility = View.GONE
        }
    }


    fun setupDoneButton() {
        // Returns RESULT_OK even when nothing is selected, with an empty "selectedUsers" list and
        // no "user" extra.
        doneView.setOnClickListener {
            val intent = Intent()
            intent.putExtra("selectedUsers", selectedUsers)
            if (selectedUsers.size > 0) {
                intent.putExtra("user", selectedUsers!![0])
            }
            addRecentShareContacts()
            setResult(Activity.RESULT_OK, intent)
            hideKeyboard()
            finish()
        }
    }
    fun showUserResolveProgress() {
        val pb = findViewById<ProgressBar>(R.id.user_resolve_progress)
        pb?.visibility = View.VISIBLE
    }

    // The first callback only reports the initial state and is not shown.
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!initialConnectivityReported) {
            initialConnectivityReported = true
            return
        }
        showConnectivityStatus(isConnected)
    }

    private fun showConnectivityStatus(isConnected: Boolean) {
        // The "connected" message hides itself after 3 seconds; the offline message stays until
        // the next change.
        noInternetTextView.visibility = View.VISIBLE
        if (isConnected) {
            noInternetTextView.setText(R.string.connected_successfully)
            Handler().postDelayed({ noInternetTextView.visibility = View.GONE }, 3000)
        } else {
            noInternetTextView.setText(R.string.no_internet_connection_available)
        }
    }

    override fun onUserSearchResult(usersList: ArrayList<User>) {
        // Any arriving result cancels the 30-second timeout toast before the result is routed by
        // mode.
        cancelTimeout()
        if (isFromChat) handleSearchResults(usersList)
        else displayUsers(usersList)
    }

    /**
     * Debounces typing: each non-blank edit cancels the pending task and schedules a new one 1500
     * ms later, so only the last edit in a burst searches. Typing "j" then "o" quickly cancels the
     * "j" task, and "jo" is searched 1.5 s after the "o".
     */
    private inner class SearchTextWatcher : TextWatcher {
        private var debounceTimer = Timer()
        private val debounceDelay = 1500L
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
            Log.d("textChange", "before $charSequence")
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            Log.d("textChange", "on $charSequence")
        }

        override fun afterTextChanged(editable: Editable?) {
            Log.d("textChange", "after $editable")
            if (editable.toString().trim().isNotEmpty()) {
                showSearchProgress()
                startTimeout()
                searchGifLayout.visibility = View.GONE
                clearIv.visibility = View.VISIBLE
                debounceTimer.cancel()
                // A new Timer is needed because the cancelled one cannot schedule again.
                debounceTimer = Timer()
                debounceTimer.schedule(
                    SearchDebounceTask(editable, this, this@UserSearchActivity),
                    debounceDelay
                )
            } else {
                // Blank text resets the list to just the selected users. The try catches the error
                // raised when fetchedUsers or userListAdapter is still uninitialized because no
                // result has arrived yet.
                try {
                    fetchedUsers.clear()
                    if (selectedUsers.size > 0) fetchedUsers.addAll(selectedUsers)
                    userListAdapter.setUsers(fetchedUsers, singleSelect)
                    userListAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    searchResults.clear()
                    chatsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                showSearchIcon()
                noUsersTextView.visibility = View.GONE
                // The placeholder GIF returns only when there are no selected users to show
                // instead.
                if (selectedUsers.size <= 0) showSearchGif()
            }
        }

        /**
         * Holds the live Editable, so the text is read when the task runs rather than when it was
         * scheduled.
         */
        private inner class SearchDebounceTask
            (
            private val editable: Editable?,
            private val watcher: SearchTextWatcher,
            private val activity: UserSearchActivity
        ) :
            TimerTask() {
            override fun run() {
                // At least two non-blank characters are required, so "a" never searches while "
                // ab" does, and the untrimmed text is what gets passed on.
                if (editable.toString().trim().length >= 2) {
                    // Cancels the watcher's current timer, which is the one running this task, so
                    // that timer's thread ends after this run.
                    watcher.debounceTimer.cancel()
                    activity.searchUsers(editable.toString())
                }
            }
        }
    }
    /**
     * Posted to the UI thread when the 30-second timeout fires. It stops the search spinner and
     * shows a short toast asking the user to check the connection.
     */
    private class NoInternetToastRunnable(private val activity: UserSearchActivity) : Runnable {
        override fun run() {
            activity.showSearchIcon()
            Toast.makeText(
                activity.applicationContext,
                R.string.check_internet_connection,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
