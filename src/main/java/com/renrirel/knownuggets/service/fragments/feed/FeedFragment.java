/*
 * Shows the feed list under a search bar and turns typing in that bar into filter events keyed
 * "feed", which are both posted on the default EventBus and passed straight to the
 * RecyclerViewFeed. The fragment registers itself on the bus in onCreate and unregisters in
 * onDestroy, so its subscriber methods, such as the one that empties the search field, receive
 * events for that whole span. Views are bound in onCreateView before setSearchListener runs,
 * because the listeners dereference those fields. Tapping the search card or the field also opens
 * SearchActivity.
 */
package com.renrirel.knownuggets.service.fragments.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.search.SearchActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.bus.events.EditTextEvent;
import com.renrirel.knownuggetssdk.bus.events.FeedItemEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.TimeoutEvent;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment
        extends Fragment {

    private static final String TAG = "FeedFragment";
    private CardView cvSearch;
    private ImageView ivClear;
    private EditText etSearch;
    private RecyclerViewFeed recylerViewFeed;

    /**
     * Starts SearchActivity from this fragment; onCreateView wires it to taps on both the search
     * card and the search field.
     */
    private void launchSearchActivity() {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        startActivity(intent);
    }

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    /**
     * Wires the search field and the clear icon; it dereferences etSearch and ivClear, so it must
     * run after onCreateView has bound them.
     */
    private void setSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke is reported twice under the "feed" key, as a bus event for any
                // subscriber and as a direct call on the list, both with the text as typed and not
                // lowercased.
                EventBus.getDefault().post(new FilterOnTextChangeEvent("feed", charSequence.toString()));
                if (recylerViewFeed != null) {
                    recylerViewFeed.onTextChanged("feed", charSequence.toString());
                }

                // The clear icon shows only when the text has non-whitespace content, so "  "
                // hides it while " a" shows it.
                if (charSequence.toString().trim().isEmpty()) {
                    if (ivClear != null) {
                        ivClear.setVisibility(View.GONE);
                    }
                } else {
                    if (ivClear != null) {
                        ivClear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                EventBus.getDefault().post(new FilterOnAfterTextChangeEvent("feed", editable.toString()));
                if (recylerViewFeed != null) {
                    recylerViewFeed.afterTextChanged("feed", editable.toString());
                }
            }
        });
        // Only the keyboard's search action is consumed by returning true; other actions return
        // false so their default handling still runs. The submitted query is lowercased, so "News"
        // is sent as "news".
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EventBus.getDefault().post(new FilterOnEditorActionEvent("feed", etSearch.getText().toString().toLowerCase()));

                    if (recylerViewFeed != null) {
                        recylerViewFeed.onEditorAction("feed", etSearch.getText().toString().toLowerCase());
                    }

                    return true;
                }
                return false;
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field fires the text watcher above, which posts an empty filter and
                // hides this icon.
                etSearch.setText("");
            }
        });
    }

    /**
     * Runs on the main thread. The null check covers events that arrive before onCreateView has
     * bound the field, since registration already happens in onCreate. Setting "" then takes the
     * same text-watcher path as the clear icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearFilterEditField(EditTextEvent e) {
        if (etSearch != null) {
            etSearch.setText("");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState
                            ) {

        // Analytics failures are caught and printed so they cannot stop the view from being built.
        try {
            GoogleAnalytics.setScreenView(getActivity(), "FeedFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = inflater.inflate(AppResources.layout.fragment_feed, container, false);
        recylerViewFeed = view.findViewById(AppResources.id.recylerViewFeed);
        cvSearch =  view.findViewById(AppResources.id.cvSearch);
        ivClear = view.findViewById(AppResources.id.ivClear);
        etSearch = view.findViewById(AppResources.id.etSearch);

        // Both the card and the field open the search screen; the field still takes text and
        // editor actions through setSearchListener.
        cvSearch.setOnClickListener(v->launchSearchActivity());
        etSearch.setOnClickListener(v->launchSearchActivity());

        setSearchListener();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState
                             ) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * When this page becomes visible the list is scrolled back to its first item; the null check
     * covers calls made before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (recylerViewFeed != null)
                recylerViewFeed.scrollListToFirst();
        }
    }

    private void handleEvent(FeedItemEvent feedItemEvent) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeoutEvent(TimeoutEvent timeout) {} 
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedItemEvent(FeedItemEvent feedItemEvent) {

        handleEvent(feedItemEvent);
    }
}
