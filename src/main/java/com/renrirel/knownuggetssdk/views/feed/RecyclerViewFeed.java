/*
 * A custom RelativeLayout that shows a live, paginated list of feed items for one classification
 * type, read from XML attributes and defaulting to "general", driven by Realtime Database child
 * listeners. init binds the views and builds the adapter, then getAllFeeds attaches the userFeed
 * listeners, a one-shot newest-item check and a ten-second loading timeout; for "tasklist" it also
 * listens to per-location-role feeds. An added child passes through handleChildAdded, addFeedItem
 * and loadFeedItem, which fetches the nugget and its author before insertWrappedFeed adds a Feed
 * to the shared feeds list and renderFeeds sorts it and hands it to the adapter. Changes and
 * removals edit that same list in place, and EventBus badge events report whether any feed is
 * unread. Category selection, text search, RPC filters and mute preferences swap or filter what
 * the adapter shows, and onDetachedFromWindow removes the database listeners and clears the
 * pending handlers.
 */
package com.renrirel.knownuggetssdk.views.feed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.adapter.FeedListAdapter;
import app.feed.adapter.SuperFeedAdapter;
import app.feed.adapter.SuperHomeFeedAdapter;
import app.categories.CategoriesFetcher;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.bus.events.EditTextEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent;
import com.renrirel.knownuggetssdk.bus.events.RPCsearchEvent;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.bus.events.ToDoBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterView;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterViewCallback;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedDetailActivity;
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedMultiMediaView;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder;
import com.renrirel.knownuggetssdk.utils.NuggetUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.views.categories.KNCategories;
import com.renrirel.knownuggetssdk.views.categories.KNCategoriesRPCHelper;
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData;
import com.renrirel.knownuggetssdk.views.nugget.NuggetView;
import com.renrirel.knownuggetssdk.views.pinnedView.NewPinnedFeedAdapter;
import com.renrirel.knownuggetssdk.views.search.SearchDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every constructor ends in init, which throws a RuntimeException unless the Context implements
 * OnFeedInteractionListener, so this view can only be inflated inside such a host.
 */
public class RecyclerViewFeed extends RelativeLayout {
  protected RecyclerView recyclerView;
  protected ProgressBar progressBar;
  private EditText searchEditText;
  protected TextView statusText;
  protected CardButton retryButton;
  protected CardView searchCard;
  protected CardView loadMoreCard;
  protected CardView statusCard;
  protected ConstraintLayout searchLayout;
  protected RelativeLayout pinnedLayout;
  protected LinearLayout filterLayout;
  protected View filterDot;
  protected TextView pinnedTitle;
  private TextView feedTitle;
  private ImageView clearIcon;
  private ImageView pinnedIcon;
  private TextView noContentView;
  /**
   * Page counter for the userFeed queries, which fetch the newest paginationIncrementer * 10
   * items. Starting at 1 the limit is 10; once userFeedKeySet holds 10 keys, reaching the bottom
   * raises it to 2 and re-attaches the listeners with a limit of 20. resetFeeds puts it back to 1.
   */
  protected int paginationIncrementer = 1;
  /**
   * Starts at -1 and becomes 0 only when the newest-item check finds the user's feed empty; from
   * then on addFeedItem posts a badge for every newly accepted item.
   */
  protected int redDotFlag = -1;
  /**
   * createdAt of the newest known item. While it is 0 no comparison is made; once set, an added or
   * changed item with a larger createdAt posts a badge and moves this value forward.
   */
  protected long lastRecentCreatedAt = 0;
  /**
   * Picks the database path segment under userFeed, nuggets and locationRoleFeed, and chooses the
   * sort order, the empty-state text and which badge events are posted.
   */
  protected String classificationType = "general";
  protected OnFeedInteractionListener listener;
  protected FeedListAdapter adapter;
  protected boolean isNewPinnedView = false;
  protected boolean isSuperFeedView = false;
  /**
   * Only loaded for "tasklist" (default 6 from shared preferences) and passed to the adapter on
   * each renderFeeds call.
   */
  protected long deadLineBuffer;
  /**
   * The master list shown by the adapter. In the super-feed view and after resetFeeds (except for
   * "sop") it begins with two empty Feed placeholders, which markTimedOut recognises by the size
   * being exactly 2.
   */
  protected List<Feed> feeds = new ArrayList<>();
  protected List<Feed> feedCache = new ArrayList<>();
  protected List<Feed> tempFeeds = new ArrayList<>();
  /**
   * Models already accepted. addFeedItem uses contains on it to skip a child delivered a second
   * time, and an empty list makes handleChildAdded show the loading status.
   */
  public List<FeedItemModel> loadedModels = new ArrayList<>();
  /**
   * Each query this view attached, mapped to its listener, so retry and detach can remove them.
   * After releaseQueryListeners sets it to null, the null checks stop any later query from being
   * recorded.
   */
  protected HashMap<Query, ChildEventListener> queryListeners = new HashMap<>();
  /**
   * Holds the delayed hide of the load-more card; cancelLoadMore drops every pending callback on
   * it.
   */
  private Handler loadMoreHandler = new Handler();
  /**
   * Holds only the ten-second loading timeout from scheduleTimeout; cancelPendingLoad clears it as
   * soon as data, an empty result or a cancellation arrives.
   */
  private Handler timeoutHandler = new Handler();
  /**
   * Holds the twenty-second timeout started while an RPC filter request is outstanding.
   */
  private Handler filterTimeoutHandler = new Handler();
  private FilterView filterView;
  /**
   * Last lowercased text sent to the adapter's filter. reapplyFilter sends it again after every
   * list change so an active search keeps applying to new or moved items.
   */
  private String filterText = "";
  private DatabaseReference muteRef;
  private ValueEventListener muteListener;
  /**
   * Every mute-preference listener keyed by its reference, so all can be removed on detach.
   * releaseMuteListeners sets it to null, after which setMuteListener returns without attaching
   * anything.
   */
  private HashMap<DatabaseReference, ValueEventListener> muteListeners = new HashMap<>();
  private BottomSheetDialog bottomSheet;
  private boolean followingIssueTab = false;
  private Timer searchTimer;
  /**
   * Holds a "training" or "sop" search text (or whitespace typed for one). While it is non-empty,
   * reaching the bottom of the list does not load another page; loading an item, changing category
   * or deleting a feed resets it to "".
   */
  private String pendingSearch = "";
  /**
   * True while RPC filter results replace the feed list. renderFeeds then leaves the adapter's
   * list alone, and bottom-reached pagination is skipped.
   */
  public boolean isFiltering = false;
  public ArrayList<Feed> filteredFeeds;
  /**
   * Category chips: the "All" entry first, then active categories from the fetch, merged by id.
   */
  final ArrayList<CategoriesData> categories = new ArrayList<>();
  private final CategoriesFetcher categoriesFetcher = new CategoriesFetcher();
  /**
   * "" before categories load and "all" after; either value means no category filter. Any other id
   * makes the userFeed listeners ignore added and removed children, and the list is filled by
   * fetchFilteredFeed instead.
   */
  public String selectedCategoryId = "";
  private boolean feedsReset = false;
  /**
   * With more location-role ids than this, roles are read one at a time with single reads instead
   * of live listeners on all of them.
   */
  private int maxLocationRolesLimit = 100;
  /**
   * Keys delivered by the user's own feed queries (locationRoleId null), counted to decide whether
   * another page can be requested. Location-role items are not counted.
   */
  protected final HashSet<String> userFeedKeySet = new HashSet<>();
  /**
   * Location-role ids to listen to, built by getLocationRolesTasks without duplicates.
   */
  private ArrayList<String> locationRoleIds = new ArrayList<>();
  private String defaultCategory = "all";
  /**
   * Replaced by "<location key>-" + defaultCategory when the user's location name matches an
   * active config location, then added to locationRoleIds like any other id.
   */
  private String homeLocationRoleId = "foo";
  boolean isSocialFeed;
  /**
   * Set from the adapter's categories callback; setupCategories binds the category list to it and
   * listens for selections.
   */
  public KNCategories kn_categories = null;


  public RecyclerViewFeed(Context context) {
    super(context);
    init(context, null);
  }


