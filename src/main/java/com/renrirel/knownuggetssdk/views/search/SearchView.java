/*
 * Provides a search screen as a layout view: the typed query is written as a request record to a
 * Firebase Realtime Database path, and the view listens on a matching response path for the
 * server's answer. That answer settles a Bolts task, which the chain in submitSearch extends in
 * order. The chain filters nuggets, fetches their authors, checks feed items to mark entries read,
 * and fills a RecyclerView. The fields searchTask, activeListeners, feedWrapper and the two
 * session ids are shared between the request, the listener, the chain and the click handlers. A 15
 * second timer resets the UI if no answer arrives. Clicks on results are routed to different
 * screens depending on the nugget's classification type and whether it is in the user's feed.
 */
package com.renrirel.knownuggetssdk.views.search;

import feed.FeedAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.fbHelpers.notification.NotificationHelper;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.SearchResponse;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item clicks from NewSearchAdapter come back to this view, because setRecyclerView registers it
 * as the adapter's FeedItemListener.
 */
public class SearchView extends RelativeLayout implements View.OnClickListener, FeedAdapter.FeedItemListener {
    private EditText searchField;
    private FrameLayout searchButton;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private NewSearchAdapter adapter;
    /**
     * Holds the hosting context only when it implements SearchViewListener; otherwise setListener
     * catches the ClassCastException and this stays null.
     */
    private SearchViewListener listener;
    /**
     * requestUsers fills this with the filtered nuggets and setUsersInFeedWrapper adds their
     * authors; buildFeedList pairs the two lists by index, so both must keep the same order.
     */
    private FeedWrapper feedWrapper = new FeedWrapper();
    private FrameLayout progressLayout;
    /**
     * Maps each DatabaseReference to the ValueEventListener attached to it. The map uses raw
     * types, so entries are cast back when the listener is removed.
     */
    private HashMap activeListeners = new HashMap();
    private ImageView clearButton;
    /**
     * Both settle paths, setResult in valueListener and setError in setSearchError, first check
     * isCompleted, so each task is settled at most once even if the response node changes again.
     */
    private TaskCompletionSource searchTask;
    private String searchQuery;
    /**
     * mainSessionId is fixed once per view in init, while subSessionId is the push key of the
     * latest request; both go into every analytics bundle so events can be grouped per view and
     * per search.
     */
    private String mainSessionId;
    private String subSessionId;
    /**
     * Milliseconds from SystemClock.elapsedRealtime at the last handled editor action, used for
     * the 100 ms debounce.
     */
    private long lastSubmitTime;
    /**
     * A new Handler and Runnable are created by each startTimeout call and cleared through
     * removeTimeout.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * 15000 ms, i.e. the UI gives up waiting after 15 seconds.
     */
    private final int timeoutMillis = 15000;


    /**
     * All three constructors hand off to init, so the setup is the same however the view is
     * created.
     */
    public SearchView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * setListener runs before inflation because it only needs the context. bindViews must run
     * after inflate, since it looks up the inflated children.
     */
    private void init(Context context, AttributeSet attributeSet) {
        setListener(context);
        // With attachToRoot true, inflate returns this view itself, so the findViewById calls in
        // bindViews search this view's own children.
        View v = LayoutInflater.from(context).inflate(AppResources.layout.view_search, this, true);
        bindViews(v);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The tap target is shown at most once per Activity preferences file. It is marked seen
        // straight after being shown, whether or not the user interacts with it.
        if (!hasSeenTapTarget()) {
            showTapTarget(getContext().getString(AppResources.string.search), getContext().getString(AppResources.string.search_description));
            markTapTargetSeen();
        }
        // The session id is the current epoch milliseconds, a dash, and the value
        // Analytics.getRandomOf(3) returns.
        mainSessionId = new Date().getTime() + "-" + Analytics.getRandomOf(3);
    }

    /**
     * Wires child views and initial state. The field starts empty, so the search button starts
     * dimmed, and the text watcher re-enables it once text is typed.
     */
    private void bindViews(View view) {
        searchField = view.findViewById(AppResources.id.etSearch);
        searchField.requestFocus();
        searchButton = view.findViewById(AppResources.id.btnSearch);
        emptyText = view.findViewById(AppResources.id.tvSearchText);
        recyclerView = view.findViewById(AppResources.id.rvSearchList);
        progressLayout = view.findViewById(AppResources.id.flProgress);
        clearButton = view.findViewById(AppResources.id.ivClear);
        dimSearchButton();
        setupListeners();
        searchButton.setOnClickListener(this);
        // SHOW_IMPLICIT asks the IME to show only as an implicit request, and showKeyboard
        // swallows any exception from it.
        showKeyboard();
    }

    /**
     * Unlike dimSearchButton, this leaves alpha alone, so during a request the button keeps
     * looking active while it cannot be pressed.
     */
    private void disableSearchButton() {
        searchButton.setEnabled(false);
    }

