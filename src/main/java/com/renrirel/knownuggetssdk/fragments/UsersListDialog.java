/*
 * A searchable user picker dialog. The caller passes the users and a listener before showing it.
 * onViewCreated gives that list to a UsersListAdapter and sends each edit of the search text to
 * filter, which either shows the matching subset or a "no matching users" message. A tap on a row
 * comes back through onUserItemClicked, which forwards the user to the caller's listener and
 * dismisses. The search area swaps between a label row (llSearch) and an input row (llClear)
 * through showSearchView and hideSearchView.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.listDialog.UsersListAdapter;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.ArrayList;
import java.util.List;

public class UsersListDialog extends DialogFragment implements UsersListAdapter.UsersItemClickListener {

    private static final String TAG = "UsersListDialog";
    private RecyclerView rvItems;
    private UsersListAdapter adapter;
    /**
     * This starts empty and is replaced by setItems. Call setItems before the view is created,
     * because onViewCreated hands this list to the adapter then. filter always reads this field,
     * so every search runs over the full list rather than the subset currently shown.
     */
    private List<User> items = new ArrayList<>();
    /**
     * This is the caller's listener. The adapter reports to this dialog instead, so the dialog can
     * hide the keyboard and dismiss before forwarding.
     */
    private UsersListAdapter.UsersItemClickListener listener;
    private String title;
    private ImageView ivBack, ivClear;
    private TextView tvNoList, tvSearchLabel;
    private CardButton bClose;
    private ImageView ivSearch;
    private LinearLayout llClear, llSearch;
    private EditText etSearch;
    private CardView cvSearch;
    private boolean isSearch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTheme);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog frame behind it.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCancelable(true);

        initViews(view);

        // The search card and its controls are always made visible. Which of the label row or the
        // input row appears is decided later by the llSearch and llClear toggles.
        cvSearch.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.VISIBLE);
        tvSearchLabel.setText(R.string.search_for_users);

        rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvItems.setHasFixedSize(true);
        adapter = new UsersListAdapter() ;
        // Registering the dialog itself routes every row tap through onUserItemClicked first.
        adapter.setListener(this);
        adapter.setItems(items, getContext());

        rvItems.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including the setText("") done by the clear icon.
                // An empty query matches every user, so clearing brings back the whole list.
                filter(s.toString());
            }

        });
    }

    /**
     * Matching is a case-insensitive substring test on "first last". For example, "N SM" becomes
     * "n sm", which is found in "john smith", so John Smith is kept. With no match the adapter's
     * previous subset stays in place but is hidden behind the no-match text.
     */
    private void filter(String text) {
        List<User> filteredTypes = new ArrayList<>();
        for (User item : items) {
            if ((item.getFirstName() + " " + item.getLastName()).toLowerCase().contains(text.toLowerCase())) {
                filteredTypes.add(item);
            }
        }
        if (filteredTypes.isEmpty()) {
            setNoList();
        } else {
            setList();
            adapter.filterList(filteredTypes);
        }
    }

    private void initViews(View view) {

        rvItems = (RecyclerView) view.findViewById(R.id.rvItems);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        cvSearch = (CardView) view.findViewById(R.id.cvSearch);
        bClose = (CardButton) view.findViewById(R.id.bClose);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivClear = (ImageView) view.findViewById(R.id.ivClear);
        tvNoList = (TextView) view.findViewById(R.id.tvNoList);
        tvSearchLabel = (TextView) view.findViewById(R.id.tvSearchLabel);
        llClear = (LinearLayout) view.findViewById(R.id.llClear);
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        tvSearchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        // Close both dismisses and reports onClearSelectionClicked to the caller. The caller sees
        // this as an explicit clearing of any selection, not just a cancel.
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit text's window token is used to hide the keyboard before the dialog's
                // window goes away.
                hideKeyboard(etSearch.getWindowToken(),0);
                dismiss();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear icon works in two steps. If there is text, it empties the field, which
                // refilters to the full list. If the field is already empty, it collapses the
                // input row back to the label row.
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

    /**
     * Focus is requested before showKeyboard, since a soft-input request applies to the focused
     * view.
     */
    private void showSearchView() {
        llClear.setVisibility(View.VISIBLE);
        etSearch.requestFocus();
        showKeyboard(etSearch);
        llSearch.setVisibility(View.GONE);
    }

    private void hideSearchView() {
        llClear.setVisibility(View.GONE);
        llSearch.setVisibility(View.VISIBLE);
        hideKeyboard(etSearch.getWindowToken(),0);
    }

    private void setList() {
        rvItems.setVisibility(View.VISIBLE);
        tvNoList.setVisibility(View.GONE);
    }

    private void setNoList() {
        rvItems.setVisibility(View.GONE);
        tvNoList.setVisibility(View.VISIBLE);
        tvNoList.setText(R.string.no_matching_users);
    }

    public void setItems(List<User> items) {
        this.items = items;
    }

    public void setListener(UsersListAdapter.UsersItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter's clear-selection event is ignored here. The caller gets that event only from
     * the close button.
     */
    @Override
    public void onClearSelectionClicked() {
        // not required here
    }

    /**
     * The keyboard is closed through Config while the activity is still attached. Then the user is
     * forwarded and the dialog dismisses itself.
     */
    @Override
    public void onUserItemClicked(User user) {
        if(getActivity() != null) 
            Config.dismissKeyboard(getActivity());
        if (listener != null) {
            listener.onUserItemClicked(user);
        }
        dismiss();
    }



    /**
     * This returns silently when the fragment is detached and there is no activity to get the
     * input service from.
     */
    protected void hideKeyboard(IBinder windowToken, int flags) {
        if(getActivity() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(windowToken, flags);
        }
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * SHOW_IMPLICIT marks this as an implicit request rather than a forced one. Like hideKeyboard,
     * it does nothing without an attached activity.
     */
    public void showKeyboard(View view){
        if(getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
