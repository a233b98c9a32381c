/*
 * Shows the detail screen for one text nugget passed in through the launching intent, and wires
 * its like, bookmark, comment, offline-save and acknowledge controls. onCreate reads the extras,
 * binds views, creates the local database helper, then runs the binding steps in a fixed order; a
 * missing bundle or nugget closes the screen at once. Comments are fetched in pages of ten through
 * Helper tasks and merged into one shared list kept newest first. A database child listener then
 * appends comments newer than the newest one shown. onDestroy detaches that listener, clears
 * queued handler work and releases the attribute listener.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import adapters.CommentListAdapter;

import app.nugget.stats.NuggetStats;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ReadMoreTextView;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * Serves as the click listener for the save, bookmark and like layouts, receives attribute
 * callbacks from NuggetAttributesUtils, and returns itself as the parent's progress listener.
 */
public class TextNuggetActivity extends NuggetDetailActivity implements View.OnClickListener,
        NuggetAttributesUtils.NuggetAttributeListener,
        NuggetDetailActivity.ProgressListener {

  /**
   * Mirrors the bookmark icon; onBookmarkLayoutClicked reads it to choose between adding and
   * removing.
   */
  private boolean isBookmarked;
  /**
   * Set once a page returns fewer than ten items; the scroll listener then stops requesting more
   * pages.
   */
  private boolean isLastCommentPage;
  /**
   * Guards against overlapping loadMoreComments calls; cleared in that method's inner continuation
   * after the merge.
   */
  private boolean loadingMoreComments;
  private boolean isFromFeed;
  private CommentListAdapter commentListAdapter;
  /**
   * Backs every CommentListAdapter built here, and is kept sorted newest first: index 0 is the
   * newest comment (used as the live-listener start key) and the last index is the oldest (used as
   * the paging cursor).
   */
  private final ArrayList<CommentListItem> commentListItems = new ArrayList<>();


  private Nugget nugget;
  private User author;
  private Bundle extras;
  private int imageIndex = 0;
  /**
   * Stays -1 until readIntentFlags sets it to 0 or 1; likedState follows the same rule.
   */
  private int favouriteState = -1;
  private int likedState = -1;
  private boolean isLiked;
  private NuggetAttributesUtils nuggetAttributesUtils;
  private String classificationType;
  /**
   * onDestroy removes all callbacks and messages queued on this handler.
   */
  private Handler handler = new Handler();
  private boolean shouldShowMicroNot = false;
  private boolean isConsumed = false;
  private boolean isScorm = false;

  private Toolbar toolbar;
  private ImageView ivComment;
  private ImageView ivLike;
  private TextView tvAuthorName;
  private TextView tvTimestamp;
  private ReadMoreTextView tvTitle;
  private TextView tvWordCount;
  private TextView tvLikeCount;
  private TextView tvBookmarkCount;
  private TextView tvCommentCount;
  private TextView tvNotes;

  /**
   * Looks up the root by the id activity_video; if this layout has no such view, inset handling is
   * skipped entirely.
   */
  private void setupWindowInsets() {
    View root = findViewById(R.id.activity_video);
    Toolbar toolbar = findViewById(R.id.toolbar);
    if (root == null) {
      return;
    }
    ViewCompat.setOnApplyWindowInsetsListener(root, (view, insetsCompat) ->
            applyWindowInsets(toolbar, view, insetsCompat));
    ViewCompat.requestApplyInsets(root);
  }

  /**
   * Pads the root by the system bar insets so content clears the status and navigation bars, and
   * zeroes the toolbar's top padding so the status bar height isn't added twice. For example, a
   * 63px top inset gives the root 63px of top padding and the toolbar 0. Returning CONSUMED keeps
   * child views from applying the same insets again.
   */
  private static WindowInsetsCompat applyWindowInsets(
          Toolbar toolbar,
          View view,
          WindowInsetsCompat insetsCompat
  ) {
    Insets bars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
    view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    if (toolbar != null) {
      toolbar.setPadding(
              toolbar.getPaddingLeft(),
              0,
              toolbar.getPaddingRight(),
              toolbar.getPaddingBottom()
      );
    }
    return WindowInsetsCompat.CONSUMED;
  }

  private ImageView ivBookmark;
  private ImageView ivDownload;
  private ImageView ivPdfAttachment;
  private SimpleDraweeView ivThumbnail;
  private LinearLayout llTagLayout;
  private RelativeLayout rlNotesLayout;
  private RelativeLayout rlCommentsLayout;
  private RelativeLayout rlLikeLayout;
  private RelativeLayout rlBookmarkLayout;
  private ListView commentsListView;
  private Button bAcknowledge;
  private RelativeLayout rlSaveLayout;
  private RelativeLayout rlPdfAttachmentLayout;
  private TagGroup tagGroup;
  private AlertDialog permissionDialog;
  private DBHelper dbHelper;
  /**
   * Start time of the 2-second throttle on sending comments.
   */
  private long lastCommentSendTime = 0;
  /**
   * Stays empty unless prepareImageDirectory runs for a TXT nugget; updateOfflineImages builds
   * stored image paths from it.
   */
  private String imagesDirPath = "";

  /**
   * Must run before refreshSaveState, updateOfflineImages and toggleOfflineSave, which all read
   * dbHelper.
   */
  private void initDbHelper() {
    dbHelper = new DBHelper(this);
  }

  /**
   * Without the storage write permission, shows a non-cancelable message; pressing OK closes it
   * and then proceeds with toggleOfflineSave. No permission request is made here.
   */
  private void onOfflineSaveClicked() {
    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TextNuggetActivity.this);
      dialogBuilder.setCancelable(false);
      dialogBuilder.setMessage(R.string.perm_denied_msg);
      dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          permissionDialog.cancel();
          toggleOfflineSave();
        }
      });
      permissionDialog = dialogBuilder.create();
      permissionDialog.show();
    } else {
      toggleOfflineSave();
    }
  }


  private long lastLikeClickTime = 0;
  private long lastAcknowledgeClickTime = 0;
  private boolean isAcknowledged = false;
  private DatabaseReference commentsRef;
  private ChildEventListener commentListener;

  /**
   * Ignores clicks within 1 second of the previous one; elapsedRealtime is monotonic, so
   * wall-clock changes don't affect the window. isAcknowledged is set before the nugget check, and
   * addBookmark later reads it.
   */
  private void acknowledgeNugget() {
    if (SystemClock.elapsedRealtime() - lastAcknowledgeClickTime < 1000) {
      return;
    }
    lastAcknowledgeClickTime = SystemClock.elapsedRealtime();
    isAcknowledged = true;
    if (nugget != null) {
      // Leaves the button visible but dimmed to 30% and disabled, so it can't be pressed again.
      if (bAcknowledge != null) {
        bAcknowledge.setVisibility(View.VISIBLE);
        bAcknowledge.setAlpha(0.3f);
        bAcknowledge.setEnabled(false);
        bAcknowledge.setClickable(false);
      }
      Helper.recordAcknowledge(this, nugget);
      // Dialog errors are swallowed, and isFinishing avoids showing a dialog over a closing
      // activity.
      try {
        if (!isFinishing()) {
          AlertDialogHelper.showTitleMessageDialog(this, R.string.acknowledged, R.string.acknowledged_msg, false, false, new AlertDialogHelper.OkCancelListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onCancelClicked() {

            }
          });
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Ignores clicks within 500 ms, flips isLiked, reports the change through NuggetAttributesUtils,
   * and updates the icon and count immediately from the number currently displayed.
   */
  private void toggleLike() {
    if (SystemClock.elapsedRealtime() - lastLikeClickTime < 500) {
      return;
    }
    lastLikeClickTime = SystemClock.elapsedRealtime();
    if (isLiked) {
      isLiked = false;
      NuggetAttributesUtils.unLikeNugget(this, nugget);
      ivLike.setImageResource(R.drawable.like_inactive);
      // Math.max keeps the count from going negative: "5" becomes "4", and "0" becomes 1 - 1 =
      // "0".
      int count = Math.max(1, Integer.parseInt(tvLikeCount.getText().toString()));
      tvLikeCount.setText(Integer.toString(count - 1));

    } else {
      isLiked = true;
      NuggetAttributesUtils.likeNugget(this, nugget);
      ivLike.setImageResource(R.drawable.like_active);
      // Increments the displayed count, for example "4" becomes "5".
      int count = Integer.parseInt(tvLikeCount.getText().toString());
      tvLikeCount.setText(Integer.toString(count + 1));
    }
  }

  /**
   * Runs only when both the reference and the listener exist; called before each new attach and
   * from onDestroy.
   */
  private void detachCommentListener() {
    if (commentsRef != null && commentListener != null) {
      commentsRef.removeEventListener(commentListener);
    }
  }

  private void clearHandlerCallbacks() {
    if (handler != null) {
      // A null token removes every pending callback and message on this handler.
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Nulls the field after removing the listener, so later calls do nothing.
   */
  private void releaseAttributesUtils() {
    if (nuggetAttributesUtils != null) {
      nuggetAttributesUtils.removeListener();
      nuggetAttributesUtils = null;
    }
  }

  /**
   * Detaches any previous listener first, so opening the comment dialog repeatedly doesn't stack
   * listeners on the same node.
   */
  private void attachCommentListener() {
    detachCommentListener();

    commentListener = new ChildEventListener() {
      // Each added child is resolved to its author, converted to list items and appended to the
      // shared list; a fresh adapter is then built over that list, sorted and set on the current
      // dialog's list view.
      @Override
      public void onChildAdded(DataSnapshot snapshot, String s) {
        Log.d("commentChildAdd", "" + snapshot.getValue());
        Comment comment = snapshot.getValue(Comment.class);
        final ArrayList<Comment> comments = new ArrayList<>();
        comments.add(comment);
        // onSuccess runs the continuation only when the user lookup succeeded.
        Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
          @Override
          public Object then(Task<List<User>> task) throws Exception {

            ArrayList<User> commentUsers = (ArrayList<User>) task.getResult();
            List<CommentListItem> items = Helper.getCommentListItems(comments, commentUsers);

            for (CommentListItem commentListItem : items) {
              commentListItems.add(commentListItem);
            }

            commentListAdapter = new CommentListAdapter(TextNuggetActivity.this, 0, commentListItems);

            sortCommentsByDate();

            commentsListView.setAdapter(commentListAdapter);

            return null;
          }
        });
      }

      // Changes, removals, moves and cancellations are ignored, so edited or deleted comments stay
      // as shown.
      @Override
      public void onChildChanged(DataSnapshot snapshot, String s) {
      }

      @Override
      public void onChildRemoved(DataSnapshot snapshot) {
      }

      @Override
      public void onChildMoved(DataSnapshot snapshot, String s) {
      }

      @Override
      public void onCancelled(DatabaseError firebaseError) {
      }
    };

    String loggedInOrg = DataUtils.getOrganization(this);
    // The node path is clientOrgRef/organization/comments/nuggetKey.
    commentsRef = Helper.clientOrgRef(this).child(loggedInOrg).child("comments").child(nugget.getKey());
    // Takes the key of the newest shown comment, which sits at index 0 after sorting.
    String key = "";
    if (commentListItems.size() > 0) {
      key = commentListItems.get(0).getComment().getKey();
    }
    Query query;
    // With no items loaded the whole node is queried, and the database then reports each existing
    // child through onChildAdded.
    if (key != null && key.isEmpty()) {
      query = commentsRef;
    } else {
      // Only listen for comments newer than the newest one already shown
      query = commentsRef.orderByKey().startAt(commentListItems.get(0).getComment().getKey() + "1");
    }
    // Keeps this location synced in the local cache while the query is in use.
    query.keepSynced(true);
    query.addChildEventListener(commentListener);
  }

  /**
   * Updates the save icon from the local database whatever the connectivity.
   */
  private void refreshSaveState() {
    if (NetworkUtils.isNetworkConnected(this)) {
      updateSaveIcon();
    } else {
      updateSaveIcon();
    }
  }

  /**
   * Uses the active icon when the local database holds image entries for this nugget key;
   * otherwise uses the inactive icon and logs if dbHelper is missing.
   */
  private void updateSaveIcon() {
    if (dbHelper != null) {
      if (dbHelper.isImageInLocalDb(nugget.getKey())) {
        ivDownload.setImageResource(R.drawable.save_active);
      } else {
        ivDownload.setImageResource(R.drawable.save_inactive);
      }
    } else {
      LogUtils.LOGE("TextNuggetActivity", "dbHelper is null");
    }
  }

  /**
   * Hides the save control whenever the SDK's isSavingOfflineAllowed returns true.
   */
  private void hideSaveIfOfflineAllowed() {
    if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
      rlSaveLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Acts only for type "TXT" (any case) and only when storage is mounted, creating the
   * Android/data/<package>/Know/Images directory; otherwise imagesDirPath stays empty.
   */
  private void prepareImageDirectory() {
    // Make sure the external storage is mounted before accessing it
    if (isExternalStorageMounted()) {
      // The sd card directory
      File sdCardDir = Environment.getExternalStorageDirectory();
      String type = extras.getString("type");
      if (type != null && !type.isEmpty() && type.equalsIgnoreCase("TXT")) {
        imagesDirPath = sdCardDir.getAbsolutePath() + "/Android/data/" + getPackageName() +
                "/Know/Images";
        // Create the path if it doesn't exist
        File dir = new File(imagesDirPath);
        dir.mkdirs();
      }
    }
  }

  /**
   * A missing key counts as false; both flags map true to 1 and false to 0.
   */
  private void readIntentFlags() {
    if (extras.containsKey("isFav")) {
      if (extras.getBoolean("isFav")) {
        isBookmarked = true;
        favouriteState = 1;
      } else {
        isBookmarked = false;
        favouriteState = 0;
      }
    } else {
      isBookmarked = false;
      favouriteState = 0;
    }
    if (extras.containsKey("isLiked")) {
      if (extras.getBoolean("isLiked")) {
        likedState = 1;
      } else {
        likedState = 0;
      }
    } else {
      likedState = 0;
    }
  }

  /**
   * MEDIA_MOUNTED means the storage is present with read and write access.
   */
  public boolean isExternalStorageMounted() {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      return true;
    }
    return false;
  }

  /**
   * Clears the shared list, fetches the first page of ten (starting point 0) and resolves each
   * comment's author. Only a non-empty user result fills the list. The live listener is attached
   * after the list is filled, so its start key is the newest loaded comment.
   */
  public void loadComments() {
    commentListItems.clear();
    Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
      @Override
      public Object then(Task<ArrayList<Comment>> task1) throws Exception {
        final ArrayList<Comment> comments = task1.getResult();
        Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
          @Override
          public Object then(Task<List<User>> task2) throws Exception {

            if (task2.getResult().size() != 0) {
              final ArrayList<User> users = (ArrayList<User>) task2.getResult();
              // A short page ends paging; for example, 7 items means there is no next page.
              if (Helper.getCommentListItems(comments, users).size() < 10) {
                isLastCommentPage = true;
              }
              for (CommentListItem commentListItem : Helper.getCommentListItems(comments, users)) {
                commentListItems.add(commentListItem);
              }
              commentListAdapter = new CommentListAdapter(TextNuggetActivity.this, 0, commentListItems);
              sortCommentsByDate();
              commentsListView.setAdapter(commentListAdapter);
            }
            attachCommentListener();
            return null;
          }
        });
        return null;
      }
    });
  }

  /**
   * Precondition: the list is non-empty, since the cursor is the createdAt of its last (oldest)
   * item. Results are merged into the same list and the existing adapter is refreshed.
   */
  public void loadMoreComments() {
    loadingMoreComments = true;
    Helper.getComments(this, nugget.getKey(), 10 , commentListItems.get(commentListItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
      @Override
      public Object then(Task<ArrayList<Comment>> task1) throws Exception {
        final ArrayList<Comment> comments = task1.getResult();
        Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
          @Override
          public Object then(Task<List<User>> task2) throws Exception {
            final ArrayList<User> users = (ArrayList<User>) task2.getResult();
            if (Helper.getCommentListItems(comments, users).size() < 10) {
              isLastCommentPage = true;
            }
            for (CommentListItem commentListItem : Helper.getCommentListItems(comments, users)) {
              // Skips items the list already holds, as judged by CommentListItem equality.
              if (!commentListItems.contains(commentListItem)) {
                commentListItems.add(commentListItem);
              }
            }
            sortCommentsByDate();
            // Notifies the existing adapter rather than replacing it, so the list view keeps its
            // scroll position.
            commentListAdapter.notifyDataSetChanged();
            loadingMoreComments = false;
            return null;
          }
        });

        return null;
      }
    });
  }

  public void toggleOfflineSave() {
    // The counter follows the actual change: updateOfflineImages may flip the saved state, and
    // the count moves only when it did.
    boolean wasSaved = dbHelper.isImageInLocalDb(nugget.getKey());
    // Example: if images were saved and the update deletes them, wasSaved is true and isSaved is
    // false, so the count drops by one; if no image URL exists, nothing is added and the count
    // stays.
    updateOfflineImages();
    boolean isSaved = dbHelper.isImageInLocalDb(nugget.getKey());
    if (wasSaved && !isSaved) {
      Helper.decrementSavedOfflineCount(this.getApplicationContext(), nugget.getKey());
    } else if (!wasSaved && isSaved) {
      Helper.incrementSavedOfflineCount(this.getApplicationContext(), nugget.getKey());
    }
  }

  /**
   * Skips registration when there is no classificationType or nugget key; otherwise this activity
   * is registered for attribute updates on that key.
   */
  private void loadAttributes() {
    classificationType = extras.getString("classificationType", "");
    if (classificationType.isEmpty() || nugget.getKey() == null || nugget.getKey().isEmpty()) {
      return;
    }
    nuggetAttributesUtils = new NuggetAttributesUtils();
    nuggetAttributesUtils.setListener(this);
    nuggetAttributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
  }

  /**
   * For SCORM nuggets, hides the notes, comments, like, bookmark and save controls plus the
   * divider line. onCreate calls this after the steps that set those controls up, so the hiding
   * takes precedence.
   */
  private void hideForScorm() {
    if (nugget != null) {
      isScorm = nugget.isIsScorm();
      if (isScorm) {
        rlNotesLayout.setVisibility(View.GONE);
        rlCommentsLayout.setVisibility(View.GONE);
        rlLikeLayout.setVisibility(View.GONE);
        rlBookmarkLayout.setVisibility(View.GONE);
        rlSaveLayout.setVisibility(View.GONE);

        if (findViewById(R.id.attrBelowLineView) != null) {
          findViewById(R.id.attrBelowLineView).setVisibility(View.GONE);
        }
      }
    }
  }
  /**
   * Required override; does nothing here.
   */
  @Override
  public void dismiss() {

  }

  private void showTags() {
    // A null or empty tag list hides the whole tag layout.
    if (nugget.getTags() != null && nugget.getTags().size() > 0) {
      llTagLayout.setVisibility(View.VISIBLE);
      tagGroup.setVisibility(View.VISIBLE);
      tagGroup.setTags(nugget.getTags());
    } else {
      llTagLayout.setVisibility(View.GONE);
    }

  }

  /**
   * Sets the circular back arrow as the up indicator and hides the title; up presses go through
   * the base onOptionsItemSelected.
   */
  private void setupActionBar() {
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      Drawable backArrowDrawable = getResources().getDrawable(R.drawable.back_arrow_circle);
      if (getSupportActionBar() != null) {
        getSupportActionBar().setHomeAsUpIndicator(backArrowDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
      }
    }
  }

  /**
   * Opens a full-screen dialog rendering the notes as HTML in a WebView, with the nugget name as
   * its title.
   */
  private void showNotesDialog() {
    final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
    dialog.setContentView(R.layout.activity_notes);

    TextView title = dialog.findViewById(R.id.title);
    WebView notes = dialog.findViewById(R.id.notes);

    title.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));

    title.setText(nugget.getName());

    // Newlines become <br> so line breaks survive HTML rendering; for example "a\nb" becomes
    // "a<br>b".
    notes.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);

    dialog.show();
  }

  /**
   * Always shows the notes text view and lets the parent's setTextNotes fill it.
   */
  private void showNotesLayout() {
    tvNotes.setVisibility(View.VISIBLE);
    setTextNotes(tvNotes);
  }

  /**
   * Opens a full-screen comment dialog, points commentsListView at the dialog's list, and starts
   * loadComments, whose callbacks set the adapter on that list.
   */
  void showCommentDialog() {
    final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
    dialog.setContentView(R.layout.activity_comment);
    EdgeToEdgeHelper.applyDialogInsets(dialog);
    changeViewColor(dialog.findViewById(R.id.comment_header));

    final EditText commentEdit = (EditText) dialog.findViewById(R.id.commentText);
    ImageView send = dialog.findViewById(R.id.img_commentSend);
    // Must be assigned before loadComments, because its callbacks set the adapter on this view.
    commentsListView = dialog.findViewById(R.id.commentsList);
    commentEdit.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));

    loadComments();

    send.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final String commentText = commentEdit.getText().toString();

        // Sends within 2 seconds of the previous tap are dropped, and so is the empty-text warning
        // within that window.
        if ((SystemClock.elapsedRealtime() - lastCommentSendTime) < 2000) {
          return;
        }

        lastCommentSendTime = SystemClock.elapsedRealtime();

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
          imm.hideSoftInputFromWindow(
                  commentEdit.getWindowToken(),
                  0
          );
        }

        // Text that is blank after trimming is rejected; otherwise the field is cleared, the count
        // is raised and stored on the nugget and in NuggetStats, and the trimmed text is posted.
        if (!commentText.trim().equals("")) {

          commentEdit.setText("");
          // Pre-increment shows the new value at once, for example 3 becomes "4".
          tvCommentCount.setText(Long.toString(++commentCount));
          nugget.setComments(commentCount);
          NuggetStats.INSTANCE.updateCommentCount(nugget);
          Helper.postComment(getApplicationContext(), nugget, commentText.trim());
        } else {
          showToast(R.string.please_enter_comment);
        }
      }
    });

    // On every scroll-state change, records the item count and checks 500 ms later whether the
    // last item is visible. With 10 items, a last visible position of 9 or more triggers the next
    // page unless paging has ended or is running.
    commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(final AbsListView view, int scrollState) {
        Log.d("onScrollStateChanged", "scrollState: " + scrollState);
        final int lastItem = commentsListView.getCount();
        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            if (commentsListView.getLastVisiblePosition() >= lastItem - 1) {
              if (!isLastCommentPage && !loadingMoreComments) {
                // Loads the next page of comments
                loadMoreComments();
              }
            }
          }
        }, 500);

      }

      public void onScroll(
              AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount
      ) {
      }
    });
    // Resets paging state for each newly opened dialog, so an earlier dialog's last-page flag
    // doesn't block paging.
    isLastCommentPage = false;
    loadingMoreComments = false;
    dialog.show();
  }

  /**
   * Sorts in place in descending createdAt order, so 200 comes before 100; equal timestamps
   * compare as 0.
   */
  public void sortCommentsByDate() {
    // Newest comments first
    Collections.sort(commentListItems, new Comparator() {
      @Override
      public int compare(Object arg0, Object arg1) {
        CommentListItem first = (CommentListItem) arg0;
        CommentListItem second = (CommentListItem) arg1;
        if (first.getComment().getCreatedAt() == second.getComment().getCreatedAt()) {
          return 0;
        }
        if (first.getComment().getCreatedAt() < second.getComment().getCreatedAt()) {
          return 1;
        }
        return -1;
      }
    });
  }

  /**
   * Toggles the offline state. If images are stored, it deletes each stored file that exists and
   * removes the database rows. Otherwise, for TXT nuggets, it records one image path, using the
   * thumbnail or, when that is empty, the author's avatar. Only the path is recorded here; nothing
   * is downloaded.
   */
  public void updateOfflineImages() {
    if (dbHelper != null) {
      if (nugget != null) {
        if (dbHelper.isImageInLocalDb(nugget.getKey())) {

          ivDownload.setImageResource(R.drawable.save_inactive);

          List<String> urls = dbHelper.getImagesURLs(nugget.getKey());
          for (String imageFile : urls) {
            File img = new File(imageFile);
            if (img.exists()) {
              img.delete();
            }
          }
          dbHelper.deleteImages(nugget.getKey());
        } else {
          String type = extras.getString("type");
          if (type != null && !type.isEmpty() && type.equalsIgnoreCase("TXT")) {
            String url = nugget.getThumbnail();
            // Assumes the thumbnail is non-null; only an empty string triggers the avatar
            // fallback.
            if (url.equals("")) {
              if (author != null) {
                url = author.getAvatar();
              }
            }

            if (url != null && !url.isEmpty()) {
              ivDownload.setImageResource(R.drawable.save_active);

              // With key "k1" and imageIndex 0, the path is imagesDirPath/k1_0img.jpg.
              dbHelper.addImages(nugget.getKey(), imagesDirPath + File.separator + nugget.getKey() + "_" + imageIndex + "img.jpg");
            }
          }
        }
      } else {
        LogUtils.LOGE("TextNuggetActivity", "nugget is null");
      }
    } else {
      LogUtils.LOGE("TextNuggetActivity", "dbHelper is null");
    }
  }

  /**
   * Must run after setContentView. The notes layout starts hidden, and only the save layout gets
   * its click listener here; bookmark, like and comment layouts are wired in setBookMark,
   * updateLikes and setupCommentCount.
   */
  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    llTagLayout = findViewById(R.id.llTagLayout);
    tagGroup = findViewById(R.id.tgPurple);
    ivThumbnail = findViewById(R.id.ivThumbnail);
    rlBookmarkLayout = findViewById(R.id.rlBookmarkLayout);
    ivBookmark = findViewById(R.id.ivBookmark);
    ivDownload = findViewById(R.id.ivDownload);
    rlNotesLayout = findViewById(R.id.rlNotesLayout);
    rlNotesLayout.setVisibility(View.GONE);
    rlCommentsLayout = findViewById(R.id.rlCommentsLayout);
    rlLikeLayout = findViewById(R.id.rlLikeLayout);
    ivComment = findViewById(R.id.ivComment);
    tvNotes = findViewById(R.id.tvNotes);
    tvAuthorName = findViewById(R.id.tvAuthorName);
    tvTimestamp = findViewById(R.id.tvTimestamp);
    tvTitle = findViewById(R.id.tvTitle);
    rlLikeLayout = findViewById(R.id.rlLikeLayout);
    ivLike = findViewById(R.id.ivLike);
    tvWordCount = findViewById(R.id.tvWordCount);
    tvLikeCount = findViewById(R.id.tvLikeCount);
    tvCommentCount = findViewById(R.id.tvCommentCount);
    tvLikeCount = findViewById(R.id.tvLikeCount);
    tvBookmarkCount = findViewById(R.id.tvBookmarkCount);
    ivPdfAttachment = findViewById(R.id.ivPdfAttachment);
    rlSaveLayout = findViewById(R.id.rlSaveLayout);
    rlPdfAttachmentLayout = findViewById(R.id.rlPdfAttachmentLayout);
    bAcknowledge = findViewById(R.id.bAcknowledge);
    rlSaveLayout.setOnClickListener(this);
  }

  /**
   * Collapses the title to three lines with show more/less labels, falls back to a string resource
   * for a missing author name, and prefers the feed timestamp when it is positive.
   */
  public void bindHeader() {
    tvTitle.setShowingLine(3);
    tvTitle.setMoreText("Show More");
    tvTitle.setLessText("Show Less");

    tvTitle.setText(nugget.getName());

    if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
      tvAuthorName.setText(nugget.getAuthorName());
    } else {
      tvAuthorName.setText(R.string.author);

    }

    if (nugget.getFeedCreatedAt() > 0) {
      tvTimestamp.setText(TimeAgo.getTimeAgo(this, nugget.getFeedCreatedAt()));
    } else {
      tvTimestamp.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyWhiteStatusBar();
    // Locks the screen to portrait and applies the parent's screenshot prevention before the
    // layout is inflated.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    preventScreenShot(getWindow());
    setContentView(R.layout.activity_text_nugget);
    setupWindowInsets();

    initViews();

    setupActionBar();

    extras = getIntent().getExtras();
    if (extras != null) {
      nugget = (Nugget) extras.getSerializable("nugget");
      author = (User) extras.getSerializable("author");
      isFromFeed = extras.getBoolean("isFromFeed", false);

      shouldShowMicroNot = extras.getBoolean("shouldShowMicroNot", false);
      isConsumed = extras.getBoolean("isConsumed", false);

      // Order matters: initDbHelper precedes the save-state steps, readIntentFlags precedes the
      // bookmark setup, and hideForScorm runs after the controls it hides are set up.
      if (nugget != null) {
        initViewsFromIntent();
        markConsumed();

        updateLikes();

        loadAttributes();

        logAnalyticsEvent();

        updateAcknowledgeState();

        readIntentFlags();

        // Initialize dbHelper before any method calls that use it
        initDbHelper();

        loadThumbnail();
        showTags();
        showNotesLayout();
        hideSaveIfOfflineAllowed();
        prepareImageDirectory();
        refreshSaveState();
        bindHeader();
        setupCommentCount();
        setBookMark();
        setPdfAttachment();
        hideForScorm();
        courseRedirect();

      } else {
        // Without a nugget, the screen closes immediately.
        finish();
      }
    } else {
      finish();
    }
  }

  /**
   * Logs a SELECT_CONTENT event with the nugget type and name, sets the session timeout to
   * 1,000,000 ms (about 16.7 minutes), and uses the nugget key as the analytics user id.
   */
  private void logAnalyticsEvent() {
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, nugget.getType());
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nugget.getName());
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    firebaseAnalytics.setSessionTimeoutDuration(1000000);
    firebaseAnalytics.setUserId(nugget.getKey());
  }

  /**
   * Releases the attribute listener, the database child listener and queued handler work, so no
   * callback touches this activity after it is destroyed.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    releaseAttributesUtils();
    detachCommentListener();
    clearHandlerCallbacks();
  }

  /**
   * Uses the author's avatar when the thumbnail is an empty string, and the drawable placeholder
   * when neither is available.
   */
  public void loadThumbnail() {
    String thumbnail = nugget.getThumbnail();
    if (thumbnail.equals("")) {
      if (author != null) {
        thumbnail = author.getAvatar();
      }
    }

    if (thumbnail == null || thumbnail.isEmpty()) {
      ImageLoaderUtils.setImageFromDrawable(ivThumbnail);
    } else {
      ImageLoaderUtils.setProgressiveImage(ivThumbnail, thumbnail);
    }

  }

  /**
   * continueWith runs the continuation whether or not the lookup succeeded; it sets isLiked, which
   * toggleLike later flips.
   */
  private void loadLikeStatus() {
    NuggetAttributesUtils.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
      @Override
      public Object then(Task<Boolean> task) throws Exception {
        if (task.getResult()) {
          isLiked = true;
          ivLike.setImageResource(R.drawable.like_active);
        } else {
          isLiked = false;
          ivLike.setImageResource(R.drawable.like_inactive);
        }
        return null;
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * A positive feed agreement time takes priority and is passed with a false flag; otherwise 0 is
   * passed along with isAcknowledged.
   */
  @Override
  public void addBookmark() {
    if (nugget.getFeedAgreedAt() > 0) {
      BookmarkUtil.addBookMark(this, nugget, nugget.getFeedAgreedAt(), false);
    } else {
      if (isAcknowledged) {
        BookmarkUtil.addBookMark(this, nugget, 0, isAcknowledged);
      } else {
        BookmarkUtil.addBookMark(this, nugget, 0, false);
      }
    }
    ivBookmark.setImageResource(R.drawable.bookmark_active);
    isBookmarked = true;
  }

  @Override
  public void removeBookmark() {
    BookmarkUtil.removeBookMark(this, nugget);
    ivBookmark.setImageResource(R.drawable.bookmark_inactive);
    isBookmarked = false;
  }

  /**
   * Keeps the layout disabled until the async bookmark lookup finishes, so a click can't act on a
   * stale isBookmarked.
   */
  @Override
  public void setBookMark() {
    rlBookmarkLayout.setEnabled(false);
    rlBookmarkLayout.setOnClickListener(this);
    BookmarkUtil.isNuggetBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
      @Override
      public Object then(Task<Boolean> task) throws Exception {
        rlBookmarkLayout.setEnabled(true);
        if (task.getResult() == true) {
          ivBookmark.setImageResource(R.drawable.bookmark_active);
          isBookmarked = true;
        } else {
          ivBookmark.setImageResource(R.drawable.bookmark_inactive);
          isBookmarked = false;
        }
        return null;
      }
    });
  }

  @Override
  public void setTextNotes(TextView tv) {
    super.setTextNotes(tv);
  }

  /**
   * A zero count forces the inactive icon even when isLiked is set. The count is rounded for
   * display, for example 2.6 shows "3".
   */
  @Override
  public void onLikeCountChanged(Double likeCount) {
    if (likeCount == 0d) {
      ivLike.setImageResource(R.drawable.like_inactive);
    } else if (isLiked) {
      ivLike.setImageResource(R.drawable.like_active);
    } else {
      ivLike.setImageResource(R.drawable.like_inactive);
    }
    try {
      String strDouble= String.valueOf(Math.round(likeCount));
      tvLikeCount.setText(strDouble);
    } catch (Exception ignored) {

    }
  }

  /**
   * A positive count shows the active icon; the value is rounded for display like the like count.
   */
  @Override
  public void onCommentCountChanged(Double commentCount) {
    if (commentCount > 0) {
      ivComment.setImageResource(R.drawable.comment_active);
    } else {
      ivComment.setImageResource(R.drawable.comment_inactive);
    }
    try {
      String strDouble= String.valueOf(Math.round(commentCount));
      tvCommentCount.setText(strDouble);
    } catch (Exception ignored) {
    }
  }

  /**
   * Shows the count only when the SDK and the nugget's preferences both allow comments. The
   * nugget's count is replaced by NuggetStats' value when that is non-zero (for example 4 and 6
   * shows "6"), but the icon follows the nugget's own count. The click listener is attached even
   * when the layout is hidden.
   */
  public void setupCommentCount() {
    if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {

      tvCommentCount.setText(Long.toString(Math.round(nugget.getComments())));

      commentCount = Math.round(nugget.getComments());

      if (NuggetStats.INSTANCE.getCommentCount(nugget) != 0.0d) {

        commentCount = Math.round(NuggetStats.INSTANCE.getCommentCount(nugget));

      }

      tvCommentCount.setText(Long.toString(commentCount));

      long initialCount = Math.round(nugget.getComments());

      if (initialCount > 0) {
        ivComment.setImageResource(R.drawable.comment_active);
      }
    } else {
      rlCommentsLayout.setVisibility(View.GONE);
    }
    rlCommentsLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showCommentDialog();
      }
    });
  }

  /**
   * Dispatches by view id; only views registered with this activity as their listener reach here.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.rlSaveLayout) {
      onOfflineSaveClicked();
    } else if (view.getId() == R.id.rlCommentsLayout) {
      showCommentDialog();
    } else if (view.getId() == R.id.rlNotesLayout) {
      showNotesDialog();
    } else if (view.getId() == R.id.rlLikeLayout) {
      toggleLike();
    } else if (view.getId() == R.id.rlBookmarkLayout) {
      onBookmarkLayoutClicked();
    } else if (view.getId() == R.id.bAcknowledge) {
      acknowledgeNugget();
    }
  }

  @Override
  public void onBookmarkLayoutClicked() {
    if (!isBookmarked) {
      addBookmark();
    } else {
      removeBookmark();
    }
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
   * No fallback nugget is supplied; the parent receives null.
   */
  @Override
  protected Nugget getFallbackNugget() {
    return null;
  }

  @Override
  protected NuggetDetailActivity.ProgressListener getProgressListener() {
    return this;
  }


  /**
   * Runs the parent's update first, then wires the like layout and starts the async lookup of the
   * liked state.
   */
  @Override
  public void updateLikes() {
    super.updateLikes();
    rlLikeLayout.setOnClickListener(this);
    loadLikeStatus();
  }

}
