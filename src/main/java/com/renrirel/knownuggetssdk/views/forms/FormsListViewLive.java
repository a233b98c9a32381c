/*
 * Lists the user's shared forms live from the Firebase Realtime Database and hands clicks to the
 * hosting context. init requires the context to implement FormsListView.FormsListViewListener. It
 * builds the same layout, search filter and adapter as FormsListView and starts a 15 second
 * timeout and spinner. It then registers valueListener on the current user's forms where isShared
 * is true. Every data change rebuilds the whole list, marks each form received through the helper
 * and shows the forms newest first. Attaching registers the listener again; detaching cancels the
 * timeout, unregisters the listener and drops the helper, which getFormsHelper recreates on
 * demand.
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.modelClasses.DraftForm;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormCategoryFolder;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.forms.UserFormAdapter;

public class FormsListViewLive extends RelativeLayout implements UserFormAdapter.UserFormListener {
    private RecyclerView recyclerView;
    private UserFormAdapter adapter;
    private TextView emptyText;
    private EditText searchEdit;
    private CardView searchCard;
    private ProgressBar progressBar;
    private FormsListHelper helper;
    /**
     * The hosting context, checked and cast in init, so it is set for every built view.
     */
    private FormsListView.FormsListViewListener listener;
    private Handler handler = new Handler();
    private Query query;
    /**
     * Kept as one instance so removeValueListener can unregister the same object that was added.
     */
    private ValueEventListener valueListener = new ValueEventListener() {

        // On a database error the spinner is hidden and the unreachable-server message is shown.
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            cancelTimeout();
            hideProgress();
            setNoForms(AppResources.string.couldnot_reach_server_msg);
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

            // Runs on every update; only the first call finds a timeout pending.
            cancelTimeout();
            hideProgress();
            ArrayList<UserForm> userForms = new ArrayList<>();

            // A null value means no child matched the query, which leaves the list empty and shows
            // the no-forms message.
            if (dataSnapshot.getValue() != null) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    UserForm userForm = snapshot.getValue(UserForm.class);
                    if (userForm != null) {
                        // The node key is not part of the mapped value, so it is copied from the
                        // snapshot; onFormClicked later looks up drafts by this key.
                        userForm.setKey(snapshot.getKey());
                        userForms.add(userForm);
                        // getFormsHelper creates the helper if detaching cleared it, so it returns
                        // non-null here.
                        if (getFormsHelper() != null) {
                            getFormsHelper().setFormReceived(getContext(), userForm);
                        }
                    }
                }
            }
            setFormsInList(userForms);
        }
    };

    public FormsListViewLive(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FormsListViewLive(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormsListViewLive(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Construction fails with a RuntimeException unless the context implements FormsListView's
        // listener interface, not the nested one declared below.
        if (!(context instanceof FormsListView.FormsListViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormsListViewListener");
        }
        this.listener = (FormsListView.FormsListViewListener) context;

        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_form_list, this, true);

        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.bg_color));

        addSearchWatcher();

        setupAdapter();

        // The timeout and spinner start before getForms registers the listener, so the first
        // callback can cancel and hide them.
        startTimeout();

        showProgress();

        getForms();
    }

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

        String client = DataUtils.getOrganization(getContext());

        // Path: client org reference, then the organization from DataUtils, then forms, user_forms
        // and the user id; ordering by isShared with equalTo(true) keeps only children whose
        // isShared is true.
        query = Helper.clientOrgRef(getContext()).child(client).child("forms").child("user_forms").child(Helper.getUserUid(getContext())).orderByChild("isShared").equalTo(true);
        // keepSynced keeps a local copy of this query's data up to date even while no listener is
        // attached.
        query.keepSynced(true);

        // The listener is first added here, from init. Once onDetachedFromWindow removes it,
        // onAttachedToWindow adds it again if the view is attached again.
        query.addValueEventListener(valueListener);
    }

    /**
     * Same in-place newest-first sort as FormsListView: the comparator puts the larger createdAt
     * first.
     */
    private void setFormsInList(List<UserForm> users) {
        if (users == null || users.isEmpty()) {
            setNoForms(AppResources.string.no_forms);
        } else {
            showList();
            if (adapter != null) {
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
     * Lazily creates the helper, which clearHelper drops on detach; callers always get a non-null
     * helper.
     */
    public FormsListHelper getFormsHelper() {
        if (helper == null) {
            helper = new FormsListHelper();
        }
        return helper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Does nothing before getForms has built the query; removing first keeps at most one
        // registration of valueListener, including on the first attach after init has already
        // added it.
        if (query != null) {
            removeValueListener();
            query.addValueEventListener(valueListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
        removeValueListener();
        clearHelper();
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onFormClicked(UserForm userForm, int position) {
        if (listener != null && userForm != null) {

            // Drafts saved under this form's key: if any exist, the info callback runs instead of
            // opening the form; otherwise the form is marked read and then opened.
            List<String> drafts = FormsUtils.getEditedForms(getContext(), userForm.getKey());
            if (!drafts.isEmpty()) {
                listener.onInfoIconClicked(userForm);
            } else {
                if (getFormsHelper() != null) {
                    getFormsHelper().setFormRead(getContext(), userForm);
                }
                listener.onFormClicked(userForm);
            }
        }
    }

    public void onFormFolderClicked(FormCategoryFolder formCategoryFolder, int position) {

    }

    /**
     * Forwards the info icon tap with the form unchanged.
     */
    @Override
    public void onInfoClicked(UserForm userForm, int position) {
        if (listener != null) {
            listener.onInfoIconClicked(userForm);
        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Mirrors FormsListView.FormsListViewListener; init checks the context against that interface,
     * not this one.
     */
    public interface FormsListViewListener {
        void onFormClicked(UserForm userForm);

        void onInfoIconClicked(UserForm userForm);
    }

    /**
     * Hides the search card and list and shows a string resource as the empty message; the String
     * overload does the same with literal text.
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
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing before getForms has created the query.
     */
    private void removeValueListener() {
        if (query != null && valueListener != null) {
            query.removeEventListener(valueListener);
        }
    }

    /**
     * Dropped on detach; getFormsHelper builds a new one when it is next needed.
     */
    private void clearHelper() {
        helper = null;
    }
}
