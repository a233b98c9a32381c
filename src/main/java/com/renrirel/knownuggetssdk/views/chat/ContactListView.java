/*
 * Shows a searchable list of users in a RecyclerView, with a progress overlay made visible at
 * construction. Typing in the search box lowercases the text and hands it to the adapter's filter.
 * Tapping the box clears it, sorts allContacts by first name and refreshes the adapter. Tapping a
 * row reports the user at that position in contacts to the hosting Context, which must implement
 * OnContactSelectedListener.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListView extends RelativeLayout {

    private FrameLayout progressLayout;

    private EditText searchEditText;

    private RecyclerView recyclerView;

    private chats.RecentChatAdapter adapter;

    /**
     * Indexed by row position on click, so it must match what the adapter shows; a position past
     * its end makes get throw.
     */
    private List<User> contacts = new ArrayList<>();

    /**
     * Sorted in place by first name whenever the search box is tapped.
     */
    private List<User> allContacts = new ArrayList<>();

    public interface OnContactSelectedListener {
        void OnContactSelected(User contact);
    }

    private OnContactSelectedListener listener;

    public ContactListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflated with attachToRoot true, so the layout's views are children of this view before
        // bindViews looks them up.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_contact_list, this, true);
        // Order matters: bindViews assigns the fields that setupSearch, setupRecycler and
        // showProgress use, and setupRecycler creates the adapter that the search watcher checks
        // for.
        bindViews(view);
        setupSearch();
        setupRecycler();
        showProgress();

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                Collections.sort(allContacts, new Comparator<User>() {
                    @Override
                    public int compare(User user, User user2) {
                        // String.compareTo is case-sensitive, so "Zoe" sorts before "adam", and a
                        // null first name throws.
                        return user.getFirstName().compareTo(user2.getFirstName());
                    }
                });
                adapter.notifyDataSetChanged();
            }
        });
        // The cast throws ClassCastException when the Context does not implement
        // OnContactSelectedListener, so the hosting Context must implement it.
        listener = (OnContactSelectedListener) context;

    }

    private void bindViews(View view) {
        progressLayout = (FrameLayout) view.findViewById(AppResources.id.flProgress);
        recyclerView = (RecyclerView) view.findViewById(AppResources.id.rvContactsList);
        searchEditText = (EditText) view.findViewById(AppResources.id.etSearchContacts);
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Lowercasing uses the default locale, so what the filter receives can differ
                // between locales for the same typed text.
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                // Skips filtering if the adapter has not been created yet.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    private void setupRecycler() {
        adapter = new chats.RecentChatAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Row clicks are detected by a touch listener on the RecyclerView rather than inside the
        // adapter. Long clicks do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(getContext(), recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The click position indexes contacts directly.
                if (listener != null)
                    listener.OnContactSelected(contacts.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

}
