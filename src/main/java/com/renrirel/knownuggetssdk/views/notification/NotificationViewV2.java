/*
 * Shows the user's notifications as a paged, newest-first list and turns a tap on an entry into
 * navigation to the content it points at. Construction inflates the layout, wires the adapter and
 * a pagination scroll listener, starts a ten-second load timer and asks NotificationHelper for ten
 * notifications. fetchNotifications, loadNotificationItems and setToAdapter then either fill the
 * list or append to it. A tap is routed by notification type (shared content, courses, forms,
 * shifts, and leave, overtime and attendance-edit requests) through chained Bolts tasks. The
 * screen is then opened through the host's OnFeedInteractionListener, NuggetUtils or a started
 * activity, while the progress bar and a shared retry timer cover the wait. The static
 * course-opening methods also run with a null list, and then use no spinner, timer or cancellation
 * token.
 */
package com.renrirel.knownuggetssdk.views.notification;

import notification.NotificationAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.fbHelpers.notification.NotificationHelper;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.sdkhelper.BitesSDKHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NuggetUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.PaginationScrollListener;
import com.renrirel.knownuggetssdk.utils.recyclerView.SimpleDividerItemDecoration;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the adapter's callback interface, so row taps arrive in onNotificationItemClicked and
 * page retries in retryPageLoad.
 */
public class NotificationViewV2 extends RelativeLayout implements NotificationAdapter.OnNotificationActionListener {
    /**
     * Cursor handed to fetchNotifications. It stays null until onLoadMore or retryPageLoad copies
     * the adapter's last key into it, and setToAdapter reads it to decide between replacing and
     * appending.
     */
    private String paginationKey;
    private NotificationAdapter adapter;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Read by the scroll listener to suppress duplicate page requests. It is set true in
     * onLoadMore and cleared in setToAdapter when a later page arrives, whether or not that page
     * is empty.
     */
    private boolean loading;
    /**
     * Becomes true only when a later page comes back empty, and nothing in this class resets it,
     * so from then on scrolling no longer triggers fetches.
     */
    private boolean lastPage;

    /**
     * Holds the list delivered by the most recent page load, which setToAdapter sorts in place.
     * After paging it is not the full set of rows shown.
     */
    private List<NotificationListItem> items;

    /**
     * Guards only the first load. It shows the unreachable-server message if no successful result
     * cancels it within requestTimeoutMs.
     */
    private Handler loadTimeoutHandler = new Handler();
    /**
     * Guards tap navigations. removeCallbacksAndMessages(null) clears every pending callback on
     * this handler at once, so starting a new timer after cancelling leaves exactly one pending.
     */
    private Handler retryTimeoutHandler = new Handler();
    /**
     * Both timers use this delay: 10000 ms, that is ten seconds.
     */
    private final int requestTimeoutMs = 10000;
    /**
     * Its token is passed to the course lookups in openCourseFromFeed and openCourseDetail; those
     * continuations treat a cancelled task separately from a faulted one.
     */
    private CancellationTokenSource cancellationSource = new CancellationTokenSource();

    // Set once a full page (10 items) has been loaded
    private boolean mayHaveMore = false;
    /**
     * Set in initView from the constructor's context, which must implement the interface or
     * construction throws, so it is non-null once the view exists.
     */
    private OnFeedInteractionListener listener;
    private Toolbar toolbar;

    /**
     * Every constructor ends in initView, so creating this view immediately issues the first
     * notification request and starts its timeout.
     */
    public NotificationViewV2(Context context) {
        super(context);
        initView(context, null);
    }

    public NotificationViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NotificationViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * ============================= Override methods =================================
     */

    @Override
    protected void onDetachedFromWindow() {
        // Only the initial-load timer is cleared here, so its callback cannot run against the
        // views after detachment; pending retry-timer callbacks are left as they are.
        super.onDetachedFromWindow();
        cancelLoadTimeout();
    }

