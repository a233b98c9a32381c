package com.renrirel.knownuggetssdk.fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueTypeListAdapter;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;

/**
 * Searchable list of IssueType. Call setItems before the view is created, because the adapter
 * reads the list only once, in setRecyclerView.
 */
public class IncidentTypesDialog extends DialogFragment {


    private static final String TAG = "ProjectsListDialog";
    private EditText etSearch;
    private CardView cvSearch;
    private RecyclerView rvItems;
    private LinearLayout llClear, llSearch;
    private CardButton bClose;
    private ImageView ivSearch, ivBack, ivClear;
    private TextView tvNoList, tvSearchLabel;
    // other variables
    private ArrayList<IssueType> items = new ArrayList<>();
    private IncidentTypesDialogListener listener;
    private boolean isSearch;
    private String title;
    private IssueTypeListAdapter adapter;
    public IncidentTypesDialog() {

    }

    /**
     * Filter the list of types based on the keyword,
     * hide the list if not applicable
     *
     * @param keyword search query
     */
    private void filter(String keyword) {

        //new list that will hold the filtered values or is empty if failed
        ArrayList<IssueType> filtered = new ArrayList<>();

        //loop through the types and add items containing keyword to list
        for (IssueType item : items) {
            // Case-insensitive substring match. An empty keyword matches every item, so clearing
            // the search restores the full list. A null name throws here.
            if (item.getName().toLowerCase().contains(keyword.toLowerCase())) {
                filtered.add(item);
            }
        }
        //checking if filtered list is empty, if so show a no list layout, otherwise show the recycler view
        if (filtered.isEmpty())
            setNoList();
        else {
            // When nothing matches, the adapter is left unchanged and only hidden. Visibility is
            // restored here before the new list is pushed.
            setList();
            adapter.filterList(filtered);
        }
    }

    /**
     * show type search view and hide other view
     * and hide keyboard
     */
    private void hideSearchView() {

        //hiding the search layout and showing the search view
        llClear.setVisibility(View.GONE);
        // The typed text is kept, so the list stays filtered after collapsing.
        llSearch.setVisibility(View.VISIBLE);

        //hiding keyboard
        hideKeyboard(etSearch.getWindowToken(), 0);
    }

    /**
     * initialise view element
     *
     * @param view to find view id
     */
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
        ivSearch.setOnClickListener(v -> showSearchView());
        // Dismisses first, then reports onClearSelectionClicked. This button means "clear
        // selection", not just close.
        bClose.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClearSelectionClicked();
            }
        });
        // Closes without any listener callback.
        ivBack.setOnClickListener(v -> {
          hideKeyboard(etSearch.getWindowToken(), 0);
          dismiss();
        });
        // The first tap on a non-empty field clears it, and the watcher then refilters with "". A
        // tap on an empty field collapses the search.
        ivClear.setOnClickListener(v -> {
            if (etSearch != null) {
                if (etSearch.getText().toString().isEmpty()) {
                    hideSearchView();
                } else {
                    etSearch.setText("");
                }
            }
        });
    }

    /**
     * Set listener to listen to input change
     */
    private void setEditTextListener() {
        // Runs after every edit, including setText("") from the clear button. filter therefore
        // needs the adapter to exist.
        etSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                //filter the types based on the search keyword
                filter(s.toString());
            }
        });
    }

    /**
     * Show list of types
     */
    private void setList() {
        rvItems.setVisibility(View.VISIBLE);
        tvNoList.setVisibility(View.GONE);
    }

    /**
     * Hide the list and show no list view
     */
    private void setNoList() {
        rvItems.setVisibility(View.GONE);
        tvNoList.setVisibility(View.VISIBLE);
        tvNoList.setText(R.string.no_matching_types);
    }


    /**
     * Initialize recyclerview and set onclick listener
     */
    private void setRecyclerView() {

        // When the fragment has no activity, the adapter stays null.
        if (getActivity() == null)
            return;

        //setting linear layout manager
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        //adding dividing lines to recycler view
        rvItems.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        //since changes in content won't affect the layout size, we can set hasFixedSize to true
        rvItems.setHasFixedSize(true);

        //initialise adapter class and set it to recycler view
        adapter = new IssueTypeListAdapter();
        adapter.setProjects(items);
        rvItems.setAdapter(adapter);
        // position refers to the adapter's current list, which may be filtered. The dialog is
        // dismissed even if no listener is set or the item is null.
        rvItems.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), rvItems, new RecyclerViewItemTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (getActivity() != null) {
                    Config.dismissKeyboard(getActivity());
                }
                if (adapter != null
                        && listener != null
                        && adapter.getItem(position) != null) {
                    listener.onIncidentTypeSelected(adapter.getItem(position));
                }
                dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    /**
     * show type search view and hide other view
     * and show the keyboard
     */
    private void showSearchView() {
        //show search layout with cancel button and hide initial view
        llClear.setVisibility(View.VISIBLE);
        //request focus on the search input
        etSearch.requestFocus();
        //show keyboard when expanding the search layout
        showKeyboard(etSearch);
        llSearch.setVisibility(View.GONE);
    }

    /**
     * Handle the hiding keyboard
     */
    protected void hideKeyboard(IBinder windowToken, int flags) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(windowToken, flags);
    }

    /**
     * set style of dialog to no title with the dialog theme
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, or the style is not applied.
        setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    /**
     * make the dialog window background transparent and set up the views
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //make the window background transparent

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window lets only the inflated layout draw the dialog's background.
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            getDialog().getWindow().setBackgroundDrawable(colorDrawable);
        }


        setCancelable(true);

        // Views must be bound before the label, adapter and watcher below use them.
        initViews(view);

        //set search layout title
        tvSearchLabel.setText(R.string.search_incident_types);

        setRecyclerView();

        //set listeners
        setEditTextListener();

    }

    /**
     * sets list
     *
     * @param list list of issue types
     */
    public void setItems(ArrayList<IssueType> list) {
        this.items = list;
    }

    /**
     * sets the listener
     *
     * @param listener listener for callback
     */
    public void setListener(IncidentTypesDialogListener listener) {
        this.listener = listener;
    }


    /**
     * @param isSearch if list is searchable
     */
    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * set the title of the dialog
     *
     * @param title title of dialog
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * show the keyboard
     *
     * @param v current focus of view
     */
    public void showKeyboard(View v) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Both callbacks fire just before or after dismiss. The first receives the tapped item from
     * the filtered list.
     */
    public interface IncidentTypesDialogListener {
        void onIncidentTypeSelected(IssueType type);
        void onClearSelectionClicked();
    }
}
