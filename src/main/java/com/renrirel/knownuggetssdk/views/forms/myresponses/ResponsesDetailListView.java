/*
 * Shows the responses of one form, either the ones the user sent or the ones they received, as a
 * list inside a host Activity that must implement EditFormsViewListener. At construction it reads
 * the form and its direction from the Activity's intent extras. It then attaches Firebase Realtime
 * Database child listeners whose adds, changes and removals update a DraftFormAdapter. That
 * adapter is ordered pending first, returned second, the rest last, and newest first within each
 * group. A FilterView dialog can swap the rows for filtered results, and while a filter is on,
 * live additions are held back. A 20-second timeout guards each filter search, and detaching the
 * view removes every listener and pending callback.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterView;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterViewCallback;
import com.renrirel.knownuggetssdk.customViews.filterView.formResponsePagination.FormResponseAdapter;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.utils.recyclerView.SimpleDividerItemDecoration;
import com.renrirel.knownuggetssdk.views.forms.SentReceivedFormResponseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.flow.Flow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

import app.forms.DraftFormAdapter;

import app.paging.FlowCollectHelper;

/**
 * A LinearLayout that inflates its own list layout and wires itself as the submit-button click
 * handler and as the adapter's row listener. The hosting Context must implement
 * EditFormsViewListener, otherwise construction fails.
 */
