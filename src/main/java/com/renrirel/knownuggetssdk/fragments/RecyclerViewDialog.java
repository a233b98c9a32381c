/*
 * Shows a dialog with a searchable list. The list can hold shift locations, shift slots, leave
 * entries or plain strings, and reports the tapped entry back through RecyclerViewDialogListener.
 * Callers set the lists, title, search flag and listener before the dialog is shown. onViewCreated
 * then binds the views and hands those lists to a single RecyclerViewDialogAdapter. Each edit in
 * the search box runs filter, which narrows only the first non-empty list (in the order locations,
 * slots, leaves, strings) and swaps between the list and a "no matching" message. A tap dismisses
 * the dialog after notifying the listener.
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
import com.renrirel.knownuggetssdk.adapters.recyclerviewdialogadapter.RecyclerViewDialogAdapter;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.LeaveData;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftSlot;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;

public class RecyclerViewDialog extends DialogFragment {

    private String title;
    /**
     * Starts as an empty list, but setItems can replace it with any reference, including null, so
     * filter null-checks it before use.
     */
    private ArrayList<String> items =new ArrayList<>();
    private RecyclerViewDialogListener listener;
    private RecyclerView rvItems;
    private RecyclerViewDialogAdapter adapter;
    private EditText etSearch;
    private ImageView ivBack, ivClear, ivSearch;
    private CardView cvSearch;
    private CardButton bClose;
    private TextView tvNoList, tvSearchLabel;
    private LinearLayout llClear, llSearch;
    private boolean isSearch;
    private String mDefaultItem;
    /**
     * These three lists follow the same rule as items. Their references are read when the adapter
     * is built, so later setter calls do not reach the adapter.
     */
    private ArrayList<ShiftLocation> mShiftLocations = new ArrayList<>();
    private ArrayList<ShiftSlot> mShiftSlots = new ArrayList<>();
    private ArrayList<LeaveData> mLeaveList = new ArrayList<>();
    private ShiftSlot mDefaultShiftSlot;
    private ShiftLocation mDefaultShiftLocation;

    public RecyclerViewDialog() {
    }

    /**
     * A single tap calls all four onItemSelected overloads, one after another, with whatever each
     * adapter getter returns for that position, so implementations must accept null in each.
     */
    public interface RecyclerViewDialogListener {
        void onItemSelected(@Nullable String item);
        void onItemSelected(@Nullable ShiftLocation item);
        void onItemSelected(@Nullable ShiftSlot item);
        void onItemSelected(@Nullable LeaveData item);
        void onClearSelectionClicked();
    }

    public void setDefaultItem(String defaultItem) {
        mDefaultItem = defaultItem;
    }

    public void setDefaultItem(ShiftSlot defaultItem) {
        mDefaultShiftSlot = defaultItem;
    }

    public void setDefaultItem(ShiftLocation defaultItem) {
        mDefaultShiftLocation = defaultItem;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setLeaveList(ArrayList<LeaveData> leaveList) {
        mLeaveList = leaveList;
    }

    public void setListener(RecyclerViewDialogListener listener) {
        this.listener = listener;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setShiftLocations(ArrayList<ShiftLocation> shiftLocations) {
        mShiftLocations = shiftLocations;
    }

    public void setShiftSlots(ArrayList<ShiftSlot> shiftSlots) {
        mShiftSlots = shiftSlots;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate. STYLE_NO_TITLE drops the dialog's title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTheme);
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


        // The search icon and the search label both open the same search row.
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
            public void onClick(View view) {
                // The dialog is dismissed first and the clear callback follows. The listener field
                // is still set, so the callback runs after dismissal.
                dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // etSearch's window token is taken before dismiss so the keyboard opened for the
                // search box can be hidden.
                hideKeyboard(etSearch.getWindowToken(), 0);
                dismiss();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etSearch != null) {
                    // Clearing is two-step: a tap with text empties the box, and a tap on an
                    // already empty box closes the search row.
                    if (etSearch.getText().toString().isEmpty()) {
                        hideSearchView();
                    } else {
                        // Setting "" fires the TextWatcher, so filter("") runs; every name
                        // contains the empty string, which restores the full list.
                        etSearch.setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getDialog()!= null && getDialog().getWindow()!=null) {
            // A transparent window background means only the inflated layout is drawn, not the
            // default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);

        // initViews must run before the next three calls, which all use the fields it assigns.
        initViews(view);

        tvSearchLabel.setText(R.string.search_for_types);
        setRecyclerView();
        setEditTextListener();
    }

    /**
     * Matching is a case-insensitive substring test on each name, so "day" matches "Monday" and
     * "DAYS OFF". Only one list is filtered per call, chosen by the if/else order below.
     */
    private void filter(String text){
        ArrayList<ShiftLocation> filteredSls = new ArrayList<>();
        ArrayList<ShiftSlot> filteredSlots = new ArrayList<>();
        ArrayList<LeaveData> filteredLeaves = new ArrayList<>();
        ArrayList<String> filteredList = new ArrayList<>();

        // A non-empty location list wins even if slots, leaves or strings are also set. The later
        // lists are filtered only when every earlier one is null or empty.
        if (mShiftLocations != null && mShiftLocations.size() > 0) {
            for (ShiftLocation item : mShiftLocations) {
                if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                    filteredSls.add(item);
                }
            }
            // With no matches, the adapter is not given an empty list; the RecyclerView is hidden
            // and the message is shown instead.
            if (filteredSls.isEmpty()) {
                setNoList();
            } else {
                setList();
                adapter.filterShiftList(filteredSls);
            }
        } else if (mShiftSlots != null && mShiftSlots.size() > 0) {
            for (ShiftSlot item : mShiftSlots) {
                if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                    filteredSlots.add(item);
                }
            }
            if (filteredSlots.isEmpty()) {
                setNoList();
            } else {
                setList();
                adapter.filterShiftSlot(filteredSlots);
            }
        } else if(mLeaveList != null && mLeaveList.size()>0){
            for (LeaveData item : mLeaveList) {
                if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                    filteredLeaves.add(item);
                }
            }
            if (filteredLeaves.isEmpty()) {
                setNoList();
            } else {
                setList();
                adapter.filterLeaveList(filteredLeaves);
            }
        } else if (items != null && items.size() > 0){
                for (String item : items) {
                    if (item.toLowerCase().contains(text.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
                if (filteredList.isEmpty()) {
                    setNoList();
                } else {
                    setList();
                    adapter.filterList(filteredList);
                }
            }
    }

    /**
     * The search text is left as it is, so any filter already applied stays in place after the row
     * is hidden.
     */
    private void hideSearchView() {
        llClear.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        hideKeyboard(etSearch.getWindowToken(), 0);
    }

    private void setEditTextListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Runs after every edit, so each keystroke refilters from the full lists held in
               // this fragment rather than from the previous result.
               filter(s.toString());
            }
        });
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
        // Without an activity, no layout manager or adapter is set up and adapter stays null.
        if(getActivity()!=null){
            rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvItems.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            rvItems.setHasFixedSize(true);

            adapter = new RecyclerViewDialogAdapter();
            // All four lists are passed, whichever of them the caller actually filled.
            adapter.setProjects(mShiftLocations);
            adapter.setListItems(items);
            adapter.setShiftSlots(mShiftSlots);
            adapter.setLeaveItem(mLeaveList);
            rvItems.setAdapter(adapter);

            rvItems.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), rvItems, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (getActivity()!=null){
                        // The keyboard opened for the search box is dismissed before the selection
                        // is reported.
                        Config.dismissKeyboard(getActivity());
                    }
                    // Callbacks fire only when getItem returns non-null for the position; the
                    // other three getters are not checked before their results are passed on.
                    if (adapter != null && listener != null && adapter.getItem(position) != null) {
                        listener.onItemSelected(adapter.getItem(position));
                        listener.onItemSelected(adapter.getShiftItem(position));
                        listener.onItemSelected(adapter.getShiftSlot(position));
                        listener.onItemSelected(adapter.getLeave(position));
                    }
                    // Dismisses on every tap, whether or not the listener was notified.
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
        // Focus is requested before showSoftInput, since the input method acts on the view that
        // holds input focus.
        etSearch.requestFocus();
        showKeyboard(etSearch);
        llSearch.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the fragment has no activity or the input method service is unavailable.
     */
    protected void hideKeyboard(IBinder windowToken, int flag) {
        if(getActivity()!=null){
            InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, flag);
            }
        }
    }

    public void showKeyboard(View view)
    {
        if(getActivity()!=null){
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m != null) {
                m.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