    private void setupListeners() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the raw text, so whitespace-only input still enables the button
                // and shows the clear icon; submitSearch trims before deciding to search.
                if (s.toString().isEmpty()) {
                    clearButton.setVisibility(GONE);
                    dimSearchButton();
                } else {
                    clearButton.setVisibility(VISIBLE);
                    enableSearchButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Ignore editor actions fired within 100 ms of the previous one
                if (SystemClock.elapsedRealtime() - lastSubmitTime < 100) {
                    return true;
                }
                Log.d("submitCalled", "" + lastSubmitTime);
                // The timestamp is updated for every action that passes the debounce, not only
                // search actions. For example, an action at 1000 ms is handled, one at 1050 ms is
                // swallowed, and one at 1101 ms is handled again.
                lastSubmitTime = SystemClock.elapsedRealtime();
                // Returning true consumes the search action; any other action returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    Log.d("submitCalled", "!!!" + lastSubmitTime);
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which hides this clear icon and dims the
                // search button.
                searchField.setText("");
            }
        });
    }


    /**
     * The search button is registered with this handler, but clicks do nothing here; searches are
     * started from the keyboard's search action.
     */
    @Override
    public void onClick(View view) {
    }

    private void enableSearchButton() {
        searchButton.setEnabled(true);
        searchButton.setAlpha(1f);
    }

    /**
     * Re-enables the button without changing alpha, so the button keeps whatever look the text
     * watcher last gave it.
     */
    private void unlockSearchButton() {
        searchButton.setEnabled(true);
    }

    private void dimSearchButton() {
        searchButton.setEnabled(false);
        searchButton.setAlpha(0.4f);
    }

    /**
     * The keyboard is hidden before any check, so it closes even when there is no connection or
     * the query is blank. Offline, only a toast is shown and no progress or timer starts.
     */
    private void submitSearch() {
        hideKeyboard();
        if (!NetworkUtils.isConnected(getContext())) {
            showToast(getContext().getString(AppResources.string.no_internet_connection_available));
            return;
        }
        // Trimmed blank queries do nothing. Otherwise the button is locked, progress is shown and
        // the timer starts before the request is sent, so every later exit path must undo these
        // three.
        if (!searchField.getText().toString().trim().isEmpty()) {
            disableSearchButton();
            showProgress();
            startTimeout();
            getNuggets(searchField.getText().toString())
                    .continueWithTask(new Continuation<ArrayList<Nugget>, Task<List<User>>>() {
                        @Override
                        public Task<List<User>> then(Task<ArrayList<Nugget>> task) throws Exception {
                            // A faulted search task here means valueListener reported no results
                            // or a bad response, hence the no_search_results toast. Returning null
                            // from continueWithTask makes Bolts complete the next task with a null
                            // result, so the next step runs setUsersInFeedWrapper(null) and shows
                            // the empty state.
                            if (task.isCancelled() || task.isFaulted()) {
                                hideProgress();
                                removeTimeout();
                                unlockSearchButton();
                                if (task.getError() != null) {
                                    showToast(getContext().getString(AppResources.string.no_search_results));
                                }
                                return null;
                            }
                            // requestUsers may also return null when filtering leaves nothing,
                            // which again reaches the next step as a null result.
                            return requestUsers(task.getResult());
                        }
                    })
                    .continueWith(new Continuation<List<User>, Void>() {
                        @Override
                        public Void then(Task<List<User>> task) throws Exception {
                            // Done before the branch so the button is usable again whether the
                            // author lookup succeeded or failed.
                            unlockSearchButton();
                            if (task.isCancelled() || task.isFaulted()) {
                                hideProgress();
                                removeTimeout();
                                if (task.getError() != null) {
                                    // A failure in the author lookup is shown as text in the empty
                                    // view, using the exception's message.
                                    showEmptyState();
                                    emptyText.setText(task.getError().getMessage());
                                }
                                return null;
                            }
                            // On success the author list is handed on; an empty or null list ends
                            // in the empty state there.
                            setUsersInFeedWrapper(task.getResult());
                            return null;
                        }
                    });
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, which here is the thread delivering the
     * editor action. After timeoutMillis the UI is reset and a server message is shown. searchTask
     * is left open, so a response that arrives later still runs the rest of the chain.
     */
    private void startTimeout() {
        Log.d("submitCalled", "setInitialTimeOut ");
        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            public void run() {
                removeTimeout();
                unlockSearchButton();
                hideProgress();
                showEmptyState();
                // This uses the setText overload that takes a string resource id.
                emptyText.setText(AppResources.string.couldnot_reach_server_msg);
            }
        };

        timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);

    }

    /**
     * Passing a null token removes every callback and message posted to the current
     * timeoutHandler, including the pending timeout runnable.
     */
    private void removeTimeout() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            Log.d("submitCalled", "removed ");
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses a request/response pattern over the database: the request goes under RPC/search/request
     * with a new push key, and the answer is expected under RPC/search/response with that same
     * key. The returned task is settled only by valueListener. If no key is produced, no listener
     * is attached and the task stays pending.
     */
    public Task<ArrayList<Nugget>> getNuggets(String query) {
        searchQuery = query;
        // This is replaced on every search, and the shared valueListener, attached only to the
        // latest search's response path, settles the task held in this field.
        searchTask = new TaskCompletionSource<>();
        final HashMap<String, Object> nuggetBasicsMap = new HashMap<>();
        final HashMap<String, Object> nuggetBasicsPathsMap = new HashMap<>();
        final Map<String, Object> nuggetswithType = new HashMap<>();
        final Map<String, Object> nuggetswithoutType = new HashMap<>();
        final String organization = DataUtils.getOrganization(getContext());

        // Request payload for the server: the search type, raw query, a mobile flag and the
        // organization, plus authUUID only when a user is stored locally.
        nuggetBasicsMap.put("type", "nuggets");
        nuggetBasicsMap.put("query", query);
        nuggetBasicsMap.put("isMobile", true);
        if (Helper.getUser(getContext()) != null)
            nuggetBasicsMap.put("authUUID", Helper.getUserUid(getContext()));
        nuggetBasicsMap.put("organization", organization);

        // The database comes from the SDK's own FirebaseApp instance rather than the default app.
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference();
        // push generates a unique key on the client, which becomes both the request id and
        // subSessionId.
        final DatabaseReference myRef2 = databaseReference.child("RPC").child("search").child("request").push();
        subSessionId = myRef2.getKey();
        if (subSessionId != null) {
            final DatabaseReference myRef3 = databaseReference.child("RPC").child("search").child("response").child(subSessionId);
            Date date = new Date();
            Map<String, Object> logData = new HashMap<>();
            logData.put("keywords", query);
            logData.put("createdAt", date.getTime());
            logData.put("user", Helper.getUserUid());
            // A separate log record of the keywords is pushed; neither this write nor the request
            // write is awaited, so their failures are not seen here.
            databaseReference.child("searchLogRequest").push().setValue(logData);
            // The request is written before the listener is attached. A ValueEventListener reports
            // the node's current value when attached, so a response already written is still
            // delivered.
            myRef2.setValue(nuggetBasicsMap);
            // Detaches the listener from the previous search's response path before reusing the
            // same listener on the new one; otherwise an old response could settle the new
            // searchTask.
            for (Object object : activeListeners.keySet()) {
                ((DatabaseReference) object).removeEventListener((ValueEventListener) activeListeners.get(object));
            }
            activeListeners.clear();
            // The one shared valueListener is attached to each new response path and recorded in
            // activeListeners; only the latest search's listener stays live.
            myRef3.addValueEventListener(valueListener);
            activeListeners.put(myRef3, valueListener);
        }

        // The SearchClick event is logged for every call, even when no request was written.
        Bundle bundle = new Bundle();
        bundle.putString("category", "SearchClick");
        bundle.putString("search_string", searchQuery);
        bundle.putString("search_sub_session", subSessionId);
        bundle.putString("search_main_session", mainSessionId);
        Analytics.selectContentAnalytics(getContext(), bundle);

        return searchTask.getTask();
    }

    /**
     * Shared by every search, and it always settles whichever searchTask is current. The first
     * callback usually carries a null value because the server has not answered yet; null values
     * are ignored so the task keeps waiting.
     */
    private ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                Log.d("searchResult", "" + dataSnapshot.getValue());
                try {
                    // Any mapping or processing failure inside this block falls to the outer catch
                    // and becomes a search error for the whole response.
                    SearchResponse response = dataSnapshot.getValue(SearchResponse.class);
                    if (response != null) {
                        if (response.isSuccess()) {
                            ArrayList<Nugget> results = response.getResults();
                            ArrayList<Nugget> cleanedResult = new ArrayList<>();
                            if (results != null && !results.isEmpty()) {
                                for (Nugget nugget : results) {
                                    // Items pass if they validate for search or are of type
                                    // "course". Only the "courses" type gets the map conversion
                                    // below, so a "course" item passes even when it fails
                                    // validation.
                                    if (ValidationUtils.isValidNuggetInSearch(nugget)
                                            || nugget.getClassificationType().equals("course")) {
                                        // The server id is copied into the key, because the feed
                                        // lookup and click handlers read getKey.
                                        nugget.setKey(nugget.getId());
                                        if ("courses".equals(nugget.getClassificationType())) {
                                            try {
                                                // Round-trips the nugget through Gson into a plain
                                                // map and adds its languages, so course views that
                                                // read nuggetMap get every field. A parse failure
                                                // only skips this map; the item is still kept.
                                                String vals = new Gson().toJson(nugget);
                                                HashMap<String, Object> data = new Gson().fromJson(vals,
                                                        new TypeToken<HashMap<String, Object>>() {
                                                        }.getType());
                                                data.put("languages", nugget.getLanguages());
                                                nugget.setNuggetMap(data);
                                            } catch (JsonSyntaxException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        cleanedResult.add(nugget);
                                    }
                                }
                                // The listener stays attached after the first answer, so later
                                // changes to the node fire again; this guard keeps the first
                                // result.
                                if (!searchTask.getTask().isCompleted()) {
                                    searchTask.setResult(cleanedResult);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("category", "SearchClick");
                                bundle.putString("search_string", searchQuery);
                                bundle.putString("search_sub_session", subSessionId);
                                bundle.putBoolean("search_result", true);
                                // The count is the raw result size before filtering. For example,
                                // 5 results of which 2 pass still log 5.
                                bundle.putLong("search_count", results.size());
                                bundle.putString("search_main_session", mainSessionId);
                                Analytics.selectContentAnalytics(getContext(), bundle);
                            } else {
                                // A successful response with a null or empty result list is logged
                                // with count 0 and treated as a no-results error.
                                Bundle bundle = new Bundle();
                                bundle.putString("category", "SearchClick");
                                bundle.putString("search_string", searchQuery);
                                bundle.putString("search_sub_session", subSessionId);
                                bundle.putBoolean("search_result", true);
                                bundle.putLong("search_count", 0);
                                bundle.putString("search_main_session", mainSessionId);
                                Analytics.selectContentAnalytics(getContext(), bundle);
                                setSearchError();
                            }


                        } else {
                            // A response that reports failure is logged with search_result false
                            // and faults the task the same way.
                            Bundle bundle = new Bundle();
                            bundle.putString("category", "SearchClick");
                            bundle.putString("search_string", searchQuery);
                            bundle.putString("search_sub_session", subSessionId);
                            bundle.putBoolean("search_result", false);
                            bundle.putString("search_main_session", mainSessionId);
                            Analytics.selectContentAnalytics(getContext(), bundle);
                            setSearchError();
                        }
                    } else {
                        setSearchError();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setSearchError();
                }
            }
        }

        // Only logs a SearchClickPermissionDenied event; searchTask is not settled, so the UI
        // waits for the timeout.
        @Override
        public void onCancelled(@NonNull DatabaseError error) {

            Bundle bundle = new Bundle();
            bundle.putString("category", "SearchClickPermissionDenied");
            bundle.putString("search_string", searchQuery);
            bundle.putString("search_main_session", mainSessionId);
            Analytics.selectContentAnalytics(getContext(), bundle);
        }
    };

    /**
     * Faults the current task with the localized no-results message. If building that message
     * throws, the thrown exception is used as the error instead.
     */
    private void setSearchError() {
        try {
            if (!searchTask.getTask().isCompleted()) {
                searchTask.setError(new RuntimeException(getContext().getString(AppResources.string.no_search_results)));
            }
        } catch (Exception e) {
            if (!searchTask.getTask().isCompleted()) {
                searchTask.setError(e);
            }
        }
    }

    /**
     * Keeps nuggets that validate for search or carry questions. Question-bearing ones are
     * normalised as forms: an empty classification type or type becomes "forms", a null one is
     * left, and the organization is set to the user's. Only nuggets in the user's organization
     * survive, which always includes those forms. Returns the author lookup task, or null after
     * showing the empty state when the input list is null or empty.
     */
    private Task requestUsers(final List nuggets) {
        if (nuggets != null && !nuggets.isEmpty()) {
            List<Nugget> cleanedList = new ArrayList<>();
            for (Object object : nuggets) {
                Nugget nugget = (Nugget) object;
                if (!ValidationUtils.isValidNuggetInSearch(nugget) && nugget.getQuestions().isEmpty()) {
                    continue;
                }
                // The cached user is loaded from shared preferences on demand, because the
                // organization comparisons below read it.
                if (Helper.user == null)
                    Helper.user = Helper.getUserFromSharedPrefs(getContext());
                if (!nugget.getQuestions().isEmpty()) {
                    if (nugget.getClassificationType() != null && nugget.getClassificationType().isEmpty()) {
                        nugget.setClassificationType("forms");
                    }
                    nugget.setKey(nugget.getId());
                    if (nugget.getType() != null && nugget.getType().isEmpty()) {
                        nugget.setType("forms");
                    }
                    nugget.setOrganization(Helper.user.getOrganization());
                }
                if (nugget.getOrganization().equals(Helper.user.getOrganization()))
                    cleanedList.add(nugget);
            }
            // The kept nuggets are stored before the authors are fetched, and the author ids are
            // collected in the same order, because buildFeedList reads nuggets and users at the
            // same index.
            feedWrapper.setNuggets(new ArrayList<>(cleanedList));
            ArrayList<String> uuidList = new ArrayList<>();
            for (Nugget nugget : cleanedList) {
                uuidList.add(nugget.getAuthor());
            }
            return Helper.getUsers(getContext(), uuidList);
        } else {
            // This branch also handles a search task that succeeded with an empty filtered list.
            unlockSearchButton();
            hideProgress();
            showEmptyState();
            return null;
        }
    }

    private void setUsersInFeedWrapper(List users) {
        // Cancelled first, so the pending timeout cannot replace the list with the server message
        // after results arrive.
        removeTimeout();
        if (users != null && !users.isEmpty()) {
            hideProgress();
            feedWrapper.setUsers(new ArrayList<User>(users));
            buildFeedList();
        } else {
            hideProgress();
            showEmptyState();
        }
    }

    /**
     * Pairs each nugget with the user at the same index, sets its author name as first name,
     * space, last name, and keeps only nuggets that validate for search. This second check drops
     * question-bearing forms that passed requestUsers only because they had questions. For
     * example, nuggets [A, B] with users [uA, uB], where only A validates, give a single item (A,
     * uA).
     */
    private void buildFeedList() {
        List<FeedListItem> feedListItems = new ArrayList<>();
        Set<String> nuggetIds = new HashSet<>();
        for (int i = 0; i < feedWrapper.getNuggets().size(); i++) {
            Nugget nugget = feedWrapper.getNuggets().get(i);
            User author = feedWrapper.getUsers().get(i);
            nugget.setAuthorName(author.getFirstName() + " " + author.getLastName());
            if (ValidationUtils.isValidNuggetInSearch(nugget))
                feedListItems.add(new FeedListItem(nugget, author, false, false, false, 0));
        }
        markConsumedAndShow(feedListItems);
    }

    private void showEmptyState() {
        emptyText.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }

    private void showList() {
        emptyText.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * Progress is hidden in both cases. The first non-empty result builds the adapter; later
     * searches swap its items, refresh, and scroll back to the top.
     */
    private void setListInAdapter(List<FeedListItem> feedListItems) {
        hideProgress();
        if (feedListItems.isEmpty())
            showEmptyState();
        else {
            showList();
            if (adapter == null) {
                setRecyclerView(feedListItems);
            } else {
                adapter.setFeedListItems(feedListItems);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Runs only while adapter is null, so the divider decoration and layout manager are added once
     * for the view's lifetime.
     */
    private void setRecyclerView(List<FeedListItem> feedListItems) {
        adapter = new NewSearchAdapter();
        adapter.setFeedListItems(feedListItems);
        adapter.setListener(this);
        adapter.setSearch(true);
        // The divider is the theme's android:listDivider, inset by the 19dp dimension resource on
        // left and right; the top inset of 18 is in raw pixels.
        int[] attrs = new int[]{android.R.attr.listDivider};
        TypedArray ta = getContext().obtainStyledAttributes(attrs);
        Drawable divider = ta.getDrawable(0);
        int insetLeft = getResources().getDimensionPixelSize(AppResources.dimen._19dp);
        int insetRight = getResources().getDimensionPixelSize(AppResources.dimen._19dp);
        int insetTop = 18;
        InsetDrawable insetDrawable = new InsetDrawable(divider, insetLeft, insetTop, insetRight, 0);
        // The drawable has already been read, so the TypedArray can be recycled before the
        // drawable is used.
        ta.recycle();
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDrawable);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the empty text but leaves the list as it is, so earlier results stay visible under the
     * progress overlay.
     */
    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }


    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    /**
     * Callback a hosting context can implement to receive a chosen result; setListener picks it up
     * from the context.
     */
    public interface SearchViewListener {
        void onSearchNuggetSelected(Nugget nugget, User author, boolean isAvailableInFeed);
    }

    /**
     * getPreferences uses a preferences file private to the hosting Activity, so the context must
     * be an Activity or the cast throws.
     */
    private boolean hasSeenTapTarget() {
        SharedPreferences sharedPreferences = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
        boolean seenCM = sharedPreferences.getBoolean("CM_searchview", false);
        return seenCM;
    }

    private void markTapTargetSeen() {
        SharedPreferences sharedPreferences = ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("CM_searchview", true).apply();
    }

    /**
     * Highlights the search button with a themed circle. The color arguments are resource ids, not
     * color values.
     */
    private void showTapTarget(String title, String description) {
        TapTarget tapTarget = TapTarget.forView(findViewById(AppResources.id.btnSearch),
                title,
                description);
        tapTarget.outerCircleColor(AppResources.color.knowColorPrimary)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(AppResources.color.colorWhite)
                .titleTextSize(28)
                .titleTextColor(AppResources.color.colorWhite)
                .descriptionTextSize(18)
                .descriptionTextColor(AppResources.color.colorWhite)
                .textColor(AppResources.color.colorWhite)
                .textTypeface(Typeface.SANS_SERIF)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false)
                .transparentTarget(true)
                .targetRadius(60);

        TapTargetView.showFor((Activity) getContext(), tapTarget,
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This detaches the response listener getNuggets registered for the latest search, and
        // cancels any pending timeout.
        if (!activeListeners.isEmpty()) {
            // Each stored reference is cast back and its own listener removed; the map itself is
            // left as is.
            for (Object object : activeListeners.keySet()) {
                DatabaseReference reference = (DatabaseReference) object;
                reference.removeEventListener((ValueEventListener) activeListeners.get(reference));
            }
        }
        removeTimeout();
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offline clicks only show a toast. Forms ("form" or "forms") open only after
     * NotificationHelper confirms the form is assigned to the user; every other type goes through
     * openNuggetFromFeed.
     */
    @Override
    public void onItemClicked(FeedListItem feedListItem, int position) {
        if (!NetworkUtils.isConnected(getContext())) {
            showToast(getContext().getString(AppResources.string.check_internet_connection));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", feedListItem.getNugget());
        bundle.putSerializable("author", feedListItem.getAuthor());
        bundle.putBoolean("isFav", feedListItem.isBookmarked());
        bundle.putBoolean("isLiked", feedListItem.isLiked());
        bundle.putString("classificationType", feedListItem.getNugget().getClassificationType());

        if (feedListItem.getNugget().getClassificationType().equals("form") ||
                feedListItem.getNugget().getClassificationType().equals("forms")) {
            NotificationHelper.isFormUnderUser(getContext(), feedListItem.getNugget().getKey())
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            if (task.getResult()) {
                                NuggetUtils.onNuggetItemClicked(getContext(), feedListItem.getNugget().getClassificationType(), bundle);
                                // The captured bundle was already handed to onNuggetItemClicked;
                                // this new local shadows it only to build the analytics event.
                                Bundle bundle = new Bundle();
                                bundle.putString("category", "SearchNugget");
                                bundle.putString("search_string", searchQuery);
                                bundle.putString("search_main_session", mainSessionId);
                                bundle.putString("search_sub_session", subSessionId);
                                bundle.putString("classification_type", "form");
                                bundle.putString("nugget_type", "form");
                                bundle.putString("nugget_id", feedListItem.getNugget().getKey());
                                bundle.putString("nugget_name", feedListItem.getNugget().getName());
                                bundle.putString("user_feed_exist", "true");
                                Analytics.selectContentAnalytics(getContext(), bundle);
                            } else {
                                showToast(getContext().getString(AppResources.string.content_not_available));
                            }
                            return null;
                        }
                    });
        } else
            openNuggetFromFeed(feedListItem.getNugget(), bundle, feedListItem.getAuthor());
    }

    @Override
    public void onLmsCourseClicked(HashMap<String, Object> courseMap) {
        // The course is opened by the "key" entry of the map the adapter passes.
        NotificationHelper.launchCourseDetailView(getContext(), (String) courseMap.get("key"));
    }

    @Override
    public void onItemLongClicked(FeedListItem feedListItem, int position) {

    }

    @Override
    public void onMoreClicked(FeedListItem feedListItem, int position) {

    }

    private void setListener(Context context) {
        try {
            // Succeeds only when the context is a SearchViewListener; otherwise the exception is
            // printed and listener stays null.
            listener = (SearchViewListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * "sop" items open directly by their type. Everything else is looked up in the user's feed
     * first. Items in the feed get the feed's timestamps and open as feed content; items not in
     * the feed are routed by classification type to course detail, completed-task, new-task or
     * general screens.
     */
    private void openNuggetFromFeed(final Nugget nugget, final Bundle bundle, final User user) {
        if (nugget.getClassificationType().equalsIgnoreCase("sop")) {
            bundle.putBoolean("isFromFeed", true);
            bundle.putString("classificationType", nugget.getClassificationType());
            bundle.putBoolean("shouldShowMicroNot", true);
            NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), bundle);//since classification type is sop, we will be using nugget.getType()
            return;
        }
        Helper.isNuggetPresentInFeed(getContext(), nugget).continueWith(new Continuation<FeedItemData, Object>() {
            @Override
            public Object then(Task<FeedItemData> task) throws Exception {
                // Counts as in the feed only when the lookup returned data and that data says it
                // is available.
                if (task.getResult() != null && task.getResult().isAvailableInFeed()) {
                    if (task.getResult() != null) {
                        nugget.setFeedAgreedAt(task.getResult().getAgreedAt());
                        nugget.setFeedCreatedAt(task.getResult().getCreatedAt());
                        nugget.setFeedConsumedAt(task.getResult().getConsumedAt());
                    }
                    // In this branch quiz and tasklist variants are told apart by type, while the
                    // not-in-feed branch below uses classification type.
                    if (!nugget.getType().equals("quiz") && !nugget.getType().equals("tasklist") && !nugget.getType().equals("tasklist_shared")) {
                        logNuggetSelection(nugget, true, false);
                        if (nugget.getClassificationType().equalsIgnoreCase("course")) {
                            openCourseDetail(getContext(), bundle, "myCourses");
                        } else {
                            NuggetUtils.overrideHotAttachments(task.getResult(), nugget);
                            bundle.putBoolean("isFromFeed", true);
                            bundle.putString("classificationType", nugget.getClassificationType());
                            bundle.putBoolean("shouldShowMicroNot", true);
                            // A consumedAt of 0 gives false; any positive timestamp gives true.
                            boolean isConsumed = task.getResult().getConsumedAt() > 0;
                            bundle.putBoolean("isConsumed", isConsumed);
                            NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), bundle);
                        }
                    } else {
                        // Quiz overrides are applied before the nugget is put into the bundle. A
                        // failure there is printed, and the quiz still opens with its defaults.
                        if (nugget.getType().equals("quiz")) {
                            try {
                                applyQuizAttributes(task.getResult().getOverrides(), task.getResult().getAttempted(), nugget);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // A fresh bundle is built so these screens always open with isFav and
                        // isLiked set to false, whatever the list item held.
                        Bundle nuggetBundle = new Bundle();
                        nuggetBundle.putSerializable("nugget", nugget);
                        nuggetBundle.putSerializable("author", user);
                        nuggetBundle.putBoolean("isFav", false);
                        nuggetBundle.putBoolean("isLiked", false);
                        nuggetBundle.putBoolean("isFromFeed", true);
                        nuggetBundle.putString("classificationType", nugget.getClassificationType());
                        nuggetBundle.putBoolean("shouldShowMicroNot", true);
                        boolean isConsumed = task.getResult().getConsumedAt() > 0;
                        nuggetBundle.putBoolean("isConsumed", isConsumed);

                        logNuggetSelection(nugget, true, false);
                        // Quiz and tasklist items always open NuggetActivity directly rather than
                        // going through NuggetUtils.
                        Intent intent = new Intent(getContext(), NuggetActivity.class);
                        intent.putExtras(nuggetBundle);
                        getContext().startActivity(intent);
                    }
                } else {
                    logNuggetSelection(nugget, false, false);
                    if (nugget.getClassificationType().equalsIgnoreCase("course")) {
                        // Courses not in the feed open course detail with the "completed" course
                        // type instead of "myCourses".
                        openCourseDetail(getContext(), bundle, "completed");
                    } else if (nugget.getClassificationType().equalsIgnoreCase("tasklist")
                            || nugget.getClassificationType().equalsIgnoreCase("tasklist_shared")) {
                        openCompletedTaskNugget(nugget, bundle);
                    } else if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
                        openNewTaskNugget(nugget, bundle);
                    } else {
                        bundle.putBoolean("isFromFeed", true);
                        bundle.putString("classificationType", nugget.getClassificationType());
                        bundle.putBoolean("shouldShowMicroNot", true);
                        // The feed result may be null here, so consumption is only read when it
                        // exists.
                        boolean isConsumed = task.getResult() != null && task.getResult().getConsumedAt() > 0;
                        bundle.putBoolean("isConsumed", isConsumed);
                        NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), bundle);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Logs a SearchNugget event with the current search's session ids and the nugget's identity,
     * plus whether it was found in the user's feed.
     */
    private void logNuggetSelection(Nugget nugget, boolean isInFeed, boolean isInCompletedFeed) {
        Bundle bundle = new Bundle();
        bundle.putString("category", "SearchNugget");
        bundle.putString("search_string", searchQuery);
        bundle.putString("search_main_session", mainSessionId);
        bundle.putString("search_sub_session", subSessionId);
        bundle.putString("classification_type", nugget.getClassificationType());
        bundle.putString("nugget_type", nugget.getType());
        bundle.putString("nugget_id", nugget.getKey());
        bundle.putString("nugget_name", nugget.getName());
        bundle.putBoolean("user_feed_exist", isInFeed);
        if (isInCompletedFeed) {
            bundle.putBoolean("completed_feed_exist", false);
        }
        Analytics.selectContentAnalytics(getContext(), bundle);
    }

    /**
     * Builds course detail data from the "nugget" in the bundle; without one, an empty
     * CourseDetail is sent. The mini thumbnail is preferred, and the full thumbnail is used only
     * when the mini one is null or empty. The course type string is passed through as
     * "courseType".
     */
    private static void openCourseDetail(Context context, Bundle bundle, String type) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        CourseDetail detail = new CourseDetail();
        MyCourses courses = new MyCourses();
        if (bundle != null && bundle.containsKey("nugget")) {
            Nugget nugget = (Nugget) bundle.get("nugget");

            courses.setClassificationType(nugget.getClassificationType());
            if (nugget.getMiniThumbnail() != null && !nugget.getMiniThumbnail().isEmpty()) {
                detail.setMiniThumbnail(nugget.getMiniThumbnail());
                courses.setMiniThumbnail(nugget.getMiniThumbnail());
            } else if (nugget.getThumbnail() != null && !nugget.getThumbnail().isEmpty()) {
                detail.setThumbnail(nugget.getThumbnail());
                courses.setThumbnail(nugget.getThumbnail());
            }
            courses.setKey(nugget.getKey());
            // The creation time reaches the detail through the MyCourses object.
            courses.setCreatedAt(nugget.getCreatedAt());

            detail.setTitle(nugget.getName());
            detail.setDescription(nugget.getDescription());
            // The sub-course count is the size of the nugget's child map, and the same map is
            // converted into the detail's nugget list.
            detail.setTotalSubCourse(nugget.getNuggets().size());
            detail.setNuggets(toCourseDetailNuggets(nugget.getNuggets()));
            detail.setCourseId(nugget.getNuggetId());
            detail.setCreatedAt(courses.getCreatedAt());
            detail.setIsScorm(nugget.isIsScorm());
            detail.setLanguageEnabled(nugget.isLanguageEnabled());
            detail.setLanguages(nugget.getLanguages());
            detail.setShouldConsumeInSequence(nugget.isShouldConsumeInSequence());
        }
        intent.putExtra("courseDetail", detail);
        intent.putExtra("courseType", type);
        context.startActivity(intent);
    }

    /**
     * If the task or issue is among completed tasks, it is fetched fresh. Incident types open
     * through NuggetUtils with isFromCompletedTask, other types open NuggetActivity, and a null
     * fetch shows a toast. Otherwise the selection is logged with the completed flag and
     * NuggetActivity opens with the original bundle.
     */
    private void openCompletedTaskNugget(final Nugget nugget, final Bundle bundle) {
        NotificationHelper.isTaskOrIssueUnderCompletedTask(getContext(), nugget.getKey()).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    Helper.getNugget(getContext(), nugget.getKey(), nugget.getClassificationType()).continueWith(new Continuation<Nugget, Object>() {
                        @Override
                        public Object then(Task<Nugget> task) throws Exception {
                            hideProgress();
                            Nugget nuggetResp = task.getResult();
                            if (nuggetResp == null) {
                                showToast(getContext().getString(AppResources.string.content_not_available));
                            } else if (Config.isIncidentType(nuggetResp.getType())) {
                                bundle.putBoolean("isFromCompletedTask", true);
                                NuggetUtils.onNuggetItemClicked(getContext(), nuggetResp.getType(), bundle);
                            } else {
                                Intent intent = new Intent(getContext(), NuggetActivity.class);
                                intent.putExtras(bundle);
                                getContext().startActivity(intent);
                            }
                            return null;
                        }
                    });
                } else {
                    logNuggetSelection(nugget, false, true);
                    Intent intent = new Intent(getContext(), NuggetActivity.class);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
                return null;
            }
        });
    }

    /**
     * Like openCompletedTaskNugget, but a fetched nugget always opens through NuggetUtils by its
     * fetched type. When it is not under completed tasks, it opens by the search result's type.
     */
    private void openNewTaskNugget(final Nugget nugget, final Bundle bundle) {
        NotificationHelper.isNewTaskUnderCompletedTask(getContext(), nugget.getKey()).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    Helper.getNugget(getContext(), nugget.getKey(), nugget.getClassificationType()).continueWith(new Continuation<Nugget, Object>() {
                        @Override
                        public Object then(Task<Nugget> task) throws Exception {
                            hideProgress();
                            // This local shadows the nugget parameter; the fetched nugget's type
                            // decides which screen opens.
                            Nugget nugget = task.getResult();
                            if (nugget == null) {
                                showToast(getContext().getString(AppResources.string.content_not_available));
                            } else {
                                bundle.putBoolean("isFromCompletedTask", true);
                                NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), bundle);
                            }
                            return null;
                        }
                    });
                } else {
                    NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), bundle);
                }
                return null;
            }
        });
    }

    /**
     * Converts a map of child key to attribute map into course-detail nuggets. Each field is read
     * in its own try, so a missing or wrong-typed value only leaves that field unset. For example,
     * {"k1": {"order": 2L, "mandatory": "yes"}} gives key k1 and order 2, and the mandatory cast
     * fails and is printed. The output follows HashMap iteration order, not the "order" values.
     */
    private static ArrayList<CourseDetailNugget> toCourseDetailNuggets(HashMap nuggets) {
        ArrayList<CourseDetailNugget> courseDetailNuggets = new ArrayList<>();
        Set<String> keys = nuggets.keySet();
        for (String key : keys) {
            CourseDetailNugget nugget = new CourseDetailNugget();
            nugget.setKey(key);
            try {
                nugget.setClassificationType((String) ((HashMap) nuggets.get(key)).get("classificationType"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                nugget.setCreatedAt((Long) ((HashMap) nuggets.get(key)).get("createdAt"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                nugget.setMandatory((Boolean) ((HashMap) nuggets.get(key)).get("mandatory"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                nugget.setOrder((Long) ((HashMap) nuggets.get(key)).get("order"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            courseDetailNuggets.add(nugget);
        }

        return courseDetailNuggets;
    }

    /**
     * attempted is always copied. Each override is applied only when present with the expected
     * boxed type, so a passMark of 70L is applied while a passMark of "70" is ignored.
     */
    private void applyQuizAttributes(HashMap<String, Object> overrides, long attempted, Nugget nugget) {
        nugget.setAttempted(attempted);
        if (overrides != null) {
            if (overrides.containsKey("attempts")) {
                if (overrides.get("attempts") instanceof Long)
                    nugget.setAttempts((Long) overrides.get("attempts"));
            }
            if (overrides.containsKey("isTimer")) {
                if (overrides.get("isTimer") instanceof Boolean)
                    nugget.setIsTimer((Boolean) overrides.get("isTimer"));
            }
            if (overrides.containsKey("passMark")) {
                if (overrides.get("passMark") instanceof Long) {
                    nugget.setPassMark((Long) overrides.get("passMark"));
                }
            }
            if (overrides.containsKey("showAnswer")) {
                if (overrides.get("showAnswer") instanceof Boolean) {
                    nugget.setShowAnswer((Boolean) overrides.get("showAnswer"));
                }
            }
            if (overrides.containsKey("deadline")) {
                if (overrides.get("deadline") instanceof Long) {
                    nugget.setDeadline((Long) overrides.get("deadline"));
                }
            }
            if (overrides.containsKey("instruction")) {
                if (overrides.get("instruction") instanceof String) {
                    nugget.setInstruction((String) overrides.get("instruction"));
                }
            }
        }
    }

    /**
     * Starts one feed-item lookup per list item, using "general" when the classification type is
     * null or empty. It waits for all of them, then marks items read by matching results to items
     * by index. An empty list skips the lookups and goes straight to the adapter.
     */
    private void markConsumedAndShow(final List<FeedListItem> feedListItems) {
        if (feedListItems.isEmpty()) {
            setListInAdapter(feedListItems);
        } else {
            List<Task<FeedItem>> feedItemTasks = new ArrayList<>();
            for (FeedListItem feedListItem : feedListItems) {
                Nugget nugget = feedListItem.getNugget();
                String classificationType = nugget.getClassificationType();
                if (classificationType == null || classificationType.isEmpty()) {
                    classificationType = "general";
                }
                feedItemTasks.add(Helper.getFeedItem(getContext(), nugget.getKey(), classificationType));
            }
            // whenAllResult keeps results in task order, which is why index i matches list item i.
            // If any lookup fails, the combined result is null and the list is shown with no read
            // marks.
            Task.whenAllResult(feedItemTasks).continueWith(new Continuation<List<FeedItem>, Void>() {
                @Override
                public Void then(Task<List<FeedItem>> task) throws Exception {
                    if (task.getResult() != null) {
                        List<FeedItem> feedItems = task.getResult();
                        for (int i = 0; i < feedListItems.size() && i < feedItems.size(); i++) {
                            FeedItem feedItem = feedItems.get(i);
                            // Only a positive consumedAt marks an item read, and the same
                            // timestamp is stored on the item.
                            if (feedItem != null && feedItem.getConsumedAt() > 0) {
                                feedListItems.get(i).setRead(true);
                                feedListItems.get(i).setIsConsumed(feedItem.getConsumedAt());
                            }
                        }
                    }
                    setListInAdapter(feedListItems);
                    return null;
                }
            });
        }
    }
}