  /**
   * Wires the inline search box. afterTextChanged filters the adapter locally: non-blank text is
   * lowercased and applied, empty text clears the filter, and whitespace-only text such as "  " is
   * ignored so the previous filter stays.
   */
  private void setupSearchListeners() {
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon appears only when the text has something other than whitespace.
        if (s.toString().trim().isEmpty()) {
          clearIcon.setVisibility(View.GONE);
        } else {
          clearIcon.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (adapter != null) {
          // A length above zero but blank after trimming falls through both branches, so no filter
          // runs for whitespace.
          if (s.toString().length() > 0) {
            if (!s.toString().trim().isEmpty()) {
              filterText = s.toString().toLowerCase();
              adapter.getFilter().filter(s.toString().toLowerCase());
            }
          } else {
            filterText = s.toString().toLowerCase();
            adapter.getFilter().filter(s.toString().toLowerCase());
          }

        }
      }
    });

    // Pressing the keyboard's search action re-applies the current text; returning true for that
    // action consumes it, other actions are left to the default handling.
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          // Blank text is not filtered, but the search action is still reported as handled.
          if (adapter != null && !searchEditText.getText().toString().trim().isEmpty()) {
            filterText = searchEditText.getText().toString().toLowerCase();
            adapter.getFilter().filter(searchEditText.getText().toString().toLowerCase());
          }
          return true;
        }
        return false;
      }
    });

    // Setting empty text triggers afterTextChanged, which clears the adapter filter and
    // filterText.
    clearIcon.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        searchEditText.setText("");
      }
    });
  }

  private void showFilterLayout() {
    filterLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Posts the start of a remote search; postRpcSearchEnd posts the matching false event once
   * results come back.
   */
  private void requestRpcSearch() {
    EventBus.getDefault().post(new RPCsearchEvent(true));
  }

  /**
   * Runs once from init after the adapter exists. The loading status appears first, then both
   * branches attach the paged child listeners, run the one-shot newest-item check and start the
   * ten-second timeout.
   */
  private void getAllFeeds() {
    updateStatusView(true, false, false, false);
    // "tasklist" reads its deadline buffer and shows the filter button; every other type mirrors
    // the auto-play preference instead.
    if (this.classificationType.equals("tasklist")) {
      deadLineBuffer = SharePrefUtils.getLong(getContext(), "Knownuggets", "task_deadline_buffer", 6L);
      attachFeedListeners();
      setUserFeedAvailableListener();
      scheduleTimeout();
      showFilterLayout();
    } else {
      syncAutoPlay();
      attachFeedListeners();
      setUserFeedAvailableListener();
      scheduleTimeout();
    }
  }

  /**
   * On success the list is rebuilt from scratch: clear, add the selected "All" entry (which also
   * resets selectedCategoryId to "all"), merge the fetched categories, then bind. A failure leaves
   * the current categories untouched.
   */
  private void getCategoriesList() {
    categoriesFetcher.fetchCategories(new CategoriesFetcher.CategoriesCallback() {
      @Override
      public void onSuccessCallback(@NotNull List<CategoriesData> list) {
        // Clearing first means repeated fetches never pile up duplicate "All" entries.
        categories.clear();
        addAllCategory();
        mergeCategories(list);
        // Render categories
        setupCategories();
      }

      @Override
      public void onFailureCallback() {
      }
    }, getContext());


  }

  /**
   * Builds the list of location-role ids whose feeds this "tasklist" view also listens to. Config
   * locations are scanned to find the user's home location; combos then come from
   * LocationRoleHelper, and the home id is appended.
   */
  private void getLocationRolesTasks() {
    // A null task means no config locations are available, so no location-role listeners are set
    // up at all.
    if (ConfigsSyncHelper.getConfigLocations(getContext()) == null) {
      return;
    }
    ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
      @Override
      public Object then(Task<HashMap<String, Object>> task) {
        if (task.getResult() != null) {
          HashMap<String, Object> temp = task.getResult();
          // Each entry must be a map with a non-empty String "name" and a Boolean "isActive";
          // anything else is skipped without error.
          for (String key : temp.keySet()) {
            if (temp.get(key) instanceof HashMap) {
              HashMap<String, Object> location = (HashMap<String, Object>) temp.get(key);
              if (location.containsKey("name") && location.get("name") instanceof String) {
                String name = (String) location.get("name");
                if (name != null && !name.isEmpty()) {
                  ConfigLocation configLocation = new ConfigLocation();
                  configLocation.setName(name);
                  configLocation.setId(key);
                  if (location.containsKey("isActive") && location.get("isActive") instanceof Boolean) {
                    boolean isActive = (boolean) location.get("isActive");
                    // Matching is by location name, not id: a user whose location is "Main" and an
                    // active config entry under key "k1" named "Main" give "k1-all".
                    if (Helper.user != null && Helper.user.getLocation() != null && Helper.user.getLocation().equals(configLocation.getName()) && isActive) {
                      homeLocationRoleId = key + "-" + defaultCategory;

                    }
                  }
                }
              }
            }
          }

        }

        // Get combos using LocationRoleHelper
        LocationRoleHelper.Companion.getLocationRolesCombo(getContext()).continueWith(new Continuation<ArrayList<String>, Object>() {
          @Override
          public Object then(Task<ArrayList<String>> comboTask) {
            // The combo fetch runs whatever the config result was, so homeLocationRoleId may still
            // hold its initial value when it is added below.
            Log.d("RecyclerViewFeed", "getLocationRolesTasks: combos from helper=" + (comboTask.getResult() == null ? "null" : comboTask.getResult().toString()));
            if (comboTask.getResult() != null) {
              for (String config : comboTask.getResult()) {
                Log.d("RecyclerViewFeed", "setListenerLR: " + config);
                if (!locationRoleIds.contains(config)) {
                  locationRoleIds.add(config);
                }
              }
            }
            // The contains checks keep each id once even though combos and the home id can overlap
            // and this method can run again on pagination.
            if (!locationRoleIds.contains(homeLocationRoleId)) {
              locationRoleIds.add(homeLocationRoleId);
            }
            Log.d("RecyclerViewFeed", "getLocationRolesTasks: final locationRolesList (size=" + locationRoleIds.size() + ")=" + locationRoleIds + ", homeLocationRoleId=" + homeLocationRoleId);
            // Example: 3 ids stay under the limit of 100 and each gets a live child listener; 120
            // ids are loaded one after another by loadLocationRoles with single reads.
            if (locationRoleIds.size() > maxLocationRolesLimit) {
              loadLocationRoles(locationRoleIds, 0);
            } else {
              for (String locationRole : locationRoleIds) {
                setupLocationRoleListener(locationRole, null);
              }
            }
            return null;
          }
        });

        return null;
      }
    });
  }


  /**
   * One-shot check of the newest item in the user's feed (limitToLast(1)). An empty result turns
   * the loading view into the empty state and arms redDotFlag; otherwise it records
   * lastRecentCreatedAt for later badge decisions.
   */
  protected void setUserFeedAvailableListener() {
    String organization = DataUtils.getOrganization(getContext());
    String userId = Helper.getUserUid(getContext());
    // "sop" items live under the shared "all" user node, so that path is checked instead of the
    // user's own.
    if (classificationType != null && classificationType.equalsIgnoreCase("sop")) {
      userId = "all";
    }
    // Only children with createdAt of at least 100000000 are considered, newest last, keeping just
    // the single most recent one.
    Query query = Helper.clientOrgRef(getContext()).child(organization)
            .child("userFeed")
            .child(userId)
            .child(classificationType)
            .orderByChild("createdAt")
            .startAt(100000000)
            .limitToLast(1);

    // keepSynced keeps this path cached locally, so the read can be answered from the local copy
    // while offline.
    query.keepSynced(true);

    query.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // The listener removes itself on the first callback, so it acts as a single read; the
        // retry button calls this method again to repeat it.
        query.removeEventListener(this);
        cancelPendingLoad();
        // While a category is selected the filtered RPC list owns the screen, so the empty or
        // newest-item result is dropped.
        if (isCategorySelected()) {
          return;
        }
        // No item at all: notify the host, mark the feed as empty for badges, and compute the
        // badge from whatever feeds currently holds.
        if (dataSnapshot.getValue() == null) {
          if (listener != null) {
            listener.nuggetLoaded();
          }
          redDotFlag = 0;
          cancelPendingLoad();
          updateStatusView(false, true, false, false);
          try {
            if (!allFeedsRead(feeds)) {
              postBadgeEvents(classificationType, true);
            } else {
              postBadgeEvents(classificationType, false);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          return;
        }
        // Only the newest child is present; its createdAt becomes the baseline that addFeedItem
        // and onFeedModelChanged compare against.
        for (DataSnapshot dataValue : dataSnapshot.getChildren()) {
          if (dataValue != null) {
            try {
              if (dataValue.getValue() != null && dataValue.getValue().getClass() == HashMap.class) {
                FeedItemModel feedItemModel = dataValue.getValue(FeedItemModel.class);
                if (feedItemModel != null) {
                  lastRecentCreatedAt = feedItemModel.getCreatedAt();
                }
              }
            } catch (Exception ignored) {
            }
          }
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError p0) {
        query.removeEventListener(this);
      }
    });
  }

  /**
   * Attaches the shared childListener to the user's feed query for the current page size, plus the
   * shared "all" query for "sop". Called at start, on retry, on pagination and when "All" is
   * chosen; children delivered again pass through addFeedItem's loadedModels check.
   */
  protected void attachFeedListeners() {

    Log.d("RecyclerViewFeed", "userFeedListener added");

    final String organization = DataUtils.getOrganization(getContext());
    final String userUid = Helper.getUserUid(getContext());
    // "sop" listens to the shared "all" node as well as the user's own node below, so shared and
    // personal items merge into one list.
    if (classificationType != null && classificationType.equalsIgnoreCase("sop")) {
      Query query = Helper.clientOrgRef(getContext()).child(organization).child("userFeed").child("all").child(classificationType).orderByChild("createdAt").startAt(100000000).limitToLast(paginationIncrementer * 10);
      query.keepSynced(true);
      // From page 2 on, the load-more card shows for two seconds while the larger query loads.
      if (paginationIncrementer > 1) showLoadMoreIndicator();
      // Removing before adding avoids registering the same listener twice on this query.
      if (childListener != null) query.removeEventListener(childListener);
      query.addChildEventListener(childListener);
      if (queryListeners != null) {
        queryListeners.put(query, childListener);
      }
    }

    // The limit grows with the page counter: page 3 asks for the newest 30 items.
    Query query = Helper.clientOrgRef(getContext()).child(organization).child("userFeed").child(userUid).child(classificationType).orderByChild("createdAt").startAt(100000000).limitToLast(paginationIncrementer * 10);
    query.keepSynced(true);
    if (paginationIncrementer > 1) showLoadMoreIndicator();
    // After releaseQueryListeners sets childListener to null outside the pinned view, this block
    // is skipped and no user-feed listener is attached.
    if (childListener != null) {
      query.removeEventListener(childListener);
      query.addChildEventListener(childListener);
    }
    if (queryListeners != null) {
      queryListeners.put(query, childListener);
    }

      // Each call for "tasklist" also re-runs the location-role setup, and the contains checks
      // there keep the id list free of duplicates.
      if (classificationType != null && classificationType.equalsIgnoreCase("tasklist")) {
          getLocationRolesTasks();
      }

  }

  /**
   * Uses a fresh Handler, so this two-second hide is not cleared by cancelLoadMore.
   */
  protected void showLoadMoreIndicator() {
    if (loadMoreCard != null) loadMoreCard.setVisibility(View.VISIBLE);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (loadMoreCard != null) loadMoreCard.setVisibility(View.GONE);
      }
    }, 2000);
  }

  /**
   * Outside filtering the status card shows the type-specific "no content" text. While filtering,
   * the card is hidden and the no-content view shown, except for "tasks", which keeps the card
   * with "No Tasks Found" and skips showNoContentText so that text is not overwritten.
   */
  protected void showEmptyState() {
    if (isFiltering) {
      if (null != noContentView) {
        noContentView.setVisibility(View.VISIBLE);
      }
      statusCard.setVisibility(View.GONE);
      if (classificationType.equalsIgnoreCase("tasks")) {
        statusCard.setVisibility(View.VISIBLE);
        statusText.setText("No Tasks Found");
      }
    } else {
      statusCard.setVisibility(View.VISIBLE);
    }
    progressBar.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.GONE);
    if (!(isFiltering && classificationType.equalsIgnoreCase("tasks"))) {
      showNoContentText();
    }
  }

  /**
   * Callbacks the host Context must implement; init casts the Context to this type.
   */
  public interface OnFeedInteractionListener {
    void onShareClicked(Feed feed, int position, boolean isIncident);

    /**
     * Called after each item finishes loading and when the feed turns out to be empty.
     */
    void nuggetLoaded();
  }

  /**
   * Given to the adapter in initAdapter to request the next page.
   */
  public interface OnBottomReachedListener {
    void onBottomReached(int position);
  }

  public RecyclerViewFeed(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public RecyclerViewFeed(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * The "All" entry is selected by default, and selectedCategoryId follows it so
   * isCategorySelected turns false and the live listeners feed the list again.
   */
  void addAllCategory() {
    CategoriesData category = new CategoriesData();
    category.setId("all");
    category.setName("All");
    category.setSelected(true);
    categories.add(category);
    selectedCategoryId = "all";
  }

  /**
   * The Nugget is moved out of the bundle into NuggetPayloadHolder and replaced by the
   * "nuggetFromHolder" flag, so only small values travel in the Intent extras. The bundle passed
   * in is changed in place.
   */
  protected void openNuggetActivity(Bundle args) {
    Nugget nugget = (Nugget) args.getSerializable("nugget");
    if (nugget != null) {
      NuggetPayloadHolder.put(nugget);
      args.remove("nugget");
      args.putBoolean("nuggetFromHolder", true);
    }
    Intent intent = new Intent(getContext(), NuggetActivity.class);
    intent.putExtras(args);
    getContext().startActivity(intent);
  }

  /**
   * Shared listener for the user's feed queries; it passes null as locationRoleId to mark items
   * from the user's own feed. Added and removed children are ignored while a category is selected,
   * changes are always applied, and moves are ignored because renderFeeds does its own sorting.
   */
  protected ChildEventListener childListener = new ChildEventListener() {
    @Override
    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
      if (isCategorySelected()) {
        return;
      }
      handleChildAdded(dataSnapshot, null);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
      handleChildChanged(dataSnapshot, null);
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
      if (isCategorySelected()) {
        return;
      }
      handleChildRemoved(dataSnapshot, null);
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
      onQueryCancelled();
    }
  };

  /**
   * Shared entry point for new children from both user-feed and location-role queries. It clears
   * the loading timeout because data arrived, skips null or non-map values and invalid models,
   * tags the model with its key, shared-"sop" origin and location role, then hands it to
   * addFeedItem.
   */
  protected void handleChildAdded(DataSnapshot dataSnapshot, String locationRoleId) {
    Log.d("RecyclerViewFeed", "doOnChildAdded: locationRoleId=" + locationRoleId + ", key=" + (dataSnapshot != null ? dataSnapshot.getKey() : "null") + ", hasValue=" + (dataSnapshot != null && dataSnapshot.getValue() != null));

    // An open options sheet refers to a position that may shift once the list changes, so it is
    // closed first.
    if (bottomSheet != null) bottomSheet.dismiss();
    if (isCategorySelected()) {
      return;
    }
    // The first arriving child shows the loading status until the nugget behind it has been
    // fetched.
    if (loadedModels.size() == 0) {
      updateStatusView(true, false, false, false);
    }
    hideLoadMoreIndicator();
    placeholderHook();
    // Any arriving child, even one rejected below, cancels the ten-second timeout.
    cancelPendingLoad();
    if (dataSnapshot.getValue() == null) {
      return;
    }
    // Only the user's own feed counts toward pagination, and the key is counted before the type
    // and validity checks, so rejected children still count.
    if (locationRoleId == null) {
      if (dataSnapshot.getKey() != null) userFeedKeySet.add(dataSnapshot.getKey());
    }
    // A child whose value is not a map, such as a bare number or string, cannot be mapped to
    // FeedItemModel and is dropped.
    if (dataSnapshot.getValue().getClass() != HashMap.class) {
      return;
    }
    FeedItemModel itemModel = dataSnapshot.getValue(FeedItemModel.class);
    if (itemModel == null) return;

    // Invalid model: with nothing loaded yet the empty state shows; otherwise the status overlay
    // is simply cleared.
    if (!ValidationUtils.isUserFeedValid(itemModel)) {
      if (loadedModels != null && loadedModels.isEmpty()) {
        updateStatusView(false, true, false, false);
      } else {
        updateStatusView(false, false, false, true);
      }
      return;
    }

    itemModel.setKey(dataSnapshot.getKey());
    // For a snapshot at userFeed/all/sop/<key>, the parent is "sop" and its parent is "all",
    // marking an item from the shared node, which loadFeedItem then skips when recording
    // receptions.
    if (classificationType != null && classificationType.equalsIgnoreCase("sop") && "all".equals(dataSnapshot.getRef().getParent().getParent().getKey())) {
      itemModel.setFromAllSOP(true);
    }
    itemModel.setKnLocationRoleId(locationRoleId);
    addFeedItem(itemModel);
    Log.d("RecyclerViewFeed", "feedonchangeA" + dataSnapshot.getValue().toString());
  }

  /**
   * Opens a bottom sheet with share and delete actions for one feed, with each action's visibility
   * depending on type, authorship, status and pinning. The sheet is kept in a field so incoming
   * child events can dismiss it.
   */
  protected void showFeedOptions(final Feed feedItem, final int position) {
    if (feedItem == null || feedItem.getNugget() == null) {
      return;
    }
    // The Context is cast to Activity to obtain its layout inflater and to host the dialog.
    final Activity activity = (Activity) getContext();
    bottomSheet = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
    View sheetView = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_recycler_feed, null);
    bottomSheet.setContentView(sheetView);
    bottomSheet.show();

    LinearLayout shareButton = sheetView.findViewById(R.id.share_nugget_layout);
    LinearLayout deleteButton = sheetView.findViewById(R.id.delete_nugget_layout);
    TextView nuggetTitleText = sheetView.findViewById(R.id.nugget_name);
    TextView nuggetAuthorNameText = sheetView.findViewById(R.id.nugget_author_name);
    nuggetTitleText.setText(feedItem.getNugget().getName());
    nuggetAuthorNameText.setText(feedItem.getNugget().getAuthorName());

    // In "tasks" only the author can delete; in other types delete starts visible.
    if (classificationType.equalsIgnoreCase("tasks")) {
      if (Helper.getUserUid(getContext()).equals(feedItem.getNugget().getAuthor())) {
        deleteButton.setVisibility(View.VISIBLE);
      } else {
        deleteButton.setVisibility(View.GONE);
      }
    } else {
      deleteButton.setVisibility(View.VISIBLE);
    }
    // Pinned items and "sop" items can never be deleted from this sheet, whatever the rule above
    // decided.
    if ((feedItem.getPinnedAt() > 0 || feedItem.getClassificationType().equalsIgnoreCase("sop")) && deleteButton != null) {
      deleteButton.setVisibility(View.GONE);
    }

    // Share rules: incidents are shareable by their author unless closed; quizzes never; other
    // nuggets only by the author or in "tasks", and not once closed or completed.
    if (Config.isIncidentType(feedItem.getNugget().getType())) {
      if (feedItem.getNugget().getStatus().equalsIgnoreCase("closed")) {
        shareButton.setVisibility(View.GONE);
      } else if (Helper.getUserUid(getContext()).equals(feedItem.getNugget().getAuthor())) {
        shareButton.setVisibility(View.VISIBLE);
      } else {
        shareButton.setVisibility(View.GONE);
      }
    } else if (feedItem.getNugget().getType().equals("quiz")) {
      shareButton.setVisibility(View.GONE);
    } else if (Helper.getUserUid(getContext()).equals(feedItem.getNugget().getAuthor()) || classificationType.equalsIgnoreCase("tasks")) {
      if ((feedItem.getNugget().getStatus() != null && feedItem.getNugget().getStatus().equalsIgnoreCase("closed")) || (feedItem.getNugget().getProgress() != null && feedItem.getNugget().getProgress().equalsIgnoreCase("completed"))) {
        shareButton.setVisibility(View.GONE);
      } else {
        shareButton.setVisibility(View.VISIBLE);
      }
    } else {
      shareButton.setVisibility(View.GONE);
    }

    shareButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        bottomSheet.dismiss();
        if (listener != null) {
          if (feedItem.getNugget().getIncidentType() != null) {
            listener.onShareClicked(feedItem, position, true);
          } else {
            listener.onShareClicked(feedItem, position, false);
          }
        }
      }
    });
    deleteButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        bottomSheet.dismiss();
        confirmFeedDelete(feedItem);
      }
    });
  }

  /**
   * Turns one feed model into a Feed. getNugget fetches the nugget and copies the model's feed
   * state onto it, a reception event is recorded, the author's User is fetched, and the
   * continuation inserts the pair and re-renders. If getNugget fails, onSuccessTask skips the
   * first step and the continuation returns early because the wrapper has no nugget.
   */
  protected void loadFeedItem(final FeedItemModel itemModel) {
    final FeedWrapper wrapper = new FeedWrapper();
    getNugget(getContext(), itemModel.getKey(), itemModel, classificationType).onSuccessTask(new Continuation<Nugget, Task<User>>() {

      @Override
      public Task<User> then(Task<Nugget> task) {
        try {
          // Items from the shared "sop" node are not recorded as received; the user's own "sop"
          // items and every other type are.
          if (classificationType != null && classificationType.equalsIgnoreCase("sop")) {
            if (!itemModel.isFromAllSOP()) {
              recordFeedReception(getContext(), task.getResult());
            }
          } else {
            recordFeedReception(getContext(), task.getResult());

          }

        } catch (Exception e) {
          e.printStackTrace();
        }
        wrapper.setNugget(task.getResult());
        // The author fetch decides the display name; its result is handled by the continueWith
        // below, which runs whether it succeeds or fails.
        return Helper.getUser(getContext(), itemModel.getAuthor());
      }

    }).continueWith(new Continuation<User, Object>() {
      @Override
      public Object then(Task<User> task) {
        // A missing nugget (failed or null fetch) means nothing is inserted and the host is not
        // notified.
        if (wrapper.getNugget() == null) {
          return null;
        }
        wrapper.getNugget().setKnLocationRoleId(itemModel.getKnLocationRoleId());
        if (!task.isCancelled() && !task.isFaulted()) {
          wrapper.getNugget().setAuthorName(task.getResult().getFirstName() + " " + task.getResult().getLastName());
          wrapper.setUser(task.getResult());
        } else {
          User tempUser = new User();
          tempUser.setFirstName(wrapper.getNugget().getAuthorName());
          wrapper.setUser(tempUser);
        }
        // Insertion only appends; renderFeeds right after it sorts the list and pushes it to the
        // adapter.
        insertWrappedFeed(wrapper, itemModel);
        if (listener != null) {
          listener.nuggetLoaded();
        }
        EventBus.getDefault().post(new EditTextEvent(true));
        pendingSearch = "";
        Log.d("RecyclerViewFeed", "initListCalled");
        renderFeeds();
        return null;
      }
    });
  }

  /**
   * Merges fetched categories into the existing list by id: an existing id is replaced in place, a
   * new one is appended and an inactive one is skipped. Example: with [all] present, fetching [A
   * active, B inactive, all active] replaces index 0 with the fetched "all", appends A and drops
   * B.
   */
  void mergeCategories(List<CategoriesData> list) {
    Map<String, Integer> indexById = new HashMap<>();
    for (int i = 0; i < categories.size(); i++) {
      indexById.put(categories.get(i).getId(), i);
    }
    for (CategoriesData category : list) {
      // Inactive categories are skipped before the id lookup, so an inactive entry never replaces
      // one already shown.
      if (!category.isActive()) {
        continue;
      }
      String id = category.getId();
      if (indexById.containsKey(id)) {
        int index = indexById.get(id);
        categories.set(index, category);
        continue;
      }
      categories.add(category);
    }
  }

  /**
   * The first true flag wins, in the order loading, empty, timeout, nothing; for example (false,
   * true, true, false) shows the empty state. The super-feed view has no status card: timeout and
   * empty both mark the placeholder through markTimedOut, and loading or nothing does nothing.
   */
  public void updateStatusView(boolean isLoading, boolean isEmptyFeed, boolean isTimeOut, boolean isNothing) {
    if (!isSuperFeedView) {
      if (isLoading) {
        showLoadingStatus();
      } else if (isEmptyFeed) {
        showEmptyState();
      } else if (isTimeOut) {
        showTimeOutStatus();
      } else if (isNothing) {
        showNothing();
      }
    } else {
      if (isTimeOut) {
        markTimedOut();
      } else if (isEmptyFeed) {
        markTimedOut();
      }
    }
  }


  /**
   * Loads the selected category through the filter RPC. Each returned model goes straight to
   * loadFeedItem, bypassing the loadedModels check, and a cancelled request marks the timeout.
   */
  protected void fetchFilteredFeed() {
    KNCategoriesRPCHelper helper = new KNCategoriesRPCHelper();
    helper.feedFilterRPC(getContext(), classificationType, 0, false, selectedCategoryId, new KNCategoriesRPCHelper.FilterDataListener() {
      @Override
      public void onFilterDataReceived(FeedItemModel item) {
        loadFeedItem(item);
      }

      @Override
      public void onFilteredDataCancelled() {
        markTimedOut();
      }
    });
  }

  /**
   * Unlike added and removed children, changes are applied even while a category is selected, so a
   * visible item still updates. A model without a classification type is ignored.
   */
  protected void handleChildChanged(DataSnapshot dataSnapshot, String locationRoleId) {
    if (bottomSheet != null) {
      bottomSheet.dismiss();
    }
    if (dataSnapshot.getValue() == null || dataSnapshot.getValue().getClass() != HashMap.class) {
      return;
    }
    FeedItemModel model = dataSnapshot.getValue(FeedItemModel.class);
    if (model == null || model.getClassificationType() == null) return;
    model.setKey(dataSnapshot.getKey());
    onFeedModelChanged(model);
    Log.d("feedonchangeC", dataSnapshot.getValue().toString());
  }

  /**
   * Maps the classification type to the tab badges it drives; "tasks" and "training" each post two
   * events. Other types, including "sop", post nothing.
   */
  public void postBadgeEvents(String classificationType, boolean isTodisplay) {
    if (classificationType != null) {
      if (classificationType.equalsIgnoreCase("general")) {
        EventBus.getDefault().post(new BubbleEvent("HOME", isTodisplay));
      } else if (classificationType.equalsIgnoreCase("tasks")) {
        EventBus.getDefault().post(new BubbleEvent("TASKS", isTodisplay));
        EventBus.getDefault().post(new ToDoBadgeEvent("TASKS", isTodisplay));
      } else if (classificationType.equalsIgnoreCase("tasklist")) {
        EventBus.getDefault().post(new BubbleEvent("ISSUES", isTodisplay));
      } else if (classificationType.equalsIgnoreCase("training")) {
        EventBus.getDefault().post(new BubbleEvent("LEARN", isTodisplay, "learn"));
        EventBus.getDefault().post(new RedDotBadgeEvent("LEARN", isTodisplay));
      }
    }
  }

  /**
   * An empty list counts as all read, and the scan stops at the first unread item.
   */
  public boolean allFeedsRead(List<Feed> items) {
    boolean areAllItemsRead = true;
    for (Feed item : items) {
      if (!item.isRead()) {
        areAllItemsRead = false;
        break;
      }
    }
    return areAllItemsRead;
  }

  /**
   * Clears the list before a category switch. The same new list object goes to both the adapter
   * and feeds, so later inserts reach the adapter directly; clearing loadedModels and
   * userFeedKeySet lets re-delivered children be accepted and counted again.
   */
  protected void resetFeeds() {
    List<Feed> feedsNew = new ArrayList<Feed>();
    // Two empty placeholders match what initAdapter puts in the super-feed list and what
    // markTimedOut looks for; "sop" starts empty instead.
    if (!classificationType.equalsIgnoreCase("sop")) {
      feedsNew.add(new Feed());
      feedsNew.add(new Feed());
    }
    // adapter must already exist; this runs only from a category selection, after initAdapter.
    adapter.setFeeds(feedsNew);
    adapter.notifyDataSetChanged();
    feeds = feedsNew;
    loadedModels.clear();
    userFeedKeySet.clear();
    paginationIncrementer = 1;
    feedsReset = true;

  }

  /**
   * Removals from the user's feed are ignored while a category is selected, because that list
   * comes from the RPC rather than the listeners.
   */
  protected void handleChildRemoved(DataSnapshot dataSnapshot, String locationRoleId) {
    if (bottomSheet != null) {
      bottomSheet.dismiss();
    }
    if (isCategorySelected()) {
      return;
    }
    if (dataSnapshot.getValue() == null || dataSnapshot.getValue().getClass() != HashMap.class) {
      return;
    }
    FeedItemModel model = dataSnapshot.getValue(FeedItemModel.class);
    if (model == null || model.getClassificationType() == null) return;
    model.setKey(dataSnapshot.getKey());
    removeFeedModel(model);
  }

  /**
   * The static refresh flag is cleared two seconds later rather than immediately; during that
   * window onChildChanged still applies updates for the social "general" feed.
   */
  void resetRefreshFlag() {
    if (SocialFeedDetailActivity.Companion.getRefreshListFeed()) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          SocialFeedDetailActivity.Companion.setRefreshListFeed(false);
        }
      }, 2000);
    }
  }

  /**
   * A cancelled query clears the status overlay and load-more card and drops the pending timeout,
   * so no retry layout appears from it.
   */
  protected void onQueryCancelled() {
    updateStatusView(false, false, false, true);
    hideLoadMoreIndicator();
    cancelPendingLoad();
  }

  /**
   * Runs after every list mutation so the adapter's filtered view follows the underlying list; an
   * empty filterText re-runs the empty filter.
   */
  protected void reapplyFilter() {
    if (adapter != null && filterText != null) {
      adapter.getFilter().filter(filterText);
    }
  }

  /**
   * Cancelling first means only the latest one-second hide remains; note this also drops anything
   * else posted on loadMoreHandler.
   */
  protected void hideLoadMoreIndicator() {
    if (loadMoreHandler != null) {
      cancelLoadMore();
      loadMoreHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadMoreCard.setVisibility(View.GONE);
        }
      }, 1000);
    } else {
      loadMoreCard.setVisibility(View.GONE);
    }
  }

  /**
   * Pushes the current feeds to the adapter newest first. An empty list shows the empty view
   * instead, and while filtering the list is sorted but the adapter keeps showing the filtered
   * results.
   */
  protected void renderFeeds() {
    updateStatusView(false, false, false, true);
    if (feeds.isEmpty()) {
      showEmptyFeed();
      return;
    }
    // The search bar of the "tasklist" view becomes visible once there is at least one item.
    if (classificationType.equalsIgnoreCase("tasklist")) {
      searchLayout.setVisibility(View.VISIBLE);
    }
    showFeedList();
    if (adapter != null) {
      // Task lists sort by the nugget's feedRefreshedAt, other types by the feed's createdAt, both
      // descending: createdAt 200, 100, 300 becomes 300, 200, 100.
      if (classificationType.equalsIgnoreCase("tasklist") || classificationType.equalsIgnoreCase("tasklist_shared")) {
        Collections.sort(feeds, new Comparator<Feed>() {
          @Override
          public int compare(Feed x, Feed y) {
            Date date1 = new Date(x.getNugget().getFeedRefreshedAt());
            Date date2 = new Date(y.getNugget().getFeedRefreshedAt());
            return date2.compareTo(date1);
          }
        });
        adapter.setTodoPage(true);
      } else {
        Collections.sort(feeds, new Comparator<Feed>() {
          @Override
          public int compare(Feed x, Feed y) {
            Date date1 = new Date(x.getCreatedAt());
            Date date2 = new Date(y.getCreatedAt());
            return date2.compareTo(date1);
          }
        });
      }
      // The sort has already reordered feeds in place; this block gives that list to the adapter,
      // sets its mode and deadline buffer, and re-applies the search text.
      if (!isFiltering) {
        adapter.setIsRecyclerViewFeed(true, followingIssueTab);
        adapter.setFeeds(feeds);
        if (classificationType.equalsIgnoreCase("tasklist") || classificationType.equalsIgnoreCase("tasklist_shared")) {
          adapter.setTodoPage(true);
        } else {
          adapter.setTodoPage(false);
        }
        adapter.setDeadLineBuffer(deadLineBuffer);
        adapter.notifyDataSetChanged();
        reapplyFilter();
      }
    }
  }

  /**
   * Search entry used by the host. For "training" and "sop" with a connection, typing starts a
   * remote search debounced by two seconds; other types, or no connection, filter locally. Blank
   * input only records pendingSearch for those two types, and empty input also resets the local
   * filter.
   */
  public void afterTextChanged(final String editable) {
    if (adapter != null) {
      if (editable.toString().length() > 0) {
        if (!editable.toString().trim().isEmpty()) {
          // Remote search applies to these two types only when online; offline they fall back to
          // the adapter's local filter.
          if (classificationType.equalsIgnoreCase("training") || classificationType.equalsIgnoreCase("sop")) {
            if (NetworkUtils.isConnected(getContext())) {
              requestRpcSearch();
              if (null != searchTimer) {
                searchTimer.cancel();  // Cancels Running Task
              }
              // Each keystroke cancels the previous timer and starts a new one, so only the text
              // typed last runs after two quiet seconds.
              searchTimer = new Timer();
              searchTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                  // Text shorter than two characters after trimming, such as "a", lets the timer
                  // expire without searching.
                  if (editable.toString().trim().length() >= 2) {
                    searchFeeds(editable);
                  }

                  if (null != searchTimer) {
                    searchTimer.cancel();
                  }
                }
              }, 2000);
            } else {
              filterText = editable.toLowerCase();
              adapter.getFilter().filter(editable.toString().toLowerCase());
            }
          } else {
            filterText = editable.toLowerCase();
            adapter.getFilter().filter(editable.toString().toLowerCase());
          }

        } else {
          if (classificationType.equalsIgnoreCase("training") || classificationType.equalsIgnoreCase("sop")) {
            pendingSearch = editable.toString();
          }
        }
      } else {
        // Clearing the box also clears pendingSearch for these types, which re-enables pagination.
        if (classificationType.equalsIgnoreCase("training") || classificationType.equalsIgnoreCase("sop")) {
          pendingSearch = editable.toString();
        }
        filterText = editable.toLowerCase();
        adapter.getFilter().filter(editable.toString().toLowerCase());
      }

    }
  }

  /**
   * Clears the ten-second loading timeout; every callback on timeoutHandler comes from
   * scheduleTimeout.
   */
  public void cancelPendingLoad() {
    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacksAndMessages(null);
    }
  }


  /**
   * Binds the categories view when it exists and handles selections. getCategoriesInstance
   * registers an adapter callback that sets kn_categories and calls this method again, so a view
   * that appears later is still bound.
   */
  void setupCategories() {
    getCategoriesInstance();
    if (kn_categories != null) {
      kn_categories.setIgnoreAll(true);
      kn_categories.bindData(categories, true);
      kn_categories.setCategorySelectListener(new KNCategories.CategorySelectListener() {
        @Override
        public void onCategorySelected(@NotNull CategoriesData categoryData) {
          // Selecting the category already active does nothing, which avoids resetting the list
          // when a chip is tapped again.
          if (!selectedCategoryId.equals(categoryData.getId())) {
            selectedCategoryId = categoryData.getId();
            pendingSearch = "";
            EventBus.getDefault().post(new EditTextEvent(true));
            resetFeeds();
            // "all" goes back to the live listeners with a fresh page; any other id replaces the
            // list with RPC results.
            if (selectedCategoryId.equalsIgnoreCase("all")) {
              attachFeedListeners();
            } else {

              fetchFilteredFeed();
            }
            // The pinned nuggets view in the adapter's header is kept on the same category.
            if (adapter.superHomeHeader != null && adapter.superHomeHeader.getPinnedNuggetsView() != null) {
              adapter.superHomeHeader.getPinnedNuggetsView().callCategoriesSearch(selectedCategoryId);
            }
          }
        }
      });
    } else {
      Log.d("CAT_OO", "Caegory View Null");
    }
  }


  /**
   * Called for a timeout or an empty feed in the super-feed view and when a filter RPC is
   * cancelled.
   */
  void markTimedOut() {
    // Size exactly 2 means only the two placeholders are present; the first one is relabelled
    // "TimeOut" and the adapter refreshed. A list that already holds real items is left unchanged.
    if (feeds.size() == 2) {
      feeds.get(0).setClassificationType("TimeOut");
      adapter.notifyDataSetChanged();
    }
    // "sop" also shows the empty state, which in the super-feed view is the only visible message.
    if (classificationType.equals("sop")) {
      showEmptyState();
    }
  }

  /**
   * Ten seconds after loading starts, shows the retry status unless cancelPendingLoad ran first
   * because data, an empty result or a cancellation arrived.
   */
  protected void scheduleTimeout() {
    timeoutHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateStatusView(false, false, true, false);
        cancelPendingLoad();
      }
    }, 10000);
  }

  /**
   * Clears the status overlay, then shows the list, which showEmptyFeed may have hidden.
   */
  protected void showFeedList() {
    updateStatusView(false, false, false, true);
    if (recyclerView != null) {
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Filters the adapter without storing the text, so reapplyFilter restores the previous
   * filterText after the next list change.
   */
  public void filterFeed(String text) {
    if (adapter != null) {
      adapter.getFilter().filter(text.toString().toLowerCase());
    }
  }

  /**
   * Super-feed view: only updateStatusView, which marks the placeholder. Otherwise the empty state
   * is shown, then the list and status card are hidden, leaving the no-content view if filtering
   * made it visible.
   */
  protected void showEmptyFeed() {
    if (isSuperFeedView) {
      updateStatusView(false, true, false, false);
    } else {
      updateStatusView(false, true, false, false);
      if (recyclerView != null) {
        recyclerView.setVisibility(View.GONE);
      }
      if (statusCard != null) {
        statusCard.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Replaces any previous categories callback on the adapter; the adapter hands over its
   * categories view through it.
   */
  void getCategoriesInstance() {
    adapter.categoriesListener = new FeedListAdapter.CategoriesListener() {
      @Override
      public void renderCategories(KNCategories kn_categories_get) {
        kn_categories = kn_categories_get;
        setupCategories();
      }
    };
  }

  /**
   * Fetches Nugget
   *
   * @param nuggetId the nugget key
   * @return Task containing Nugget
   */
  public Task<Nugget> getNugget(Context ctx, String nuggetId, FeedItemModel model, String classificationType) {
    // Fetches one nugget for a feed model and completes the returned task with it after copying
    // the model's feed state onto it. The listener stays until a non-null snapshot arrives, so a
    // missing nugget leaves the task pending; a cancelled read fails the task.
    final String organization = DataUtils.getOrganization(ctx);
    DatabaseReference ref = Helper.clientOrgRef(ctx)
            .child(organization)
            .child("nuggets")
            .child(classificationType)
            .child(nuggetId);
    ref.keepSynced(true);
    final TaskCompletionSource<Nugget> taskSource = new TaskCompletionSource<>();
    // A value listener rather than a single read: null snapshots are ignored and it detaches
    // itself only once real data arrives.
    ref.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null) {
          ref.removeEventListener(this);
          try {
            Nugget nugget = dataSnapshot.getValue(Nugget.class);
            if (nugget != null) {
              nugget.setKey(dataSnapshot.getKey());
              nugget.setFeedCreatedAt(model.getCreatedAt());
              nugget.setFeedAgreedAt(model.getAgreedAt());
              nugget.setFeedConsumedAt(model.getConsumedAt());
              // Consumption is derived from the timestamp: a consumedAt of 0 means not consumed in
              // the feed, any positive value means consumed.
              nugget.setConsumedInFeed(model.getConsumedAt() > 0);
              nugget.setBookmarkedInFeed(model.isBookmarked());
              if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                nugget.setNuggetMap((HashMap<String, Object>) dataSnapshot.getValue());
              }
              // A refreshedAt of 0 falls back to createdAt, so task lists sorted by
              // feedRefreshedAt still get a usable time.
              if (model.getRefreshedAt() != 0) {
                nugget.setFeedRefreshedAt(model.getRefreshedAt());
              } else {
                nugget.setFeedRefreshedAt(model.getCreatedAt());
              }
              nugget.setLikedInFeed(model.isLiked());
              applyOverrides(nugget, model);
              NuggetUtils.overrideHotAttachments(model, nugget);
              String nuggetString = new Gson().toJson(nugget);
              Log.d("RecyclerViewFeed nugget", "" + nuggetString);
            }
            // Completing a TaskCompletionSource twice throws, so the result is set only if nothing
            // completed it first.
            if (!taskSource.getTask().isCompleted()) {
              taskSource.setResult(nugget);
            }
          } catch (Exception e) {
            if (!taskSource.getTask().isCompleted()) {
              taskSource.setError(e);
            }
          }
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
        // setError throws IllegalStateException when the task is already complete; that case is
        // swallowed.
        try {
          taskSource.setError(databaseError.toException());
        } catch (IllegalStateException ignored) {
        }
      }
    });
    return taskSource.getTask();
  }

  /**
   * Builds the adapter and wires paging, clicks and options. It must run after bindViews because
   * it uses recyclerView, statusCard and feedTitle, and before getAllFeeds because the listeners
   * write into this adapter.
   */
  protected void initAdapter() {

    // The super-feed view picks a social or standard adapter from a preference and starts with two
    // placeholder feeds; other views use the plain list adapter with an empty list.
    if (isSuperFeedView) {
      statusCard.setVisibility(View.GONE);
      isSocialFeed = SharePrefUtils.getBoolean(getContext(), "Knownuggets", "kn_social_feed", false);
      if (isSocialFeed) {
        adapter = new SuperHomeFeedAdapter(getContext(), new FeedAdapterCallback());
        feedTitle.setText(R.string.news);
      } else
        adapter = new SuperFeedAdapter(getContext(), new FeedDataCallback());
      feeds.add(new Feed());
      feeds.add(new Feed());
      adapter.setFeeds(feeds);
    } else {
      adapter = new FeedListAdapter(getContext());
    }

    // Only the "general" feed asks the adapter to inflate a pinned nuggets view.
    if (classificationType != null && classificationType.equalsIgnoreCase("general"))
      adapter.setInflatePinnedNuggetView(true);

    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setStackFromEnd(false);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(adapter);

    // Paging rules: a pending "training"/"sop" remote search blocks paging, and a new page is
    // requested only when the current page came back full. With a counter of 2, 20 own-feed keys
    // allow page 3, while 15 keys mean there is nothing more to load.
    adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
      @Override
      public void onBottomReached(int position) {
        Log.d("onBottomReaced", "" + position);
        if (classificationType.equalsIgnoreCase("training") || classificationType.equalsIgnoreCase("sop")) {
          if (pendingSearch != null && !pendingSearch.isEmpty()) {
            return;
          }
        }
        // While a category is selected the counter still rises, but no listener is re-attached.
        if (userFeedKeySet.size() >= paginationIncrementer * 10 && !isFiltering) {
          paginationIncrementer++;
          if (!isCategorySelected()) {
            attachFeedListeners();
          }
        }
      }
    });

    // Clicks record an open event and analytics, then open the nugget. Quiz and task-list nuggets
    // go to NuggetActivity with this view's classification type, but only when a host listener
    // exists; others go through NuggetUtils with the classification type, or "general" if it is
    // empty.
    adapter.setListener(new FeedListAdapter.FeedItemListener() {
      @Override
      public void onFeedItemClicked(Feed feed, int position) {
        if (feed != null && feed.getNugget() != null) {
          Log.d("SelectedNuggetId", "" + feed.getNugget().getKey());
          Helper.recordNuggetOpenEvent(getContext(), feed.getNugget().getKey(), "FeedView");
          Bundle b1 = new Bundle();
          b1.putString("id", feed.getNugget().getKey());
          b1.putString("name", feed.getNugget().getName());
          b1.putString("nugget_type", feed.getNugget().getType());
          b1.putString("classification_type", feed.getNugget().getClassificationType());
          if (isNewPinnedView) {
            b1.putString("category", "v2_sh_pinned_opened");
          } else {
            b1.putString("category", "v2_sh_nugget_opened");
          }
          Analytics.selectContentAnalytics(getContext(), b1);
          Bundle b2 = new Bundle();
          b2.putSerializable("nugget", feed.getNugget());
          b2.putSerializable("author", feed.getAuthor());
          b2.putBoolean("isFav", feed.isBookmarked());
          b2.putBoolean("isLiked", feed.isLiked());
          b2.putBoolean("isFromFeed", true);
          // This "general" value is overwritten below for every type that uses b2.
          b2.putString("classificationType", "general");
          b2.putBoolean("shouldShowMicroNot", true);
          b2.putBoolean("isConsumed", feed.isRead());
          feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
          feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
          feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());
          // The type checks call getType() without a null guard, so every clicked nugget needs a
          // type.
          if (feed.getNugget().getType().equals("quiz") || feed.getNugget().getType().equals("tasklist") || feed.getNugget().getType().equals("tasklist_shared")) {
            if (listener != null) {
              Bundle b3 = new Bundle();
              b3.putSerializable("nugget", feed.getNugget());
              b3.putSerializable("author", feed.getAuthor());
              b3.putBoolean("isFav", feed.isBookmarked());
              b3.putBoolean("isLiked", feed.isLiked());
              b3.putBoolean("isFromFeed", true);
              b3.putString("classificationType", classificationType);
              b3.putBoolean("shouldShowMicroNot", true);
              b3.putBoolean("isConsumed", feed.isRead());
              openNuggetActivity(b3);
            }
          } else {
            if (classificationType != null && !classificationType.isEmpty()) {
              b2.putString("classificationType", classificationType);
            } else {
              b2.putString("classificationType", "general");
            }
            NuggetUtils.onNuggetItemClicked(getContext(), feed.getNugget().getType(), b2);
          }
        }
      }

      // Long press on an incident does nothing; the more button opens the options sheet for every
      // type.
      @Override
      public void onLongClicked(Feed feed, int position) {
        if (!Config.isIncidentType(feed.getNugget().getType())) {
          showFeedOptions(feed, position);
        }
      }

      @Override
      public void onMoreButtonClicked(Feed feed, int position) {
        showFeedOptions(feed, position);
      }
    });

    adapter.notifyDataSetChanged();
    if (classificationType.equalsIgnoreCase("general")) {
      setScrollListener();
    }
    // Categories load half a second after setup, posted to the main thread, and not at all for the
    // pinned view.
    if (!isNewPinnedView) {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          getCategoriesList();
        }
      }, 500);
    }

  }

  /**
   * Order matters: the host listener check, then the attributes, then inflation and bindViews,
   * search wiring, the adapter and finally getAllFeeds, since each step uses what the previous one
   * created.
   */
  public void init(Context context, AttributeSet attrs) {
    // The host Context becomes the listener; any other Context stops construction with a
    // RuntimeException.
    if (context instanceof OnFeedInteractionListener) {
      listener = (OnFeedInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFeedInteractionListener");
    }

    // A missing classificationType attribute becomes "general", and each TypedArray is recycled in
    // finally even if reading fails.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewFeed, 0, 0);
    try {
      classificationType = a.getString(R.styleable.RecyclerViewFeed_classificationType);
      isSuperFeedView = a.getBoolean(R.styleable.RecyclerViewFeed_isSuperFeedView, false);

      if (classificationType == null) {
        classificationType = "general";
      }
    } finally {
      a.recycle();
    }

    TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.PinnedNuggetsView, 0, 0);
    try {
      isNewPinnedView = b.getBoolean(R.styleable.PinnedNuggetsView_isNewView, false);
      Log.d("isNewPinnedView", "" + isNewPinnedView);

    } finally {
      b.recycle();
    }
    // The layout is inflated into this view itself (attachToRoot true), so bindViews finds its
    // children through the returned view.
    LayoutInflater inflater = LayoutInflater.from(context);
    View v = inflater.inflate(R.layout.view_feed_v2, this, true);
    bindViews(v);
    if (isSuperFeedView) {
      setBackgroundColor(Color.parseColor("#f4f4f4"));
    } else {
      setBackgroundColor(Color.parseColor("#FFFFFF"));
    }
    setupSearchListeners();
    initAdapter();

    getAllFeeds();
  }

  /**
   * Helper Method to check if Category Filter is used.
   */
  public boolean isCategorySelected() {
      // Neither "" (before categories load) nor "all" counts as a selected category.
      return !selectedCategoryId.isEmpty() && !selectedCategoryId.equalsIgnoreCase("all");
  }

  /**
   * Case-sensitive: a model whose classification type differs from this view's, even only in case,
   * is not loaded.
   */
  public void onChildAdded(FeedItemModel feedItem) {
    if (!classificationType.equals(feedItem.getClassificationType())) {
      return;
    }
    loadFeedItem(feedItem);

  }

  /**
   * Applies a changed model to the matching Feed, matched by nugget key. A new consumedAt updates
   * read state; a new createdAt moves the item to the top; otherwise the nugget is fetched again.
   * Task types then recompute the bubble, and badges are posted at the end.
   */
  public void onChildChanged(final FeedItemModel feedItem) {
    isSocialFeed = SharePrefUtils.getBoolean(getContext(), "Knownuggets", "kn_social_feed", false);
    if (adapter == null) {
      return;
    }
    int i = 0;
    // Feeds without a valid nugget, such as placeholders, are skipped by the key comparison.
    for (final Feed feed : feeds) {
      if (ValidationUtils.isValidNugget(feed.getNugget()) && feed.getNugget().getKey().equals(feedItem.getKey())) {
        // Any positive consumedAt marks the item read and copies the other feed fields from the
        // model.
        if (feedItem.getConsumedAt() > 0) {
          // For the social "general" feed, read updates are applied only while the refresh flag is
          // set or when the adapter is the pinned adapter; otherwise the whole method returns
          // here, without badge events or a flag reset.
          if (isSocialFeed && classificationType.equalsIgnoreCase("general") && !SocialFeedDetailActivity.Companion.getRefreshListFeed()) {
            if (!(adapter instanceof NewPinnedFeedAdapter)) {
              return;
            }

          }
          feed.setRead(true);
          feed.setConsumedAt(feedItem.getConsumedAt());
          feed.setPinnedAt(feedItem.getPinnedAt());
          feed.setFeedAgreedAt(feedItem.getAgreedAt());
          feed.setNuggetBlocked(feedItem.isIsNuggetBlocked());
          feed.setLiked(feedItem.isLiked());
          feeds.set(i, feed);
          adapter.notifyDataSetChanged();
        } else {
          feed.setRead(false);
        }

        // A changed createdAt means the item was re-sent: it is moved to index 0 with all fields
        // copied, and the list scrolls to the top.
        if (feed.getCreatedAt() != feedItem.getCreatedAt()) {
          if (!feeds.isEmpty()) {
            feeds.remove(feed);
            feed.setCreatedAt(feedItem.getCreatedAt());
            feed.setFeedAgreedAt(feedItem.getAgreedAt());
            feed.setConsumedAt(feedItem.getConsumedAt());
            feed.setPinnedAt(feedItem.getPinnedAt());
            feed.setNuggetBlocked(feedItem.isIsNuggetBlocked());
            if (feedItem.getConsumedAt() == 0) {
              feed.setRead(false);
            } else {
              feed.setRead(true);
            }
            NuggetUtils.overrideHotAttachments(feedItem, feed.getNugget());
            feeds.add(0, feed);
            // Resetting i keeps the feeds.set(i, feed) below aimed at index 0, where the item now
            // sits.
            i = 0;
            try {
              if (!allFeedsRead(feeds)) {
                postBadgeEvents(classificationType, true);
              } else {
                postBadgeEvents(classificationType, false);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            reapplyFilter();
          }
        } else {
          // The same social "general" gate as above stops a nugget refetch unless the refresh flag
          // is set.
          if (isSocialFeed && classificationType.equalsIgnoreCase("general") && !SocialFeedDetailActivity.Companion.getRefreshListFeed()) {
            return;
          }
          feed.setFeedAgreedAt(feedItem.getAgreedAt());
          // The position is captured because the refetch completes later; if the list has changed
          // by then, this index may hold another item.
          int finalI = i;
          getNugget(getContext(), feedItem.getKey(), feedItem, classificationType).onSuccessTask(new Continuation<Nugget, Task<User>>() {
            @Override
            public Task<User> then(Task<Nugget> task) {
              if (task.getResult() == null) {
                return null;
              }
              if (feedItem.getConsumedAt() == 0) {
                feed.setRead(false);
              } else {
                feed.setRead(true);
              }
              feed.setNugget(task.getResult());
              // Task-list nuggets also get a mute listener; other types reset the host's search
              // box and pendingSearch.
              if (feed.getNugget().getClassificationType().equals("tasklist")) {
                feeds.set(finalI, feed);
                setMuteListener(feed.getNugget().getKey());
                adapter.notifyDataSetChanged();
              } else {
                feeds.set(finalI, feed);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EditTextEvent(true));
                pendingSearch = "";
              }
              return null;
            }
          });
        }
        // Example: refreshedAt 500 with consumedAt 400 shows the bubble; consumedAt 600 hides it,
        // unless consumedAt is 0, which always shows it.
        if (classificationType.equalsIgnoreCase("tasklist") || classificationType.equalsIgnoreCase("tasks")) {
          if (feedItem.getRefreshedAt() > feedItem.getConsumedAt()) {
            feed.setShowBubble(true);
            feeds.set(i, feed);
            adapter.notifyDataSetChanged();
          } else {
            if (feedItem.getConsumedAt() == 0) {
              feed.setShowBubble(true);
            } else {
              feed.setShowBubble(false);
            }
            feeds.set(i, feed);
            adapter.notifyDataSetChanged();
          }
        }
        break;
      }
      i++;
    }
    // Badges are recomputed whether or not a matching feed was found.
    try {
      if (!allFeedsRead(feeds)) {
        postBadgeEvents(classificationType, true);
      } else {
        postBadgeEvents(classificationType, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    resetRefreshFlag();

  }

  /**
   * Removes the Feed with the same nugget key from feeds and from the adapter's filtered items,
   * then re-applies the search. Task lists re-check visibility for the current tab, and badges are
   * recomputed.
   */
  public void onChildRemoved(FeedItemModel feedItem) {
    if (adapter == null) {
      return;
    }

    int i = 0;
    for (Feed feed : feeds) {
      // Only the first match is removed; the loop stops right after, so removing during iteration
      // does not disturb it.
      if (feed.getNugget() != null && feed.getNugget().getKey().equals(feedItem.getKey())) {

        Feed removeFeed = feeds.get(i);
        feeds.remove(i);

        if (feeds.isEmpty()) {
          showEmptyFeed();
        } else {
          // The adapter's filtered list holds its own references, so the removed Feed is taken out
          // there as well.
          if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty()
                  && removeFeed != null) {
            adapter.getFilteredFeedItems().remove(removeFeed);
          }
          adapter.notifyDataSetChanged();
          reapplyFilter();
        }
        break;
      }
      i++;
    }

    // On the following tab only muted issues count as content; on the other tab only unmuted ones.
    if (classificationType.equalsIgnoreCase("tasklist")) {
      if (followingIssueTab) {
        if (!hasMutedItems()) {
          showEmptyFeed();
        } else {
          showFeedList();
        }
      } else {
        if (!hasUnmutedItems()) {
          showEmptyFeed();
        } else {
          showFeedList();
        }
      }
    }
    try {
      if (!allFeedsRead(feeds)) {
        postBadgeEvents(classificationType, true);
      } else {
        postBadgeEvents(classificationType, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Tears down everything this view started: filter state and its timeout, every feed query
   * listener, the categories fetch, the load-more hide and every mute listener. Afterwards
   * queryListeners and muteListeners are null, so later attach calls do not record listeners.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    resetFilter();
    removeFilterTimeOutHandler();
    releaseQueryListeners();
    categoriesFetcher.release();
    cancelLoadMore();
    releaseMuteListeners();
    muteListener = null;
    muteRef = null;
  }


  /**
   * Variant taking the text directly; nothing runs when the inline search box itself is blank.
   */
  public void onEditorAction(String s, String text) {
    if (adapter != null && !searchEditText.getText().toString().trim().isEmpty()) {
      filterText = text;
      adapter.getFilter().filter(text);
    }
  }

  /**
   * Opens the filter sheet for this classification type, creating it once and reusing it. Results
   * replace the adapter's list with filteredFeeds, built by converting each raw RPC record to a
   * Nugget, and starting a mute listener for each; choosing "show all" restores feeds.
   */
  public void onFilteredClicked(String selectedView) {

    // The FilterView is created lazily and kept, so later calls reuse it and its selections.
    if (filterView == null) {
      filterView = new FilterView(getContext());
    }
    filterView.setClassificationType(classificationType);
    filterView.onFilterViewClicked(null, selectedView, false, new FilterViewCallback() {
      @Override
      public void onFilterRPCDataReceived(@Nullable ArrayList<?> data) {
        removeFilterTimeOutHandler();
        // Each response starts a fresh list, so earlier filter results are not carried over.
        filteredFeeds = new ArrayList<>();

        if (data != null) {
          for (Object nuggetData : data) {
            // Converting through a Gson JSON tree maps the untyped record onto Nugget's fields.
            JsonElement jsonElementFromObject = new Gson().toJsonTree(nuggetData);
            Nugget nugget = new Gson().fromJson(jsonElementFromObject, Nugget.class);
            // RPC records carry nuggetId rather than a database key, so it is copied into the key
            // that mute handling and matching use.
            nugget.setKey(nugget.getNuggetId());
            // Results are tagged muted or unmuted by the tab, until the mute listener reports the
            // stored preference.
            if (followingIssueTab) {
              nugget.setMuted(true);
            } else {
              nugget.setMuted(false);
            }
            User user = new User();
            if (nugget.getAuthorName() != null) {
              user.setFirstName(nugget.getAuthorName());
            }
            if (nugget.getAuthor() != null) {
              user.setKey(nugget.getAuthor());
            }
            Feed feed = new Feed(nugget, user, true, true, true, nugget.getConsumeTime(),
                    nugget.getClassificationType(), nugget.getCreatedAt(), nugget.getFeedRefreshedAt());
            feed.setConsumedAt(nugget.getConsumeTime());
            filteredFeeds.add(feed);

            setMuteListener(feed.getNugget().getKey());


            // Filter mode is set in every path, including empty or null data, so renderFeeds stops
            // overwriting the filtered list.
            isFiltering = true;
            if (filteredFeeds.size() > 0) {
              showNothing();
            } else {
              showEmptyState();
            }
            Log.d("issueFilterData", nugget.getName() + " " + nugget.isMuted());
          }
          if (filteredFeeds.isEmpty()) {
            isFiltering = true;
            showEmptyState();
          }
        } else {
          isFiltering = true;
          showEmptyState();
        }
        // filteredFeeds becomes the adapter's list, so setMutedForNugget edits the same objects
        // the adapter shows.
        adapter.setFeeds(filteredFeeds);

      }

      @Override
      public void onFilteredDataCancelled() {
        filterDot.setVisibility(View.GONE);
      }

      @Override
      public void onSaveClicked(@NonNull String reminderType, long timeInMilliSecond, long zoneOffset, @NonNull List<String> notes, @Nullable String attendees, @Nullable String otherAttendees, @Nullable String selectedAttendees, boolean remindParticipants) {

      }

      @Override
      public void onSaveClicked(boolean showAllData) {
        // true restores the full list and leaves filter mode; false shows loading, starts the
        // twenty-second timeout and marks the filter dot until results arrive.
        if (showAllData) {
          isFiltering = false;
          showNothing();
          adapter.setFeeds(feeds);
          filterDot.setVisibility(View.GONE);
        } else {
          showLoadingStatus();
          setFilterTimeOutHandler();
          filterDot.setVisibility(View.VISIBLE);
        }
      }
    });

  }

  /**
   * Pauses the header of the social adapter or the feed of the super adapter, then any playing
   * social media view.
   */
  public void onPause() {
    if (adapter != null && adapter instanceof SuperHomeFeedAdapter) {
      SuperHomeFeedAdapter adapter2 = (SuperHomeFeedAdapter) adapter;
      adapter2.pauseHeader();
    } else if (adapter != null && adapter instanceof SuperFeedAdapter) {
      SuperFeedAdapter feedAdapter = (SuperFeedAdapter) adapter;
      feedAdapter.pauseFeed();
    }
    SocialFeedMultiMediaView socialFeedMutliMediaView = SocialFeedMultiMediaView.Companion.getSocialFeedMultiMediaView();
    if (socialFeedMutliMediaView != null) {
      socialFeedMutliMediaView.pauseMedia();
    }
  }

  /**
   * Resumes the active adapter; the social adapter also refreshes rows from index 2 when the
   * refresh flag is set, when more than two filtered feeds exist, then schedules the flag's reset.
   */
  public void onResume() {

    if (adapter != null && adapter instanceof SuperHomeFeedAdapter) {
      SuperHomeFeedAdapter adapter2 = (SuperHomeFeedAdapter) adapter;
      adapter2.resumeHeader();
      if (SocialFeedDetailActivity.Companion.getRefreshListFeed()) {
        if (filteredFeeds != null && filteredFeeds.size() > 2)
          adapter2.notifyItemRangeChanged(2, filteredFeeds.size());
        resetRefreshFlag();
      }
    } else if (adapter != null && adapter instanceof SuperFeedAdapter) {
      SuperFeedAdapter feedAdapter = (SuperFeedAdapter) adapter;
      feedAdapter.resumeFeed();
    }
  }

  /**
   * Host-driven twin of the text watcher's clear-icon toggle.
   */
  public void onTextChanged(String text) {
    if (text.toString().trim().isEmpty()) {
      clearIcon.setVisibility(View.GONE);
    } else {
      clearIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Cancels the filter timeout; every callback on filterTimeoutHandler comes from
   * setFilterTimeOutHandler.
   */
  public void removeFilterTimeOutHandler() {
    if (filterTimeoutHandler != null) {
      filterTimeoutHandler.removeCallbacksAndMessages(null);
    }
  }

  public void scrollListToFirst() {
    recyclerView.scrollToPosition(0);
  }

  /**
   * After 20 seconds without filter results, leaves filter mode, clears the issue filter highlight
   * and shows a timeout dialog; removeFilterTimeOutHandler in the results callback stops this.
   */
  public void setFilterTimeOutHandler() {
    if (filterTimeoutHandler != null) {
      filterTimeoutHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showNothing();
          isFiltering = false;
          EventBus.getDefault().post(new FilterHighlightEvent(false, "issue"));
          AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.timeout));
          removeFilterTimeOutHandler();
        }
      }, 20000);
    }
  }

  /**
   * Decides whether filtered issues are tagged muted and whether muted or unmuted issues count as
   * content when deciding between the list and the empty view.
   */
  public void setFollowingIssueTab(boolean isFollowingIssueTab) {
    this.followingIssueTab = isFollowingIssueTab;
  }

  /**
   * Any scroll of the list pauses a playing social media view; initAdapter registers it only for
   * "general".
   */
  public void setScrollListener() {
    recyclerView.setOnScrollChangeListener(new OnScrollChangeListener() {
      @Override
      public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        SocialFeedMultiMediaView socialFeedMutliMediaView = SocialFeedMultiMediaView.Companion.getSocialFeedMultiMediaView();
        if (socialFeedMutliMediaView != null) {
          socialFeedMutliMediaView.pauseMedia();
        }
      }
    });
  }

  /**
   * Passes the listener to NuggetView's static setter, so it applies beyond this view.
   */
  public void setSurveyCallbackListener(NuggetView.NuggetDetailResponseListener listener) {
    NuggetView.setNuggetDetailResponseListener(listener);
  }

  /**
   * Loading: card, spinner and "loading" text shown, retry and no-content view hidden.
   */
  public void showLoadingStatus() {
    statusCard.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    statusText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.GONE);
    statusText.setText(R.string.loading_ellipsize);
    if (null != noContentView) {
      noContentView.setVisibility(View.GONE);
    }

  }

  /**
   * Hides the whole status overlay; used when items are shown.
   */
  public void showNothing() {
    statusCard.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    statusText.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    if (null != noContentView) {
      noContentView.setVisibility(View.GONE);
    }
  }

  public void showRetryLayout() {
    searchCard.setVisibility(View.GONE);
  }


  /**
   * Timeout: card with the retry button and the unable/retry text; retry re-attaches the
   * listeners.
   */
  public void showTimeOutStatus() {
    statusCard.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.VISIBLE);
    if (null != noContentView) {
      noContentView.setVisibility(View.GONE);
    }
    statusText.setText(R.string.unable_retry);
  }

  public void showToast(String value) {
    Toast.makeText(getContext(), value, Toast.LENGTH_SHORT).show();
  }

  private void setupViewsHook() {
  }

  private static void reservedIntHook(int value) {
  }

  private static void reservedIntHookAlt(int value) {
  }

  /**
   * Accepts a model once: a new one is stored, loaded and may post a badge; a model already in
   * loadedModels only clears the status overlay.
   */
  private void addFeedItem(FeedItemModel feedItem) {
    if (!loadedModels.contains(feedItem)) {
      loadedModels.add(feedItem);
      onChildAdded(feedItem);
      // Badge rule: an empty feed at startup (redDotFlag 0) badges every new item; otherwise only
      // items newer than lastRecentCreatedAt do. With 1000 stored, an item at 1200 badges and
      // moves it to 1200, and a later one at 1100 does not.
      if (redDotFlag == 0 || (lastRecentCreatedAt != 0 && feedItem.getCreatedAt() > lastRecentCreatedAt)) {
        postBadgeEvents(feedItem.getClassificationType(), true);
        lastRecentCreatedAt = feedItem.getCreatedAt();
      }
    } else {
      updateStatusView(false, false, false, true);
    }
  }

  /**
   * cancelAll removes every notification this app is currently showing, not only the one for the
   * deleted item.
   */
  private void cancelNotifications() {
    NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (nMgr != null) {
      nMgr.cancelAll();
    }

  }

  /**
   * Copies the auto-play video setting from the mirrored preferences into shared preferences; a
   * failed or empty task leaves the stored value unchanged.
   */
  private void syncAutoPlay() {
    PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWith(new Continuation<Preferences, Object>() {
      @Override
      public Object then(Task<Preferences> task) {
        if (!task.isCancelled() && !task.isFaulted()) {
          if (task.getResult() != null) {
            boolean isAutoPlay = task.getResult().getIsAutoPlayVideo();
            SharePrefUtils.set(getContext(), "Knownuggets", "autoplay_video", isAutoPlay);
          }
        }
        return null;
      }
    });
  }

  private void postRpcSearchEnd() {
    EventBus.getDefault().post(new RPCsearchEvent(false));
  }

  private void placeholderHook() {
  }

  /**
   * Used for the following tab: content exists if at least one remaining feed's nugget is muted.
   */
  private boolean hasMutedItems() {
    for (Feed feed : feeds) {
      if (feed != null && feed.getNugget().isMuted()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Used for the other tab: content exists if at least one remaining feed's nugget is not muted.
   */
  private boolean hasUnmutedItems() {
    for (Feed feed : feeds) {
      if (feed != null && !feed.getNugget().isMuted()) {
        return true;
      }
    }
    return false;
  }


  /**
   * Drops every pending callback on loadMoreHandler.
   */
  private void cancelLoadMore() {
    if (loadMoreHandler != null) {
      loadMoreHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Removes every recorded listener and clears the map, then nulls the map itself, which turns the
   * recording in the attach methods into a no-op afterwards.
   */
  private void releaseQueryListeners() {
    if (queryListeners != null && !queryListeners.isEmpty()) {
      Set<Query> queries = queryListeners.keySet();
      for (Query query : queries) {
        if (queryListeners.get(query) != null) {
          query.removeEventListener(queryListeners.get(query));
        }
      }
      queryListeners.clear();
    }
    // Outside the pinned view the shared childListener is also dropped, so a later
    // attachFeedListeners on the user node attaches nothing.
    if (!isNewPinnedView) {
      childListener = null;
    }
    queryListeners = null;
  }

  /**
   * Used by retry: removes every recorded listener but keeps the map, so the re-attach that
   * follows records its queries again.
   */
  private void detachQueryListeners() {
    if (queryListeners != null) {
      for (Map.Entry<Query, ChildEventListener> entry : queryListeners.entrySet()) {
        if (entry.getValue() != null) {
          entry.getKey().removeEventListener(entry.getValue());
        }
      }
      queryListeners.clear();
    }
  }

  /**
   * Removes every recorded mute listener plus the last one created, then nulls the map so
   * setMuteListener returns early from then on.
   */
  private void releaseMuteListeners() {
    if (muteListeners != null && !muteListeners.isEmpty()) {
      Set<DatabaseReference> mutereferences = muteListeners.keySet();
      for (Query query : mutereferences) {
        if (muteListeners.get(query) != null) {
          query.removeEventListener(muteListeners.get(query));
        }
      }
      muteListeners.clear();
    }
    muteListeners = null;
    if (muteRef != null && muteListener != null) {
      muteRef.removeEventListener(muteListener);
      Log.d("MUTELIST", "REMOVED");
    }
    muteRef = null;
    muteListener = null;
  }


  private void resetFilter() {
    if (filterView != null) {
      filterView.resetFilterData();
    }
  }

  /**
   * Picks the empty-state text by classification type; any other type keeps the current text.
   */
  private void showNoContentText() {
    if (classificationType.equalsIgnoreCase("general")) {
      statusText.setText(R.string.no_feeds_found);
    } else if (classificationType.equalsIgnoreCase("tasklist")) {
      statusText.setText(R.string.no_content_in_list);
    } else if (classificationType.equalsIgnoreCase("tasks")) {
      statusText.setText(R.string.no_content_in_list);
    } else if (classificationType.equalsIgnoreCase("training")) {
      statusText.setText(R.string.no_learn_data_found);
    } else if (classificationType.equalsIgnoreCase("sop")) {
      statusText.setText(R.string.no_sop_data_found);
    }

  }

  /**
   * Asks for confirmation before deleting. A finishing Activity shows no dialog, and a Context
   * that is not an Activity ends in the catch, so nothing happens.
   */
  private void confirmFeedDelete(final Feed feedItem) {
    try {
      if (!((Activity) getContext()).isFinishing()) {
        AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.yes, R.string.no, R.string.delete_nugget, R.string.delete_nugget_from_feed_msg, true, true, new AlertDialogHelper.OkCancelListener() {
          @Override
          public void onOkClicked() {
            // Local removal comes first so the list updates immediately; the server-side removal
            // calls follow.
            cancelNotifications();
            feeds.remove(feedItem);
            if (feeds.isEmpty()) {
              showEmptyFeed();
            } else {
              if (adapter != null) {
                if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && feedItem != null) {
                  adapter.getFilteredFeedItems().remove(feedItem);
                }
                adapter.notifyDataSetChanged();
                reapplyFilter();
              }
            }
            // The item always leaves the user's feed; the author also removes the nugget itself
            // under this type.
            Helper.removeNuggetFromFeed(getContext(), feedItem.getNugget());
            if (Helper.getUserUid(getContext()).equals(feedItem.getNugget().getAuthor())) {
              Helper.removeNugget(getContext(), feedItem.getNugget(), classificationType);
            }
            // In "tasks" the nugget is removed under "tasks" as well, even when the user is not
            // its author.
            if (classificationType.equalsIgnoreCase("tasks")) {
              Helper.removeNugget(getContext(), feedItem.getNugget(), "tasks");
            }
            EventBus.getDefault().post(new EditTextEvent(true));
            pendingSearch = "";
          }

          @Override
          public void onCancelClicked() {

          }
        });
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * Applies the change first, then posts a badge if the item is newer than the newest known one,
   * using the same rule as addFeedItem.
   */
  private void onFeedModelChanged(FeedItemModel itemModel) {
    if (itemModel != null) {
      onChildChanged(itemModel);
      if (lastRecentCreatedAt != 0 && itemModel.getCreatedAt() > lastRecentCreatedAt) {
        postBadgeEvents(itemModel.getClassificationType(), true);
        lastRecentCreatedAt = itemModel.getCreatedAt();
      }
    }
  }

  /**
   * Dropping the model from loadedModels lets it be accepted again if the same child is added
   * later.
   */
  private void removeFeedModel(FeedItemModel itemModel) {
    if (itemModel != null) {
      if (loadedModels != null && !loadedModels.isEmpty()) {
        loadedModels.remove(itemModel);
      }
      onChildRemoved(itemModel);
    }
  }


  public void onTextChanged(String text, String s1) {
    if (s1.toString().trim().isEmpty()) {
      clearIcon.setVisibility(View.GONE);
    } else {
      clearIcon.setVisibility(View.VISIBLE);
    }
  }

  public void onEditorAction(String text) {
    if (adapter != null && !searchEditText.getText().toString().trim().isEmpty()) {
      filterText = text;
      adapter.getFilter().filter(text);
    }
  }

  /**
   * Looks up every child view and wires retry and the filter button; initAdapter and the search
   * listeners depend on these fields being set first.
   */
  private void bindViews(View v) {
    recyclerView = (RecyclerView) v.findViewById(R.id.rvFeed);
    recyclerView.setClipToPadding(false);
    progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    searchEditText = (EditText) v.findViewById(R.id.etSearch);
    statusText = (TextView) v.findViewById(R.id.tvStatusText);
    retryButton = (CardButton) v.findViewById(R.id.bRetry);
    searchCard = (CardView) v.findViewById(R.id.cvSearch);
    searchLayout = v.findViewById(R.id.clSearch);
    loadMoreCard = (CardView) v.findViewById(R.id.cvLoadMore);
    clearIcon = (ImageView) v.findViewById(R.id.ivClear);
    statusCard = (CardView) v.findViewById(R.id.cvStatus);
    pinnedLayout = (RelativeLayout) v.findViewById(R.id.rlPinned);
    filterLayout = (LinearLayout) v.findViewById(R.id.llFilter);
    filterDot = (View) v.findViewById(R.id.v_filter_dot);
    pinnedTitle = (TextView) v.findViewById(R.id.tvPinnedTitle);
    feedTitle = (TextView) v.findViewById(R.id.tvFeedTitle);
    pinnedIcon = (ImageView) v.findViewById(R.id.ivPinned);
    noContentView = (TextView) v.findViewById(R.id.tvNoContent);
    setupViewsHook();
    // Retry removes all recorded listeners, then re-attaches them and repeats the newest-item
    // check; the ten-second timeout is not rescheduled here.
    retryButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
          detachQueryListeners();
          attachFeedListeners();

          setUserFeedAvailableListener();
      }
    });

    // The filter button always opens the filter in its "mine" view.
    filterLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onFilteredClicked("mine");
      }
    });
  }

  /**
   * Local-only variant: the first parameter is not used, and blank input leaves the filter as it
   * was.
   */
  public void afterTextChanged(String text, String editable) {
    if (adapter != null) {
      if (editable.toString().length() > 0) {
        if (!editable.toString().trim().isEmpty()) {
          filterText = editable.toLowerCase();
          adapter.getFilter().filter(editable.toString().toLowerCase());
        }
      } else {
        filterText = editable.toLowerCase();
        adapter.getFilter().filter(editable.toString().toLowerCase());
      }

    }
  }

  /**
   * Builds a Feed from the fetched nugget, author and feed model and appends it if feeds does not
   * already contain an equal one, then badges, refreshes and re-applies the search. An invalid
   * nugget or a missing adapter adds nothing.
   */
  private void insertWrappedFeed(FeedWrapper feedWrapper, FeedItemModel itemModel) {
    Nugget nugget = feedWrapper.getNugget();
    User user = feedWrapper.getUser();
    if (!ValidationUtils.isValidNugget(nugget)) {
      return;
    }
    boolean isConsumed;
    isConsumed = itemModel.getConsumedAt() > 0;
    if (adapter != null) {
      Feed feed = new Feed(nugget, user, isConsumed,
              itemModel.isBookmarked(), itemModel.isLiked(),
              itemModel.getConsumedAt(), itemModel.getClassificationType()
              , itemModel.getCreatedAt(), itemModel.getRefreshedAt());
      feed.setFeedAgreedAt(itemModel.getAgreedAt());
      feed.setConsumedAt(itemModel.getConsumedAt());
      feed.setPinnedAt(itemModel.getPinnedAt());
      feed.setNuggetBlocked(itemModel.isIsNuggetBlocked());
      // Task-type items compute the new-activity bubble here, and "tasklist" items also start
      // listening to their mute preference.
      if (classificationType.equalsIgnoreCase("tasklist") || classificationType.equalsIgnoreCase("tasks")) {
        if (classificationType.equalsIgnoreCase("tasklist")) {
          setMuteListener(feed.getNugget().getKey());
        }
        // Same bubble rule as in onChildChanged: refreshedAt after consumedAt, or never consumed,
        // shows it.
        if (itemModel.getRefreshedAt() > itemModel.getConsumedAt()) {
          feed.setShowBubble(true);
        } else {
          if (itemModel.getConsumedAt() == 0) {
            feed.setShowBubble(true);
          } else {
            feed.setShowBubble(false);
          }
        }
      }
      if (!feeds.contains(feed)) {
        // A list hidden by the empty view is shown again as soon as the first item arrives.
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
          showFeedList();
        }
        feeds.add(feed);
        try {
          if (!allFeedsRead(feeds)) {
            postBadgeEvents(classificationType, true);
          } else {
            postBadgeEvents(classificationType, false);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        Log.d("RecyclerViewFeed", "notifycalled");
        reapplyFilter();
      }
    }
  }

  /**
   * Runs the search against SearchDbHelper for this type and category. No results show a dialog;
   * results replace the adapter's filtered items, and pendingSearch is set to the query so paging
   * stays paused while they are shown.
   */
  private void searchFeeds(String query) {
    SearchDbHelper.getSearchResult(getContext(), query, classificationType, selectedCategoryId).continueWith(new Continuation<ArrayList<Feed>, Object>() {
      @Override
      public Object then(Task<ArrayList<Feed>> task) {
        postRpcSearchEnd();
        // postRpcSearchEnd has already run, so the host ends its searching state whether or not
        // anything was found.
        if (task.getResult() == null || task.getResult().isEmpty()) {
          AlertDialogHelper.showTitleMessageDialog(getContext(),
                  "No Search Result",
                  getContext().getString(R.string.no_search_result), false, true, null);
          return null;
        }
        if (adapter != null) {
          pendingSearch = query;
          adapter.setFilteredFeedItems(task.getResult());
        }
        return null;
      }
    });
  }

  /**
   * Listens to one location role's feed for this type, with its newest 50 items. Above the role
   * limit it reads once and then calls onComplete to chain to the next role; otherwise it attaches
   * a live child listener recorded for later removal.
   */
  private void setupLocationRoleListener(String locationRoleId, Runnable onComplete) {
    String organization = DataUtils.getOrganization(getContext());
    Query locationRoleFeedQuery = Helper.clientOrgRef(getContext())
            .child(organization)
            .child("locationRoleFeed")
            .child(locationRoleId)
            .child(classificationType);

    Log.d("RecyclerViewFeed", "setListenerForLocationRoleId: attaching listener path=" + locationRoleFeedQuery);

    // Same createdAt lower bound as the user feed, with a fixed window of 50 that does not grow
    // with the page counter.
    final Query query = locationRoleFeedQuery.orderByChild("createdAt").startAt(100000000).limitToLast(50);
    query.keepSynced(true);

    // One-shot mode: every current child goes through handleChildAdded, later changes and removals
    // are not followed, and onComplete runs on success or failure so one failing role cannot stop
    // the chain.
    if (locationRoleIds.size() > maxLocationRolesLimit) {
      query.addValueEventListener(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
          for (DataSnapshot itemSnapshot : snapshot.getChildren()) {
            handleChildAdded(itemSnapshot, locationRoleId);
          }
          query.removeEventListener(this);

          if (onComplete != null) {
            onComplete.run(); // continue with the next location role
          }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
          if (onComplete != null) {
            onComplete.run(); // continue even if this one failed
          }
        }
      });
    } else {
      // Live mode passes the role id into every handler, so these items are not counted in
      // userFeedKeySet and keep their role on the nugget.
      final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
          handleChildAdded(dataSnapshot, locationRoleId);

        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
          handleChildChanged(dataSnapshot, locationRoleId);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
          handleChildRemoved(dataSnapshot, locationRoleId);
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
          onQueryCancelled();
        }
      };

      query.addChildEventListener(childListener);

      if (queryListeners != null) {
        queryListeners.put(query, childListener);
      }
    }
  }

  /**
   * Processes location roles strictly in order: each role's single read must finish before the
   * next starts. With 120 ids, indexes 0 to 119 run one after another and index 120 ends the
   * chain.
   */
  private void loadLocationRoles(ArrayList<String> locationRoleIds, int index) {
    if (index >= locationRoleIds.size()) {
      Log.d("RecyclerViewFeed", "All location roles completed.");
      return; // all location roles processed
    }

    String locationRoleId = locationRoleIds.get(index);
    Log.d("RecyclerViewFeed", "Processing location role: " + locationRoleId);

    // The callback recurses with index + 1, so there is no loop here; progress depends on each
    // read calling back.
    setupLocationRoleListener(locationRoleId, new Runnable() {
      @Override
      public void run() {
        Log.d("RecyclerViewFeed", "Completed location role: " + locationRoleId);
        loadLocationRoles(locationRoleIds, index + 1); // process the next location role
      }
    });
  }

  /**
   * Copies the attempted state onto the nugget, then applies per-feed overrides. Each override is
   * applied only when present with the expected Java type: "attempts", "passMark" and "deadline"
   * must be Long, so an Integer or a String value is ignored and the nugget keeps its own value.
   */
  private void applyOverrides(Nugget nugget, FeedItemModel itemModel) {
    if (itemModel == null) return;
    HashMap<String, Object> overrides = itemModel.getOverrides();
    // attempted is copied even when the model has no overrides map.
    nugget.setAttempted(itemModel.getAttempted());

    if (overrides == null) {
      return;
    }

    if (overrides.containsKey("attempts") && overrides.get("attempts") instanceof Long) {
      nugget.setAttempts((Long) overrides.get("attempts"));
    }

    if (overrides.containsKey("isTimer") && overrides.get("isTimer") instanceof Boolean) {
      nugget.setIsTimer((Boolean) overrides.get("isTimer"));
    }

    if (overrides.containsKey("passMark") && overrides.get("passMark") instanceof Long) {
      nugget.setPassMark((Long) overrides.get("passMark"));
    }

    if (overrides.containsKey("showAnswer") && overrides.get("showAnswer") instanceof Boolean) {
      nugget.setShowAnswer((Boolean) overrides.get("showAnswer"));
    }

    if (overrides.containsKey("deadline") && overrides.get("deadline") instanceof Long) {
      nugget.setDeadline((Long) overrides.get("deadline"));
    }

    if (overrides.containsKey("instruction") && overrides.get("instruction") instanceof String) {
      nugget.setInstruction((String) overrides.get("instruction"));
    }
  }

  /**
   * Records a reception event for a nugget only if one is not already recorded; a missing context,
   * nugget or key does nothing.
   */
  private void recordFeedReception(Context context, Nugget nugget) {
    if (context == null || nugget == null || nugget.getKey() == null || nugget.getKey().isEmpty()) {
      return;
    }
    Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
      @Override
      public Object then(Task<Boolean> task1) {
        // The check is asynchronous, so two loads of the same nugget close together could both see
        // it as not yet received.
        if (!task1.getResult()) {
          // If the receptionEvent is not recorded for this nugget feed, record it.
          Helper.recordReceptionEventForFeed(context, nugget);
        }
        return null;
      }
    });
  }

  /**
   * Sets the muted state on every feed whose nugget key matches. While filtering, both lists are
   * updated and the filtered list is shown; otherwise only feeds is updated and shown.
   */
  private void setMutedForNugget(String key, boolean isMuted) {
    // Updating feeds too while filtering keeps the state correct after "show all" brings the full
    // list back.
    if (isFiltering) {
      for (Feed feedItem : filteredFeeds) {
        if (feedItem != null && feedItem.getNugget() != null && feedItem.getNugget().getKey() != null &&
                feedItem.getNugget().getKey().equals(key)) {
          feedItem.getNugget().setMuted(isMuted);
        }
      }
      for (Feed feedItem : feeds) {
        if (feedItem != null && feedItem.getNugget() != null && feedItem.getNugget().getKey() != null &&
                feedItem.getNugget().getKey().equals(key)) {

          feedItem.getNugget().setMuted(isMuted);
        }
      }
      // setFeeds plus a full refresh is used for every mute change, even when no key matched.
      adapter.setFeeds(filteredFeeds);
      adapter.notifyDataSetChanged();
    } else {
      for (Feed feedItem : feeds) {
        if (feedItem != null && feedItem.getNugget() != null && feedItem.getNugget().getKey() != null &&
                feedItem.getNugget().getKey().equals(key)) {

          feedItem.getNugget().setMuted(isMuted);
        }
      }
      adapter.setFeeds(feeds);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Listens to mutePref/<uid>/issue/<key>: any stored value means muted and no value means
   * unmuted. muteRef and muteListener keep only the latest pair; the map keeps all of them for
   * removal.
   */
  private void setMuteListener(String key) {
    String organization = DataUtils.getOrganization(getContext());
    // Nothing is attached without an organization, or once releaseMuteListeners has nulled the map
    // after detach.
    if (organization == null || organization.isEmpty() || muteListeners == null) {
      return;
    }
    // The snapshot key at this path is the nugget key, which setMutedForNugget uses to find the
    // feed.
    muteRef = Helper.clientOrgRef(getContext()).child(organization).child("mutePref").child(Helper.getUserUid(getContext())).child("issue").child(key);
    muteRef.keepSynced(true);
    muteListener = new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // Presence decides, not the stored value: even false at this path counts as muted.
        if (dataSnapshot.getValue() == null) {
          setMutedForNugget(dataSnapshot.getKey(), false);
        } else {
          setMutedForNugget(dataSnapshot.getKey(), true);
        }
        // Each mute update also decides between the list and the empty view for the current tab,
        // as onChildRemoved does.
        if (followingIssueTab) {
          if (!hasMutedItems()) {
            showEmptyFeed();
          } else {
            showFeedList();
          }
        } else {
          if (!hasUnmutedItems()) {
            showEmptyFeed();
          } else {
            showFeedList();
          }
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {

      }
    };
    // If the map already holds a listener for an equal reference, that listener is removed before
    // the new one is added, so a nugget keeps one listener.
    if (muteListeners.get(muteRef) != null) {
      muteRef.removeEventListener(muteListeners.get(muteRef));
    }
    muteRef.addValueEventListener(muteListener);
    if (muteListeners != null) {
      muteListeners.put(muteRef, muteListener);
    }

  }
}
