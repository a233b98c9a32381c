/*
 * Shows a searchable list of issue types and reports either the tapped type or a clear-selection
 * request through OnIncidentTypeListener. The caller supplies items and the listener before the
 * view is built. onViewCreated then binds the views, fills the adapter from items and attaches a
 * text watcher. The header switches between a label row and a search row: the search icon opens
 * the input with the keyboard, and the clear icon first empties the text, then returns to the
 * label row. Each text change re-filters the full items list, and a tap on a row, the close button
 * or the back button dismisses the dialog.
 */
package app.dialog;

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

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import issue.timeline.IssueTypeAdapter;

import java.util.ArrayList;

public class IncidentTypeDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private EditText searchInput;
    private CardView searchCard;
    private CardButton closeButton;
    private ImageView backButton;
    private TextView emptyText;
    private IssueTypeAdapter adapter;
    /**
     * Raw list that applyFilter casts to IssueType elements. It stays the unfiltered source, so
     * every search starts again from the full set.
     */
    private ArrayList items = new ArrayList();
    private OnIncidentTypeListener listener;
    private ImageView clearButton;
    private TextView labelText;
    private LinearLayout clearLayout;
    private LinearLayout searchLayout;
    private ImageView searchButton;
    private boolean filterEnabled;

    public IncidentTypeDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it is in place before DialogFragment builds its dialog.
        setStyle(STYLE_NO_TITLE, AppResources.style.dialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is drawn.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.setCancelable(true);
        // bindViews must run before the label text and the other setup steps, because they use the
        // fields it fills.
        bindViews(view);
        labelText.setText(AppResources.string.search_incident_types);
        setupRecyclerView();
        setupSearchWatcher();
    }

    /**
     * items is read once when the view is created and again on every filter pass, so it should be
     * set before the dialog is shown for the first list to match.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setListener(OnIncidentTypeListener listener) {
        this.listener = listener;
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(AppResources.id.rvItems);
        searchInput = root.findViewById(AppResources.id.etSearch);
        searchCard = root.findViewById(AppResources.id.cvSearch);
        closeButton = root.findViewById(AppResources.id.bClose);
        backButton = root.findViewById(AppResources.id.ivBack);
        clearButton = root.findViewById(AppResources.id.ivClear);
        emptyText = root.findViewById(AppResources.id.tvNoList);
        labelText = root.findViewById(AppResources.id.tvSearchLabel);
        clearLayout = root.findViewById(AppResources.id.llClear);
        searchLayout = root.findViewById(AppResources.id.llSearch);
        searchButton = root.findViewById(AppResources.id.ivSearch);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClearLayout();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then notifies the listener; when no listener is set, the
                // dialog just closes.
                dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard using the input's window token, then closes without notifying
                // the listener.
                hideKeyboard(searchInput.getWindowToken(), 0);
                dismiss();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear works in two steps. With text present, it empties the input, which
                // fires afterTextChanged and restores the full list. With the input already empty,
                // it folds the search row back into the label row.
                if (searchInput != null) {
                    if (searchInput.getText().toString().isEmpty()) {
                        backToSearch();
                    } else {
                        searchInput.setText("");
                    }
                }
            }
        });
    }

    private void setupSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText calls such as the clear
                // button's.
                applyFilter(s.toString());
            }
        });
    }

    private void backToSearch() {
        clearLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        hideKeyboard(searchInput.getWindowToken(), 0);
    }

    protected void hideKeyboard(IBinder token, int flags) {
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(token, flags);
            }
        }
    }

    private void applyFilter(String query) {
        ArrayList<IssueType> filteredItems = new ArrayList<>();
        // Each name is checked for the query as a case-insensitive substring. An empty query
        // matches every item, because every string contains the empty string. Example: the query
        // "fi" keeps "Fire" but drops "Flood".
        for (IssueType item : (ArrayList<IssueType>) items) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        // When nothing matches, the adapter keeps its previous rows and the list is only hidden
        // behind the empty message.
        if (filteredItems.isEmpty()) {
            showEmptyState();
        } else {
            showResults();
            adapter.setTypes(filteredItems);
        }
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(AppResources.string.no_matching_types);
    }

    private void showResults() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        // The list is configured only while the fragment has an activity, which supplies the
        // context for the layout manager and the divider.
        if (getActivity() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setHasFixedSize(true);

            adapter = new IssueTypeAdapter();
            // The adapter starts with the unfiltered items before it is attached.
            adapter.replaceTypes(items);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }
                    // position indexes the adapter's current, possibly filtered, rows, so getType
                    // returns the row that was tapped. The dialog still dismisses when there is no
                    // listener or no type at that position.
                    if (adapter != null && listener != null && adapter.getType(position) != null) {
                        listener.onIncidentTypeSelected(adapter.getType(position));
                    }
                    dismiss();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }
    }

    private void openClearLayout() {
        clearLayout.setVisibility(View.VISIBLE);
        // Focus is requested before showKeyboard so the soft input targets this field; the label
        // row is hidden last.
        searchInput.requestFocus();
        showKeyboard(searchInput);
        searchLayout.setVisibility(View.GONE);
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void showKeyboard(View v) {
        if (getActivity() != null) {
            InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imgr != null) {
                imgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public interface OnIncidentTypeListener {
        void onIncidentTypeSelected(IssueType item);

        void onClearSelectionClicked();
    }
}
