/*
 * Shows a cancelable, untitled dialog that lists objects of mixed types in a RecyclerView, with a
 * search box that can be opened and closed and filters the list. The handled types are
 * ServiceOrders, ServiceCode, String and ConfigLocation. The host passes the list through setItems
 * and a ListDialogListener before the dialog is shown. onViewCreated then binds the views and
 * click handlers, builds the adapter over that list, and attaches the text watcher, in that order.
 * Each text change scans the full items list again and either gives the matches to the adapter or
 * shows a no-match message. Tapping a row reports that row's object and dismisses; the close
 * button dismisses and reports a cleared selection.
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
import com.renrirel.knownuggetssdk.adapters.ListDialogAdapter;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends DialogFragment {
    private static final String TAG = "ProjectsListDialog";
    private RecyclerView rvItems;
    private CardButton bClose;
    /**
     * Full, unfiltered source list. filter always scans this list, while the adapter is given
     * filtered subsets. It starts empty, so filtering before setItems finds nothing and shows the
     * no-match message.
     */
    private List<Object> items = new ArrayList<>();
    private EditText etSearch;
    private CardView cvSearch;
    private ImageView ivBack, ivClear, ivSearch;
    private TextView tvNoList, tvSearchLabel;
    private LinearLayout llClear, llSearch;
    /**
     * May stay null; every callback site checks it before calling.
     */
    private ListDialog.ListDialogListener listener;
    private boolean isSearch;
    private String title;
    private ListDialogAdapter adapter;

    public ListDialog() {
        // Required empty public constructor
    }

    /**
     * Host callbacks: onItemSelected carries the tapped row's object, and onClearSelectionClicked
     * fires after the close button dismisses the dialog.
     */
    public interface ListDialogListener {
        void onItemSelected(Object item);
        void onClearSelectionClicked();
    }

    public void setListener(ListDialog.ListDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the no-title style and
        // dialogTheme to take effect.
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
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);
        // initViews must run first, because the label text, setRecyclerView and
        // setEditTextListener all use the fields it assigns.
        initViews(view);
        tvSearchLabel.setText(R.string.filter);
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
                // Dismisses before notifying, so the host gets onClearSelectionClicked even though
                // no item was picked.
                dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without notifying the listener, unlike the close button. The
                // keyboard is hidden first, while etSearch is still attached and has a window
                // token.
                hideKeyboard(etSearch.getWindowToken(), 0);
                dismiss();
            }
        });

        // Clearing takes two steps. With text present, setText("") fires the watcher, which runs
        // filter("") and restores every item. A second tap on the now empty field collapses the
        // search row.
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
                // Also runs on programmatic changes such as the clear button's setText(""), not
                // only on typing.
                filter(text);
            }
        });
    }

    /**
     * Builds a fresh list from the full items each call, never from the previous result, so
     * deleting characters widens the matches again.
     */
    private void filter(String text) {
        List<Object> filteredList = new ArrayList<>();
        for (Object object : items) {
            // Objects of any other type keep this empty name. "".contains(q) is true only when q
            // is empty, so such objects appear only while the box is empty.
            String itemName = "";

            if (object instanceof ServiceOrders) {
                itemName = ((ServiceOrders) object).getKey();
            } else if (object instanceof ServiceCode) {
                itemName = ((ServiceCode) object).getServiceCode();
            } else if (object instanceof String) {
                itemName = object.toString();
            } else if (object instanceof ConfigLocation) {
                itemName = ((ConfigLocation) object).getName();
            }

            // Case-insensitive substring match: the query "AB" is lowered to "ab", which matches
            // "Cabin" through "cabin".
            if (itemName.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(object);
            }
        }

        if (filteredList.isEmpty()) {
            // Only visibility changes here; the adapter keeps its last list hidden behind the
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
        // Skipped when no activity is attached, in which case adapter stays null.
        if (getActivity() != null) {

            rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvItems.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            rvItems.setHasFixedSize(true);

            adapter = new ListDialogAdapter();
            // The adapter receives the items reference only here, so setItems has to be called
            // before the view is created for the list to appear.
            adapter.setItems(items);
            rvItems.setAdapter(adapter);

            // Positions come from the adapter, so after filtering they index the filtered subset
            // rather than items.
            rvItems.addOnItemTouchListener(new RecyclerViewItemTouchListener(getActivity(), rvItems, new RecyclerViewItemTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    if (getActivity() != null) {
                        Config.dismissKeyboard(getActivity());
                    }

                    // The dialog dismisses whether or not a listener is set or the position yields
                    // an item.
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

    private void showSearchView() {
        llClear.setVisibility(View.VISIBLE);
        // Focus comes before showKeyboard because the input method shows the keyboard only for a
        // focused view.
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
     * Asks the input method to show the keyboard for view; SHOW_IMPLICIT marks the request as not
     * made explicitly by the user. Does nothing when no activity is attached.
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
     * Hides the keyboard shown for the window behind token. Both callers pass etSearch's token and
     * a flag of 0.
     */
    protected void hideKeyboard(IBinder token, int hideFlag) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(token, hideFlag);
            }
        }
    }

    public void setItems(List<Object> items) {
        // Keeps the caller's list reference as given; see setRecyclerView for when this must be
        // called.
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearch(boolean search) {
        this.isSearch = search;
    }
}
