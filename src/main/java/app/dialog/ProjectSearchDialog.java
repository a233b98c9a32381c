/*
 * Shows a dialog that lists projects and narrows the list as the user types. The caller supplies
 * the projects and a listener before the dialog's view is built. onViewCreated binds the views,
 * hands the project list to a new adapter and attaches a text watcher. Each edit reruns a
 * case-insensitive substring match over the full list, then either swaps the adapter's rows or
 * shows a no-matches message. Tapping a row reports that project and closes the dialog; the close
 * button closes it and asks the listener to clear its selection.
 */
package app.dialog;

import android.app.Activity;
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import projectlist.ProjectListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectSearchDialog extends DialogFragment {

    private EditText searchEditText;
    private ImageView searchButton;
    private CardView searchCard;
    private ImageView clearButton;
    private CardButton closeButton;
    private ImageView backButton;
    private TextView noListText;
    private LinearLayout clearLayout;
    private LinearLayout searchLayout;
    private TextView searchLabel;
    private RecyclerView recyclerView;
    private ProjectListAdapter adapter;
    private boolean showSearch;
    /**
     * Full, unfiltered source for every search: filtering reads it on each keystroke and never
     * modifies it.
     */
    private List<Project> projects = new ArrayList<>();
    private List names = new ArrayList();
    /**
     * Null until setListener is called. Every callback site checks for null, so the dialog still
     * closes without a listener.
     */
    private ProjectListener listener;


    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    /**
     * Stores the caller's list reference as is. Call this before onViewCreated for the rows to
     * appear on open, because setupRecyclerView gives this list to the adapter only once; a later
     * call only changes what subsequent filtering searches.
     */
    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }

    /**
     * Asks the input method service to show the keyboard for the given view with SHOW_IMPLICIT.
     * Does nothing while the fragment has no activity.
     */
    public void showKeyboard(View editText) {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-less style and theme are applied here because setStyle only takes effect if it
        // runs before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, AppResources.style.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(AppResources.layout.fragment_list_dialog, container, false);

    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Makes the window background transparent so that only the inflated layout's own drawing
        // shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCancelable(true);

        // Views must be bound first, because the label text, adapter setup and watcher below all
        // use the bound fields.
        bindViews(view);

        searchLabel.setText(AppResources.string.search_for_types);

        // The adapter is built before the watcher is attached, since every text change calls into
        // it.
        setupRecyclerView();
        setupSearchWatcher();
    }

    /**
     * Returns to the idle header: hides the input row, shows the label row and dismisses the
     * keyboard with flags 0.
     */
    private void collapseSearchBar() {
        clearLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        hideKeyboard(searchEditText.getWindowToken(), 0);
    }

    /**
     * Despite its name, the second argument is passed straight through as the flags of
     * hideSoftInputFromWindow; every caller here passes 0.
     */
    protected void hideKeyboard(IBinder windowToken, int inputMethodManager) {
        if (getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager)getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, inputMethodManager);
            }
        }
    }

    private void expandSearchBar() {
        clearLayout.setVisibility(View.VISIBLE);
        // Focus is requested before the keyboard is shown, so the input method has a focused field
        // to attach to.
        searchEditText.requestFocus();
        showKeyboard(searchEditText);
        searchLayout.setVisibility(View.GONE);
    }

    private void setupSearchWatcher() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the reset to empty text done by the clear
                // button.
                filterProjects(editable.toString());
            }
        });

    }

    /**
     * Keeps projects whose name contains the query, ignoring case. An empty query matches every
     * name, so clearing the field restores the full list. For example, query "AL" keeps "Alpha"
     * and "Royal" but not "Beta".
     */
    private void filterProjects(String query) {

        List filteredList = new ArrayList();

        for (Project project : projects) {

            if (project.getName().toLowerCase().contains(query.toLowerCase()))  {
                filteredList.add(project);
            }
        }

        // With no matches, the adapter keeps its previous rows while hidden; the next non-empty
        // result replaces them.
        if (filteredList.isEmpty()) {
            showNoMatches();
            return;
        }

        // The list is made visible again before its rows are swapped, undoing an earlier
        // showNoMatches.
        showList();
        adapter.setProjects(filteredList);

    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.rvItems);
        searchEditText = view.findViewById(AppResources.id.etSearch);
        searchCard = view.findViewById(AppResources.id.cvSearch);
        closeButton = view.findViewById(AppResources.id.bClose);
        backButton = view.findViewById(AppResources.id.ivBack);
        clearButton = view.findViewById(AppResources.id.ivClear);
        noListText = view.findViewById(AppResources.id.tvNoList);
        searchLabel = view.findViewById(AppResources.id.tvSearchLabel);
        clearLayout = view.findViewById(AppResources.id.llClear);
        searchLayout = view.findViewById(AppResources.id.llSearch);

        searchButton = view.findViewById(AppResources.id.ivSearch);
        // The search icon and the label both open the input row.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandSearchBar();
            }
        });

        searchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandSearchBar();
            }
        });

        // Dismisses the dialog first and then tells the listener to clear its selection, so this
        // button also acts as a reset.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if (listener != null) {
                    listener.onClearSelectionClicked();
                }

            }
        });

        // Closes without any listener callback. The keyboard is hidden first, while the edit
        // field's window token is still available.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(searchEditText.getWindowToken(), 0);
                dismiss();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap on a non-empty field only empties it, which refilters to the full list
                // through the watcher. A second tap on the now-empty field collapses the search
                // bar.
                if (searchEditText != null) {

                    if (searchEditText.getText().toString().isEmpty()) {
                        collapseSearchBar();
                    } else {
                        searchEditText.setText("");
                    }
                }

            }
        });
    }

    private void setupRecyclerView() {

        // While no activity is attached, nothing here runs and the adapter field stays null.
        if (getActivity() != null) {

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setHasFixedSize(true);
            adapter = new ProjectListAdapter();
            // Seeds the adapter with the full project list before it is attached to the
            // RecyclerView.
            adapter.setProjectsWithoutNotify(projects);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {

                    // Closes any open keyboard before the dialog goes away.
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }

                    // Positions refer to the adapter's current rows, which may be filtered, so the
                    // project is read from the adapter and not from the projects field. The dialog
                    // dismisses whether or not a listener is set or a project is found.
                    if (adapter != null && listener != null && adapter.getProject(position) != null) {
                        listener.onProjectSelected(adapter.getProject(position));
                    }

                    dismiss();

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        }

    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        noListText.setVisibility(View.GONE);
    }

    /**
     * Hides the list and shows the no-matches message in its place.
     */
    private void showNoMatches() {
        recyclerView.setVisibility(View.GONE);
        noListText.setVisibility(View.VISIBLE);
        noListText.setText(AppResources.string.no_matching_types);
    }

    public void setListener(ProjectListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks: one for a chosen project, and one for the close button's request to clear
     * the current selection.
     */
    public interface ProjectListener {
        void onProjectSelected(Project project);

        void onClearSelectionClicked();
    }
    
    
}
