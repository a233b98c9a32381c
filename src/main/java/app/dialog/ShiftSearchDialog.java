/*
 * Shows a searchable list dialog for shift data: locations, slots, leave entries or plain names.
 * The caller sets these lists and a listener before the view is built. setupRecyclerView seeds one
 * adapter with all four lists, and a text watcher refilters on every edit. filterItems matches
 * case-insensitive substrings against item names and gives the adapter only the matching subset of
 * one list. A row tap passes all four of the adapter's lookups for that position to the listener
 * and then closes the dialog; the close button instead reports a clear-selection request.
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
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.LeaveData;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftSlot;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import shiftadapter.ShiftAdapter;

import java.util.ArrayList;

public class ShiftSearchDialog extends DialogFragment {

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
    private ShiftAdapter adapter;
    private boolean showSearch;
    /**
     * These are raw lists. filterItems casts the elements of locations to ShiftLocation, slots to
     * ShiftSlot, leaves to LeaveData and names to String, so each list must hold only that type or
     * its loop throws ClassCastException.
     */
    private ArrayList names = new ArrayList<>();
    private ArrayList locations = new ArrayList<>();
    private ArrayList slots = new ArrayList<>();
    private ArrayList leaves = new ArrayList<>();
    /**
     * Null until setListener is called. Each callback site checks for null, so the dialog still
     * closes without a listener.
     */
    private ShiftListener listener;



    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }

    /**
     * Stores the reference as is. Call this before onViewCreated so the adapter is seeded with it;
     * every later filter pass also reads this field.
     */
    public void setLocations(ArrayList locations) {
        this.locations = locations;
    }

    /**
     * Same timing rule as setLocations: the list is read once when the adapter is built and again
     * on every filter pass.
     */
    public void setSlots(ArrayList slots) {
        this.slots = slots;
    }

    /**
     * Same timing rule as setLocations.
     */
    public void setLeaves(ArrayList leaves) {
        this.leaves = leaves;
    }

    /**
     * Asks the input method service to show the keyboard for the given view with SHOW_IMPLICIT.
     * Does nothing while no activity is attached.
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
        // setStyle only takes effect before the dialog is created, which is why it is called here.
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

        // Binding must come first, because the label text, adapter setup and watcher all use the
        // bound fields.
        bindViews(view);

        searchLabel.setText(AppResources.string.search_for_types);

        // The adapter must exist before the watcher is attached, since filterItems writes to it on
        // each edit.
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
     * Despite its name, the second argument is passed through as the flags of
     * hideSoftInputFromWindow; callers here pass 0.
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
        // Focus comes before showing the keyboard, so the input method has a focused field to
        // attach to.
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
                // Fires after every edit, including the clear button's reset to empty text, which
                // restores the full list because every name contains "".
                filterItems(editable.toString());
            }
        });

    }

    // Only the first non-empty list (locations, slots, leaves, names) is searched
    private void filterItems(String query) {

        // All four result lists are created on each pass, though at most one of them is filled.
        ArrayList filteredLocations = new ArrayList();
        ArrayList filteredSlots = new ArrayList();
        ArrayList filteredLeaves = new ArrayList();
        ArrayList filteredNames = new ArrayList();

        // A null or empty locations list falls through to slots. For example, with no locations
        // and slots named "Morning" and "Night", the query "NIG" becomes "nig", matches only
        // "Night", and the adapter gets that one slot.
        if (locations != null && locations.size() > 0) {

            for (ShiftLocation location : (ArrayList<ShiftLocation>) locations) {

                if (location.getName().toLowerCase().contains(query.toLowerCase()))  {
                    filteredLocations.add(location);
                }
            }

            // When nothing matches, the list is hidden and the method returns without touching the
            // adapter, so the adapter keeps its previous rows.
            if (filteredLocations.isEmpty()) {
                showNoMatches();
                return;
            }

            showList();
            adapter.setLocations(filteredLocations);
            // Returning here stops the later lists from being searched in the same pass.
            return;

        }

        if (slots != null && slots.size() > 0) {

            for (ShiftSlot slot : (ArrayList<ShiftSlot>) slots) {

                if (slot.getName().toLowerCase().contains(query.toLowerCase()))  {
                    filteredSlots.add(slot);
                }
            }

            // Same no-match handling as for locations.
            if (filteredSlots.isEmpty()) {
                showNoMatches();
                return;
            }

            showList();
            adapter.setSlots(filteredSlots);
            return;

        }

        if (leaves != null && leaves.size() > 0) {

            for (LeaveData leave : (ArrayList<LeaveData>) leaves) {

                if (leave.getName().toLowerCase().contains(query.toLowerCase()))  {
                    filteredLeaves.add(leave);
                }
            }

            if (filteredLeaves.isEmpty()) {
                showNoMatches();
                return;
            }

            showList();
            adapter.setLeaves(filteredLeaves);
            return;

        }

        // names is checked last. If all four lists are null or empty, the pass changes nothing on
        // screen.
        if (names != null && names.size() > 0) {

            for (String rate : (ArrayList<String>) names) {

                if (rate.toLowerCase().contains(query.toLowerCase()))  {
                    filteredNames.add(rate);
                }
            }

            if (filteredNames.isEmpty()) {
                showNoMatches();
                return;
            }

            showList();
            adapter.setNames(filteredNames);
            return;

        }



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

        // Dismisses the dialog first and then asks the listener to clear its selection.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if (listener != null) {
                    listener.onClearSelectionClicked();
                }

            }
        });

        // Closes without any listener callback, hiding the keyboard first while the field's window
        // token is still available.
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

                // A tap on a non-empty field empties it, which refilters through the watcher. A
                // tap on an empty field collapses the search bar.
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

        // While no activity is attached, nothing is set up and the adapter field stays null.
        if (getActivity() != null) {

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setHasFixedSize(true);
            adapter = new ShiftAdapter();
            // All four lists, even empty ones, are handed to the adapter before it is attached to
            // the RecyclerView.
            adapter.setLocationsWithoutNotify(locations);
            adapter.setNamesWithoutNotify(names);
            adapter.setSlotsWithoutNotify(slots);
            adapter.setLeavesWithoutNotify(leaves);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {

                    // Closes any open keyboard before the dialog is dismissed.
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }

                    // Every overload is called; the adapter gives null for the lists it does not show.
                    if (adapter != null && listener != null) {
                        listener.onItemSelected(adapter.getLeave(position));
                        listener.onItemSelected(adapter.getLocation(position));
                        listener.onItemSelected(adapter.getSlot(position));
                        listener.onItemSelected(adapter.getName(position));
                    }

                    // The dialog is dismissed whether or not a listener is set.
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

    public void setListener(ShiftListener listener) {
        this.listener = listener;
    }

    /**
     * Java picks an overload from the static type of the argument. Each of the four calls in the
     * row-tap handler therefore reaches the overload that matches its getter's declared return
     * type.
     */
    public interface ShiftListener {
        void onItemSelected(ShiftSlot shiftSlot);

        void onItemSelected(ShiftLocation shiftLocation);

        void onItemSelected(String string);

        void onItemSelected(LeaveData leaveData);

        void onClearSelectionClicked();
    }
    
    
}