    /**
     * First marks an unread notification read both through Helper and on the local model, then
     * routes by type. Most routes show the progress bar and run one or more Bolts tasks, and open
     * a screen only in the last continuation. position is only forwarded to openFeedNugget.
     */
    @Override
    public void onNotificationItemClicked(final NotificationListItem notificationListItem, final int position) {
        if (notificationListItem != null &&
                notificationListItem.getNotification() != null &&
                !notificationListItem.getNotification().getRead()) {
            // The remote mark and the local setRead are both needed: the local flag lets the row
            // redraw as read now, without waiting for a reload.
            Helper.markNotificationAsRead(getContext(), notificationListItem.getNotification().getKey());
            notificationListItem.getNotification().setRead(true);

            // Rebinds every row because the tapped position is not used to target a single item.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        // Type matching here uses contentEquals and is case-sensitive. The new_shift and later
        // branches use equalsIgnoreCase. A notification without a type opens nothing.
        if (notificationListItem.getNotification().getType() == null) return;
        // Shared nuggets, tasks, issues, polls and courses take this route. For example,
        // "new_task_shared" with classification "tasks" loads the nugget here, then the author,
        // and ends in openFeedNugget.
        if (notificationListItem.getNotification().getType().contentEquals("new_nugget_shared") ||
                notificationListItem.getNotification().getType().contentEquals("new_task_shared") ||
                notificationListItem.getNotification().getType().contentEquals("new_issue_shared") ||
                notificationListItem.getNotification().getType().contentEquals("new_poll_shared") ||
                notificationListItem.getNotification().getType().contentEquals("new_course_shared")) {

            // The classification check ignores case, so "Courses" also opens the course screen
            // directly by nugget id, with no spinner or timer.
            if (notificationListItem.getNotification().getNuggetPayload().getClassificationType().equalsIgnoreCase("courses")) {
                NotificationHelper.launchCourseDetailView(getContext(), notificationListItem.getNotification().getNuggetPayload().getNuggetId());
            } else {
                // Cancelling before starting keeps a single retry callback pending, so a timer
                // left from an earlier tap cannot fire during this request.
                cancelRetryTimeout();
                startRetryTimeout();
                showProgress();
                // continueWith runs whether the lookup succeeded or faulted. A faulted task yields
                // a null result in Bolts, so both failure and a missing nugget reach the toast
                // below.
                NotificationHelper.getNugget(getContext(), notificationListItem.getNotification().getNuggetPayload().getNodePath())
                        .continueWith(new Continuation<Nugget, Object>() {

                            @Override
                            public Object then(Task<Nugget> task) {

                                hideProgressBar();
                                cancelRetryTimeout();

                                // Kept final so the nested author continuation can set the author
                                // name on it.
                                final Nugget nugget = task.getResult();
                                if (nugget == null) {
                                    showToast(getContext().getString(AppResources.string.content_not_available));
                                } else {
                                    // If the author lookup returns null, the nugget keeps whatever
                                    // author name it had and the "author" extra is null. Otherwise
                                    // the first and last names are joined with a single space.
                                    Helper.getUser(getContext(),
                                            notificationListItem.getNotification().getNuggetPayload().getAuthorId())
                                            .continueWith(new Continuation<User, Object>() {
                                                @Override
                                                public Object then(Task<User> task) {
                                                    User user;
                                                    if (task.getResult() != null) {
                                                        user = task.getResult();
                                                        nugget.setAuthorName(user.getFirstName() + " " + user.getLastName());
                                                    } else {
                                                        user = null;
                                                    }

                                                    // This bundle is what openFeedNugget passes on for
                                                    // single-item screens and the not-in-feed task
                                                    // routes; its quiz and tasklist path builds its own
                                                    // bundle.
                                                    Bundle args = new Bundle();
                                                    args.putSerializable("nugget", nugget);
                                                    args.putSerializable("author", user);

                                                    openFeedNugget(nugget, user, args, position, notificationListItem);

                                                    return null;
                                                }
                                            });
                                }
                                return null;
                            }
                        });

            }
        } else if (notificationListItem.getNotification().getType().contentEquals("new_lms_shared") ||
                notificationListItem.getNotification().getType().contentEquals("lms_reminder")) {

            if (notificationListItem.getNotification().getNuggetPayload().getClassificationType().equalsIgnoreCase("courses")) {
                NotificationHelper.launchCourseDetailView(getContext(), notificationListItem.getNotification().getNuggetPayload().getNuggetId());
            }

        } else if (notificationListItem.getNotification().getType().contentEquals("new_bites_shared")) {
            // A fresh BitesSDKHelper handles the nugget id; this class does no spinner or timer
            // work for it.
            new BitesSDKHelper().getBitesInFeed(getContext(), notificationListItem.getNotification().getNuggetPayload().getNuggetId());
        } else if (notificationListItem.getNotification().getType().contentEquals("new_lms_library_shared")) {
            // Posts MoveToLMS on the default EventBus and then finishes the host, so the cast
            // requires the view's context to be an Activity.
            EventBus.getDefault().post(new MoveToLMS());
            ((Activity) getContext()).finish();
        } else if (notificationListItem.getNotification().getType().contentEquals("new_form_shared")) {
            // Form notifications use the retry timer and spinner for all of their sub-paths.
            cancelRetryTimeout();
            startRetryTimeout();
            showProgress();
            // A non-empty latest response id means a response already exists, so the response is
            // opened for editing. A null or empty id takes the else branch, which opens the form
            // itself as new.
            if (notificationListItem.getNotification().getNuggetPayload().getResponseIdLatest() != null &&
                    !notificationListItem.getNotification().getNuggetPayload().getResponseIdLatest().isEmpty()) {
                // The returned string is the response status that is passed on as formStatus. A
                // null result, including a faulted lookup, ends in the content-not-available
                // toast.
                NotificationHelper
                        .isFormResponsePresent(getContext(), notificationListItem.getNotification().getNuggetPayload().getNodePath())
                        .continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {

                                if (task.getResult() != null) {

                                    final String formStatus = task.getResult();

                                    // The form is fetched by nugget id, and its key and name fill
                                    // form_id and form_name.
                                    NotificationHelper
                                            .getReceivedForm(getContext(), notificationListItem.getNotification().getNuggetPayload().getNuggetId())
                                            .continueWith(new Continuation<UserForm, Object>() {
                                                @Override
                                                public Object then(Task<UserForm> task) {

                                                    hideProgressBar();
                                                    cancelRetryTimeout();

                                                    final UserForm userForm = task.getResult();
                                                    if (userForm == null) {
                                                        showToast(getContext().getString(AppResources.string.content_not_available));
                                                    } else {

                                                        // The latest response id is stored under
                                                        // form_timestamp, form_response_id,
                                                        // editedFormResponseKey and formResponseId, and the
                                                        // author id under userId and senderId. isSent is
                                                        // true only when the payload's form tab reads "sent"
                                                        // in any case.
                                                        if (listener != null) {
                                                            Bundle args = new Bundle();
                                                            args.putBoolean("is_edit", true);
                                                            args.putBoolean("is_my_responses", true);
                                                            args.putBoolean("isReceivedForm", true);
                                                            args.putBoolean("is_from_notification", true);
                                                            args.putString("formStatus", formStatus);
                                                            args.putString("form_id", userForm.getKey());
                                                            args.putString("form_timestamp", notificationListItem.getNotification().getNuggetPayload().getResponseIdLatest());
                                                            args.putString("form_name", userForm.getName());
                                                            args.putString("form_response_id", notificationListItem.getNotification().getNuggetPayload().getResponseIdLatest());
                                                            args.putString("editedFormResponseKey", notificationListItem.getNotification().getNuggetPayload().getResponseIdLatest());
                                                            args.putString("formResponseId", notificationListItem.getNotification().getNuggetPayload().getResponseIdLatest());
                                                            args.putString("userId", notificationListItem.getNotification().getNuggetPayload().getAuthorId());
                                                            args.putString("senderId", notificationListItem.getNotification().getNuggetPayload().getAuthorId());
                                                            args.putBoolean("isSent",
                                                                    isSentTab(notificationListItem.getNotification().getNuggetPayload().getFormTab()));
                                                            listener.openFormPage(args);
                                                        }
                                                    }
                                                    return null;
                                                }
                                            });
                                } else {
                                    hideProgressBar();
                                    showToast(getContext().getString(AppResources.string.content_not_available));
                                }
                                return null;
                            }
                        });
            } else {
                // The form is looked up by node path. A null result does not stop the flow: it
                // falls back to an empty form keyed by the nugget id.
                NotificationHelper
                        .getUserForm(getContext(), notificationListItem.getNotification().getNuggetPayload().getNodePath())
                        .continueWith(new Continuation<UserForm, Object>() {
                            @Override
                            public Object then(Task<UserForm> task) {

                                hideProgressBar();
                                cancelRetryTimeout();

                                // The fallback form is opened only if its stored settings mark it
                                // as a location form. The spinner and timer are already cleared at
                                // this point, so a missing flag ends silently.
                                final UserForm userForm = task.getResult() != null ? task.getResult() : new UserForm();
                                if (task.getResult() == null) {
                                    userForm.setKey(notificationListItem.getNotification().getNuggetPayload().getNuggetId());
                                    FormViewHelper.getFormHashMap(getContext(), userForm.getKey()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                        @Override
                                        public Object then(Task<HashMap<String, Object>> task) {

                                            if (task.getResult() != null) {
                                                HashMap<String, Object> hashMap = task.getResult();
                                                if (hashMap != null) {
                                                    // Example: a map with isLocation true sets
                                                    // fromLocation and opens the form. With isLocation
                                                    // false the toast is shown. If the key is absent or
                                                    // not a Boolean, nothing happens at all.
                                                    if (
                                                            hashMap.get("isLocation") != null
                                                                    && hashMap.get("isLocation") instanceof Boolean
                                                    ) {
                                                        if ((Boolean) hashMap.get("isLocation")) {
                                                            userForm.setFromLocation(true);
                                                            openUserForm(userForm);

                                                        } else {
                                                            showToast(getContext().getString(AppResources.string.content_not_available));
                                                        }
                                                    }

                                                }
                                            } else {
                                                showToast(getContext().getString(AppResources.string.content_not_available));
                                            }
                                            return null;
                                        }
                                    });
                                } else {
                                    // A form listed under the user opens straight away as new.
                                    // Otherwise the same location-flag check as the fallback path
                                    // decides between opening and the toast.
                                    NotificationHelper.isFormUnderUser(getContext(), userForm.getKey())
                                            .continueWith(new Continuation<Boolean, Object>() {
                                                @Override
                                                public Object then(Task<Boolean> task) {

                                                    // task.getResult() is unboxed here, so the helper's
                                                    // task is expected to deliver a non-null Boolean.
                                                    if (task.getResult()) {

                                                        openUserForm(userForm);

                                                    } else {
                                                        FormViewHelper.getFormHashMap(getContext(), userForm.getKey()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                                            @Override
                                                            public Object then(Task<HashMap<String, Object>> task) {

                                                                if (task.getResult() != null) {
                                                                    HashMap<String, Object> hashMap = task.getResult();
                                                                    if (hashMap != null) {
                                                                        if (
                                                                                hashMap.get("isLocation") != null
                                                                                        && hashMap.get("isLocation") instanceof Boolean
                                                                        ) {
                                                                            if ((Boolean) hashMap.get("isLocation")) {
                                                                                userForm.setFromLocation(true);
                                                                                openUserForm(userForm);

                                                                            } else {
                                                                                showToast(getContext().getString(AppResources.string.content_not_available));
                                                                            }
                                                                        }

                                                                    }
                                                                } else {
                                                                    showToast(getContext().getString(AppResources.string.content_not_available));
                                                                }
                                                                return null;
                                                            }
                                                        });
                                                    }
                                                    return null;
                                                }
                                            });

                                }
                                return null;
                            }
                        });
            }


        } else if (notificationListItem.getNotification().getType().equalsIgnoreCase("new_shift")) {
            // The retry timer is restarted here, and openShiftDetail cancels it when the shift is
            // found or missing.
            cancelRetryTimeout();
            startRetryTimeout();
            showProgress();
            // Only exceptions thrown before the asynchronous read starts are caught here. Hiding
            // the spinner does not cancel the retry timer, so its toast still appears ten seconds
            // later.
            try {
                openShiftDetail(notificationListItem.getNotification().getNuggetPayload().getShiftDay(),
                        notificationListItem.getNotification().getNuggetPayload().getShiftId()
                );
            } catch (Exception ex) {
                ex.printStackTrace();
                hideProgressBar();
            }

        } else if (notificationListItem.getNotification().getType().equalsIgnoreCase("leave_update")) {
            // A "pending" status (any case) is handled as a request received by a manager. Its
            // current status is read from the look-ups using the request id, the sender and this
            // user's uid.
            if (notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending")) {
                showProgress();
                LeaveRequestDetailDBHelper
                        .getStatusFromLookUps(getContext(), notificationListItem.getNotification().getRequestId(), notificationListItem.getNotification().getFrom(), Helper.getUserUid(getContext()))
                        .continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {
                                hideProgressBar();
                                // A null result only hides the spinner. An empty string shows the
                                // toast. A non-empty status is stored on the notification as
                                // newStatus before the request screen opens with the manager view.
                                if (task.getResult() != null) {
                                    if (!task.getResult().isEmpty()) {
                                        notificationListItem.getNotification().setNewStatus(task.getResult());
                                        notificationListItem.getNotification().setLaunched(true);
                                        notificationListItem.getNotification().setManager(true);
                                        launchLeaveRequest(notificationListItem, true);
                                    } else {
                                        hideProgressBar();
                                        cancelRetryTimeout();
                                        showToast(getContext().getString(AppResources.string.content_not_available));
                                    }
                                }

                                return null;
                            }
                        });

            } else {
                // Any other status is handled from the requester's side. The current status comes
                // from this user's own response record.
                showProgress();
                LeaveRequestDetailDBHelper.getStatusFromResponse(getContext(),
                        notificationListItem.getNotification().getRequestId(),
                        Helper.getUserUid(getContext())
                ).continueWith(new Continuation<String, Object>() {

                    @Override
                    public Object then(Task<String> task) {
                        hideProgressBar();
                        if (task.getResult() != null) {
                            if (!task.getResult().isEmpty()) {
                                notificationListItem.getNotification().setNewStatus(task.getResult());
                                notificationListItem.getNotification().setLaunched(true);
                                notificationListItem.getNotification().setManager(false);
                                // launchLeaveRequest still switches to the manager view if the
                                // notification's own status is pending. Here it is not, so the
                                // requester extras are used.
                                launchLeaveRequest(notificationListItem, false);
                            } else {
                                hideProgressBar();
                                cancelRetryTimeout();
                                showToast(getContext().getString(AppResources.string.content_not_available));
                            }
                        }
                        return null;
                    }
                });

            }
        } else if (notificationListItem.getNotification().getType().equalsIgnoreCase("overtime_update")) {
            // Same shape as the leave branch, but null and empty results share one toast branch,
            // which also clears the retry timer.
            if (notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending")) {
                showProgress();
                LeaveRequestDetailDBHelper
                        .getOTStatusFromLookUps(getContext(), notificationListItem.getNotification().getRequestId(), notificationListItem.getNotification().getFrom(), Helper.getUserUid(getContext()))
                        .continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {
                                hideProgressBar();
                                if (task.getResult() != null && !task.getResult().isEmpty()) {

                                    notificationListItem.getNotification().setNewStatus(task.getResult());
                                    notificationListItem.getNotification().setLaunched(true);
                                    notificationListItem.getNotification().setManager(true);
                                    // launchOvertimeRequest receives true, so the form opens with
                                    // isMangerReceivedApplication and the sender as
                                    // requestedUserId.
                                    launchOvertimeRequest(notificationListItem, true);

                                } else {
                                    cancelRetryTimeout();
                                    showToast(getContext().getString(AppResources.string.content_not_available));
                                }
                                return null;
                            }
                        });

            } else {
                showProgress();
                // Requester side of overtime: the status comes from this user's response record
                // and the form opens with submittedTo and managerId.
                LeaveRequestDetailDBHelper.getOTStatusFromResponse(getContext(),
                        notificationListItem.getNotification().getRequestId(),
                        Helper.getUserUid(getContext())
                ).continueWith(new Continuation<String, Object>() {

                    @Override
                    public Object then(Task<String> task) {
                        hideProgressBar();
                        if (task.getResult() != null
                                && !task.getResult().isEmpty()
                        ) {

                            notificationListItem.getNotification().setNewStatus(task.getResult());
                            notificationListItem.getNotification().setLaunched(true);
                            notificationListItem.getNotification().setManager(false);
                            launchOvertimeRequest(notificationListItem, false);

                        } else {
                            cancelRetryTimeout();
                            showToast(getContext().getString(AppResources.string.content_not_available));
                        }
                        return null;
                    }
                });

            }
        } else if (notificationListItem.getNotification().getType().equalsIgnoreCase("edit_attendance_update")) {
            // Attendance-edit requests mirror overtime, using the attendance look-up and response
            // helpers and launchAttendanceRequest.
            if (notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending")) {
                showProgress();
                LeaveRequestDetailDBHelper
                        .getAttEditStatusFromLookUps(getContext(), notificationListItem.getNotification().getRequestId(), notificationListItem.getNotification().getFrom(), Helper.getUserUid(getContext()))
                        .continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {
                                hideProgressBar();
                                if (task.getResult() != null && !task.getResult().isEmpty()) {

                                    notificationListItem.getNotification().setNewStatus(task.getResult());
                                    notificationListItem.getNotification().setLaunched(true);
                                    notificationListItem.getNotification().setManager(true);
                                    launchAttendanceRequest(notificationListItem, true);

                                } else {
                                    cancelRetryTimeout();
                                    showToast(getContext().getString(AppResources.string.content_not_available));
                                }
                                return null;
                            }
                        });

            } else {
                showProgress();
                // The requester's status is read from the response record keyed by request id and
                // this user's uid.
                LeaveRequestDetailDBHelper.getAttEditStatusFromResponse(getContext(),
                        notificationListItem.getNotification().getRequestId(),
                        Helper.getUserUid(getContext())
                ).continueWith(new Continuation<String, Object>() {

                    @Override
                    public Object then(Task<String> task) {
                        hideProgressBar();
                        if (task.getResult() != null
                                && !task.getResult().isEmpty()
                        ) {

                            notificationListItem.getNotification().setNewStatus(task.getResult());
                            notificationListItem.getNotification().setLaunched(true);
                            notificationListItem.getNotification().setManager(false);
                            launchAttendanceRequest(notificationListItem, false);

                        } else {
                            cancelRetryTimeout();
                            showToast(getContext().getString(AppResources.string.content_not_available));
                        }
                        return null;
                    }
                });

            }
        }
    }

    /**
     * Reloads the page that follows the last loaded notification. With no adapter, or no last key
     * because nothing has loaded, no request is made. A non-null key also makes setToAdapter
     * append rather than replace.
     */
    @Override
    public void retryPageLoad() {
        if (adapter != null) {
            paginationKey = adapter.getLastNotificationKey();
            if (paginationKey != null) {
                fetchNotifications(paginationKey);
            }
        }
    }

    /**
     * ============================= Override methods end here =================================
     */

    /**
     * ============================= Local methods area =================================
     */
    private void initView(Context context, AttributeSet attrs) {
        if (!(context instanceof OnFeedInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedInteractionListener");
        } else {
            listener = (OnFeedInteractionListener) context;
        }

        // Inflates the shared list layout straight into this RelativeLayout, attaching it as this
        // view's children.
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_list, this, true);
        bindViews();
        setupRecyclerView();

        // The timer starts before the fetch so that even an immediate success still finds a
        // callback to cancel. A fetch that never succeeds leaves it to show the error after ten
        // seconds.
        startLoadTimeout();
        showProgress();
        fetchNotifications(null);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(AppResources.id.rvList);
        progressBar = (ProgressBar) findViewById(AppResources.id.progressBar);
        emptyView = (TextView) findViewById(AppResources.id.tvEmptyList);
        // The layout may contain a toolbar, which this view hides; the null check allows layouts
        // without one.
        toolbar = (Toolbar) findViewById(AppResources.id.toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void cancelLoadTimeout() {
        // Both handlers are created at field declaration, so in this class these null checks
        // always pass.
        if (loadTimeoutHandler != null)
            loadTimeoutHandler.removeCallbacksAndMessages(null);
    }

    private void cancelRetryTimeout() {
        if (retryTimeoutHandler != null)
            retryTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When the timer fires, showEmptyState sets the no-notifications text first. The setText after
     * it must stay last so the unreachable-server message is what remains on screen.
     */
    private void startLoadTimeout() {
        loadTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelLoadTimeout();
                hideProgressBar();
                showEmptyState();
                emptyView.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, requestTimeoutMs);
    }

    /**
     * Used both for an empty first page and for the initial-load timeout; the timeout then
     * replaces the text.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setText(AppResources.string.no_notifications);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * The callback only hides the spinner and shows a toast; it does not cancel the request. A
     * result that arrives later can still open its screen.
     */
    private void startRetryTimeout() {
        retryTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
                cancelRetryTimeout();
                showToast(getContext().getString(AppResources.string.couldnot_reach_server_msg));
            }
        }, requestTimeoutMs);
    }

    /**
     * Sorts the incoming page in place, newest first, then either replaces the adapter contents
     * (first page) or appends to them.
     */
    private void setToAdapter(List<NotificationListItem> pItems) {
        // Newest notifications first
        Collections.sort(pItems, new Comparator<NotificationListItem>() {
            public int compare(NotificationListItem o1, NotificationListItem o2) {
                // Explicit comparisons avoid the overflow that subtracting two large longs could
                // cause. Example: createdAt values 100, 300 and 200 end up ordered 300, 200, 100.
                if (o1.getNotification().getCreatedAt() == o2.getNotification().getCreatedAt())
                    return 0;
                return o1.getNotification().getCreatedAt() < o2.getNotification().getCreatedAt() ? 1 : -1;
            }
        });
        hideProgressBar();
        // paginationKey is null only for the first page: it is set from
        // adapter.getLastNotificationKey() in onLoadMore and retryPageLoad before the next fetch.
        // The first page replaces the adapter contents, and later pages are appended.
        if (paginationKey == null) {
            // An empty first page shows the empty state and leaves the adapter untouched, so no
            // footer is added.
            if (pItems.isEmpty()) {
                showEmptyState();
                return;
            }
            showList();
            adapter.setItems(pItems);
            // The footer is added after the first page. On later pages it is removed before
            // appending and added again afterwards, so it stays as the last row.
            adapter.showFooter();
            adapter.notifyDataSetChanged();
        } else {
            // An empty later page removes the footer for good and sets lastPage, which stops the
            // scroll listener from requesting more.
            adapter.removeFooter();
            if (!pItems.isEmpty()) {
                loading = false;
                adapter.addAll(pItems);
                adapter.showFooter();
            } else {
                loading = false;
                lastPage = true;
            }
        }
    }

    private void setupRecyclerView() {
        // The adapter is created here, before any fetch result can reach setToAdapter, which uses
        // it without a null check.
        adapter = new NotificationAdapter();
        adapter.setListener(this);

        SimpleDividerItemDecoration dividerItemDecoration =
                new SimpleDividerItemDecoration(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        // The scroll listener reads lastPage and loading through these overrides to decide whether
        // to call onLoadMore.
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public void onLoadMore() {
                // loading is set before the request so further scroll events do not start a second
                // fetch for the same page.
                loading = true;
                paginationKey = adapter.getLastNotificationKey();
                fetchNotifications(paginationKey);
            }
        });
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A pending status or the manager flag opens the manager view with the sender's uid as
     * requestedUserId. Otherwise this user's uid is used. Example: status "approved" with isManger
     * false passes isManager false, this user's uid, and the sender id as managerId.
     */
    private void launchOvertimeRequest(NotificationListItem notificationListItem, boolean isManger) {
        launchOvertimeRequestForm(getContext(),
                notificationListItem.getNotification().getRequestId(),
                notificationListItem.getNotification().getNewStatus(),
                notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending") || isManger,
                (isManger || notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending")) ?
                        notificationListItem.getNotification().getFrom() :
                        Helper.getUserUid(getContext()),
                notificationListItem.getNotification().getSenderName(),
                notificationListItem.getNotification().getFrom()
        );
    }

    /**
     * Null userId and senderName become empty strings. A manager gets the name as submitterName,
     * and a requester gets it as submittedTo, with the sender (his manager) as managerId, whose
     * lookup his Cancel updates. No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an
     * Activity.
     */
    public static void launchOvertimeRequestForm(
            Context context, String requestId, String newStatus, boolean isManager,
            String userId, String senderName, String senderId) {

        Intent intent = new Intent(context, LeaveRequestWebViewActivity.class);
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_edit", true);
        arguments.putBoolean("isOverTimeRequest", true);
        // form_id and leaveRequestId both carry the request id, and leaveStatus carries the status
        // just looked up.
        arguments.putString("form_id", requestId);
        arguments.putString("leaveRequestId", requestId);
        arguments.putString("leaveStatus", newStatus);

        if (isManager) {
            arguments.putBoolean("isMangerReceivedApplication", true);
            arguments.putString("requestedUserId", userId != null ? userId : "");
            arguments.putString("submitterName", senderName != null ? senderName : "");
        } else {
            arguments.putString("requestedUserId", userId != null ? userId : "");
            arguments.putString("submittedTo", senderName != null ? senderName : "");
            // senderId is passed as given, so unlike userId and senderName it is not replaced with
            // an empty string.
            arguments.putString("managerId", senderId);
        }

        intent.putExtras(arguments);
        context.startActivity(intent);
    }

    /**
     * onSuccess skips its continuation when the task faults or is cancelled. The load timer is
     * then not cancelled and reports the unreachable server after ten seconds. The cast expects
     * the helper to deliver an ArrayList.
     */
    private void fetchNotifications(final String lastKey) {
        NotificationHelper
                .getNotifications(getContext(), lastKey, 10)
                .onSuccess(new Continuation<List<Notification>, Object>() {
                    @Override
                    public Object then(Task<List<Notification>> task) throws Exception {
                        // Also runs on later pages, when no load timer is pending; in that case it
                        // has no effect.
                        cancelLoadTimeout();
                        if (task.isCompleted()) {
                            ArrayList<Notification> notifications = (ArrayList<Notification>) task.getResult();
                            loadNotificationItems(notifications);
                        } else {
                            throw task.getError();
                        }

                        return null;
                    }
                });
    }

    /**
     * Opens the leave request screen. Both branches below put requestedUserId again, so the value
     * placed in the extras comes from the branch taken. isFromNotification is added here, unlike
     * in launchOvertimeRequestForm.
     */
    private void launchLeaveRequest(NotificationListItem notificationListItem, boolean isManger) {
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle arguments = new Bundle();

        arguments.putBoolean("is_edit", true);
        arguments.putString("form_id", notificationListItem.getNotification().getRequestId());
        arguments.putBoolean("isFromNotification", true);
        arguments.putString("requestedUserId", notificationListItem.getNotification().getRequestedBy());

        arguments.putString("leaveRequestId", notificationListItem.getNotification().getRequestId());
        arguments.putString("leaveStatus", notificationListItem.getNotification().getNewStatus());
        // Same rule as for overtime: a pending status or a manager flag gives the manager view,
        // with the sender as requester and their name as submitterName.
        if (notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending") || isManger) {
            arguments.putBoolean("isMangerReceivedApplication", true);
            arguments.putString("requestedUserId", notificationListItem.getNotification().getFrom());
            arguments.putString("submitterName", notificationListItem.getNotification().getSenderName());

        } else {
            arguments.putString("requestedUserId", Helper.getUserUid(getContext()));
            arguments.putString("submittedTo", notificationListItem.getNotification().getSenderName());
            arguments.putString("managerId", notificationListItem.getNotification().getFrom());
        }

        intent.putExtras(arguments);
        getContext().startActivity(intent);
    }

    /**
     * Turns raw notifications into list items through NotificationHelper. Only a successful
     * conversion reaches setToAdapter; on failure the list and spinner are left as they were.
     */
    private void loadNotificationItems(final ArrayList<Notification> notifications) {
        NotificationHelper.getNotificationListItems(getContext(), notifications)
                .onSuccess(new Continuation<List<NotificationListItem>, Object>() {
                    @Override
                    public Object then(Task<List<NotificationListItem>> task) throws Exception {

                        if (task.isCompleted()) {
                            items = task.getResult();
                            setToAdapter(items);
                        } else {
                            throw task.getError();
                        }
                        // A page of ten or more marks that more notifications may follow.
                        if (items.size() >= 10) {
                            mayHaveMore = true;
                        }
                        return null;
                    }
                });
    }

    /**
     * The static overload lets the static course methods show toasts when they have no view
     * instance.
     */
    private void showToast(String message) {
        showToast(getContext(), message);
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always sets attempted. Each override is copied only if its key is present with the expected
     * type. Example: a map with attempts 3L and passMark "60" sets attempts to 3 and skips
     * passMark, because the value is a String.
     */
    private void applyQuizAttributes(HashMap hashMap, long attempted, Nugget nugget) {

        nugget.setAttempted(attempted);
        if (hashMap != null) {
            if (hashMap.containsKey("attempts") && hashMap.get("attempts") instanceof Long) {
                nugget.setAttempts((Long) hashMap.get("attempts"));
            }
            if (hashMap.containsKey("isTimer") && hashMap.get("isTimer") instanceof Boolean) {
                nugget.setIsTimer((Boolean) hashMap.get("isTimer"));
            }
            if (hashMap.containsKey("passMark") && hashMap.get("passMark") instanceof Long) {
                nugget.setPassMark((Long) hashMap.get("passMark"));
            }
            if (hashMap.containsKey("showAnswer") && hashMap.get("showAnswer") instanceof Boolean) {
                nugget.setShowAnswer((Boolean) hashMap.get("showAnswer"));
            }
            if (hashMap.containsKey("deadline") && hashMap.get("deadline") instanceof Long) {
                nugget.setDeadline((Long) hashMap.get("deadline"));
            }
            if (hashMap.containsKey("instruction") && hashMap.get("instruction") instanceof String) {
                nugget.setInstruction((String) hashMap.get("instruction"));
            }
        }
    }

    /**
     * Goes ahead if the helper reports the nugget among completed tasks, or if the notification
     * carries a non-empty role. It then reloads the nugget by key and classification. Incident
     * types get isFromCompletedTask and open through NuggetUtils. Other types go to the host as
     * view-only. The caller's bundle is extended and reused.
     */
    private void openTaskUnderCompleted(final NotificationListItem notificationListItem, final Nugget nugget, final Bundle bundle) {
        NotificationHelper.isTaskOrIssueUnderCompletedTask(getContext(), nugget.getKey())
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) {

                        // The helper's Boolean is unboxed directly, so its task is expected to
                        // deliver a non-null value.
                        if (task.getResult() || (notificationListItem.getNotification().getRole() != null &&
                                !notificationListItem.getNotification().getRole().isEmpty())) {
                            Helper.getNugget(getContext(), nugget.getKey(), nugget.getClassificationType())
                                    .continueWith(new Continuation<Nugget, Object>() {
                                        @Override
                                        public Object then(Task<Nugget> task) {

                                            hideProgressBar();
                                            cancelRetryTimeout();

                                            Nugget nugget = task.getResult();
                                            if (nugget == null) {
                                                showToast(getContext().getString(AppResources.string.content_not_available));
                                            } else {
                                                if (Config.isIncidentType(nugget.getType())) {
                                                    bundle.putBoolean("isFromCompletedTask", true);
                                                    NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), bundle);

                                                } else {
                                                    if (listener != null) {
                                                        bundle.putBoolean("isTaskViewOnly", true);
                                                        listener.onFeedQuizTaskNuggetSelected(bundle);
                                                    }

                                                }
                                            }

                                            return null;
                                        }
                                    });
                        } else {
                            showToast(getContext().getString(AppResources.string.content_not_available));
                        }
                        return null;

                    }
                });
    }

    /**
     * Counts the entries in the course's nugget map; the map must be non-null.
     */
    private static int countCourseNuggets(final Course course) {
        return course.getNuggets().size();
    }

    /**
     * Builds one Progress per progress key. Each field is read in its own try block, so a missing
     * or wrongly typed value leaves only that field unset. Example: status "completed" with
     * startedAt "x" sets the status, and the failed Long cast for startedAt is caught and skipped.
     */
    private static ArrayList buildProgressList(final MyCourses myCourses) {
        ArrayList<Progress> progress = new ArrayList<>();

        for (String key : myCourses.getProgress().keySet()) {

            Progress pItem = new Progress();
            pItem.setKey(key);
            try {
                pItem.setStatus((String) ((HashMap) myCourses.getProgress().get(key)).get("status"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                pItem.setStartedAt((Long) ((HashMap) myCourses.getProgress().get(key)).get("startedAt"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                pItem.setSkipped((Boolean) ((HashMap) myCourses.getProgress().get(key)).get("skipped"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                pItem.setAgreedAt((Long) ((HashMap) myCourses.getProgress().get(key)).get("agreedAt"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            progress.add(pItem);
        }
        return progress;
    }

    /**
     * Opens the form as new (is_new true), not as an existing response; both form routes that do
     * not edit a response end here.
     */
    private void openUserForm(final UserForm userForm) {
        if (listener != null) {
            Bundle args = new Bundle();
            args.putSerializable("user_form", userForm);
            args.putBoolean("is_new", true);
            args.putBoolean("is_from_notification", true);
            listener.openFormPage(args);
        }
    }

    private boolean isSentTab(String formTab) {
        // Locale.ENGLISH keeps the lowercasing independent of the device language. "Sent" and
        // "SENT" match, and null returns false.
        if (formTab != null && formTab.toLowerCase(Locale.ENGLISH).equals("sent")) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors launchLeaveRequest, adding isAttendanceEditRequests and leaving out the requestedBy
     * value.
     */
    private void launchAttendanceRequest(NotificationListItem notificationListItem, boolean isManger) {
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_edit", true);
        arguments.putBoolean("isAttendanceEditRequests", true);
        arguments.putBoolean("isFromNotification", true);
        arguments.putString("form_id", notificationListItem.getNotification().getRequestId());
        arguments.putString("leaveRequestId", notificationListItem.getNotification().getRequestId());
        arguments.putString("leaveStatus", notificationListItem.getNotification().getNewStatus());
        if (notificationListItem.getNotification().getStatus().equalsIgnoreCase("pending") || isManger) {
            arguments.putBoolean("isMangerReceivedApplication", true);
            arguments.putString("requestedUserId", notificationListItem.getNotification().getFrom());
            arguments.putString("submitterName", notificationListItem.getNotification().getSenderName());

        } else {
            arguments.putString("requestedUserId", Helper.getUserUid(getContext()));
            arguments.putString("submittedTo", notificationListItem.getNotification().getSenderName());
            arguments.putString("managerId", notificationListItem.getNotification().getFrom());
        }

        intent.putExtras(arguments);
        getContext().startActivity(intent);
    }

    /**
     * Reads one shift once from the organisation's shifts/days/shift_day/shiftId path and hands it
     * to the host. If either id is null or empty, no read is made and the caller's spinner and
     * retry timer keep running, so the retry toast shows after ten seconds.
     */
    private void openShiftDetail(final String shift_day, final String shiftId) {
        if (shift_day != null && !shift_day.isEmpty() && shiftId != null && !shiftId.isEmpty()) {
            String org = DataUtils.getOrganization(getContext());

            Helper.clientOrgRef(getContext())
                    .child(org)
                    .child("shifts")
                    .child("days")
                    .child(shift_day)
                    .child(shiftId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // A null value means nothing is stored at that path, which is reported
                            // as content not available.
                            if (dataSnapshot.getValue() != null) {
                                try {
                                    // Missing numeric fields default to 0 and missing text fields
                                    // to an empty string; for example, an absent createdAt gives 0
                                    // and an absent location gives "". A value of another type
                                    // fails its cast and is caught by the outer handler.
                                    HashMap<String, Object> shiftDayData = (HashMap<String, Object>) dataSnapshot.getValue();
                                    Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + (String) shiftDayData.get("shiftDay"));
                                    ShiftListItem item = new ShiftListItem();
                                    item.setKey(dataSnapshot.getKey());
                                    item.setAuthorId((String) shiftDayData.get("authorId"));
                                    item.setAuthorName((String) shiftDayData.get("authorName"));
                                    item.setCreatedAt(shiftDayData.get("createdAt") == null ? 0l : (Long) shiftDayData.get("createdAt"));
                                    item.setDate(shiftDayData.get("date") == null ? 0l : (Long) shiftDayData.get("date"));
                                    item.setDurationMin(shiftDayData.get("durationMin") == null ? 0l : (Long) shiftDayData.get("durationMin"));
                                    item.setEndTime(shiftDayData.get("endTime") == null ? 0l : (Long) shiftDayData.get("endTime"));
                                    item.setLocation(shiftDayData.get("location") == null ? "" : (String) shiftDayData.get("location"));
                                    item.setLocationId(shiftDayData.get("locationId") == null ? "" : (String) shiftDayData.get("locationId"));
                                    item.setNotes(shiftDayData.get("notes") == null ? "" : (String) shiftDayData.get("notes"));
                                    item.setRole(shiftDayData.get("role") == null ? "" : (String) shiftDayData.get("role"));
                                    item.setStartTime(shiftDayData.get("startTime") == null ? 0l : (Long) shiftDayData.get("startTime"));
                                    item.setUserId(shiftDayData.get("userId") == null ? "" : (String) shiftDayData.get("userId"));
                                    item.setAvailableSlots(shiftDayData.get("availableSlots") == null ? 0l : (Long) shiftDayData.get("availableSlots"));
                                    // events gets its own try block, so a bad events value does
                                    // not stop the item being built.
                                    try {
                                        item.setEvents((HashMap<String, Object>) shiftDayData.get("events"));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                    try {
                                        item.setAvailableSlots((Long) shiftDayData.get("availableSlots"));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The whole raw map is attached as well, so fields not copied
                                    // above stay available to the shift screen.
                                    try {
                                        item.setShiftMap(shiftDayData);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // shiftDay may be stored as text or as a number, and each form
                                    // fills its own field; any other type leaves both unset.
                                    if (shiftDayData.get("shiftDay") instanceof String) {
                                        item.setShiftDay((String) shiftDayData.get("shiftDay"));
                                    }
                                    if (shiftDayData.get("shiftDay") instanceof Long) {
                                        item.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                                    }
                                    // A Boolean isCheckedIn is copied as is. If it is absent or of
                                    // another type, the shift is marked as a first clock-in
                                    // instead.
                                    if (shiftDayData.get("isCheckedIn") != null &&
                                            shiftDayData.get("isCheckedIn") instanceof Boolean
                                    ) {
                                        item.setCheckedIn((Boolean) shiftDayData.get(("isCheckedIn")));
                                    } else {
                                        item.setFirstClockin(true);
                                    }


                                    // The bundle carries this user's uid and the built item. The
                                    // timer and spinner are cleared before the host opens the
                                    // detail.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", Helper.getUserUid(getContext()));
                                    bundle.putSerializable("shiftListItem", item);

                                    cancelRetryTimeout();
                                    hideProgressBar();
                                    if (listener != null) {
                                        listener.openShiftDetail(bundle);
                                    }

                                } catch (Exception ex) {
                                    // A failure while building the item is only logged, so the
                                    // spinner stays and the retry toast appears after ten seconds.
                                    ex.printStackTrace();
                                }

                            } else {
                                hideProgressBar();
                                cancelRetryTimeout();
                                showToast(getContext().getString(AppResources.string.content_not_available));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }

    }

    /**
     * Checks whether the nugget is in the user's feed. If it is, the feed timestamps are copied
     * onto it: quizzes and tasklists go to the host, a "course" classification opens from
     * myCourses, and everything else opens through NuggetUtils. If it is not in the feed, courses
     * open from "completed", tasklists and tasks take the completed-task checks, and anything else
     * shows a toast.
     */
    private void openFeedNugget(final Nugget nugget, User user,
                                final Bundle args, final int position, final NotificationListItem notificationListItem) {
        Helper.isNuggetPresentInFeed(getContext(), nugget).continueWith(new Continuation<FeedItemData, Object>() {
            @Override
            public Object then(Task<FeedItemData> task) {
                if (task.getResult() != null && task.getResult().isAvailableInFeed()) {
                    if (task.getResult() != null) {
                        nugget.setFeedAgreedAt(task.getResult().getAgreedAt());
                        nugget.setFeedCreatedAt(task.getResult().getCreatedAt());
                        nugget.setFeedConsumedAt(task.getResult().getConsumedAt());
                    }
                    // The type is compared case-sensitively here, while classifications below are
                    // compared ignoring case.
                    if (!nugget.getType().equals("quiz") &&
                            !nugget.getType().equals("tasklist") &&
                            !nugget.getType().equals("tasklist_shared")
                    ) {
                        if (nugget.getClassificationType().equalsIgnoreCase("course")) {
                            openCourseFromFeed(getContext(), NotificationViewV2.this, nugget.getKey(), "myCourses");
                        } else {
                            NuggetUtils.overrideHotAttachments(task.getResult(), nugget);
                            args.putBoolean("isFromFeed", true);
                            args.putString("classificationType", nugget.getClassificationType());
                            args.putBoolean("shouldShowMicroNot", true);
                            // isConsumed is true only when the feed's consumedAt is positive; a
                            // value of 0 gives false.
                            args.putBoolean("isConsumed", task.getResult().getConsumedAt() > 0l);
                            NuggetUtils.onNuggetItemClicked(getContext(), nugget.getType(), args);
                        }
                    } else {
                        if (nugget.getType().equals("quiz")) {
                            try {
                                // Quiz overrides are applied inside a try block, so a bad override
                                // still leaves the quiz openable with its loaded values.
                                applyQuizAttributes(task.getResult().getOverrides(), task.getResult().getAttempted(), nugget);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // This local bundle shadows the args parameter, so on this path the bundle
                        // built in onNotificationItemClicked is not used; isFav and isLiked are
                        // always false here.
                        Bundle args = new Bundle();
                        args.putSerializable("nugget", nugget);
                        args.putSerializable("author", user);
                        args.putBoolean("isFav", false);
                        args.putBoolean("isLiked", false);
                        args.putBoolean("isFromFeed", true);
                        args.putString("classificationType", nugget.getClassificationType());
                        args.putBoolean("shouldShowMicroNot", true);
                        args.putBoolean("isConsumed", task.getResult().getConsumedAt() > 0l);
                        // listener is assigned in initView or construction throws, so it is
                        // non-null here.
                        listener.onFeedQuizTaskNuggetSelected(args);
                    }
                } else {
                    // "course" and "courses" both open the course from the completed list.
                    if (nugget.getClassificationType().equalsIgnoreCase("course")) {
                        openCourseFromFeed(getContext(), NotificationViewV2.this, nugget.getKey(), "completed");
                    } else if (nugget.getClassificationType()
                            .equalsIgnoreCase("courses")) {
                        openCourseFromFeed(getContext(), NotificationViewV2.this, nugget.getKey(), "completed");
                    } else if (nugget.getClassificationType()
                            .equalsIgnoreCase("tasklist") ||
                            nugget.getClassificationType()
                                    .equalsIgnoreCase("tasklist_shared")) {

                        // Tasklists that are not in the feed open only if they are under completed
                        // tasks or the notification has a role.
                        openTaskUnderCompleted(notificationListItem, nugget, args);

                    } else {
                        if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
                            openTaskNugget(notificationListItem, nugget, args);
                        } else {
                            showToast(getContext().getString(AppResources.string.content_not_available));
                        }
                    }
                }

                return null;
            }
        });
    }

    /**
     * Same gate as openTaskUnderCompleted, but it uses the new-task check and always opens through
     * NuggetUtils with isFromCompletedTask set.
     */
    private void openTaskNugget(final NotificationListItem notificationListItem, final Nugget nugget, final Bundle bundle) {
        NotificationHelper.isNewTaskUnderCompletedTask(getContext(), nugget.getKey())
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) {
                        // The helper's Boolean is unboxed here as well, so a null result would
                        // throw inside the continuation.
                        if (task.getResult() ||
                                (notificationListItem.getNotification().getRole() != null &&
                                        !notificationListItem.getNotification().getRole().isEmpty())
                        ) {
                            Helper.getNugget(getContext(), nugget.getKey(), nugget.getClassificationType())
                                    .continueWith(new Continuation<Nugget, Object>() {
                                        @Override
                                        public Object then(Task<Nugget> task) {

                                            hideProgressBar();
                                            cancelRetryTimeout();

                                            final Nugget nugget = task.getResult();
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
                            showToast(getContext().getString(AppResources.string.content_not_available));
                        }
                        return null;
                    }
                });
    }

    /**
     * type is "myCourses" or "completed". It selects where the course is looked up and is
     * forwarded as courseType. An empty id gives an error toast without a request. The list shows
     * its spinner and retry timer meanwhile; a course notification opened by MainActivity (list
     * null) opens the same way without them.
     */
    public static void openCourseFromFeed(Context context, NotificationViewV2 list, String nuggetId, String type) {

        if (nuggetId != null && !nuggetId.isEmpty()) {
            if (list != null) {
                list.startRetryTimeout();
                list.showProgress();
            }
            // The classification passed is always "course". With no list, no cancellation token is
            // passed.
            Helper
                    .getCourseUnderUserFeedWithCancellationToken(context, nuggetId, "course", list != null ? list.cancellationSource.getToken() : null, type)
                    .continueWith(new Continuation<MyCourses, Object>() {
                        @Override
                        public Object then(Task<MyCourses> task) {

                            // The retry callback is cleared through the list's handler because
                            // this static method cannot call the instance helper without a list.
                            if (list != null && list.retryTimeoutHandler != null) {
                                list.retryTimeoutHandler.removeCallbacksAndMessages(null);
                            }

                            // Cancellation and fault both give the error-retrieving toast, while a
                            // successful null result gives content-not-available.
                            if (task.isCancelled()) {
                                if (list != null) list.hideProgressBar();
                                showToast(context, context.getString(AppResources.string.error_retrieving_data));
                            } else if (task.isFaulted()) {
                                if (list != null) list.hideProgressBar();
                                showToast(context, context.getString(AppResources.string.error_retrieving_data));
                            } else {
                                if (task.getResult() != null) {
                                    if (list != null) list.hideProgressBar();
                                    // openCourseDetail starts its own retry timer for the second
                                    // lookup.
                                    openCourseDetail(context, list, task.getResult(), type);
                                } else {
                                    if (list != null) list.hideProgressBar();
                                    showToast(context, context.getString(AppResources.string.content_not_available));
                                }
                            }
                            return null;
                        }
                    });

        } else {
            showToast(context, context.getString(AppResources.string.error_retrieving_data));
        }
    }

    /**
     * Resolves the course from the feed record and builds a CourseDetail for CourseDetailActivity.
     * The retry timer is restarted because this is a second network step after openCourseFromFeed.
     */
    private static void openCourseDetail(Context context, NotificationViewV2 list, MyCourses myCourses, final String type) {
        if (list != null && list.retryTimeoutHandler != null) {
            list.retryTimeoutHandler.removeCallbacksAndMessages(null);
            list.startRetryTimeout();
        }

        if (list != null) list.showProgress();

        Helper.getCoursesFromNugget(context, myCourses, list != null ? list.cancellationSource.getToken() : null)
                .continueWith(new Continuation<Course, Object>() {

                    @Override
                    public Object then(Task<Course> task) {
                        if (list != null) list.cancelRetryTimeout();
                        // Unlike openCourseFromFeed, a cancelled lookup here only hides the
                        // spinner and shows no toast.
                        if (task.isCancelled()) {
                            if (list != null) list.hideProgressBar();
                        } else if (task.isFaulted()) {
                            if (list != null) list.hideProgressBar();
                            showToast(context, context.getString(AppResources.string.error_retrieving_data));
                        } else {
                            if (task.getResult() != null) {
                                CourseDetail courseDetail = new CourseDetail();

                                if (task.getResult() != null) {
                                    // The mini thumbnail wins when it is non-empty; the full
                                    // thumbnail is set only otherwise. Example: an empty mini and
                                    // a set thumbnail leave only the thumbnail filled.
                                    if (task.getResult().getMiniThumbnail() != null && !task.getResult().getMiniThumbnail().isEmpty()) {
                                        courseDetail.setMiniThumbnail(task.getResult().getMiniThumbnail());
                                    } else if (task.getResult().getThumbnail() != null && !task.getResult().getThumbnail().isEmpty()) {
                                        courseDetail.setThumbnail(task.getResult().getThumbnail());
                                    }
                                    courseDetail.setTitle(task.getResult().getName());
                                    courseDetail.setDescription(task.getResult().getDescription());
                                    // Total is every nugget in the course map, and completed uses
                                    // the agreement rule in countCompletedCourses, so the two
                                    // counts can differ for finished items that still await
                                    // agreement.
                                    courseDetail.setTotalSubCourse(countCourseNuggets(task.getResult()));
                                    courseDetail.setCompletedSubCourse(countCompletedCourses(task.getResult().getMyCourses()));
                                    courseDetail.setProgressList(buildProgressList(task.getResult().getMyCourses()));
                                    courseDetail.setNuggets(buildCourseNuggets(task.getResult()));
                                    courseDetail.setCourseId(task.getResult().getKey());
                                    courseDetail.setCreatedAt(task.getResult().getMyCourses().getCreatedAt());
                                    courseDetail.setIsScorm(task.getResult().isIsScorm());
                                    courseDetail.setLanguageEnabled(task.getResult().isLanguageEnabled());
                                    courseDetail.setLanguages(task.getResult().getLanguages());
                                    courseDetail.setShouldConsumeInSequence(task.getResult().getShouldConsumeInSequence());

                                    Intent intent = new Intent(context, CourseDetailActivity.class);
                                    intent.putExtra("courseDetail", courseDetail);
                                    intent.putExtra("courseType", type);
                                    intent.putExtra("isFromNotification", true);
                                    // courseType carries the "myCourses" or "completed" source,
                                    // and the classification is always "training".
                                    intent.putExtra("classificationType", "training");
                                    // The spinner is hidden before the activity starts, so it is
                                    // not left showing behind the course screen.
                                    if (list != null) list.hideProgressBar();
                                    context.startActivity(intent);

                                }
                            } else {
                                if (list != null) list.hideProgressBar();
                                showToast(context, context.getString(AppResources.string.content_not_available));
                            }
                        }
                        return null;
                    }
                });

    }

    /**
     * Counts progress entries whose status is "completed" and that either need no agreement or
     * have a positive agreedAt. Example: a completed entry with shouldAgree true and agreedAt 0, a
     * plain completed entry and a started entry give 1.
     */
    private static int countCompletedCourses(final MyCourses myCourses) {
        int num = 0;
        for (String key : myCourses.getProgress().keySet()) {
            if (myCourses.getProgress() != null &&
                    myCourses.getProgress().get(key) != null &&
                    ((HashMap) myCourses.getProgress().get(key)).get("status") != null &&
                    ((HashMap) myCourses.getProgress().get(key)).get("status").equals("completed") &&
                    (((HashMap) myCourses.getProgress().get(key)).get("shouldAgree") == null ||
                            !(Boolean) ((HashMap) myCourses.getProgress().get(key)).get("shouldAgree") ||
                            (((HashMap) myCourses.getProgress().get(key)).get("agreedAt") != null &&
                                    (Long) ((HashMap) myCourses.getProgress().get(key)).get("agreedAt") > 0l))
                    ) {
                num++;
            }
        }
        return num;
    }

    /**
     * Builds one CourseDetailNugget per nugget key in the map's iteration order. The order field
     * is only copied, not used for sorting here. As in buildProgressList, each field is read in
     * its own try block.
     */
    private static ArrayList buildCourseNuggets(final Course course) {
        ArrayList<CourseDetailNugget> nugget = new ArrayList<>();
        for (String key : course.getNuggets().keySet()) {
            CourseDetailNugget cItem = new CourseDetailNugget();
            cItem.setKey(key);
            try {
                cItem.setClassificationType((String) ((HashMap) course.getNuggets().get(key)).get("classificationType"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                cItem.setCreatedAt((Long) ((HashMap) course.getNuggets().get(key)).get("createdAt"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                cItem.setMandatory((Boolean) ((HashMap) course.getNuggets().get(key)).get("mandatory"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                cItem.setOrder((Long) ((HashMap) course.getNuggets().get(key)).get("order"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            nugget.add(cItem);
        }
        return nugget;
    }

    public interface BellConstants {
    }

    /**
     * Implemented by the host context; initView casts the constructor context to this type.
     */
    public interface OnFeedInteractionListener {
        void nuggetLoaded();

        /**
         * Receives either a new-form bundle from openUserForm or an existing-response bundle from
         * the form notification route.
         */
        void openFormPage(Bundle args);

        /**
         * Receives quiz and tasklist bundles from the feed path, and view-only task bundles from
         * openTaskUnderCompleted.
         */
        void onFeedQuizTaskNuggetSelected(Bundle args);

        /**
         * The bundle holds this user's uid under userId and the built ShiftListItem under
         * shiftListItem.
         */
        void openShiftDetail(Bundle args);
    }

}
