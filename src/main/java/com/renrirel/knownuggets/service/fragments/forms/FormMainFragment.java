/*
 * Hosts the form lists in a ViewPager with four tabs and a shared search field that posts filter
 * events on the default EventBus. Each page title from FormTabAdapter has the form "label@KEY".
 * The part before "@" is shown on a custom tab view, and the part after it is used as that view's
 * tag and as the filter key of every search event. mTabPosition, updated by the tab-selection
 * listeners, decides which key the search events carry, and switching tabs clears the search text.
 * onCreateView binds the views in initViews and then sets up the pager before the search
 * listeners, because both of those use tabAdapter and the bound views.
 */
package com.renrirel.knownuggets.service.fragments.forms;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class FormMainFragment extends Fragment {
    /**
     * Tab labels that start as English defaults and are replaced in initViews by localized
     * resource strings; because the fields are static, the replaced values are shared by every
     * instance.
     */
    private static String MY_FORMS = "New";
    private static String DRAFT_FORMS = "Drafts";
    private static String MY_RESPONSES = "Sent";
    private static String RECEIVED_FORMS = "Received";
    TabLayout tabLayout;
    ViewPager viewPager;
    AllFormsFragment allFormsFragment;
    DraftFormsFragment draftFormsFragment;
    ReceivedFormFragment receivedFormFragment;
    MyResponseFormsFragment myResponseFormsFragment;
    FormTabAdapter tabAdapter;
    private String mCurrentPage = "";
    private long mLastClickTime = 0;
    /**
     * Index of the selected tab. It starts at -1 and is set by the tab listeners, and the search
     * listeners read the page title at this index to get their filter key.
     */
    private int mTabPosition = -1;
    private ImageView badge;
    private CardView cvSearch;
    private ImageView ivClear;
    private EditText etSearch;

    /**
     * Binds the views that the other setup methods use, so it must run before them. It also needs
     * the fragment attached, since getString reads the fragment's resources.
     */
    private void initViews(View view) {
        tabLayout = view.findViewById(AppResources.id.formTabs);
        cvSearch = view.findViewById(AppResources.id.cvSearch);
        ivClear = view.findViewById(AppResources.id.ivClear);
        etSearch = view.findViewById(AppResources.id.etSearch);
        viewPager = view.findViewById(AppResources.id.viewPager);
        MY_FORMS = getString(AppResources.string.form_new);
        DRAFT_FORMS = getString(AppResources.string.form_draft);
        MY_RESPONSES = getString(AppResources.string.form_sent);
        RECEIVED_FORMS = getString(AppResources.string.form_received);
    }

    /**
     * Attaches an empty arguments Bundle.
     */
    public static FormMainFragment newInstance() {
        Bundle args = new Bundle();
        FormMainFragment fragment = new FormMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //CHANGE FRAGMENT
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(AppResources.id.form_container, fragment);
        ft.commitAllowingStateLoss();
    }


    private void setCurrentTabFragment(int tabPosition) {

        switch (tabPosition) {

            case 0:
                replaceFragment(allFormsFragment);
                mCurrentPage = "all_forms";
                etSearch.setText("");
                break;

            case 1:
                replaceFragment(draftFormsFragment);
                mCurrentPage = "draft_forms";
                etSearch.setText("");
                break;

            case 2:
                replaceFragment(myResponseFormsFragment);
                mCurrentPage = "my_responses_form";
                etSearch.setText("");
                break;

            case 3:
                replaceFragment(receivedFormFragment);
                mCurrentPage = "received_form";
                etSearch.setText("");
                break;


        }


    }

    private void setSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The filter key is the part after "@" in the selected page title, so a title
                // ending in "@SENT" gives "SENT"; the typed text is sent unchanged.
                String filter = tabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                EventBus.getDefault().post(new FilterOnTextChangeEvent(filter, charSequence.toString()));

                // The clear icon is hidden when the text is empty or only whitespace, and shown
                // otherwise.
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
                String filter = tabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                EventBus.getDefault().post(new FilterOnAfterTextChangeEvent(filter, editable.toString()));
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // On the keyboard search action the query is lowercased and posted under the
                    // current tab's key; returning true consumes the action, while other actions
                    // return false.
                    String filter = tabAdapter.getPageTitle(mTabPosition).toString().split("@")[1];
                    FilterOnEditorActionEvent e = new FilterOnEditorActionEvent(filter, etSearch.getText().toString().toLowerCase());
                    EventBus.getDefault().post(e);
                    return true;
                }
                return false;
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field runs the text watcher, which posts an empty filter for the
                // current tab and hides this icon.
                etSearch.setText("");
            }
        });
    }

    private void setSelection(String tabName) {

        for (int i = 0; i < tabAdapter.getCount(); i++) {
            if (tabAdapter.getPageTitle(i) != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    View tabView = tab.getCustomView();
                    TextView tvTabName = tabView.findViewById(AppResources.id.tvTabName);
                    if (tvTabName.getTag().equals(tabName.split("@")[1])) {
                        // With an activity present the SDK's colour resources are used; without
                        // one it falls back to the app's accent resource and a fixed grey.
                        if (getActivity() != null)
                            tvTabName.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.AppResources.color.accentColor));
                        else
                            tvTabName.setTextColor(getResources().getColor(AppResources.color.knowColorAccent));
                    } else {
                        if (getActivity() != null)
                            tvTabName.setTextColor(ContextCompat.getColor(requireActivity(), com.renrirel.knownuggetssdk.AppResources.color.tabNormalTextColor));
                        else tvTabName.setTextColor(Color.parseColor("#939393"));
                    }
                }
            }
        }
    }

    private void setUpTabLayout() {
        allFormsFragment = new AllFormsFragment();
        draftFormsFragment = new DraftFormsFragment();
        receivedFormFragment = new ReceivedFormFragment();
        myResponseFormsFragment = new MyResponseFormsFragment();

        tabLayout.addTab(tabLayout.newTab().setText(MY_FORMS), true);
        tabLayout.addTab(tabLayout.newTab().setText(DRAFT_FORMS));
        tabLayout.addTab(tabLayout.newTab().setText(MY_RESPONSES));
        tabLayout.addTab(tabLayout.newTab().setText(RECEIVED_FORMS));

        setCurrentTabFragment(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Runs only when the layout has a ViewPager; tabAdapter is created here and nowhere else in
     * this class.
     */
    private void setUpViewPager() {
        if (viewPager != null) {
            // With four pages, a limit of 3 keeps every other page's fragment alive while
            // switching.
            viewPager.setOffscreenPageLimit(3);
            tabAdapter = new FormTabAdapter(getChildFragmentManager(), requireActivity());
            viewPager.setAdapter(tabAdapter);
            // setupWithViewPager fills the tab layout from the adapter's titles and keeps tabs and
            // pages in step, so the custom tab views below must be set after this call.
            tabLayout.setupWithViewPager(viewPager);

            // Each tab gets an inflated custom view whose text is the label before "@" and whose
            // tag is the key after it; setSelection later matches on that tag.
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                LinearLayout tab_container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.layout.todo_custom_tab_layout, null);
                TextView tvTabName = (TextView) tab_container.findViewById(AppResources.id.tvTabName);

                CharSequence tabName = tabAdapter.getPageTitle(i);

                if (tabName != null) {
                    tvTabName.setText(tabName.toString().split("@")[0]);
                    tvTabName.setTag(tabName.toString().split("@")[1]);
                }

                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) tab.setCustomView(tab_container);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Records the position for the search listeners and moves the pager to the
                    // tapped tab.
                    mTabPosition = tab.getPosition();
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The full "label@KEY" title is stored in mCurrentPage and used to recolour
                    // the tabs; the cast works because getPageTitle builds its result by String
                    // concatenation.
                    String name = (String) tabAdapter.getPageTitle(position);
                    mCurrentPage = name;
                    if (name != null) {
                        setSelection(name);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Colours the first tab during setup, since the colouring otherwise happens only from
            // onPageSelected.
            String tabName = (String) tabAdapter.getPageTitle(0);
            if (tabName != null) {
                setSelection(tabName);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
                            ) {
        View view = inflater.inflate(AppResources.layout.fragment_form_main, container, false);
        initViews(view);

        // Added before setUpViewPager. On any tab selection it records the position first and then
        // clears the field, so the empty filter that the clearing triggers is posted under the new
        // tab's key.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabPosition = tab.getPosition();
                etSearch.setText("");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        setUpViewPager();
        setSearchListener();
        // Locks the whole host activity, not only this fragment, to portrait orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return view;

    }


}
