/*
 * Shows a selectable list of users in a RecyclerView, along with a progress indicator, an
 * empty-state message, an animated search GIF and an open-shift checkbox that freezes the list.
 * The host calls initialize first, which inflates the layout and binds the views. It then calls
 * setAdapter with the user list, which sorts it and hands it to a UsersListAdapter that is created
 * once and reused on later calls. While the view is attached, filter text arrives as EventBus
 * events and goes to the adapter's Filter. Selection state lives in the adapter and is read back
 * through getSelectedUser, getSelectedUsers and isOpenShiftSelected.
 */
package com.renrirel.knownuggetssdk.views.share;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.views.share.adpaters.UsersListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsersListView extends RelativeLayout implements View.OnClickListener {


    //views
    private RecyclerView recyclerView;
    private TextView noUsersText;
    private LinearLayout progressLayout;
    private UsersListAdapter adapter;
    private LinearLayout searchGifLayout;
    private SimpleDraweeView searchGif;

    private LinearLayout openShiftLayout;
    private CheckBox openShiftCheckBox;

    //data
    private boolean multiSelect = false;
    /**
     * setAdapter copies multiSelect into the adapter; singleSelectMode skips sorting there and
     * becomes the adapter's sentToNextForm flag.
     */
    private boolean singleSelectMode = false;


    private Handler handler = new Handler();

    public UsersListView(Context context) {
        super(context);
        init(context, null);
    }

    public UsersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UsersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        noUsersText.setVisibility(View.GONE);

    }

    private void clearSearch() {

    }

    private void getAllUsers() {
        showProgress();
        scheduleTimeout(); //shows the empty state if there are no replies within 10 seconds

    }

    /**
     * Passing null removes every callback and message pending on the handler, so this clears all
     * timeouts posted by scheduleTimeout, however many there are.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        noUsersText.setVisibility(View.VISIBLE);
    }

    private void setupViews() {

    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * The delay is 1000 * 10 ms. When it fires, it clears the handler, hides the spinner, switches
     * to the empty state and sets the empty-state text to the server-unreachable message.
     */
    private void scheduleTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showEmptyState();
                noUsersText.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, 1000 * 10);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Must run before showProgress, showEmptyState and setAdapter, which all dereference the
     * fields assigned here and would throw NullPointerException otherwise.
     */
    private void bindViews(View rootView) {
        progressLayout = (LinearLayout) rootView.findViewById(AppResources.id.llProgress);
        recyclerView = (RecyclerView) rootView.findViewById(AppResources.id.rvUsersList);
        noUsersText = (TextView) rootView.findViewById(AppResources.id.tvNoUsersFound);
        openShiftLayout = (LinearLayout) rootView.findViewById(AppResources.id.llOpenShift);
        openShiftCheckBox = (CheckBox) rootView.findViewById(AppResources.id.cbOpenShift);

        searchGifLayout = (LinearLayout) rootView.findViewById(AppResources.id.search_gif_layout);
        // The search GIF is visible from the start; setAdapter hides it once a non-empty list
        // remains after filtering, and shows it again if none remains.
        searchGifLayout.setVisibility(VISIBLE);
        searchGif = (SimpleDraweeView) rootView.findViewById(AppResources.id.sdvSearchGif);
        showSearchGif();

    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Selections are read from the adapter's full list, so users hidden by the current filter
     * still count. Before setAdapter creates the adapter, this returns a new empty list.
     */
    public List<User> getSelectedUser() {
        if (adapter != null) {
            return adapter.getSelectedUser();
        }
        return new ArrayList<>();
    }


    public List<String> getSelectedUsers() {
        if (adapter != null) {
            return adapter.getSelectedUsers();
        }
        return new ArrayList<>();
    }

    /**
     * The host must call this once before setAdapter; calling it again would inflate a second copy
     * of the layout into this view.
     */
    public void initialize(boolean multiSelect) {
        View rootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_users_list, this, true);
        bindViews(rootView);
        setupViews();
        setupRecyclerView();
        // Stored for setAdapter to pass on; changing it has no effect on the adapter until
        // setAdapter runs again.
        this.multiSelect = multiSelect;

        // One shared instance, so removeOnItemTouchListener gets the same object that was added.
        // The listener skips the adapter when it does not exist yet.
        final RecyclerView.OnItemTouchListener disabler = new RecyclerViewDisabler();
        openShiftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When checked, the list is dimmed to 40% opacity and every item touch goes to the
                // disabler; when unchecked, the disabler is removed and opacity, clickability and
                // enabled state are restored.
                if (b) {
                    recyclerView.setAlpha(0.4f);
                    recyclerView.setClickable(false);
                    recyclerView.setEnabled(false);
                    recyclerView.addOnItemTouchListener(disabler);
                    if (adapter != null) {
                        adapter.setCheckBokClickable(false);
                    }
                } else {
                    recyclerView.removeOnItemTouchListener(disabler);
                    recyclerView.setAlpha(1.0F);
                    recyclerView.setClickable(true);
                    recyclerView.setEnabled(true);
                    if (adapter != null) {
                        adapter.setCheckBokClickable(true);
                    }
                }
            }

        });
    }

    /**
     * Returning true from onInterceptTouchEvent claims every gesture for this listener, whose
     * onTouchEvent ignores it, so rows get no clicks or scrolling while it is attached.
     */
    public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }

    /**
     * Reports the checkbox state only once an adapter exists; before setAdapter runs, it returns
     * false even if the box is checked.
     */
    public boolean isOpenShiftSelected() {
        if (adapter != null){
            return openShiftCheckBox.isChecked();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivClear) {
            clearSearch();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChange(FilterOnTextChangeEvent event) {
        //not using this.
    }

    /**
     * Accepts only events whose page type matches the users or recent contacts string, ignoring
     * case. The text is lowercased because the adapter's Filter compares the query as given
     * against lowercased data, and the rows update later on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {

        if (event.getPageType().equalsIgnoreCase(getContext().getString(AppResources.string.users))
                || (event.getPageType().equalsIgnoreCase(getContext().getString(AppResources.string.recent_contacts)))) {
            String filterText = event.getText().toLowerCase(Locale.getDefault());

            if (adapter != null) {
                adapter.getFilter().filter(filterText);

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditorAction(FilterOnEditorActionEvent event) {
        if (event.getPageType().equalsIgnoreCase(getContext().getString(AppResources.string.users))
                || (event.getPageType().equalsIgnoreCase(getContext().getString(AppResources.string.recent_contacts)))) {

            String filterText = event.getText().toLowerCase(Locale.getDefault());

            if (adapter != null) {

                adapter.getFilter().filter(filterText);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with unregister in onDetachedFromWindow, so only an attached view receives filter
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must be set before setAdapter to take effect, since setAdapter reads it and forwards it to
     * the adapter.
     */
    public void singleSelect(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;


    }

    public void setAdapter(List<User> allUsers) {

        // A null or empty list goes straight to the empty state, and any existing adapter keeps
        // its current rows.
        if (allUsers != null && !allUsers.isEmpty()) {

            List<User> users = AppUtils.removeUsersWithEmptyFirstName(allUsers, false);
            if (users.isEmpty()) {
                searchGifLayout.setVisibility(VISIBLE);
                showSearchGif();

            } else {
                searchGifLayout.setVisibility(GONE);

            }
            // Collections.sort is stable: the first pass orders by full name ignoring case, and
            // the second moves selected users ahead while keeping name order within each group.
            // Example: unselected Bob, selected Dan, unselected Amy and selected Cal become Cal,
            // Dan, Amy, Bob. Sorting is in place on the list the adapter then holds.
            if (!singleSelectMode) {
                Collections.sort(users, new Comparator<User>() {
                    @Override
                    public int compare(User o1, User o2) {
                        String name1 = o1.getFirstName() + " " + o1.getLastName();
                        String name2 = o2.getFirstName() + " " + o2.getLastName();
                        return name1.compareToIgnoreCase(name2);
                    }
                });

                Collections.sort(users, new Comparator<User>() {
                    @Override
                    public int compare(User u1, User u2) {

                        return Boolean.compare(u2.isSelected(), u1.isSelected());
                    }
                });
            }

            showRecyclerView();

            // The adapter is built once; later calls only replace its list, which also discards
            // any filter applied earlier.
            if (adapter == null) {
                adapter = new UsersListAdapter();
                adapter.setSelectable(true);
                adapter.setUsers(users, multiSelect);
                recyclerView.setAdapter(adapter);

            } else {
                adapter.setUsers(users, multiSelect);
            }
            adapter.notifyDataSetChanged();
            adapter.setSingleSelectSentToNextForm(singleSelectMode);
        } else {
            showEmptyState();
        }
    }

    /**
     * Builds a Fresco controller for the bundled GIF with autoplay on, replacing the view's
     * previous controller on each call.
     */
    private void showSearchGif() {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri("asset:///gif/serachgif.gif"))
                .setAutoPlayAnimations(true)
                .build();
        searchGif.setController(controller);
    }

}
