/*
 * Shows one nugget in a NuggetView, built from the launching intent's extras. onCreate takes the
 * nugget either serialized under nugget or, when nuggetFromHolder is set, from
 * NuggetPayloadHolder, and finishes if neither yields one. It then stores the author and display
 * flags in fields and hands them all to NuggetView.initialize, leaving the screen through a toast
 * and back press if initialization fails. Task callbacks from the view open remark, remark-add or
 * labor-add screens with the same five extras. Activity results go to the view's task detail part,
 * and a denied permission shows a dialog.
 */
package com.renrirel.knownuggets.service.activities.nugget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.task.TaskLaborAddActivity;
import com.renrirel.knownuggets.service.activities.task.TaskRemarkActivity;
import com.renrirel.knownuggets.service.activities.task.TaskRemarkAddActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder;
import com.renrirel.knownuggetssdk.views.nugget.NuggetView;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;
import com.renrirel.knownuggetssdk.views.task.TaskView;

public class NuggetActivity extends BaseActivity implements TaskView.OnAddRemarkButtonListener, TaskDetailView.TaskDetailViewListener, PermissionDialogHelper.PermissionConstants {

    private NuggetView nuggetView;

    private Nugget mNugget;

    private User mAuthor;

    /**
     * Defaults to empty, matching the default used when the bundle lacks pageType.
     */
    private String pageType = "";

    private boolean shouldShowMicroNot = false;

    private boolean isConsumed = false;

    private boolean isFav;

    private boolean isLiked;

    /**
     * This and the flags below stay false unless the bundle sets them, since getBoolean defaults
     * to false.
     */
    private boolean isTaskViewOnly;

    private boolean isFromSearch;

    private boolean isFromFeed;

    private boolean isFromCompletedTask;

    private void initViews() {
        nuggetView = findViewById(AppResources.id.nuggetView);
    }

    /**
     * Needs initViews to have run and mNugget to be set; onCreate calls it last for that reason.
     */
    private void setNuggetView() {
        // The arguments are positional: eleven stored values, a fixed false, then this activity as
        // the task listener.
        boolean isInitialized = nuggetView.initialize(mNugget, mAuthor, isFav, isLiked, isTaskViewOnly, isFromSearch, isFromFeed, pageType, shouldShowMicroNot, isConsumed, isFromCompletedTask, false, this);
        if (!isInitialized) {
            showToast(getString(AppResources.string.cannot_read_nugget_msg));
            // onBackPressed calls super first, so the activity finishes before the view's
            // onBackPress runs.
            onBackPressed();
        }
    }

    @Override
    public void OnAddRemarkButtonIsClicked(User user, Nugget nugget, String stepDescription, String feedURL, int position) {
        // The feed URL is sent under the url key, the same key the other two task screens use for
        // their key argument.
        Intent addRemarkIntent = new Intent(this, TaskRemarkActivity.class);
        addRemarkIntent.putExtra("user", user);
        addRemarkIntent.putExtra("nugget", nugget);
        addRemarkIntent.putExtra("taskTitle", stepDescription);
        addRemarkIntent.putExtra("url", feedURL);
        addRemarkIntent.putExtra("index", position);
        startActivity(addRemarkIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the task detail view, whatever its request code; getTaskDetailView
        // must return non-null.
        if (nuggetView != null) {
            nuggetView.getTaskDetailView().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAddLaborClicked(User user, Nugget nugget, String title, String key, int position) {
        // Uses the same extra keys as the remark screens, with the task key stored under url.
        Intent addRemarkIntent = new Intent(this, TaskLaborAddActivity.class);
        addRemarkIntent.putExtra("user", user);
        addRemarkIntent.putExtra("nugget", nugget);
        addRemarkIntent.putExtra("taskTitle", title);
        addRemarkIntent.putExtra("url", key);
        addRemarkIntent.putExtra("index", position);
        startActivity(addRemarkIntent);
    }

    @Override
    public void onAddRemarkClicked(User user, Nugget nugget, String title, String key, int position) {
        Intent addRemarkIntent = new Intent(this, TaskRemarkAddActivity.class);
        addRemarkIntent.putExtra("user", user);
        addRemarkIntent.putExtra("nugget", nugget);
        addRemarkIntent.putExtra("taskTitle", title);
        addRemarkIntent.putExtra("url", key);
        addRemarkIntent.putExtra("index", position);
        startActivity(addRemarkIntent);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the view is told, so its onBackPress runs while the
        // activity is finishing.
        super.onBackPressed();
        if (nuggetView != null) {
            nuggetView.onBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots are blocked before any content is set.
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_nugget);
        writeGoogleAnalytics(this, "NuggetActivity");
        initViews();

        Bundle bundle = getIntent().getExtras();
        // With no extras, onCreate returns early: the view is found but never initialized, and the
        // activity stays open.
        if (bundle == null) return;

        Nugget nugget = (Nugget) bundle.getSerializable("nugget");
        // The holder is used only when no serialized nugget was sent and the flag is true.
        if (nugget == null && bundle.getBoolean("nuggetFromHolder", false)) {
            nugget = NuggetPayloadHolder.consume();
        }
        if (nugget == null) {
            // Without a nugget there is nothing to show, so the activity closes before reading any
            // other extra.
            finish();
            return;
        }

        // The author may be null when absent and is passed on to the view as is.
        User author = (User) bundle.getSerializable("author");
        isFav = bundle.getBoolean("isFav");
        isLiked = bundle.getBoolean("isLiked");
        isTaskViewOnly = bundle.getBoolean("isTaskViewOnly");
        isFromSearch = bundle.getBoolean("isFromSearch");
        isFromFeed = bundle.getBoolean("isFromFeed");
        pageType = bundle.getString("pageType", "");
        shouldShowMicroNot = bundle.getBoolean("shouldShowMicroNot", false);
        isConsumed = bundle.getBoolean("isConsumed", false);
        isFromCompletedTask = bundle.getBoolean("isFromCompletedTask", false);
        mNugget = nugget;
        mAuthor = author;
        setNuggetView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nuggetView != null) {
            nuggetView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCodeFinal, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCodeFinal, permissions, grantResults);
        // Only the first grant result decides: an empty array, as when the request is cancelled,
        // or a first entry that is denied shows the permission dialog for that request code.
        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            PermissionDialogHelper.alertUserForPermission(this, requestCodeFinal);
        }
    }
}
