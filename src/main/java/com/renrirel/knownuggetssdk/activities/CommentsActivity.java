/*
 * Shows a nugget's comments newest first, loads older pages as the list scrolls, and lets the user
 * post new ones. onCreate starts fetchComments at cursor 0. Each page's comments are joined with
 * their authors, sorted by createdAt descending and passed to showComments, which fills the
 * adapter and attaches one live listener for the latest ten comments. Scrolling near the end calls
 * onLoadMore, which feeds the adapter's last createdAt back into fetchComments as the next cursor.
 * NewCommentEvent posts on the event bus go to onNewCommentEvent, which inserts the comment at the
 * top. The paging flags below are shared by the fetch callbacks and the scroll listener.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.NewCommentEvent;
import com.renrirel.knownuggetssdk.fbHelpers.comments.CommentsHelper;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.PaginationScrollListener;

import comments.ui.CommentListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ImageView sendButton;
    private EditText commentInput;
    private RecyclerView commentsList;
    private TextView emptyText;
    private Nugget nugget;
    private CommentListAdapter commentAdapter;
    private ProgressBar progressBar;
    /**
     * createdAt of the last shown comment when the latest page was requested. It is 0 until
     * onLoadMore runs, and showComments uses that to tell a first load from a paginated one.
     */
    private long pageCursor;
    /**
     * True while a page request is in flight, so the scroll listener does not request another. The
     * success paths and fetchFailureHandler reset it.
     */
    private boolean loadingMore;
    /**
     * Once true, the scroll listener stops asking for further pages.
     */
    private boolean lastPageReached;
    /**
     * Set when a fetched page yields fewer than 10 items. showComments turns it into
     * lastPageReached and drops the footer.
     */
    private boolean endReached;
    /**
     * Guards attachCommentsListener so only one child listener is registered, however many pages
     * load.
     */
    private boolean listenerAttached;
    /**
     * elapsedRealtime of the last accepted send, used by the two-second tap filter. The initial 0
     * lets the first tap through.
     */
    private long lastSendTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_comments);
        // Registered before the extras check because onDestroy unregisters unconditionally.
        // Without extras, no views are set up and nothing is fetched.
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            initViews();
            setupRecyclerView();
            progressBar.setVisibility(View.VISIBLE);
            // When offline, the spinner is hidden at once, but the fetch is still started.
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                progressBar.setVisibility(View.GONE);
            }
            fetchComments(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CommentsHelper.getInstance().removeChildEventListener();
    }

    /**
     * Loads one page of up to 10 comments starting at cursor (0 for the newest page), then
     * resolves their authors before display. Both async steps end in fetchFailureHandler. Bolts
     * onSuccess skips its continuation and passes the fault on, so a failure in either step still
     * resets the spinner and paging state.
     */
    private void fetchComments(final long cursor) {
        Helper.getComments(CommentsActivity.this, nugget.getKey(), 10, cursor).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> commentList = task.getResult();
                // An empty first page shows the empty view but still attaches the live listener,
                // so comments posted later can still be received here.
                if (cursor == 0 && commentList.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    showEmptyView();
                    attachCommentsListener(new ArrayList<Comment>());
                } else {
                    // On later pages, a fetched comment can have the same createdAt as the comment
                    // already shown last. Only the first such match is dropped, so it is not
                    // listed twice.
                    if (cursor > 0) {
                        for (int n = 0; n < commentList.size(); n++) {
                            if (commentList.get(n).getCreatedAt() == commentAdapter.getLastCreatedAt()) {
                                commentList.remove(n);
                                break;
                            }
                        }
                    }
                    Helper.getCommentedUsers(CommentsActivity.this.getApplicationContext(), commentList).onSuccess(new Continuation<List<User>, Object>() {
                        @Override
                        public Object then(Task<List<User>> task) {
                            ArrayList<User> userList = (ArrayList<User>) task.getResult();
                            ArrayList<CommentListItem> commentListItems = Helper.getCommentListItems(commentList, userList);
                            // A short page marks the end. For example, a page of 7 items is below
                            // 10, so endReached is set and no further page is requested after this
                            // one.
                            if (commentListItems.size() < 10) {
                                endReached = true;
                            }
                            // Sorts newest first: the item with the larger createdAt gets -1 and
                            // goes earlier. Equal timestamps keep their relative order because
                            // Collections.sort is stable.
                            Collections.sort(commentListItems, new Comparator<CommentListItem>() {
                                @Override
                                public int compare(CommentListItem o1, CommentListItem o2) {
                                    if (o1.getComment().getCreatedAt() == o2.getComment().getCreatedAt())
                                        return 0;
                                    return o1.getComment().getCreatedAt() < o2.getComment().getCreatedAt() ? 1 : -1;
                                }
                            });
                            // The raw comment list is passed as well, so the first successful load
                            // can seed the live listener with it.
                            showComments(commentList, commentListItems);
                            return null;
                        }
                    }).continueWith(fetchFailureHandler(cursor));
                }
                return null;
            }
        }).continueWith(fetchFailureHandler(cursor));
    }

    /**
     * A failed fetch hides the spinner, drops a page's footer and lets paging resume.
     */
    private Continuation<Object, Object> fetchFailureHandler(final long cursor) {
        return new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                if (task.isFaulted()) {
                    progressBar.setVisibility(View.GONE);
                    // Pages after the first still carry the footer added by the previous
                    // showComments call. The first load has not added one yet.
                    if (cursor > 0) {
                        commentAdapter.removeFooter();
                    }
                    loadingMore = false;
                }
                return null;
            }
        };
    }

    /**
     * Seeds CommentsHelper with the comments already loaded and registers a child listener on this
     * nugget's newest 10 comments, ordered by createdAt. It acts at most once, and onDestroy
     * removes the listener through the same singleton.
     */
    private void attachCommentsListener(ArrayList<Comment> commentList) {
        if (!listenerAttached) {
            String orgName = DataUtils.getOrganization(getApplicationContext());
            Query comments = Helper.clientOrgRef(getApplicationContext()).child(orgName).child("comments")
                    .child(nugget.getKey()).orderByChild("createdAt").limitToLast(10);
            CommentsHelper.getInstance().addCommentsList(commentList);
            CommentsHelper.getInstance().addChildEventListener(comments);
            listenerAttached = true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.id.ivSend) {
            sendComment();
        }
    }

    private void sendComment() {

        // Empty input only shows a toast and leaves the tap timer untouched.
        if (commentInput.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter Comment", Toast.LENGTH_SHORT).show();
            return;
        }
        // ignore repeated taps within two seconds
        if (SystemClock.elapsedRealtime() - lastSendTime >= 2000) {
            lastSendTime = SystemClock.elapsedRealtime();
        } else {
            // A tap 1500 ms after the last accepted one ends up here and is dropped. lastSendTime
            // is not moved, so the window stays measured from the accepted tap.
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; in that case hiding the keyboard is skipped and the
        // post still goes ahead.
        if (imm != null) {
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
        if (!commentInput.getText().toString().equals("")) {
            // The text is read before the field is cleared below, so clearing it right away does
            // not change what is posted. The success callback clears it again.
            Helper.postComment(getApplicationContext(), nugget, commentInput.getText().toString()).onSuccess(new Continuation<DatabaseReference, Object>() {
                @Override
                public Object then(Task<DatabaseReference> task) {
                    commentInput.setText("");
                    return null;
                }
            });
            commentInput.setText("");
        }
    }

    private void initViews() {
        commentInput = findViewById(AppResources.id.etComment);
        sendButton = findViewById(AppResources.id.ivSend);
        commentsList = findViewById(AppResources.id.rvComments);
        progressBar = findViewById(AppResources.id.progressBar);
        emptyText = findViewById(AppResources.id.tvEmptyList);
        sendButton.setOnClickListener(this);
    }

    private void showCommentList() {
        commentsList.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        commentsList.setVisibility(View.GONE);
        emptyText.setText(AppResources.string.no_comments);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        commentAdapter = new CommentListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(layoutManager);
        commentsList.setAdapter(commentAdapter);
        // Scrolling drives paging: the listener checks isLastPage and isLoading before it calls
        // onLoadMore.
        commentsList.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public void onLoadMore() {
                loadingMore = true;
                // The cursor is the createdAt of the adapter's last item, which is the oldest
                // shown because items are sorted newest first.
                pageCursor = commentAdapter.getLastCreatedAt();
                fetchComments(pageCursor);
            }
        });
    }

    /**
     * Runs on the main thread as subscribed. The author is fetched before the item is built, and
     * onSuccess skips on failure, so a failed author lookup means the comment is not inserted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewCommentEvent(final NewCommentEvent event) {
        Helper.getUser(getApplicationContext(), event.getComment().getUserId()).onSuccess(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> task) {
                CommentListItem commentListItem = new CommentListItem(event.getComment(), task.getResult());
                insertCommentItem(commentListItem);
                return null;
            }
        });
    }

    private void showComments(ArrayList<Comment> commentList, List<CommentListItem> commentListItems) {
        progressBar.setVisibility(View.GONE);
        // pageCursor is still 0 on the first load because only onLoadMore changes it.
        if (pageCursor == 0) {
            //first load
            if (commentListItems.isEmpty()) {
                showEmptyView();
            } else {
                showCommentList();
                commentAdapter.setComments(commentListItems);
                // A footer is shown after each page that may have more. It is removed right away
                // when endReached is set.
                commentAdapter.showFooter();
                commentAdapter.notifyDataSetChanged();
                if (endReached) {
                    commentAdapter.removeFooter();
                    loadingMore = false;
                    lastPageReached = true;
                }
            }
        } else {
            //paginated load
            commentAdapter.removeFooter();
            if (!commentListItems.isEmpty()) {
                loadingMore = false;
                commentAdapter.addAll(commentListItems);
                commentAdapter.showFooter();
                if (endReached) {
                    commentAdapter.removeFooter();
                    loadingMore = false;
                    lastPageReached = true;
                }
            } else {
                // An empty later page ends paging. For example, a page whose only item was the
                // duplicate removed in fetchComments lands here.
                loadingMore = false;
                lastPageReached = true;
            }
        }

        // Called after every page, but attachCommentsListener acts only on its first call.
        attachCommentsListener(commentList);
    }

    private void insertCommentItem(CommentListItem item) {
        if (commentAdapter != null) {
            // Switches from the empty view back to the list when the first comment arrives in an
            // empty thread.
            if (emptyText.getVisibility() == View.VISIBLE && commentsList.getVisibility() == View.GONE) {
                showCommentList();
            }
            commentAdapter.addComment(item);
            // Scrolls to position 0, the newest end of the list, after the insert.
            commentsList.smoothScrollToPosition(0);
        }
    }
}