public
class ResponsesDetailListView
        extends LinearLayout
        implements View.OnClickListener, DraftFormAdapter.DraftFormListener {

    /**
     * One comparator serves the bulk sort in updateDraftForms and the live insertSorted/replaceAt
     * calls, so rows added later keep the same order as rows sorted in bulk.
     */
    private final Comparator<DraftForm> draftComparator = (a, b) ->
            compareDraftForms(a, b);
    /**
     * How long a filter search may run before the timeout runnable resets the list and shows a
     * timeout dialog: 20,000 ms, that is 20 seconds.
     */
    private static final long REFRESH_TIMEOUT_MS = 20_000L;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. startTimeout
     * and cancelTimeout both use it, and cancelling clears everything posted on it.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Callbacks the host Activity receives. initialize casts the Context to this type, so the host
     * is always the implementer.
     */
    public interface EditFormsViewListener {
        void onSubmitNewFormClicked(UserForm userForm);
        void onEditFormClicked(String formId, String timestamp, String formName, String senderId, DraftForm draftForm);
        void onEditFormLongClicked(String formId, String timestamp, String formName, String senderId, DraftForm draftForm);
        /**
         * Carries the criteria saved in the filter dialog. The view has already stored them in its
         * own fields and started the timeout before it calls this.
         */
        void onSearchClicked(@NonNull String searchQuery, @NonNull Long fromTimestamp, @NonNull Long toTimestamp, @NonNull List<String> draftForms, @Nullable String filterUserId, @Nullable String filterRoleId, @Nullable String filterStatus, boolean isFiltered);

    }

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private Button submitButton;
    private TextView labelView;
    ImageView filterIcon,filterActiveIcon;
    FrameLayout filteredLayout;
    private LinearLayout loadingLayout;
    /**
     * Set once in initialize from the Context and never reassigned, so it is non-null after
     * construction; the null checks before use are defensive.
     */
    private EditFormsViewListener listener;
    private UserForm userForm;
    /**
     * Chooses the database paths in loadResponses, the "received"/"sent" direction given to
     * FilterView, and whether the adapter gets read-only or sublist rows.
     */
    private boolean isReceivedForm = false;
    private DraftFormAdapter draftFormAdapter;
    private FormResponseAdapter responseAdapter;
    /**
     * Handed to the adapter when the form loads and again when a filter is reset.
     */
    private ArrayList responseForms = new ArrayList<>();
    /**
     * Holds the draft-form keys from the last saved filter; it is written only in the filter
     * callback.
     */
    private List draftForms;
    /**
     * Elapsed-realtime time of the last accepted submit tap, used by onClick to drop repeat taps.
     */
    private long lastClickTime = 0L;
    private int pageNumber = 1;

    /**
     * While true, onChildAdded does not insert live rows, so a filtered result set is not mixed
     * with new unfiltered entries. Changes and removals still apply by response key.
     */
    private  boolean filterApplied = false;
    FilterView filterView = new FilterView(this.getContext());
    ArrayList cachedDraftForms = new ArrayList();
    /**
     * The criteria from the last filter save, kept alongside the fromTimestamp/toTimestamp pair
     * below.
     */
    private String searchQuery, filterUserId, filterRoleId, filterStatus;
    private long fromTimestamp = 0L, toTimestamp = 0L;
    private String themeColor;
    private CoroutineScope mainScope = CoroutineScopeKt.MainScope();
    /**
     * Index-paired with responseListeners: loadResponses appends to both in the same call, so
     * entry i of each belongs together when onDetachedFromWindow removes them.
     */
    private final List<Query> responseQueries = new ArrayList<>();
    private final List<ChildEventListener> responseListeners = new ArrayList<>();


    /**
     * All three constructors pass through to initialize, so every route of creation inflates,
     * binds and starts loading the same way.
     */
    public ResponsesDetailListView(Context iContext) {
        super(iContext);

        initialize(iContext, null);
    }

    public ResponsesDetailListView(Context iContext, AttributeSet iAttributeSet) {
        super(iContext, iAttributeSet);

        initialize(iContext, iAttributeSet);
    }

    public ResponsesDetailListView(Context iContext, AttributeSet iAttributeSet, int iDefaultStyle) {
        super(iContext, iAttributeSet, iDefaultStyle);

        initialize(iContext, iAttributeSet);
    }

    // Accessors used by the item click listener in ResponsesDetailListViewItemClickListener
    static DraftFormAdapter adapterOf(ResponsesDetailListView view) {
        // Package-private static access so ResponsesDetailListViewItemClickListener can read the private adapter
        // without a getter on the instance.
        return view.draftFormAdapter;
    }

    /**
     * Gives the same package-level access to the host listener. It is non-null for any fully
     * constructed view, because initialize rejects a Context that isn't an EditFormsViewListener.
     */
    static EditFormsViewListener listenerOf(ResponsesDetailListView view) {
        return view.listener;
    }

    /**
     * Only a RESULT_OK with request code 115 or 116 finishes the host Activity. Other codes and
     * non-OK results do nothing. A failed cast or finish is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 115) {
                try {
                    getAppCompactActivity().finish();
                } catch (Exception e) {
                }
            } else if (requestCode == 116) {
                try {
                    getAppCompactActivity().finish();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so each attach/detach cycle
        // registers exactly once for FilterHighlightEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (AppResources.id.bSubmitNewForm == v.getId()) {
            // Drops taps that come within 1000 ms of the last accepted one. For example, with a
            // tap accepted at 5000 ms, a tap at 5600 is ignored, and one at 6100 is accepted
            // because 6100 - 5000 = 1100. elapsedRealtime is monotonic, so changes to the wall
            // clock don't affect this.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            // Only accepted taps move the reference time, so a burst of ignored taps can't keep
            // pushing the window forward.
            lastClickTime = SystemClock.elapsedRealtime();
            submitNewForm();

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching tears down everything the view started: filter dialog data, the EventBus
        // subscription, any pending timeout, and every database listener with its keepSynced flag.
        if (filterView != null) {
            filterView.resetFilterData();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        cancelTimeout();
        // Relies on the pairing of responseQueries and responseListeners: the i-th listener is
        // removed from the i-th query. Clearing both lists afterwards keeps them aligned if the
        // view attaches again.
        for (int i = 0; i < responseQueries.size(); i++) {
            responseQueries.get(i).keepSynced(false);
            responseQueries.get(i).removeEventListener(responseListeners.get(i));
        }
        responseQueries.clear();
        responseListeners.clear();
    }

    /**
     * Forwards the tapped row together with the form's key and name. The tap is dropped if either
     * the listener or the loaded form is missing.
     */
    @Override
    public void onEditFormClicked(DraftForm draftForm) {
        if (listener != null) {
            if (userForm != null) {
                listener.onEditFormClicked(userForm.getKey(), draftForm.getTimeStamp(), userForm.getName(), draftForm.getUserId(), draftForm);
            }
        }
    }

    /**
     * Same forwarding as a normal tap, sent to the host's long-press callback.
     */
    @Override
    public void onEditFormLongClicked(DraftForm draftForm) {
        if (listener != null) {
            if (userForm != null) {
                listener.onEditFormLongClicked(userForm.getKey(), draftForm.getTimeStamp(), userForm.getName(), draftForm.getUserId(), draftForm);
            }
        }
    }

    @Override
    public void onViewAllClicked(UserForm userForm) {

    }


    /**
     * Opens the filter dialog for this form's key in the sent or received direction. It needs
     * userForm to be loaded, because its key is read without a null check.
     */
    public void onFilteredClicked() {
        String filterFrom = isReceivedForm ? "received" : "sent";
        filterView.onFilterViewClicked(userForm.getKey(), filterFrom, true, new FilterViewCallback() {
            @Override
            public void onSaveClicked(@NonNull String searchQuery, long fromTimestamp, long toTimestamp, @NonNull List<String> draftFormKeys, @Nullable String filterUserId, @Nullable String filterRoleId, @Nullable String filterStatus, boolean IsFiltered) {
                // A true flag here takes the reset path. Otherwise the saved criteria are stored
                // and a search is started.
                if (IsFiltered) {
                    //reset the filter here
                    filterApplied = false;
                    if (draftFormAdapter != null) {
                        // Builds a fresh DraftFormAdapter on the RecyclerView, which drops the
                        // filtered rows, and turns the filter indicator back to the plain icon
                        // before refilling from responseForms.
                        setUpAdapter();
                        showResults();
                        setFilterIconVisibility(GONE, VISIBLE);
                        if(isReceivedForm) {
                            draftFormAdapter.setReadOnlyForms(responseForms);
                        }else{
                            draftFormAdapter.setSublistForms(responseForms);
                        }
                        draftFormAdapter.notifyDataSetChanged();
                    }

                }

                else {
                    // Keeps the criteria on the view, then starts the 20-second timeout before
                    // handing the search to the host. The timeout is cancelled when filter results
                    // arrive or a paging load state settles.
                    ResponsesDetailListView.this.searchQuery = searchQuery;
                    ResponsesDetailListView.this.fromTimestamp = fromTimestamp;
                    ResponsesDetailListView.this.toTimestamp = toTimestamp;
                    ResponsesDetailListView.this.draftForms = draftFormKeys;
                    ResponsesDetailListView.this.filterUserId = filterUserId;
                    ResponsesDetailListView.this.filterRoleId = filterRoleId;
                    ResponsesDetailListView.this.filterStatus = filterStatus;
                    startTimeout();
                    if (listener != null) {
                        listener.onSearchClicked(searchQuery, fromTimestamp, toTimestamp, draftFormKeys, filterUserId, filterRoleId, filterStatus, IsFiltered);
                    }
                }
            }

            @Override
            public void onSaveClicked(boolean IsFiltered) {

            }

            @Override
            public void onFilterRPCDataReceived(@Nullable ArrayList data) {
                Log.d("formFilterData", "" + data);
                // Any arrival, even a null list, cancels the pending timeout and hides the loading
                // layout before the data is used.
                cancelTimeout();
                hideLoading();
                ArrayList dataList = new ArrayList<>();
                if (data != null) {
                    for (Object object : data) {
                        // Each element is serialised to a Gson JSON tree and read back as
                        // ResponsesForm, which turns generic map-shaped objects into typed model
                        // instances.
                        JsonElement element = new Gson().toJsonTree(object);
                        ResponsesForm responsesForm = new Gson().fromJson(element, ResponsesForm.class);
                        dataList.add(responsesForm);
                        Log.d("formFilterData", "" + responsesForm.getResponseId());
                    }
                    // Filtered rows replace the adapter contents through the same conversion and
                    // status ordering used for live rows.
                    updateDraftForms(dataList,true);

                    // With no paging adapter, it only resets the layout manager and adds the
                    // divider once. Otherwise the paging adapter is told to refresh.
                    if(responseAdapter==null){
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                        SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(getContext());
                        recyclerView.setLayoutManager(mLayoutManager);
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(dividerItemDecoration);
                        }

                    }else {
                        responseAdapter.refresh();

                    }
                    // Set after the rows are in place, so later onChildAdded events are held back
                    // until a reset or a timeout clears the flag.
                    filterApplied = true;
                } else {
                    // A null result still counts as an applied filter and shows the "no content"
                    // message in place of the list.
                    filterApplied = true;
                    setNoEditedForms(getContext().getString(AppResources.string.no_content_in_list));
                }

            }

            @Override
            public void onFilteredDataCancelled() {

            }

        });
    }

    /**
     * Keeps the theme colour and gives both filter icons a variant that stands out against it:
     * ic_search_form when ColorUtil.isColorDark reports true, otherwise ic_search_form_black. The
     * plain filter icon is then made visible.
     */
    public void setColor(String themeColor) {
        this.themeColor = themeColor;
        if (ColorUtil.isColorDark(themeColor)) {
            filterIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_search_form));
            filterActiveIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_search_form));

        } else {
            filterIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_search_form_black));
            filterActiveIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), AppResources.drawable.ic_search_form_black));
        }
        filterIcon.setVisibility(VISIBLE);
    }
    /**
     * Hides the list and shows the given message. Each view is checked for null, so the method is
     * harmless before binding.
     */
    private void setNoEditedForms(String message) {
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(VISIBLE);
            emptyText.setText(message);
        }

    }

    /**
     * Replaces the RecyclerView's adapter with a paging adapter, then passes each PagingData the
     * flow delivers to it. The paging adapter reads userForm, so the form must have loaded from
     * the intent first.
     */
    public void setPagingData(LifecycleOwner lifecycleOwner, Flow<PagingData<ResponsesForm>> paging_data) {
        setUpPagingAdapter();

        FlowCollectHelper.INSTANCE.collect(paging_data, pagingData -> {
            return submitPagingData(lifecycleOwner,pagingData);

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHighlightedFilter(FilterHighlightEvent event) {
        if ((event.getPageType().equals("sent_form")) || (event.getPageType().equals("received"))) {
            if(event.isFiltered()){
                setFilterIconVisibility(VISIBLE, GONE);
            }
            else {
                setFilterIconVisibility(GONE, VISIBLE);
            }

        }

    }

    /**
     * Ties the submission to the owner's lifecycle so paging stops with it. The Unit return only
     * satisfies the Kotlin function type of the collector callback.
     */
    private Unit submitPagingData(LifecycleOwner lifecycleOwner, PagingData pagingData) {
        responseAdapter.submitData(lifecycleOwner.getLifecycle(), pagingData);
        return null;
    }


    /**
     * Throws ClassCastException if the Context isn't an AppCompatActivity. The callers in this
     * class wrap it in try/catch.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Loads the form description from the host Activity's intent. With no extras it shows an error
     * toast and returns, leaving userForm null and starting no listeners.
     */
    private void getEditedForms() {


        Intent iIntent = ((Activity) (this.getContext())).getIntent();
        Bundle extras = iIntent.getExtras();
        if (extras == null) {
            this.showToast(this.getContext().getString(AppResources.string.error_retrieving_data));
            return;
        }

        // "user_form" must be a serialised UserForm. "isReceivedForm" defaults to false, that is
        // the sent list.
        this.userForm = (UserForm) extras.getSerializable("user_form");
        this.isReceivedForm = extras.getBoolean("isReceivedForm", false);
        setToolbar(this.userForm != null ? this.userForm.getName() : null);

        if (this.userForm != null) {
            // Received rows name their submitter, sent rows their state, as the filter's reset shows them.
            if (isReceivedForm) draftFormAdapter.setReadOnlyForms(responseForms); else draftFormAdapter.setSublistForms(responseForms);
            // The first call uses no role and covers the user's own list. For received forms, each
            // location role adds its own role-level list, so one form can have several live
            // listeners feeding the same adapter.
            loadResponses(getContext(), this.userForm.getKey(), isReceivedForm, null);
            if (this.userForm.getLocationRoleList()!=null&&this.userForm.getLocationRoleList().size()>0) {
                for (String role : this.userForm.getLocationRoleList()) {
                    loadResponses(getContext(), this.userForm.getKey(), isReceivedForm, role);
                }
            }
        }
    }

    /**
     * Validates the host, then inflates and binds views before building the adapter, because
     * setUpAdapter needs recyclerView. The adapter must exist before getEditedForms, which hands
     * it the first rows.
     */
    private void initialize(Context iContext, AttributeSet iAttrs) {
        // Fails fast with a RuntimeException rather than keep a view whose callbacks could not
        // reach anyone.
        if (!(iContext instanceof EditFormsViewListener)) {
            throw new RuntimeException(iContext.toString() + " must implement FormsListViewListener");
        }

        this.listener = (EditFormsViewListener) iContext;

        View inflatedView = LayoutInflater.from(iContext).inflate(AppResources.layout.view_list, this, true);
        bindViews(inflatedView);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));

        setUpAdapter();
        getEditedForms();
    }
    /**
     * The first argument sets the active-filter layout and the second the plain filter icon;
     * callers pass (VISIBLE, GONE) for filtered and (GONE, VISIBLE) for unfiltered.
     */
    private void setFilterIconVisibility(int filteredIconVisibility, int filterIconVisibility) {
        if (filteredLayout != null) {
            this.filteredLayout.setVisibility(filteredIconVisibility);
        }
        if (filterIcon != null) {
            this.filterIcon.setVisibility(filterIconVisibility);
        }

    }

    /**
     * Counterpart of showLoading: removes the loading layout and brings the list back to VISIBLE.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            this.loadingLayout.setVisibility(GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }

    }

    /**
     * Creates a FormResponseAdapter with the form's key, name and direction plus this view as its
     * row listener, and installs it with a new layout manager. From then on the paging adapter,
     * not the DraftFormAdapter, is what the list shows.
     */
    private void setUpPagingAdapter() {
        responseAdapter = new FormResponseAdapter();
        responseAdapter.setFormInfo(userForm.getKey(), userForm.getName(), isReceivedForm,this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(responseAdapter);

        // Every change in the paging adapter's load states goes through onLoadStateChanged, which
        // drives the loading, empty and timeout handling.
        responseAdapter.addLoadStateListener(combinedLoadStates -> {
            {
                return onLoadStateChanged(combinedLoadStates);
            }
        });
    }

    /**
     * Looks only at the refresh state. Loading shows the spinner. NotLoading cancels the timeout
     * and hides loading, adding the "no results" message when the adapter is empty. Any other
     * state, such as an error, cancels the timeout and hides loading without a message.
     */
    private Unit onLoadStateChanged(CombinedLoadStates combinedLoadStates) {
        if (combinedLoadStates.getRefresh() instanceof LoadState.Loading) {
            showLoading();

        } else if (combinedLoadStates.getRefresh() instanceof LoadState.NotLoading) {
            if (responseAdapter.getItemCount() == 0) {
                cancelTimeout();
                setNoEditedForms(getContext().getString(AppResources.string.no_results_found));
                hideLoading();
            } else {
                cancelTimeout();
                hideLoading();
            }

        } else {
            cancelTimeout();
            hideLoading();

        }
        return null;
    }
    /**
     * Posts a one-shot runnable after REFRESH_TIMEOUT_MS. If nothing cancels it first, it clears
     * the filter flag, shows the list, announces an unfiltered state and shows a timeout dialog.
     */
    private void startTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterApplied = false;
                    showResults();
                    // The "issue" page type matches neither value that showHighlightedFilter
                    // checks, so this view's own subscriber leaves the icons unchanged.
                    EventBus.getDefault().post(new FilterHighlightEvent(false,"issue"));
                    AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(AppResources.string.timeout));
                    cancelTimeout();
                }
            }, REFRESH_TIMEOUT_MS);
        }
    }
    /**
     * Shows the list and hides the empty message, without touching the loading layout.
     */
    private void showResults() {
        if (recyclerView != null) {
            this.recyclerView.setVisibility(VISIBLE);
        }
        if (emptyText != null) {
            this.emptyText.setVisibility(GONE);
        }

    }

    /**
     * Hides the list and shows the empty message when there are no editable forms
     */
    private void showNoEditableForms() {
        if (recyclerView != null) {
            this.recyclerView.setVisibility(GONE);
        }
        if (emptyText != null) {
            this.emptyText.setVisibility(VISIBLE);
            emptyText.setText(AppResources.string.no_editable_forms);
        }
    }

    /**
     * The toolbar and submit button are used without null checks, so the inflated layout must
     * contain them. The filter views and loading layout are checked for null wherever they are
     * used.
     */
    private void bindViews(View containerView) {
        this.toolbar = containerView.findViewById(AppResources.id.toolbar);
        this.toolbar.setVisibility(VISIBLE);
        this.toolbarTitle = containerView.findViewById(AppResources.id.toolbarTv);

        this.recyclerView = containerView.findViewById(AppResources.id.rvList);
        this.emptyText = containerView.findViewById(AppResources.id.tvEmptyList);
        this.progressBar = containerView.findViewById(AppResources.id.progressBar);
        this.submitButton = containerView.findViewById(AppResources.id.bSubmitNewForm);
        this.labelView = containerView.findViewById(AppResources.id.tvLabel);

        this.filterIcon = containerView.findViewById(AppResources.id.ivFilter);
        this.filterActiveIcon = containerView.findViewById(AppResources.id.ivFilterActive);
        this.filteredLayout = containerView.findViewById(AppResources.id.flFiltered);
        this.loadingLayout = containerView.findViewById(AppResources.id.llLoading);

        bindClickListeners();
        submitButton.setOnClickListener(this);
    }



    /**
     * Each call creates a new DraftFormAdapter, so earlier rows are discarded. This is how the
     * filter reset clears filtered results.
     */
    private void setUpAdapter() {
        draftFormAdapter = new DraftFormAdapter();
        draftFormAdapter.setFormListener(this);
        draftFormAdapter.setBottomReachedListener(new DraftFormAdapter.BottomReachedListener() {
            @Override
            public void onBottomReached(int position) {

            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // RecyclerView keeps its item decorations across adapter swaps, so the divider is added
        // only when none exists, which avoids stacked dividers on repeated calls.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        recyclerView.setAdapter(draftFormAdapter);


    }


    /**
     * Installs the view's toolbar as the Activity's action bar with an up arrow that triggers the
     * Activity's back handling. Any failure, including a host that isn't an AppCompatActivity, is
     * swallowed so the list still shows.
     */
    private void setToolbar(String title) {

        try {
            // The bar shows the form's name (toolbarTv), not the app's.
            this.toolbar.setTitle("");
            getAppCompactActivity().setSupportActionBar(this.toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {

                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                this.toolbarTitle.setText(title);
                applyToolbarColor();
                this.toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) getContext()).onBackPressed();
                    }
                });

            }
            if (getAppCompactActivity().getWindow() != null) {
                // Starts the screen with the soft keyboard hidden.
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the app colour from ColorUtil.getColorCode. When it is reported dark, the title is
     * white. Otherwise the title uses the primary text colour and the up arrow becomes the
     * ic_arrow_back drawable.
     */
    private void applyToolbarColor() {
        String colorCode = ColorUtil.getColorCode(getContext());
        if (toolbarTitle != null) {
            if (ColorUtil.isColorDark(colorCode)) {
                toolbarTitle.setTextColor(getResources().getColor(AppResources.color.colorWhite));
            } else {
                toolbarTitle.setTextColor(getResources().getColor(AppResources.color.knColorPrimaryText));
                if (getAppCompactActivity().getSupportActionBar() != null) {
                    getAppCompactActivity().getSupportActionBar().setHomeAsUpIndicator(AppResources.drawable.ic_arrow_back);
                }

            }
        }
    }
    private void showLoading() {
        if (loadingLayout != null) {
            this.loadingLayout.setVisibility(VISIBLE);
        }
        if (recyclerView != null) {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the loading
            // layout covers it.
            recyclerView.setVisibility(INVISIBLE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(GONE);
        }

    }
    /**
     * Opening the filter needs a connection, since the search runs remotely. Offline, a toast is
     * shown and nothing opens.
     */
    private void onFilterIconClicked(View view) {
        if (NetworkUtils.isConnected(getContext())) {
            onFilteredClicked();
        } else {
            showToast(getContext().getString(AppResources.string.check_internet_connection));
        }

    }

    /**
     * Tapping the active-filter layout opens the same dialog under the same connectivity check, so
     * the user can change or reset the current filter.
     */
    private void onFilteredLayoutClicked(View view) {
        if (NetworkUtils.isConnected(getContext())) {
                onFilteredClicked();
        } else {
            showToast(getContext().getString(AppResources.string.check_internet_connection));
        }

    }

    private void bindClickListeners() {
        if (filterIcon != null) {
            filterIcon.setOnClickListener(view -> onFilterIconClicked(view));
        }
        if (filteredLayout != null) {
            filteredLayout.setOnClickListener(view -> onFilteredLayoutClicked(view));
        }
    }
    /**
     * removeCallbacksAndMessages(null) clears every pending post on timeoutHandler, so overlapping
     * startTimeout calls are all cancelled by one call.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Passes the current form to the host, null if the intent carried none.
     */
    private void submitNewForm() {
        if (this.listener != null) {
            this.listener.onSubmitNewFormClicked(this.userForm);
        }
    }

    public void showToast(String message) {
        Toast iToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        iToast.show();
    }

    /**
     * Turns stored timestamp text into milliseconds, falling back to 0. For example, "1700" parses
     * directly to 1700, "1.5E3" fails the long parse and becomes 1500 through the double parse,
     * and null, "null" or "abc" all give 0, which sorts them as oldest.
     */
    private static long parseTimestamp(String ts) {
        if (ts == null) return 0L;
        try {
            return Long.parseLong(ts);
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(ts);
            } catch (Exception ignored) {
                return 0L;
            }
        }
    }

    /**
     * Compares b to a, so larger timestamps come first: newest first.
     */
    private static int compareByTimestamp(DraftForm a, DraftForm b) {
        long tb = parseTimestamp(b.getTimeStamp());
        long ta = parseTimestamp(a.getTimeStamp());
        return Long.compare(tb, ta);
    }
    /**
     * Ranks rows by status, compared case-insensitively, with a missing status counting as none:
     * "pending" first, "returned" second, everything else last, and newest first within each
     * group. For example, pending@100, done@500, returned@300, pending@200 sort as pending@200,
     * pending@100, returned@300, done@500.
     */
    private static int compareDraftForms(DraftForm a, DraftForm b) {

        String sa = a.getStatus() == null ? "" : a.getStatus().toLowerCase();
        String sb = b.getStatus() == null ? "" : b.getStatus().toLowerCase();
        boolean aIsPending = sa.equals("pending");
        boolean bIsPending = sb.equals("pending");
        if (aIsPending && bIsPending) {
            return Long.compare(parseTimestamp(b.getTimeStamp()), parseTimestamp(a.getTimeStamp()));
        }
        if (aIsPending) return -1;
        if (bIsPending) return 1;

        boolean aIsReturned = sa.equals("returned");
        boolean bIsReturned = sb.equals("returned");
        if (aIsReturned && bIsReturned) {
            return Long.compare(parseTimestamp(b.getTimeStamp()), parseTimestamp(a.getTimeStamp()));
        }
        if (aIsReturned) return -1;
        if (bIsReturned) return 1;
        return Long.compare(parseTimestamp(b.getTimeStamp()), parseTimestamp(a.getTimeStamp()));
    }

    /**
     * Runs only for a non-null list with an adapter present and the filtered flag set. It converts
     * each ResponsesForm to a DraftForm stamped with the current form's key, sorts the rows, and
     * replaces the adapter contents in read-only or sublist mode.
     */
    private void updateDraftForms(ArrayList iResponseForms, boolean isFiltered ) {
        if (iResponseForms != null && (draftFormAdapter != null&&isFiltered)) {
            List<DraftForm> draftForms =
                    new ArrayList<>(iResponseForms.size());

            for (Object item : iResponseForms) {
                // Every element must be a ResponsesForm; anything else throws ClassCastException
                // here.
                ResponsesForm rf = (ResponsesForm) item;

                DraftForm df = new DraftForm();
                df.setFormId(this.userForm != null ? this.userForm.getKey() : null);
                df.setTimeStamp(String.valueOf(rf.getCreatedAt()));
                df.setName(rf.getName());
                df.setDraftFormMap(rf.getResponsesFormMap());
                df.setUserId(rf.getUserId());
                df.setSenderId(rf.getSenderId());
                df.setEditStatus(rf.getEditStatus());
                df.setIsEdited(rf.isIsEdited());
                df.setResponseKey(rf.getResponseId());
                df.setSno(rf.getSno());
                df.setLocName(SentReceivedFormResponseHelper.resolveLocationName(rf.getLocationId()));
                df.setReceiverRoles(SentReceivedFormResponseHelper.resolveRolesName(rf.getReceiverRoles()));
                df.setSenderName(rf.getSenderName());
                df.setStatus(rf.getStatus());
                df.setReceiverName(rf.getReceiverName());


                draftForms.add(df);
            }

            // An empty list shows the "no editable forms" message and leaves the adapter's
            // previous rows in place.
            if (draftForms.isEmpty()) {
                showNoEditableForms();

            } else {
                // If sorting by status throws, the rows are sorted again by timestamp alone,
                // newest first, so they still reach the adapter in a usable order.
                try {
                    Collections.sort(draftForms, draftComparator);
                } catch (Exception ex) {
                    Collections.sort(draftForms, (a, b) -> compareByTimestamp(a, b));
                }
                if(isReceivedForm){
                    this.draftFormAdapter.setReadOnlyForms(draftForms);
                }else{
                    this.draftFormAdapter.setSublistForms(draftForms);
                }
                this.draftFormAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Attaches one live child listener for a form's responses list and records the query/listener
     * pair for removal on detach. If the organisation key, user id or form key is null or empty,
     * it returns without attaching anything.
     */
    private void loadResponses(Context context, String formKey, boolean isReceived, String locationRole) {

        String clientKey = DataUtils.getOrganization(context);
        String userId = Helper.getUserUid(context);
        if (clientKey == null || clientKey.isEmpty()
                || userId == null || userId.isEmpty()
                || formKey == null || formKey.isEmpty()) {
            return;
        }
        Query responsesRef = null;
        // Sent lists read the user's submittedResponses under forms/Lookups. Received lists read
        // receivedResponses either under the user or, when a location role is given, under
        // forms/locationForms/Lookups/<role>. The role only matters for received lists.
        if (!isReceived) {
            responsesRef =  Helper.clientOrgRef(context)
                    .child(clientKey)
                    .child("forms")
                    .child("Lookups")
                    .child(userId)
                    .child("submittedResponses")
                    .child((formKey));

        } else {
            if(locationRole!=null&&!locationRole.isEmpty()){
                responsesRef = Helper.clientOrgRef(context)
                        .child(clientKey)
                        .child("forms")
                        .child("locationForms")
                        .child("Lookups")
                        .child(locationRole)
                        .child("receivedResponses")
                        .child((formKey));
            }else {
                responsesRef = Helper.clientOrgRef(context)
                        .child(clientKey)
                        .child("forms")
                        .child("Lookups")
                        .child(userId)
                        .child("receivedResponses")
                        .child((formKey));
            }
        }
        // Asks Firebase to keep this location's data synced in its local cache while the view
        // lives. onDetachedFromWindow turns this off again.
        responsesRef.keepSynced(true);

        responseQueries.add(responsesRef);
        // addChildEventListener returns the listener it was given, so the stored object is exactly
        // the one removeEventListener needs later.
        responseListeners.add(responsesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                ResponsesForm form = new ResponsesForm();
                form.setKey(snapshot.getKey());
                form.setResponseId(snapshot.getKey());
                try {
                    // The fields are read inside one try. A failed cast, or a value that isn't a
                    // map, stops reading at that point: fields set earlier stay, later ones remain
                    // unset, and the row is still built and inserted.
                    HashMap map = (HashMap) snapshot.getValue();
                    form.setCreatedAt((Long) map.get("createdAt"));
                    form.setName((String) map.get("userName"));
                    form.setResponsesFormMap(map);
                    form.setUserId((String) map.get("userId"));
                    form.setSenderId((String) map.get("senderId"));
                    // Optional fields are read only when present, and editStatus and isEditing
                    // also only when they have the expected type, so missing keys leave the
                    // model's defaults.
                    if (map.containsKey("editStatus")) {
                        if (map.get("editStatus") instanceof String) {
                            form.setEditStatus((String) map.get("editStatus"));
                        }
                    }
                    if (map.containsKey("isEditing")) {
                        if (map.get("isEditing") instanceof Boolean) {
                            form.setIsEdited((Boolean) map.get("isEditing"));
                        }
                    }
                    if (map.containsKey("sno")) {
                        form.setSno((String) map.get("sno"));
                    }
                    if(map.containsKey("senderName")) {
                        form.setSenderName((String) map.get("senderName"));
                    }
                    if(map.containsKey("locationId")) {
                        form.setLocationId((String) map.get("locationId"));
                    }
                    if(map.containsKey("receiverRoles")) {
                        form.setReceiverRoles((HashMap) map.get("receiverRoles"));
                    }
                    if(map.containsKey("status")) {
                        form.setStatus((String) map.get("status"));
                    }
                    if(map.containsKey("receiverName")) {
                        form.setReceiverName((String) map.get("receiverName"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                DraftForm d = toDraftForm(form);
                // While a filter is applied, new children are not shown. They appear again only
                // after the list is rebuilt by a reset.
                if (!filterApplied) {
                    draftFormAdapter.insertSorted(d, draftComparator);
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                ResponsesForm form = new ResponsesForm();
                form.setKey(snapshot.getKey());
                form.setResponseId(snapshot.getKey());
                try {
                    HashMap map = (HashMap) snapshot.getValue();
                    form.setCreatedAt((Long) map.get("createdAt"));
                    form.setName((String) map.get("userName"));
                    form.setResponsesFormMap(map);
                    form.setUserId((String) map.get("userId"));
                    form.setSenderId((String) map.get("senderId"));
                    if (map.containsKey("editStatus")) {
                        if (map.get("editStatus") instanceof String) {
                            form.setEditStatus((String) map.get("editStatus"));
                        }
                    }
                    if (map.containsKey("isEditing")) {
                        if (map.get("isEditing") instanceof Boolean) {
                            form.setIsEdited((Boolean) map.get("isEditing"));
                        }
                    }
                    if (map.containsKey("sno")) {
                        form.setSno((String) map.get("sno"));
                    }
                    if(map.containsKey("senderName")) {
                        form.setSenderName((String) map.get("senderName"));
                    }
                    if(map.containsKey("locationId")) {
                        form.setLocationId((String) map.get("locationId"));
                    }
                    if(map.containsKey("receiverRoles")) {
                        form.setReceiverRoles((HashMap) map.get("receiverRoles"));
                    }
                    if(map.containsKey("status")) {
                        form.setStatus((String) map.get("status"));
                    }
                    if(map.containsKey("receiverName")) {
                        form.setReceiverName((String) map.get("receiverName"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                int idx = draftFormAdapter.indexOfResponseKey(form.getResponseId());
                if (idx != -1) {
                    DraftForm d = toDraftForm(form);
                    draftFormAdapter.replaceAt(idx, d, draftComparator);
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                ResponsesForm form = new ResponsesForm();
                form.setKey(snapshot.getKey());
                form.setResponseId(snapshot.getKey());
                try {
                    HashMap map = (HashMap) snapshot.getValue();
                    form.setCreatedAt((Long) map.get("createdAt"));
                    form.setName((String) map.get("userName"));
                    form.setResponsesFormMap(map);
                    form.setUserId((String) map.get("userId"));
                    form.setSenderId((String) map.get("senderId"));
                    if (map.containsKey("editStatus")) {
                        if (map.get("editStatus") instanceof String) {
                            form.setEditStatus((String) map.get("editStatus"));
                        }
                    }
                    if (map.containsKey("isEditing")) {
                        if (map.get("isEditing") instanceof Boolean) {
                            form.setIsEdited((Boolean) map.get("isEditing"));
                        }
                    }
                    if (map.containsKey("sno")) {
                        form.setSno((String) map.get("sno"));
                    }
                    if(map.containsKey("senderName")) {
                        form.setSenderName((String) map.get("senderName"));
                    }
                    if(map.containsKey("locationId")) {
                        form.setLocationId((String) map.get("locationId"));
                    }
                    if(map.containsKey("receiverRoles")) {
                        form.setReceiverRoles((HashMap) map.get("receiverRoles"));
                    }
                    if(map.containsKey("status")) {
                        form.setStatus((String) map.get("status"));
                    }
                    if(map.containsKey("receiverName")) {
                        form.setReceiverName((String) map.get("receiverName"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int idx = draftFormAdapter.indexOfResponseKey(form.getResponseId());
                if (idx != -1) {
                    draftFormAdapter.removeAt(idx);
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        }));
    }
        /**
         * Builds the adapter row for one response, stamped with the current form's key. createdAt
         * is stored as text, which parseTimestamp reads back when sorting. Location and
         * receiver-role ids are turned into names through SentReceivedFormResponseHelper.
         */
        private DraftForm toDraftForm(ResponsesForm rf) {
            DraftForm df = new DraftForm();
            df.setFormId(this.userForm != null ? this.userForm.getKey() : null);
            df.setTimeStamp(String.valueOf(rf.getCreatedAt()));
            df.setName(rf.getName());
            df.setDraftFormMap(rf.getResponsesFormMap());
            df.setUserId(rf.getUserId());
            df.setSenderId(rf.getSenderId());
            df.setEditStatus(rf.getEditStatus());
            df.setIsEdited(rf.isIsEdited());
            df.setResponseKey(rf.getResponseId());
            df.setSno(rf.getSno());
            df.setLocName(SentReceivedFormResponseHelper.resolveLocationName(rf.getLocationId()));
            df.setReceiverRoles(SentReceivedFormResponseHelper.resolveRolesName(rf.getReceiverRoles()));
            df.setSenderName(rf.getSenderName());
            df.setStatus(rf.getStatus());
            df.setReceiverName(rf.getReceiverName());
            return df;
        }

    }
