/*
 * Full-screen searchable user picker. The host hands in a list of users and a listener before
 * showing it; typing in the search field then filters that list by full name and re-feeds the
 * adapter. A tap on a row comes back through onUserItemClicked, which hides the keyboard, forwards
 * the user to the host listener and dismisses the dialog. The header switches between a collapsed
 * label with a search icon and an expanded text field with a clear icon. The back and close
 * buttons both dismiss, and the close button also reports a cleared selection.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.ArrayList;
import java.util.List;

import user.list.UserListAdapter;

public class UserSearchDialog extends DialogFragment implements UserListAdapter.UserListener {
    private EditText searchInput;
    private ImageView backButton, clearButton, searchButton;
    private CardView searchCard;
    private CardButton closeButton;
    private RecyclerView itemsList;
    private TextView emptyLabel;
    private TextView searchLabel;
    /**
     * Raw list whose elements must all be User objects, since filterUsers casts each one; every
     * filter pass reads this list, not the adapter's current rows.
     */
    private List users = new ArrayList<>();
    private UserListAdapter adapter;
    /**
     * Host callback for the chosen user or a cleared selection; when it is null those events are
     * simply dropped.
     */
    private UserListAdapter.UserListener listener;
    private LinearLayout clearLayout, searchLayout;
    private boolean enabled;


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * SHOW_IMPLICIT makes a non-forced request for the keyboard; nothing happens while the
     * fragment has no activity.
     */
    public void showKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style has to be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, AppResources.style.dialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onUserItemClicked(User user) {
        // The keyboard is closed and the host notified before dismissing, while getActivity() is
        // still non-null.
        if (getActivity() != null) {
            Config.dismissKeyboard(getActivity());
        }
        if (listener != null) {
            listener.onUserItemClicked(user);
        }
        UserSearchDialog.this.dismiss();
    }

    @Override
    public void onClearSelectionClicked() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing the window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        bindViews(view);
        searchCard.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        searchLabel.setText(AppResources.string.search_for_users);
        itemsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemsList.setHasFixedSize(true);
        // The adapter starts from whatever list setUsers supplied, so setUsers must be called
        // before the view is created for the initial rows to appear.
        adapter = new UserListAdapter();
        adapter.setListener(this);
        adapter.bindUsers(users, getContext());
        itemsList.setAdapter(adapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic clear from the clear button, so
                // emptying the field lists every user again.
                UserSearchDialog.this.filterUsers(s.toString());
            }
        });
    }

    /**
     * Replaces only the source list; once the view exists the adapter is not rebound, and the new
     * list shows up on the next text change.
     */
    public void setUsers(List users) {
        this.users = users;
    }

    public void setListener(UserListAdapter.UserListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        itemsList = view.findViewById(AppResources.id.rvItems);
        searchInput = view.findViewById(AppResources.id.etSearch);
        searchCard = view.findViewById(AppResources.id.cvSearch);
        closeButton = view.findViewById(AppResources.id.bClose);
        backButton = view.findViewById(AppResources.id.ivBack);
        clearButton = view.findViewById(AppResources.id.ivClear);
        emptyLabel = view.findViewById(AppResources.id.tvNoList);
        searchLabel = view.findViewById(AppResources.id.tvSearchLabel);
        clearLayout = view.findViewById(AppResources.id.llClear);
        searchLayout = view.findViewById(AppResources.id.llSearch);
        searchButton = view.findViewById(AppResources.id.ivSearch);
        // Tapping either the search icon or the label expands the text field and raises the
        // keyboard.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearLayout();
            }
        });
        searchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearLayout();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports a cleared selection, whereas a row tap reports
                // before dismissing.
                UserSearchDialog.this.dismiss();
                if (listener != null) {
                    listener.onClearSelectionClicked();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read from the search field while it is still attached, before
                // dismiss tears the window down.
                hideSoftInput(searchInput.getWindowToken(), 0);
                UserSearchDialog.this.dismiss();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput != null) {
                    // Clearing takes two steps: a tap on a non-empty field empties it, which
                    // refilters to all users, and a tap on an already empty field collapses back
                    // to the label.
                    if (searchInput.getText().toString().isEmpty()) {
                        showSearchLayout();
                    } else {
                        searchInput.setText("");
                    }

                }
            }
        });
    }

    private void showResults() {
        itemsList.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
    }

    private void showClearLayout() {
        clearLayout.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        showKeyboard(searchInput);
        searchLayout.setVisibility(View.GONE);
    }

    private void showSearchLayout() {
        clearLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        hideSoftInput(searchInput.getWindowToken(), 0);
    }

    protected void hideSoftInput(IBinder windowToken, int flags) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, flags);
            }
        }

    }

    /**
     * Matches the lower-cased query as a substring of "first last". For example, "n le" matches
     * Ann Lee because "ann lee" contains it, and an empty query matches everyone.
     */
    private void filterUsers(String query) {
        List temp = new ArrayList();
        for (Object user : users) {
            if ((((User) user).getFirstName() + " " + ((User) user).getLastName()).toLowerCase().contains(query.toLowerCase())) {
                temp.add(user);
            }
        }
        // When nothing matches, the old adapter rows are kept but hidden behind the empty label;
        // the next non-empty result replaces them.
        if (temp.isEmpty()) {
            showNoResults();
        } else {
            showResults();
            adapter.setUsers(temp);
        }
    }

    private void showNoResults() {
        itemsList.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
        emptyLabel.setText(AppResources.string.no_matching_users);
    }
}
