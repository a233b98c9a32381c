/*
 * Lists user forms fetched once through FormsListHelper, with a search box that filters the list
 * as the text changes. init inflates and binds the layout, wires up the search watcher and
 * adapter, and creates the helper. It then starts a 15 second timeout and a progress spinner
 * before fetching. The fetch continuation cancels the timeout and shows an error, an empty message
 * or the forms sorted newest first. If the timeout fires first, it shows an unreachable-server
 * message. Detaching cancels any pending timeout.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.forms.UserFormAdapter;

public class FormsListView extends RelativeLayout implements UserFormAdapter.UserFormListener {
    private RecyclerView recyclerView;
    private UserFormAdapter adapter;
    private TextView emptyText;
    private EditText searchEdit;
    private CardView searchCard;
    private ProgressBar progressBar;
    private FormsListHelper helper;
    /**
     * Bound to the Looper of the thread that builds the view, so the timeout runs on that thread.
     */
    private Handler handler = new Handler();

    public FormsListView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FormsListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormsListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_form_list, this, true);

        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.bg_color));

        addSearchWatcher();

        setupAdapter();

        // The helper must exist before getForms, which otherwise shows the retrieval error.
        helper = new FormsListHelper();

        // The timeout is posted before the fetch so the fetch continuation can cancel it.
        startTimeout();

        showProgress();

        getForms();
    }

    /**
     * After 15000 ms (15 s) hides the spinner and shows the unreachable-server message; a fetch
     * that finishes later still replaces that message, since its continuation redraws the views.
     */
    private void startTimeout() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setNoForms(AppResources.string.couldnot_reach_server_msg);
            }
        }, 15000);
    }

    private void setupAdapter() {
        adapter = new UserFormAdapter();
        adapter.setUserListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.rvList);
        emptyText = view.findViewById(AppResources.id.tvEmptyList);
        progressBar = view.findViewById(AppResources.id.progressBar);
        searchEdit = view.findViewById(AppResources.id.etSearch);
        searchCard = view.findViewById(AppResources.id.cvSearch);
    }

    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    // The text is lowercased before it goes to the adapter's filter, which decides
                    // how it matches.
                    String query = s.toString().toLowerCase();
                    adapter.getFilter().filter(query);
                }
            }
        });
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    private void getForms() {
        if (helper != null) {
            helper.getUserFormList(getContext()).continueWith(new Continuation<ArrayList<UserForm>, Object>() {
                @Override
                public Object then(Task<ArrayList<UserForm>> task) {

                    cancelTimeout();

                    hideProgress();
                    // A cancelled or failed task shows the retrieval error; only a completed
                    // task's result reaches setFormsInList.
                    if (task.isCancelled() || task.isFaulted()) {
                        setNoForms(AppResources.string.error_retrieving_forms);
                    } else {
                        setFormsInList(task.getResult());
                    }

                    return null;
                }
            });
        } else {
            setNoForms(AppResources.string.error_retrieving_forms);
        }


    }

    private void setFormsInList(List<UserForm> users) {
        // A null or empty result shows the no-forms message and leaves the adapter untouched.
        if (users == null || users.isEmpty()) {
            setNoForms(AppResources.string.no_forms);
        } else {
            showList();
            if (adapter != null) {
                // Sorts the given list in place, newest first: the comparator compares rhs's date
                // to lhs's, so createdAt values 100 and 200 end up as 200 then 100.
                Collections.sort(users, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm lhs, UserForm rhs) {
                        Date lDate = new Date(rhs.getCreatedAt());
                        Date rDate = new Date(lhs.getCreatedAt());
                        return lDate.compareTo(rDate);
                    }
                });

                adapter.setUsers(users);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the pending timeout so it cannot redraw a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onFormClicked(UserForm userForm, int position) {
    }

    public void onFormFolderClicked(FormCategoryFolder formCategoryFolder, int position) {

    }

    @Override
    public void onInfoClicked(UserForm userForm, int position) {
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * FormsListViewLive also requires its hosting context to implement this interface.
     */
    public interface FormsListViewListener {
        void onFormClicked(UserForm userForm);

        void onInfoIconClicked(UserForm userForm);
    }

    /**
     * Hides the search card and list and shows a string resource as the empty message; the String
     * overload below does the same with literal text.
     */
    private void setNoForms(int text) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyText.setText(text);
        emptyText.setVisibility(VISIBLE);
    }

    private void setNoForms(String text) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyText.setText(text);
        emptyText.setVisibility(VISIBLE);
    }

    private void showList() {
        searchCard.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    private void cancelTimeout() {
        if (handler != null) {
            // Removes every pending callback and message on the handler, which here is only the
            // timeout.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
