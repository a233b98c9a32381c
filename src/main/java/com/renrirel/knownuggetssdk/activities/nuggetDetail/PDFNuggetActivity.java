/*
 * Shows a PDF nugget screen. It reads the nugget, author and playlist context from the intent
 * extras and renders the first PDF attachment in a PdfRenderView. It also offers a bottom sheet
 * for switching attachments and a save button unless downloads are disabled. A full-screen comment
 * dialog pages comments ten at a time through Helper and resolves their authors. It keeps all
 * comments in one shared list sorted newest first, then attaches a Firebase child listener for
 * later comments. That listener is detached when the dialog is dismissed and when the activity is
 * destroyed, and the base-class hooks at the end supply the nugget, context and playlist fallback.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.PdfRenderView;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;

import app.nugget.stats.NuggetStats;

import adapters.CommentListAdapter;

import pdflist.PdfAttachmentAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PDFNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, NuggetAttributesUtils.NuggetAttributeListener , NuggetDetailActivity.ProgressListener {

    PdfRenderView pdfRenderView;
    private Toolbar toolbar;
    private Bundle extras;
    private Nugget nugget;
    private User author;
    private Nugget playlistNugget;
    private boolean isFromFeed;
    private boolean shouldShowMicroNot;
    private boolean isConsumed;
    private String classificationType;
    private NuggetAttributesUtils attributesUtils;
    private DatabaseReference commentsRef;
    private ChildEventListener commentsListener;
    private Query commentsQuery;
    private CommentListAdapter commentAdapter;
    private TextView commentCountView;
    private ListView commentsList;
    private RelativeLayout pdfAttachmentLayout;
    private TextView pdfAttachmentText;
    private RelativeLayout saveLayout;
    private boolean isFromCourse;
    /**
     * Time of the last accepted send click in elapsedRealtime milliseconds; starting at 0 lets the
     * first click through.
     */
    private long lastCommentClickTime = 0;
    /**
     * Set once a page returns fewer than ten items; it stops the scroll listener from requesting
     * further pages.
     */
    private boolean allCommentsLoaded = false;
    /**
     * Shared backing list for every comment load path; the adapter is built over this same list,
     * so additions followed by sortComments and notifyDataSetChanged show up without rebuilding
     * it.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfnugget);
        applyWhiteStatusBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preventScreenShot(getWindow());
        initViews();
        setupActionBar();

        // Without extras the screen has no nugget to show, so it finishes and returns before any
        // view is filled.
        extras = getIntent().getExtras();
        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");
            playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
            isFromFeed = extras.getBoolean("isFromFeed", false);
            shouldShowMicroNot = extras.getBoolean("shouldShowMicroNot", false);
            isConsumed = extras.getBoolean("isConsumed", false);
            isFromCourse = extras.getBoolean("is_from_course", false);
        } else { finish(); return; }

        if (nugget != null) {
            // Course launches reuse the playlist nugget's key as the course id, so this needs
            // pl_nugget in the extras whenever is_from_course is true.
            if (isFromCourse) nugget.setCourseId(playlistNugget.getKey());
            initViewsFromIntent();
            markConsumed();
            updateLikes();
            setupNavigationButtons();
            setLikeUnLikeListenerNew();
            initAttributes();
            setAttributeClickListener();
            updateAcknowledgeState();
        }else { finish();return; }



        // Every attachment access below depends on this check: the payload must exist and hold at
        // least one attachment map.
        if(nugget.getPayload()!=null && nugget.getPayload().getPdfAttachment()!=null && nugget.getPayload().getPdfAttachment().size()>0){
            // The first attachment's "url" entry is loaded with isFirstPdf true; picks made from
            // the bottom sheet later pass false.
            loadPdf((String) nugget.getPayload().getPdfAttachment().get(0).get("url") , true);
            // The attachments picker is shown only when there is something to switch to, for
            // example two or more entries.
            if(nugget.getPayload().getPdfAttachment().size()>1){
                if(pdfAttachmentLayout!=null)
                    pdfAttachmentLayout.setVisibility(View.VISIBLE);
            }

            // When downloads are allowed the save row starts a download; otherwise the window is
            // made secure instead.
            if(!nugget.isDisableDownload()) {
                if(saveLayout!=null) {
                    saveLayout.setVisibility(View.VISIBLE);
                    saveLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startPdfDownload();
                        }
                    });
                }
            }else setSecureWindow(getWindow());

            // The label shows the attachment count, for example three maps give "PDF Attachments
            // (3)".
            if(pdfAttachmentText!=null)
                pdfAttachmentText.setText("PDF Attachments ("+nugget.getPayload().getPdfAttachment().size()+")");
        }

    }

    /**
     * FLAG_SECURE makes the platform block screenshots and showing the window on non-secure
     * displays; any exception from setting it is printed and ignored.
     */
    protected void setSecureWindow(Window window) {
        if (window!=null) {
            try {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {

    }

    private void startPdfDownload() {
        if(pdfRenderView!=null)
            pdfRenderView.startDownload();
    }

    /**
     * Detaches the live comment listener and turns off keepSynced so the local cache stops
     * mirroring that query. Both the query and the listener must be set, so a call before any
     * listener exists does nothing.
     */
    private void removeCommentsListener() {
        if (commentsQuery != null && commentsListener != null) {
            commentsQuery.removeEventListener(commentsListener);
            commentsQuery.keepSynced(false);
        }
    }

    @Override
    protected void onDestroy() {
        removeCommentsListener();
        super.onDestroy();
    }

    /**
     * Builds a child listener and attaches it to the nugget's comments node under the
     * organization. It removes any earlier listener first, so repeated dialog openings do not
     * stack listeners on the same data.
     */
    private void loadComments() {
        removeCommentsListener();

        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each added child is wrapped in a one-element list so the same author lookup and
                // item builder used for paging can handle it.
                Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();

                        ArrayList<CommentListItem> commentItems =
                                Helper.getCommentListItems(comments, users);
                        for (CommentListItem item : commentItems) {
                            PDFNuggetActivity.this.commentItems.add(item);
                        }
                        // The adapter is rebuilt over the shared list and set again on
                        // commentsList, which must already hold the open dialog's list view.
                        commentAdapter = new CommentListAdapter(PDFNuggetActivity.this, 0, PDFNuggetActivity.this.commentItems);
                        sortComments();

                        commentsList.setAdapter(commentAdapter);

                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        String orgName = DataUtils.getOrganization(this);
        commentsRef = Helper.clientOrgRef(this).child(orgName).child("comments").child(nugget.getKey());

        Query query;

        // commentItems is sorted newest first, so index 0 holds the newest loaded comment; an
        // empty list keeps the key empty.
        String startKey = "";
        if (commentItems.size() > 0)
            startKey = commentItems.get(0).getComment().getKey();

        // Only listen for comments whose keys come after the newest loaded one
        if (startKey != null && startKey.isEmpty()) {
            query = commentsRef;
        } else {
            // Appending "1" moves the start bound just past the key itself in string order. For a
            // loaded key "k" the query starts at "k1", so the comment with key "k" is not
            // delivered again.
            query = commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        }

        commentsQuery = query;
        // The query is kept synced while listened to; removeCommentsListener turns this back off.
        query.keepSynced(true);
        query.addChildEventListener(commentsListener);
    }

    /**
     * The attribute listener is registered only when the extras give a non-empty
     * classificationType and the nugget has a non-empty key; otherwise attributesUtils stays null.
     */
    private void initAttributes() {

        classificationType = extras.getString("classificationType","");
        if (!classificationType.isEmpty() && nugget.getKey()!=null && !nugget.getKey().isEmpty()) {
            attributesUtils = new NuggetAttributesUtils();
            attributesUtils.setListener(this);
            attributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
        }
    }

    /**
     * isFirstPdf is passed through to the render view; onCreate passes true for the first
     * attachment and the bottom sheet passes false.
     */
    private void loadPdf(String url, Boolean isFirstPdf) {
        if(pdfRenderView!=null)
            pdfRenderView.loadPdf(url, isFirstPdf);
    }

    /**
     * Lists the given attachment maps in a bottom sheet. Tapping an item closes the sheet and
     * loads that item's "url", and Cancel only closes it.
     */
    private void showPdfAttachments(List<HashMap<String, Object>> pdfAttachment) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View sheetView = getLayoutInflater().inflate(R.layout.view_pdf_bottom_sheet, null);
        dialog.setContentView(sheetView);
        dialog.show();
        RecyclerView recyclerView = sheetView.findViewById(R.id.rvPdf);
        TextView cancel = sheetView.findViewById(R.id.tvCancel);
        PdfAttachmentAdapter adapter = new PdfAttachmentAdapter();
        adapter.setItems(pdfAttachment);
        adapter.setListener(new PdfAttachmentAdapter.PdfItemClickListener() {
            @Override
            public void onPdfItemClicked(HashMap pdfItem) {
                dialog.dismiss();
                loadPdf((String) pdfItem.get("url"), false);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the circled back arrow as the up indicator and hides the title; it does nothing if the
     * layout has no toolbar.
     */
    private void setupActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Drawable backIcon = getResources().getDrawable(R.drawable.back_arrow_circle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(backIcon);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        pdfRenderView = findViewById(R.id.pdfRenderView);
        progressBar = findViewById(R.id.pdf_progress_bar);
        commentCountView = findViewById(R.id.tvCommentCountNew);
        pdfAttachmentLayout = findViewById(R.id.rlPdfAttachment);
        pdfAttachmentText = findViewById(R.id.tvPdfAttachment);
        saveLayout = findViewById(R.id.rlSaveLayoutNew);
        // Clicks on the attachments row are routed to onClick below, which opens the attachment
        // sheet.
        pdfAttachmentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.rlPdfAttachment){
            // The attachment row is made visible only when the payload holds more than one
            // attachment, so the list passed here is non-null in that case.
            showPdfAttachments(nugget.getPayload().getPdfAttachment());
        }
    }

    @Override
    public void onCommentClicked() {
        showCommentDialog();
    }

    /**
     * Starts a fresh comment view. It clears the shared list, fetches the first ten comments from
     * cursor 0 and resolves their authors. If fewer than ten items come back, it marks everything
     * as loaded. In every case it then calls loadComments so newer comments arrive live.
     */
    public void loadInitialComments() {

        commentItems.clear();

        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {

                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        // An empty author list skips building items but still goes on to attach
                        // the live listener.
                        if (task.getResult().size() != 0) {
                            ArrayList<User> users = (ArrayList<User>) task.getResult();
                            if (Helper.getCommentListItems(comments, users).size() < 10)
                                allCommentsLoaded = true;
                            ArrayList<CommentListItem> commentItems =
                                    Helper.getCommentListItems(comments, users);
                            for (CommentListItem item : commentItems)
                                PDFNuggetActivity.this.commentItems.add(item);
                            commentAdapter = new CommentListAdapter(PDFNuggetActivity.this, 0, PDFNuggetActivity.this.commentItems);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);
                        }
                        loadComments();
                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Pages older comments, using the createdAt value of the last item as the cursor; after
     * sorting, that item is the oldest loaded comment. It requires at least one loaded item,
     * because it reads the last index directly.
     */
    public void loadMoreComments() {

        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();

                // Drop the comment that is already the last loaded one
                for (int i = 0; i < comments.size(); i++) {
                    // The i-- recheck keeps the loop from skipping an element after a removal. For
                    // example, with fetched times [100, 90] and last loaded 100, the item at index
                    // 0 is removed and the item at time 90 is checked at index 0.
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt())
                        comments.remove(i--);
                }

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        if (Helper.getCommentListItems(comments, users).size() < 10)
                            allCommentsLoaded = true;
                        ArrayList<CommentListItem> commentItems =
                                Helper.getCommentListItems(comments, users);
                        for (CommentListItem item : commentItems) {
                            PDFNuggetActivity.this.commentItems.add(item);
                        }
                        sortComments();
                        // The existing adapter already wraps the shared list, so notifying it is
                        // enough and the adapter is not replaced here.
                        commentAdapter.notifyDataSetChanged();
                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Builds a full-screen comment dialog. commentsList must be assigned before
     * loadInitialComments runs, because its callbacks set the adapter on that view.
     */
    void showCommentDialog() {
        final Dialog commentDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        commentDialog.setContentView(R.layout.activity_comment);
        EdgeToEdgeHelper.applyDialogInsets(commentDialog);

        changeViewColor(commentDialog.findViewById(R.id.comment_header));

        final EditText commentText = commentDialog.findViewById(R.id.commentText);
        final ImageView send = commentDialog.findViewById(R.id.img_commentSend);
        commentsList = commentDialog.findViewById(R.id.commentsList);

        commentText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));

        loadInitialComments();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentText.getText().toString();

                // Clicks less than 2000 ms after the last accepted one are ignored, whatever the
                // text. For example, a click at 5000 ms after one at 4000 ms returns here.
                long currentClickTime = SystemClock.elapsedRealtime();
                long elapsedTime = currentClickTime - lastCommentClickTime;
                if (elapsedTime < 2000) return;
                lastCommentClickTime = SystemClock.elapsedRealtime();

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(),
                            0);
                }

                if (!text.trim().equals("")) {
                    commentText.setText("");
                    // The inherited comment counter is incremented first, and the new value goes
                    // to the count label, the nugget and NuggetStats before the comment is posted.
                    long commentCount = PDFNuggetActivity.this.commentCount += 1;
                    if (commentCountView != null)
                        commentCountView.setText(Long.toString(commentCount));
                    nugget.setComments(PDFNuggetActivity.this.commentCount);
                    NuggetStats.INSTANCE.updateNugget(nugget);
                    Helper.postComment(getApplicationContext(), nugget, text.trim());
                } else {
                    showToast(R.string.please_enter_comment);
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // With threshold 1, a page is requested once scrolling stops with the last row
                // visible. For example, with 10 rows, a last visible position of 9 is at least 10
                // - 1.
                int threshold = 1;
                int count = commentsList.getCount();
                if (i == SCROLL_STATE_IDLE) {
                    if (commentsList.getLastVisiblePosition() >= count
                            - threshold) {
                        if (!allCommentsLoaded)
                            loadMoreComments();

                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // Clears the end-of-list flag for this dialog so paging can resume after an earlier dialog
        // reached the end.
        allCommentsLoaded = false;
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing the dialog stops live updates; onDestroy also does this if the activity
                // ends while the dialog is still open.
                removeCommentsListener();
            }
        });
        commentDialog.show();
    }

    /**
     * Sorts the shared list by createdAt in descending order. For example, comparing 5 with 3
     * returns -1, so 5 comes first, and index 0 ends up holding the newest comment.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem commentListItem, CommentListItem t1) {
                if (commentListItem.getComment().getCreatedAt() == t1.getComment().getCreatedAt()) return 0;
                if (commentListItem.getComment().getCreatedAt() < t1.getComment().getCreatedAt()) return 1;
                return -1;
            }
        });
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    /**
     * No progress listener is supplied to the base class from this screen.
     */
    @Override
    protected ProgressListener getProgressListener() {
        return null;
    }

    /**
     * The playlist nugget from the "pl_nugget" extra serves as the fallback nugget, so this may be
     * null when the extra was absent.
     */
    @Override
    protected Nugget getFallbackNugget() {
        return playlistNugget;
    }

}
