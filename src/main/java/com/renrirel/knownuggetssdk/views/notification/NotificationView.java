/*
 * Shows a paged feed of notifications and opens the shared nugget when a notification is tapped.
 * The constructor requires the hosting context to implement OnFeedInteractionListener, clears
 * unread notifications, inflates the layout and starts the first fetch. getNotification asks for
 * up to 10 notifications after lastKey. loadListItems turns that page into list items, and
 * populateList rebinds the adapter and restores the saved scroll position. Scrolling to the bottom
 * fetches the next page while hasMore is true and no fetch is running. Tapping a
 * "new_nugget_shared" item loads the nugget and then its author. It then either hands both to the
 * listener or opens an activity chosen by nugget type.
 */
package com.renrirel.knownuggetssdk.views.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerActivity;
import com.renrirel.knownuggetssdk.fbHelpers.notification.NotificationHelper;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;

import adapters.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationView extends LinearLayout {

    private NotificationAdapter adapter = new NotificationAdapter();
    private OnFeedInteractionListener listener;
    /**
     * Every notification fetched so far across all pages; its size decides whether the empty view
     * shows.
     */
    private ArrayList notifications = new ArrayList();
    /**
     * Key of the last notification in the most recent page, passed as the paging cursor to the
     * next fetch. It is null for the first fetch.
     */
    private String lastKey;
    /**
     * Accumulated list items in display order; a click position indexes into this list.
     */
    private ArrayList notificationListItems = new ArrayList();
    private RelativeLayout progressLayout;
    private TextView emptyView;
    private ListView listView;
    /**
     * Each successful fetch appends the ids of all accumulated notifications, not just the new
     * page. After two full pages it holds 10 + 20 = 30 entries.
     */
    private ArrayList nuggetIds = new ArrayList();
    /**
     * Scroll position and pixel offset saved before a reload, so populateList can restore them
     * after re-setting the adapter.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * populateList runs once per page, and this flag keeps the blank footer from being added more
     * than once.
     */
    private boolean footerAdded = false;
    /**
     * Goes false once a page returns fewer than 10 items, which stops further scroll-triggered
     * fetches.
     */
    private boolean hasMore = true;
    private boolean loading = false;

    /**
     * This constructor only calls super. It sets no listener, inflates no layout and starts no
     * fetch, so the fields set by the other constructor stay null.
     */
    public NotificationView(Context context) {
        super(context);
    }

    public NotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The view must live in a context that implements OnFeedInteractionListener, or
        // construction fails with a RuntimeException.
        if (context instanceof NotificationView.OnFeedInteractionListener) {
            listener = (NotificationView.OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedInteractionListener");
        }

        NotificationHelper.clearUnreadNotifications(getContext());

        LayoutInflater.from(context).inflate(AppResources.layout.view_notification_feed, this, true);

        progressLayout = (RelativeLayout) findViewById(AppResources.id.progressBar);
        emptyView = (TextView) findViewById(AppResources.id.emptyList);
        listView = (ListView) findViewById(AppResources.id.list);
        getNotification();
    }

    /**
     * Shows the progress layout and marks a load as running before asking for a page of 10
     * notifications that starts after lastKey.
     */
    private void getNotification() {
        progressLayout.setVisibility(View.VISIBLE);
        loading = true;
        NotificationHelper.getNotifications(getContext(), lastKey, 10).continueWith(new Continuation<List<Notification>, Object>() {
            @Override
            public Object then(Task<List<Notification>> task) throws Exception {
                // Cleared before either branch runs, so a later scroll can trigger another fetch
                // even after a failure.
                loading = false;
                if (!task.isFaulted() && !task.isCancelled()) {
                    List<Notification> notifications1 = task.getResult();
                    notifications.addAll(notifications1);

                    // The empty view depends on the accumulated total, so a later empty page does
                    // not hide items already shown.
                    if (notifications.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                    }

                    // Leaves lastKey at the key of the page's last element. An empty page leaves
                    // the cursor unchanged.
                    for (int i = 0; i < notifications1.size(); i++) {
                        lastKey = notifications1.get(i).getKey();
                    }

                    if (notifications1.size() > 0) {
                        loadListItems((ArrayList) notifications1);
                    }
                    // A short page marks the end. For example, 7 results set hasMore false, and no
                    // further pages are requested by scrolling.
                    if (notifications1.size() < 10) {
                        hasMore = false;
                    }

                    for (Notification n :
                            (ArrayList<Notification>) notifications) {
                        nuggetIds.add(n.getNuggetPayload().getNuggetId());
                    }
                } else {
                    // On failure or cancellation the progress layout is hidden. The empty view
                    // appears only if nothing was ever loaded. Only a fault is rethrown, which
                    // fails the task returned by continueWith; that task is not kept here.
                    progressLayout.setVisibility(View.GONE);
                    if (notifications.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (task.isFaulted()) {
                        throw task.getError();
                    }
                }

                return null;
            }
        });
    }


    /**
     * Converts one page of notifications into list items and appends them to the feed. The
     * onSuccess continuation runs only when that conversion succeeds, so a failed conversion
     * leaves the list as it was.
     */
    private void loadListItems(ArrayList notifications) {
        NotificationHelper.getNotificationListItems(getContext(), notifications).onSuccess(new Continuation<List<NotificationListItem>, Object>() {
            @Override
            public Object then(Task<List<NotificationListItem>> task) throws Exception {
                if (task.isCompleted()) {
                    notificationListItems.addAll(task.getResult());
                    populateList();
                }else {
                    throw task.getError();
                }
                return null;
            }
        });
    }

    /**
     * Rebinds the adapter to the full accumulated list on every page. It then jumps back to the
     * position saved when the load was triggered, so the list does not return to the top.
     */
    private void populateList() {
        adapter.setItems(notificationListItems);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
        progressLayout.setVisibility(GONE);
        if (!footerAdded) {
            listView.addFooterView(new View(getContext()));
            footerAdded = true;
        }

        // Replaced on every populate; only the latest listener is active.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row, which counts the footer, is visible. With 20 items plus
                // the footer, firstVisibleItem 15 and visibleItemCount 6 give 21 >= 21. The zero
                // check skips an empty list.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
                    scrollPosition = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    // The offset is the first child's top minus the list's top padding, and it is
                    // 0 when no child is laid out.
                    scrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
                    // Scroll callbacks repeat while the list sits at the bottom. These checks keep
                    // that from starting a second fetch during a running one or after the last
                    // page.
                    if (hasMore && !loading) {
                        getNotification();
                    }

                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Notification notification = ((NotificationListItem) notificationListItems.get(position)).getNotification();
                // Only "new_nugget_shared" notifications respond to a tap; all other types are
                // ignored.
                if (notification.getType().contentEquals("new_nugget_shared")) {
                    Helper.getNugget(getContext(), notification.getNuggetPayload().getNuggetId(), "general").continueWith(new Continuation<Nugget, Object>() {
                        @Override
                        public Object then(Task<Nugget> task1) {
                            final Nugget model = task1.getResult();
                            // A faulted or empty nugget lookup yields null here and ends the tap
                            // without opening anything.
                            if (model == null) {
                                return null;
                            }
                            // The author is looked up only after the nugget resolves, using the
                            // author id carried in the notification payload.
                            Helper.getUser(getContext(),notification.getNuggetPayload().getAuthorId()).continueWith(new Continuation<User, Object>() {
                                @Override
                                public Object then(Task<User> task3) {
                                    User user =  task3.getResult();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("nugget", model);
                                    bundle.putSerializable("author", user);
                                    // Quiz and tasklist nuggets go to the hosting listener with
                                    // watchLater and rating false. Every other type opens an
                                    // activity through OnItemSelected with the nugget and author
                                    // in the bundle.
                                    if(model.getType().equals("quiz") || model.getType().equals("tasklist") ) {
                                        listener.nuggetSelected(model,user,false,false);
                                    }else {
                                        OnItemSelected(model.getType() , bundle);
                                    }
                                    // Records the current scroll so a later populateList restores
                                    // it when the user comes back.
                                    scrollPosition = listView.getFirstVisiblePosition();
                                    View v =  listView.getChildAt(0);
                                    scrollOffset = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
                                    return null;
                                }
                            });

                            return null;
                        }

                    });
                }
            }
        });

    }

    /**
     * Maps a nugget type to the activity that shows it and starts it with the given bundle. The
     * media types also add a "type" code to the bundle for MediaNuggetActivity. An unrecognised
     * type starts nothing.
     */
    public void OnItemSelected(String type, Bundle bundle) {
        switch (type) {
            case "youtube":
                //it is a youtube video
                getContext().startActivity(new Intent(getContext(), YoutubePlayerActivity.class).putExtras(bundle));
                break;
            case "video-only":
                // it is a video type

                bundle.putString("type", "VID");
                getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                break;
            case "image-audio":
                // it is image audio type
                bundle.putString("type", "AI");
                getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                break;
            case "image-text":
                //it is image text type
                bundle.putString("type", "IMGTXT");
                getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                break;
            case "audio-only":

                bundle.putString("type", "AUD");
                getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                break;
            case "text-only":

                bundle.putString("type", "TXT");
                getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                break;
            case "pdf-only":
                getContext().startActivity(new Intent(getContext(), PDFNuggetActivity.class).putExtras(bundle));
                break;
            case "playlist":
                getContext().startActivity(new Intent(getContext(), PlaylistActivity.class).putExtras(bundle));
                break;
            default:
                break;

        }

    }

    /**
     * Implemented by the hosting context, which the two-argument constructor enforces. This view
     * calls nuggetSelected for quiz and tasklist nuggets.
     */
    public interface OnFeedInteractionListener {
        void nuggetSelected(Nugget nuggetModel, User author, boolean watchLater, boolean rating);

        void nuggetLoaded();
    }
}
