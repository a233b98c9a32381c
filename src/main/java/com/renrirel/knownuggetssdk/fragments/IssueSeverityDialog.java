package com.renrirel.knownuggetssdk.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueSeverityAdapter;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;

/**
 * Single-choice list of IssueSeverity with no search. Call setItems and setSelectedItem before the
 * view is created.
 */
public class IssueSeverityDialog extends DialogFragment {

    private RecyclerView rvItems;
    // other variables
    private ArrayList<IssueSeverity> items = new ArrayList<>();
    private IncidentSeverityDialogListener listener;
    private IssueSeverityAdapter adapter;
    private TextView tvNoList;
    /**
     * "" until setSelectedItem is called. The adapter receives whatever value is held when
     * setRecyclerView runs.
     */
    private String selectedSeverity = "";
    public IssueSeverityDialog() {
        //Keep Empty
    }

    /**
     * initialise view element
     *
     * @param view to find view id
     */
    private void initViews(View view) {
        rvItems = view.findViewById(R.id.rvItems);
        tvNoList = view.findViewById(R.id.tvNoList);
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

        // Without an activity, no adapter is created and taps do nothing.
        if (getActivity() == null)
            return;

        //setting linear layout manager
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        //since changes in content won't affect the layout size, we can set hasFixedSize to true
        rvItems.setHasFixedSize(true);

        //initialise adapter class and set it to recycler view
        adapter = new IssueSeverityAdapter();
        // The selection is passed before the list. Calling setSelectedItem after the view exists
        // does not reach the adapter.
        adapter.setSelectedSeverity(selectedSeverity);
        adapter.setIssueSeverityList(items);
        rvItems.setAdapter(adapter);
        rvItems.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), rvItems, new RecyclerViewItemTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (getActivity() != null) {
                    Config.dismissKeyboard(getActivity());
                }
                if (adapter != null
                        && listener != null
                        && adapter.getItem(position) != null) {
                    // Sends the item's name, its adapter position and its color string. The dialog
                    // closes whether or not a listener is set.
                    listener.onSeveritySelected(adapter.getItem(position).getName(),position,adapter.getItem(position).getColor());
                }
                dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built, for the no-title style to apply.
        setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_severity_dialog, container, false);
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
        initViews(view);
        setRecyclerView();
    }

    /**
     * sets list
     *
     * @param list list of issue severity
     */
    public void setItems(ArrayList<IssueSeverity> list) {
        // Stored by reference, not copied.
        this.items = list;
    }

    /**
     * sets the listener
     *
     * @param listener listener for callback
     */
    public void setListener(IncidentSeverityDialogListener listener) {
        this.listener = listener;
    }


    /**
     * set selected item on severity list
     *
     * @param selectedSeverity severity name
     */
    public void setSelectedItem(String selectedSeverity) {
        this.selectedSeverity = selectedSeverity;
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

    public interface IncidentSeverityDialogListener {
        /**
         * color is passed through exactly as IssueSeverity.getColor returns it.
         */
        void onSeveritySelected(String severityName, int position, String color);
    }
}
