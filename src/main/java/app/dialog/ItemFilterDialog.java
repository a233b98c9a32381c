/*
 * Shows a searchable list of mixed model objects and reports the tapped object, or a
 * clear-selection request, through OnItemSelectedListener. The objects can be service orders,
 * service codes, strings, locations, asset categories or subcategories. The caller sets items and
 * the listener before the view is built. onViewCreated then binds the views, loads the adapter
 * with the full list and attaches a text watcher. Tapping the search icon or the label opens the
 * search input. The clear icon empties the text, and when pressed again it returns to the label.
 * Every text change filters the full items list into the adapter.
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
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetCategory;
import com.renrirel.knownuggetssdk.assetmanagement.domain.SubCategory;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import adapters.TextListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemFilterDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private EditText searchInput;
    private CardView searchCard;
    private CardButton closeButton;
    private ImageView backButton;
    private TextView emptyText;
    private TextListAdapter adapter;
    /**
     * Unfiltered source list whose elements may be of any type. applyFilter reads it on each pass
     * and never changes it.
     */
    private List items = new ArrayList();
    private OnItemSelectedListener listener;
    private ImageView clearButton;
    private TextView labelText;
    private LinearLayout clearLayout;
    private LinearLayout searchLayout;
    private ImageView searchButton;
    private boolean filterEnabled;

    public ItemFilterDialog() {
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
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.setCancelable(true);
        // bindViews fills the fields that the label text, the list setup and the watcher use, so
        // it must come first.
        bindViews(view);
        labelText.setText(AppResources.string.filter);
        setupRecyclerView();
        setupSearchWatcher();
    }

    /**
     * items is read when the view is created and on every filter pass, so it should be set before
     * the dialog is shown.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(OnItemSelectedListener listener) {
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

        // The label is a second tap target for opening the search input, alongside the search
        // icon.
        labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClearLayout();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses, then notifies the listener of a clear request if one is set.
                dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard, then closes without notifying the listener.
                hideKeyboard(searchInput.getWindowToken(), 0);
                dismiss();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With text present, the text is emptied, which re-runs the filter with an empty
                // query and shows every item. With the input already empty, the search row
                // collapses back to the label row.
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
                // Fires on every edit, including the clear button's setText("").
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
        List filteredItems = new ArrayList<>();
        for (Object item : items) {

            // Picks the text to search according to each element's type, checked in this order. A
            // type not listed yields "", which matches only an empty query. Example: a ServiceCode
            // whose code is "SC-12" matches the query "sc", and a location named "Depot" does not.
            String itemDetails = item instanceof ServiceOrders ? ((ServiceOrders) item).getKey() :
                    item instanceof ServiceCode ? ((ServiceCode) item).getServiceCode() :
                            item instanceof String ? item.toString() :
                                    item instanceof ConfigLocation ? ((ConfigLocation) item).getName() :
                                            item instanceof AssetCategory ? ((AssetCategory) item).getCategoryName() :
                                                    item instanceof SubCategory ? ((SubCategory) item).getName() :
                                                            "";
            // Both sides are lower-cased, so matching is case-insensitive, and an empty query
            // keeps everything.
            if (itemDetails.toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        // When no item matches, the list is hidden and the adapter keeps its last rows until a
        // later query matches something.
        if (filteredItems.isEmpty()) {
            showEmptyState();
        } else {
            showResults();
            adapter.setItems(filteredItems);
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
        if (getActivity() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setHasFixedSize(true);

            adapter = new TextListAdapter();
            // Loads the full list without a change notification, because the adapter is not yet
            // attached to the RecyclerView.
            adapter.setItemsWithoutNotify(items);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }
                    // Passes the raw Object from the adapter's current, possibly filtered, rows.
                    // The listener casts it according to what it gave to setItems, and the dialog
                    // dismisses either way.
                    if (adapter != null && listener != null && adapter.getItem(position) != null) {
                        listener.onItemSelected(adapter.getItem(position));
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
        // Focus comes before showKeyboard so the soft input targets the search field; the label
        // row is hidden after.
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

    public interface OnItemSelectedListener {
        /**
         * item is the tapped element of items, with its type unchanged.
         */
        void onItemSelected(Object item);

        void onClearSelectionClicked();
    }
}
