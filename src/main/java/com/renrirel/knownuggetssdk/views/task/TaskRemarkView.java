/*
 * A form for editing the progress percentage and remark text of one task in a nugget. It is hosted
 * by an Activity whose intent extras carry the user, nugget, task title, thumbnail URL and task
 * index. Only the two-argument constructor, the one Android calls when inflating from XML, builds
 * the form: it fills the author header and thumbnail, loads the saved remark behind a progress
 * dialog, and wires the buttons. Save writes through Helper.updateRemark and tells the host only
 * after the write succeeds; Cancel tells it at once.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class TaskRemarkView extends LinearLayout {
    /**
     * Implemented by the hosting Activity, which the two-argument constructor picks up as the
     * listener when the Activity implements it.
     */
    public interface OnSaveCancelButtonClickListener {
        void OnSaveButtonIsClicked();
        void OnCancelButtonIsClicked();
    }
     ImageView thumbnail;
     TextView authorName, timeStamp, taskTitleText;
     EditText percentageEdit, remarkEdit;
    /**
     * Task position read from the extras; it selects the remark in both getRemark and
     * updateRemark.
     */
    int index;
    Button saveButton, cancelButton;
    User user;
    View view;
    Nugget nugget;
    OnSaveCancelButtonClickListener listener;

    String taskTitle;
    String url;
    /**
     * Inflates nothing and leaves every field null; only the two-argument constructor builds the
     * form.
     */
    public TaskRemarkView(Context context) {
        super(context);
    }

    public TaskRemarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (context instanceof OnSaveCancelButtonClickListener) {
            listener = (OnSaveCancelButtonClickListener) context;
        }

        view = LayoutInflater.from(getContext())
                .inflate(R.layout.view_task_remark, this, true);
        bindViews(view);

        // The context must be an Activity whose intent has extras holding a user, a nugget and a
        // task title, since all three are dereferenced below without checks.
        Bundle bundle = ((Activity) context).getIntent().getExtras();

        user = (User) bundle.getSerializable("user");
        nugget = (Nugget) bundle.getSerializable("nugget");
        taskTitle = bundle.getString("taskTitle");
        url = bundle.getString("url");
        index = bundle.getInt("index");

        authorName.setTypeface(Typefaces.get(getContext(),Config.FONT_LIGHT));
        timeStamp.setTypeface(Typefaces.get(getContext(),Config.FONT_LIGHT));
        authorName.setText(user.getFirstName() + " " + user.getLastName());
        timeStamp.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
        taskTitleText.setText(taskTitle.toString());

        // Must follow reading the extras, because setThumbnail reads nugget's placeholder and
        // thumbnail.
        setThumbnail(url);

        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage(getContext().getString(R.string.loading_text));
        pd.show();
        Helper.getRemark(getContext(), nugget, index)
                .continueWith(new Continuation<TaskRemark, Object>() {
                    @Override
                    public Object then(Task<TaskRemark> task) throws Exception {
                        // Dismissing first closes the dialog whether the load succeeds, fails or
                        // is cancelled; on failure the edit fields keep their current text.
                        pd.dismiss();
                        if (task.isCancelled() || task.isFaulted()) {
                            return null;
                        }

                        TaskRemark remark = task.getResult();
                        percentageEdit.setText(remark.getProgress());
                        remarkEdit.setText(remark.getRemark());

                        return null;
                    }
                });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String percentageStr = percentageEdit.getText().toString();
                String remark = remarkEdit.getText().toString();

                // Only an empty percentage is rejected. The remark may be empty, and the
                // percentage is sent as typed, with no parsing or range check.
                if (percentageStr.equals("")) {
                    Toast.makeText(getContext(), R.string.enter_percentage_completion, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Helper
                            .updateRemark(getContext(), nugget, index, percentageStr, remark)
                            .continueWith(new Continuation<DatabaseReference, Object>() {
                                @Override
                                public Object then(Task<DatabaseReference> task) throws Exception {
                                    // Runs once the update task finishes, whatever its outcome;
                                    // the host is told only when the update succeeded.
                                    if (task.isCancelled() || task.isFaulted()) {
                                        return null;
                                    }
                                    listener.OnSaveButtonIsClicked();
                                    return null;
                                }
                            });
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports straight to the host; nothing is written.
                listener.OnCancelButtonIsClicked();
            }
        });
    }

    /**
     * Like the one-argument constructor, this builds nothing.
     */
    public TaskRemarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews(View view){
        thumbnail       = view.findViewById(R.id.remarkThumbnail);
        authorName      = view.findViewById(R.id.remarkAuthorName);
        timeStamp       = view.findViewById(R.id.remarkTimeStamp);
        taskTitleText   = view.findViewById(R.id.remarkTaskTitle);
        percentageEdit  = view.findViewById(R.id.percentageEditText);
        remarkEdit      = view.findViewById(R.id.remarkEditText);
        saveButton      = view.findViewById(R.id.remarkSave);
        cancelButton    = view.findViewById(R.id.remarkCancel);
    }

    /**
     * Picks the image source in this order: the given url when non-empty, else the nugget's
     * placeholder when non-empty, else the nugget's thumbnail. url and the placeholder must be
     * non-null. The bound view must be a SimpleDraweeView, or the cast throws ClassCastException,
     * which the catch does not cover. An IllegalArgumentException from loading is swallowed,
     * leaving the thumbnail visible but unchanged.
     */
    public void setThumbnail(String url) {
        thumbnail.setVisibility(View.VISIBLE);

        String placeholder = nugget.getPlaceholder();

        try {
            if (url.equals("")) {
                if (!placeholder.equals("")) {
                    ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, placeholder);
                    return;
                }

                ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, nugget.getThumbnail());
                return;
            }
            ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnail, url);
        } catch (IllegalArgumentException e) {

        }
    }
}
