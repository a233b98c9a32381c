/*
 * Shows a cancelable, untitled dialog that lists Project objects in a RecyclerView, with a search
 * box that can be opened and closed and narrows the list by project name. The host supplies
 * projects through setProjects and a ProjectListDialogListener before the dialog is shown.
 * onViewCreated binds the views and click handlers, builds a ProjectsListAdapter over projects,
 * and attaches the text watcher, in that order. Each text change scans the full projects list
 * case-insensitively and either passes the matches to the adapter or shows a no-match message.
 * Tapping a row sends that Project to onProjectSelected and dismisses; the close button dismisses
 * and calls onClearSelectionClicked.
 */
package com.renrirel.knownuggetssdk.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.projects.ProjectsListAdapter;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class ProjectsListDialog extends DialogFragment {
    private static final String TAG = "ProjectsListDialog";
    private RecyclerView rvItems;
    private CardButton bClose;
    private List<String> items = new ArrayList<>();
    private EditText etSearch;
    private CardView cvSearch;
    private ImageView ivBack, ivClear, ivSearch;
    private TextView tvNoList, tvSearchLabel;
    private LinearLayout llClear, llSearch;
    /**
     * May stay null; every callback site checks it first.
     */
    private ProjectsListDialog.ProjectListDialogListener listener;
    private boolean isSearch;
    private String title;
    private ProjectsListAdapter adapter;
    /**
     * Full project list. filter reads it on every text change, and the adapter receives it once,
     * in setRecyclerView.
     */
    private List<Project> projects = new ArrayList<>();

    public ProjectsListDialog() {
        // Required empty public constructor
    }

    /**
     * Host callbacks: onProjectSelected gets the tapped Project, and onClearSelectionClicked fires
     * after the close button dismisses the dialog.
     */
    public interface ProjectListDialogListener {
        void onProjectSelected(Project project);
        void onClearSelectionClicked();
    }

    public void setListener(ProjectsListDialog.ProjectListDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog exists, for the no-title style and
        // dialogTheme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_dialog, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background means only the inflated layout draws around the
            // content.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);
        // initViews comes first because the label, setRecyclerView and setEditTextListener all use
        // the fields it assigns.
        initViews(view);
        tvSearchLabel.setText(R.string.search_for_types);
        setRecyclerView();
        setEditTextListener();
    }

    private void initViews(View view) {
        rvItems = view.findViewById(R.id.rvItems);
        etSearch = view.findViewById(R.id.etSearch);
        cvSearch = view.findViewById(R.id.cvSearch);
        bClose = view.findViewById(R.id.bClose);
        ivBack = view.findViewById(R.id.ivBack);
        ivClear = view.findViewById(R.id.ivClear);
        tvNoList = view.findViewById(R.id.tvNoList);
        tvSearchLabel = view.findViewById(R.id.tvSearchLabel);
        llClear = view.findViewById(R.id.llClear);
        llSearch = view.findViewById(R.id.llSearch);
        ivSearch = view.findViewById(R.id.ivSearch);

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView();
            }
        });

        tvSearchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchView();
            }
        });

        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener hears that the selection was cleared.
                dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only hides the keyboard and dismisses, with no listener callback. The
                // keyboard goes first, while etSearch still has a window token.
                hideKeyboard(etSearch.getWindowToken(), 0);
                dismiss();
            }
        });

        // The first tap on a filled field empties it, and the watcher then runs filter("") and
        // restores all projects. A tap on an already empty field collapses the search row.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearch != null) {
                    if (etSearch.getText().toString().isEmpty()) {
                        hideSearchView();
                    } else {
                        etSearch.setText("");
                    }

                }
            }
        });
    }


    private void setEditTextListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Programmatic text changes land here too, so clearing the field refreshes the
                // list.
                filter(text);
            }
        });
    }

    /**
     * Starts from the full projects list on every call, so a shorter query widens the results
     * again.
     */
    private void filter(String text) {
        List<Project> filteredList = new ArrayList<>();
        for (Project project : projects) {
            String itemName = project.getName();
            // Case-insensitive substring test: the query "north" matches the name "North Yard"
            // because "north yard" contains "north". An empty query matches every name.
            if (itemName.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(project);
            }
        }

        if (filteredList.isEmpty()) {
            // The adapter is left untouched, so its previous list is only hidden behind the
            // message.
            setNoList();
        } else {
            setList();
            adapter.filterList(filteredList);
        }
    }


    private void setList() {
        rvItems.setVisibility(View.VISIBLE);
        tvNoList.setVisibility(View.GONE);
    }

    private void setNoList() {
        rvItems.setVisibility(View.GONE);
        tvNoList.setVisibility(View.VISIBLE);
        tvNoList.setText(R.string.no_matching_types);
    }

    private void setRecyclerView() {
        // Without an attached activity the list is not set up, and adapter stays null.
        if (getActivity() != null) {

            rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvItems.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            rvItems.setHasFixedSize(true);

            adapter = new ProjectsListAdapter();
            // The projects reference is handed over only here, so setProjects has to be called
            // before the view is created.
            adapter.setProjects(projects);
            rvItems.setAdapter(adapter);

            // Click positions index the adapter's current list, which is the filtered subset after
            // a search.
            rvItems.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), rvItems, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }

                    // Dismissal follows whether or not a Project was reported.
                    if (adapter != null && listener != null && adapter.getItem(position) != null) {
                        listener.onProjectSelected(adapter.getItem(position));
                    }
                    dismiss();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }
    }

    private void showSearchView() {
        llClear.setVisibility(View.VISIBLE);
        // Focusing etSearch first lets showSoftInput target it, since the input method shows the
        // keyboard only for the focused view.
        etSearch.requestFocus();
        showKeyboard(etSearch);
        llSearch.setVisibility(View.GONE);
    }

    private void hideSearchView() {
        llClear.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        hideKeyboard(etSearch.getWindowToken(), 0);
    }

    /**
     * Requests the soft keyboard for view with SHOW_IMPLICIT. Skipped when no activity is attached
     * or the input method service is missing.
     */
    public void showKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

    }


    /**
     * Hides the soft keyboard for the window identified by token. Both callers pass etSearch's
     * window token with flag 0.
     */
    protected void hideKeyboard(IBinder token, int hideFlag) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(token, hideFlag);
            }
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearch(boolean search) {
        this.isSearch = search;
    }

    public void setProjects(List<Project> projects) {
        // Stores the caller's list reference directly; setRecyclerView reads it when the view is
        // built.
        this.projects = projects;
    }
}
