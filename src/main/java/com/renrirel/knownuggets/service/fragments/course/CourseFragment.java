/*
 * Hosts the course section: a ViewPager of three course tabs with custom tab views, a search field
 * above them, and red-dot badges on the tabs. Each page title from CourseTabAdapter has the form
 * "label@ID"; the label is shown, and the ID after "@" identifies the tab everywhere else. The
 * fragment is registered with EventBus from onCreate to onDestroy and receives tab-switch,
 * search-progress, clear-field and badge events. It posts filter events that carry the current tab
 * ID and the typed text. onCreateView must run initViews before setUpViewPager and
 * setSearchListener, since both use the views found there.
 */
package com.renrirel.knownuggets.service.fragments.course;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.ShowCourseTabEvent;
import com.renrirel.knownuggetssdk.bus.events.EditTextEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.RPCsearchEvent;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseFragment extends Fragment {

    private ProgressBar progressBar;
    private TabLayout mCourseTablayout;
    private ViewPager mCourseViewPager;
    private CourseTabAdapter courseTabAdapter;
    private CardView cvSearch;
    private EditText etSearch;
    private ImageView ivClear;
    private ImageView ivSearchIcon;
    /**
     * Position of the last tab seen by the tab-selection listener; it stays -1 until a tab is
     * selected, and the search listeners use it to look up the current page title.
     */
    private int mTabPosition = -1;
    /**
     * Handler cleared by removeBadgeHandler; badgeRunnable hides the badge and then clears it.
     */
    private Handler badgeHandler = new Handler();
    /**
     * Dot view of the tab most recently found by showOrHideBubble, which badgeRunnable hides.
     */
    private ImageView badge;
    /**
     * Updated on tab selection and in onTextChanged while the field has focus. It decides
     * the search hint and whether RPC progress events apply.
     */
    private String mPageName = "";

    public static CourseFragment newInstance() {

        Bundle args = new Bundle();

        CourseFragment fragment = new CourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the index of the first tab whose ID matches title, ignoring case. It returns -1 when
     * no tab matches, when the adapter is not set yet, or when every title is empty. For "my
     * courses", a title such as "My Courses@MY COURSES" splits to "MY COURSES" and matches index
     * 0.
     */
    private int getTabPosition(final String title) {
        if (courseTabAdapter != null) {
            for (int i = 0; i < courseTabAdapter.getCount(); i++) {
                CharSequence tabTitle = courseTabAdapter.getPageTitle(i);
                if (tabTitle != null && tabTitle.length() > 0) {
                    if (tabTitle.toString().split("@")[1].equalsIgnoreCase(title)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than with the view means events can arrive while no view
        // exists, which is why the handlers check their views for null.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.layout.fragment_course, container, false);
        initViews(rootView);
        setUpViewPager();
        setSearchListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCourseTabEventTriggered(ShowCourseTabEvent event) {
        // Only a request for "MY COURSES" switches the page, with a smooth scroll to the tab found
        // by its ID.
        if (mCourseViewPager != null && event.getShow() != null && !event.getShow().isEmpty()) {
            if (event.getShow().equalsIgnoreCase("MY COURSES")) {
                int position = getTabPosition(event.getShow());
                mCourseViewPager.setCurrentItem(position, true);
            }
        }
    }

    private void initViews(View v) {
        mCourseTablayout = v.findViewById(AppResources.id.courseTablayout);
        mCourseViewPager = v.findViewById(AppResources.id.courseViewPager);
        cvSearch = v.findViewById(AppResources.id.cvSearch);
        ivClear = v.findViewById(AppResources.id.ivClear);
        etSearch = v.findViewById(AppResources.id.etSearch);
        ivSearchIcon = v.findViewById(AppResources.id.searchIcon);
        progressBar = v.findViewById(AppResources.id.userSearchPb);

        // Tracks the selected tab: it records the position and ID, empties the search field and
        // picks the hint. It reads courseTabAdapter, which setUpViewPager creates, so it depends
        // on that having run.
        mCourseTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();
                CharSequence selectedTitle = courseTabAdapter.getPageTitle(mTabPosition);
                if (selectedTitle != null)
                    mPageName = selectedTitle.toString().split("@")[1];
                // The field is emptied on every tab change; if the field lacks focus, the text
                // watcher posts nothing for this change.
                etSearch.setText("");
                // The training tab shows the search hint only while the network is connected;
                // every other case shows the filter hint.
                if (mPageName.equalsIgnoreCase("training")) {
                    if (NetworkUtils.isConnected(getContext())) {
                        etSearch.setHint(AppResources.string.search);
                    } else {
                        etSearch.setHint(com.renrirel.knownuggetssdk.AppResources.string.filter);
                    }
                } else {
                    etSearch.setHint(com.renrirel.knownuggetssdk.AppResources.string.filter);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setUpViewPager() {
        // With three pages, a limit of 2 keeps all of them attached: from page 0, pages 1 and 2
        // both lie within two steps.
        mCourseViewPager.setOffscreenPageLimit(2);
        courseTabAdapter = new CourseTabAdapter(
                getChildFragmentManager(), requireActivity()
        );
        mCourseViewPager.setAdapter(courseTabAdapter);

        // setupWithViewPager builds one tab per page. The loop below then replaces each tab's view
        // with a custom layout whose text is the label and whose tag is the ID, so setSelection
        // can match tabs by ID without parsing the shown text.
        mCourseTablayout.setupWithViewPager(mCourseViewPager);
        for (int i = 0; i < courseTabAdapter.getCount(); i++) {
            LinearLayout tab = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.layout.course_custom_tab_layout, null);
            TextView tvTabName = tab.findViewById(AppResources.id.tvTabName);
            CharSequence tabTitle = courseTabAdapter.getPageTitle(i);
            if (tabTitle != null) {
                tvTabName.setText(tabTitle.toString().split("@")[0]);
                tvTabName.setTag(tabTitle.toString().split("@")[1]);
            }

            TabLayout.Tab tabAt = mCourseTablayout.getTabAt(i);
            if (tabAt != null)
                tabAt.setCustomView(tab);
        }

        // Moves the pager when a tab is tapped; this second listener runs alongside the one added
        // in initViews.
        mCourseTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCourseViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mCourseViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because getPageTitle builds its result by string concatenation.
                final String title = (String) courseTabAdapter.getPageTitle(position);
                if (title != null) {
                    // A newly shown page gets the accent text color, and its badge dot is hidden.
                    setSelection(title);
                    showOrHideBubble(title.split("@")[1], position, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected is not called for the page shown at start, so the first tab is colored
        // here directly.
        final String title = (String) courseTabAdapter.getPageTitle(0);
        if (title != null)
            setSelection(title);

    }

    private void removeBadgeHandler() {
        // Passing null removes every pending callback and message on badgeHandler.
        if (badgeHandler != null)
            badgeHandler.removeCallbacksAndMessages(null);
    }

    private void setSearchListener() {

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("courseadapter", "131 s" + s);
                // Only edits made while the field has focus are forwarded, so a setText("") from a
                // tab change or an EditTextEvent while the field is unfocused posts no filter
                // event.
                if (etSearch.hasFocus()) {

                    // The current page ID is recomputed from mTabPosition, so a tab selection must
                    // have set that position first; typing "abc" on the training tab posts
                    // FilterOnTextChangeEvent("TRAINING", "abc").
                    mPageName = courseTabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                    EventBus.getDefault().post(new FilterOnTextChangeEvent(mPageName, s.toString()));

                    // Each keystroke on the training tab hides the RPC progress and restores the
                    // search icon; a later RPCsearchEvent may show the progress again.
                    if (mPageName.equalsIgnoreCase("training")) {
                        hideRPChideProgress();
                    }

                    // The clear icon follows the trimmed text, so a field that holds only spaces
                    // hides it.
                    if (s.toString().trim().isEmpty()) {
                        if (ivClear != null)
                            ivClear.setVisibility(View.GONE);
                    } else {
                        if (ivClear != null)
                            ivClear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posts the full text after each change, also only while the field has focus.
                if (etSearch.hasFocus()) {
                    Log.d("courseadapter", "149 s" + s);
                    CharSequence title = courseTabAdapter.getPageTitle(mTabPosition);
                    final String pageTitle = title.toString().split("@")[1];

                    EventBus.getDefault().post(new FilterOnAfterTextChangeEvent(pageTitle, s.toString()));
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed, and it posts the lowercased text;
                // returning false for other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d("courseadapter", "159 s" + v.getText().toString());
                    CharSequence title = courseTabAdapter.getPageTitle(mTabPosition);
                    final String pageTitle = title.toString().split("@")[1];
                    EventBus.getDefault().post(new FilterOnEditorActionEvent(pageTitle, etSearch.getText().toString().toLowerCase()));
                    return true;
                }
                return false;
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
    }

    /**
     * Colors each tab's custom title by comparing its tag with the ID in title: the matching tab
     * gets the accent color and the rest get the normal tab color. Without an attached activity,
     * it falls back to the app's accent color and a fixed grey.
     */
    private void setSelection(final String title) {

        for (int i = 0; i < courseTabAdapter.getCount(); i++) {
            CharSequence tabTitle = courseTabAdapter.getPageTitle(i);
            if (tabTitle != null) {
                //getting the tab at the index and getting the custom view of that tab
                TabLayout.Tab tabAt = mCourseTablayout.getTabAt(i);
                if (tabAt != null && tabAt.getCustomView() != null) {

                    TextView tvCustomTabTitle = tabAt.getCustomView().findViewById(AppResources.id.tvTabName);

                    if (tvCustomTabTitle.getTag().equals(title.split("@")[1])) {
                        //selected tab gets the selection color
                        if (getActivity() != null)
                            tvCustomTabTitle.setTextColor(
                                    ContextCompat.getColor(
                                            requireActivity(),
                                            com.renrirel.knownuggetssdk.AppResources.color.accentColor));
                        else
                            tvCustomTabTitle.setTextColor(getResources().getColor(AppResources.color.knowColorAccent));
                    } else {
                        //other tabs get the deselection color
                        if (getActivity() != null)
                            tvCustomTabTitle.setTextColor(
                                    ContextCompat.getColor(
                                            requireActivity(),
                                            com.renrirel.knownuggetssdk.AppResources.color.tabNormalTextColor));
                        else
                            tvCustomTabTitle.setTextColor(Color.parseColor("#939393"));

                    }
                }
            }
        }
    }

    /**
     * Swaps the search icon for the progress bar, and hideRPChideProgress does the reverse; both
     * check for null because events can arrive without a view.
     */
    private void showRPCsearchProgress() {
        if (ivSearchIcon != null)
            ivSearchIcon.setVisibility(View.GONE);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideRPChideProgress() {
        if (ivSearchIcon != null)
            ivSearchIcon.setVisibility(View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRPCsearchEvent(RPCsearchEvent event) {
        // Ignored unless the last page recorded from typing or tab selection is training.
        if (mPageName.equalsIgnoreCase("training")) {
            if (event.isShowProgress()) {
                showRPCsearchProgress();
            } else {
                hideRPChideProgress();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearFilterEditField(EditTextEvent event) {
        if (etSearch != null)
            etSearch.setText("");
    }

    /**
     * Shows or hides the red dot badge on the tab whose id (the part after "@" in its title) matches the given title.
     *
     * @param title    the tab id
     * @param position the position of the tab
     * @param show     whether the badge should be shown
     */
    public void showOrHideBubble(String title, int position, boolean show) {
        // The tab is found by an exact, case-sensitive ID match, unlike getTabPosition. If nothing
        // matches or the tab has no custom view, the method logs and returns with nothing changed.
        int index;
        TabLayout.Tab tab = null;
        for (index = 0; index < courseTabAdapter.getCount(); index++) {
            CharSequence tabTitle = courseTabAdapter.getPageTitle(index);
            if (tabTitle != null && tabTitle.toString().split("@")[1].equals(title)) {
                tab = mCourseTablayout.getTabAt(index);
                break;
            }
        }

        if (tab == null || tab.getCustomView() == null) {
            Log.e("HomeFragment", "Tab is null. Not setting custom view");
            return;
        }

        // The dot is stored in badge so that badgeRunnable can hide it later.
        badge = tab.getCustomView().findViewById(AppResources.id.vDot);
        if (badge != null) {
            // index still points at the tab matched in the loop, so when show is true the title
            // check repeats that match and the dot is made visible.
            if (show) {
                CharSequence tabTitle = courseTabAdapter.getPageTitle(index);
                if (tabTitle != null) {
                    if (tabTitle.toString().split("@")[1].equals(title))
                        badge.setVisibility(View.VISIBLE);
                    else
                        badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.GONE);
                }
            } else {
                badge.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Hides the last badge dot found, then clears anything still pending on badgeHandler.
     */
    private Runnable badgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }
            removeBadgeHandler();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLearnCourseBadgeEvent(RedDotBadgeEvent event) {
        showOrHideBubble(event.getTitle(), event.getPosition(), event.isShow());
    }
}
