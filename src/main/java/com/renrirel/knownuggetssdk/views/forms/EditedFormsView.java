/*
 * Shows the saved drafts of one user form and lets the user open a draft or start a new
 * submission. init requires the context to implement EditFormsViewListener. It then inflates and
 * binds the list layout and attaches a DraftFormAdapter whose callbacks return to this view.
 * Finally it loads the drafts for the form passed in the hosting Activity's intent. Draft clicks
 * and the submit button go to the context through the listener, with the loaded form held in the
 * form field as shared state. A RESULT_OK for either handled request code finishes the hosting
 * Activity.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import app.forms.DraftFormAdapter;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditedFormsView extends RelativeLayout implements DraftFormAdapter.DraftFormListener, View.OnClickListener {

    private TextView emptyListView;
    private EditFormsViewListener listener;
    private RecyclerView recyclerView;
    private DraftFormAdapter adapter;
    private ProgressBar progressBar;
    private Button submitButton;
    private Toolbar toolbar;
    private TextView labelView;
    /**
     * Elapsed realtime of the last accepted submit click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;
    /**
     * Form read from the intent extras; it stays null until getEditedForms finds it, and the click
     * handlers check it or pass it on as is.
     */
    private UserForm form;

    public EditedFormsView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public EditedFormsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditedFormsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Static accessors through which RowClickListener reads a given view's adapter and listener.
     */
    static DraftFormAdapter getAdapter(EditedFormsView view) {
        return view.adapter;
    }

    static EditFormsViewListener getListener(EditedFormsView view) {
        return view.listener;
    }

    /**
     * The cast throws if the context is not an AppCompatActivity.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Reads the form from the intent extras and fills the adapter with its drafts; a missing
     * extras bundle only shows an error toast, and a missing form leaves the list as inflated.
     */
    private void getEditedForms() {

        // The cast means the view can only be built inside an Activity.
        Activity activity = (Activity) getContext();
        Bundle bundle = activity.getIntent().getExtras();

        if (bundle == null) {
            showToast(getContext().getString(AppResources.string.error_retrieving_data));
            return;
        }
        // Expects a Serializable UserForm under the user_form key; any other type stored there
        // makes the cast throw.
        form = (UserForm) bundle.getSerializable("user_form");

        if (form != null) {
            FormsUtils.getEditedFormsFb(getContext(), form.getKey())
                    .continueWith((Continuation<ArrayList<DraftForm>, Object>) task -> {

                        List<DraftForm> draftFormList = task.getResult();
                        ArrayList<DraftForm> draftForms = new ArrayList<>();

                        // Each fetched draft is copied, keeping only its timestamp and response
                        // key and taking the form id and location flag from the form being shown.
                        for (DraftForm draftForm : task.getResult()) {
                            DraftForm d = new DraftForm();
                            d.setFormId(form.getKey());
                            d.setFromLocation(form.isFromLocation());
                            d.setTimeStamp(draftForm.getTimeStamp());
                            d.setResponseKey(draftForm.getResponseKey());
                            draftForms.add(d);
                        }

                        if (!draftFormList.isEmpty()) {
                            showListView();
                            if (adapter != null) {
                                // Reverses the fetched order, so drafts fetched as a, b, c appear
                                // as c, b, a.
                                Collections.reverse(draftForms);
                                adapter.setForms(draftForms);
                                adapter.notifyDataSetChanged();
                            }
                        } else {

                            showEmptyView();

                        }
                        return null;
                    });
        }

    }

    /**
     * Forwards a draft click with the form's key and name and the draft's timestamp; ignored while
     * no form is loaded.
     */
    @Override
    public void onEditFormClicked(DraftForm draftForm) {
        if (listener != null && this.form != null) {
            listener.onEditFormClicked(this.form.getKey(), draftForm.getTimeStamp(), form.getName(), draftForm);
        }
    }

    @Override
    public void onViewAllClicked(UserForm form) {

    }

    @Override
    public void onEditFormLongClicked(DraftForm draftForm) {

    }

    /**
     * Acts only on RESULT_OK with one of the two handled request codes, finishing the hosting
     * Activity; other codes and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 115:
                    // If the context is not an Activity the cast throws, and the exception is
                    // swallowed so the call does nothing.
                    try {
                        ((Activity) getContext()).finish();
                    } catch (Exception ignored) {
                    }
                    break;
                case 116:
                    try {
                        ((Activity) getContext()).finish();
                    } catch (Exception ignored) {
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (AppResources.id.bSubmitNewForm == v.getId()) {

            // prevent double clicks, using a threshold of 1000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // Time is stored only for accepted clicks: taps at t, t+600 and t+1100 ms submit at t
            // and at t+1100.
            lastClickTime = SystemClock.elapsedRealtime();

            submitNewForm();
        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The hosting context must implement this, since init casts the context to it.
     */
    public interface EditFormsViewListener {
        void onEditFormClicked(String formId, String timeStamp, String label, DraftForm draftForm);

        void onSubmitNewFormClicked(UserForm form);
    }

    private void init(Context context, AttributeSet attrs) {

        // Construction fails with a RuntimeException unless the context implements
        // EditFormsViewListener, so every built view has a listener.
        if (!(context instanceof EditFormsViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormsListViewListener");
        }
        this.listener = (EditFormsViewListener) context;

        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_list, this, true);

        // Views must be bound before setupAdapter uses recyclerView, and the adapter must exist
        // before getEditedForms fills it.
        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.bg_color));

        setupAdapter();

        getEditedForms();
    }

    private void showListView() {
        recyclerView.setVisibility(VISIBLE);
        emptyListView.setVisibility(GONE);
    }

    private void showEmptyView() {
        recyclerView.setVisibility(GONE);
        emptyListView.setVisibility(VISIBLE);
        emptyListView.setText(AppResources.string.no_editable_forms);
    }

    private void setupAdapter() {
        adapter = new DraftFormAdapter();
        adapter.setFormListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.rvList);
        emptyListView = view.findViewById(AppResources.id.tvEmptyList);
        progressBar = view.findViewById(AppResources.id.progressBar);
        submitButton = view.findViewById(AppResources.id.bSubmitNewForm);
        labelView = view.findViewById(AppResources.id.tvLabel);
        toolbar = view.findViewById(AppResources.id.toolbar);
        // The toolbar is optional in the layout and hidden when present; the submit button and
        // label are used without a check, so the layout must contain them.
        if (toolbar != null)
            toolbar.setVisibility(GONE);

        submitButton.setVisibility(VISIBLE);
        labelView.setVisibility(VISIBLE);

        submitButton.setOnClickListener(this);
    }

    /**
     * Passes the current form, which is null if none was loaded from the intent.
     */
    private void submitNewForm() {
        if (listener != null) {
            listener.onSubmitNewFormClicked(form);
        }
    }

    /**
     * Row click handler that reaches the view's adapter and listener through the static accessors;
     * editedFormsView must be set before a click arrives.
     */
    static class RowClickListener implements RecyclerViewItemTouchListener.ClickListener {
        EditedFormsView editedFormsView;

        @Override
        public void onClick(View view, int position) {
            if (EditedFormsView.getAdapter(editedFormsView) != null) {
                String timeStamp = EditedFormsView.getAdapter(editedFormsView).getTimeStampAt(position);
                if (timeStamp != null) {
                    EditedFormsView.getListener(editedFormsView);
                }
            }
        }

        @Override
        public void onLongClick(View view, int position) {
        }
    }
}
