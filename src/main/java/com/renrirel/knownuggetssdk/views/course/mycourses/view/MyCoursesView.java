/*
 * Shows one user's courses of a single course type, read from the courseType XML attribute, as a
 * two-column grid with a search box, a status card for loading and empty states, and a load-more
 * card. Construction inflates the layout, binds the views, creates the presenter and asks it for
 * the first 10 courses, then wires the listeners and the adapter. The presenter answers through
 * the MyCoursesViewContract callbacks, which push each new list into the adapter. Reaching the end
 * of a full page raises page and asks again for page * 10 courses, and a shared Handler hides the
 * load-more card after a delay.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.coursedetail.CourseDetailActivity;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.views.course.CourseAdapter;
import com.renrirel.knownuggetssdk.views.course.OnCourseClickListener;
import com.renrirel.knownuggetssdk.views.course.mycourses.presenter.MyCoursesPresenter;

import java.util.ArrayList;

public class MyCoursesView extends LinearLayout implements MyCoursesViewContract, OnCourseClickListener {

    RecyclerView recyclerView;
    EditText searchField;
    ImageView clearIcon;
    private CardView searchCard;
    private CardView statusCard;
    private TextView statusText;
    private ProgressBar progressBar;
    private CardView loadMoreCard;
    /**
     * Current page, starting at 1; each request asks for page * 10 courses in total, so page 3
     * requests 30 rather than the next 10.
     */
    private int page = 1;
    CourseAdapter adapter;
    ArrayList<CourseDetail> courseDetails = new ArrayList<>();
    private String courseType;
    /**
     * Bound to the looper of the thread that builds the view; used only to post and cancel the
     * delayed hiding of loadMoreCard.
     */
    private Handler handler = new Handler();
    MyCoursesPresenter presenter;
    private CardButton retryButton;

    public MyCoursesView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MyCoursesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MyCoursesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no value is found and courseType
        // stays null, which the empty-state check and the adapter then receive.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MyCoursesView, 0, 0);
        try {
            courseType = obtainStyledAttributes.getString(R.styleable.MyCoursesView_courseType);
        } finally {
            obtainStyledAttributes.recycle();
        }
        // attachToRoot is true, so the returned view is this layout itself and the lookups in
        // bindViews search its new children.
        View inflate = LayoutInflater.from(context).inflate(AppResources.layout.tab_list_view_layout, this, true);
        bindViews(inflate);
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
    }

    private void bindViews(View inflate) {
        recyclerView = inflate.findViewById(AppResources.id.mRVList);
        searchField = inflate.findViewById(AppResources.id.mETSearch);
        clearIcon = inflate.findViewById(AppResources.id.mIVClear);
        searchCard = inflate.findViewById(AppResources.id.mCVSearch);
        statusCard = inflate.findViewById(AppResources.id.mCVStatus);
        statusText = inflate.findViewById(AppResources.id.mTVStatus);
        progressBar = inflate.findViewById(AppResources.id.mProgressBar);
        retryButton = inflate.findViewById(AppResources.id.mCBRetry);
        loadMoreCard = inflate.findViewById(AppResources.id.mCVLoadMore);

        /*
         *Presenter calls
         * */
        presenter = new MyCoursesPresenter();
        // The view is attached before the first request so the presenter's callbacks have a
        // target.
        presenter.attachView(this, getContext());
        // Initial request for page * 10 = 10 courses; the status card with its progress bar is
        // shown right after, until a callback changes it.
        presenter.addListenerForMyCourses(page * 10, courseType);
        showStatus();
        setupListeners();
        setupRecyclerView();
    }


    /**
     * Replaces the whole list and redraws it, hides the status card, and schedules the load-more
     * card to hide one second later.
     */
    @Override
    public void onMyCoursesSuccess(ArrayList<CourseDetail> nuggets) {
        hideStatus();
        hideLoadMore();
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setCourseDetailList(nuggets);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter on demand if it does not exist yet; position is not used, and the full
     * list is redrawn.
     */
    @Override
    public void onMyCoursesModified(ArrayList<CourseDetail> nuggets, int position) {
        if (adapter == null)
            adapter = new CourseAdapter(getContext(), this, courseType);
        adapter.setCourseDetailList(nuggets);
        adapter.notifyDataSetChanged();
    }

    /**
     * Swaps in the new list and animates only the removed row; when the last course goes, the
     * search card and grid are hidden and the status card shows the empty message.
     */
    @Override
    public void onMyCoursesRemoved(ArrayList<CourseDetail> nuggets, int position) {
        if (adapter == null)
            adapter = new CourseAdapter(getContext(), this, courseType);
        adapter.setCourseDetailList(nuggets);
        adapter.notifyItemRemoved(position);
        if (nuggets.size() == 0) {
            searchCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            statusCard.setVisibility(View.VISIBLE);
            showEmptyState();
        }
    }

    /**
     * Only hides the progress bar and shows the empty message; the status card keeps whatever
     * visibility it had, which on the first load is visible.
     */
    @Override
    public void onMyCoursesFailed() {
        showEmptyState();
    }

    @Override
    public void onNoCourses() {
        showEmptyState();
    }


    /*
     * Helper functions
     * */
    private void cancelPendingCallbacks() {
        // A null token removes every pending runnable and message on this handler, including any
        // scheduled hide of the load-more card.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showStatus() {
        statusCard.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideStatus() {
        statusCard.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            if ("completed".equalsIgnoreCase(courseType)) {
                statusText.setText(getContext().getString(AppResources.string.no_content_in_list));
            } else {
                statusText.setText(getContext().getString(AppResources.string.no_content_in_list));
            }
        }
    }

    /**
     * Shows the card while the next page is requested and hides it after 1000 ms, whatever the
     * request's outcome.
     */
    private void showLoadMoreTemporarily() {
        loadMoreCard.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreCard.setVisibility(View.GONE);
            }
        }, 1000);
    }

    private void hideLoadMore() {
        if (handler != null) {
            // Dropping earlier hides first means only one hide runs, one second after the latest
            // success.
            cancelPendingCallbacks();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            loadMoreCard.setVisibility(View.GONE);
        }
    }


    private void setupRecyclerView() {
        if (adapter == null)
            adapter = new CourseAdapter(getContext(), this, courseType);
        // Starts with courseDetails, which is empty at this point; presenter callbacks later pass
        // their own lists.
        adapter.setCourseDetailList(courseDetails);
        /*
         * Scroll Listeners
         * */
        adapter.setBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // position is the item count (the adapter reports the last index + 1). Fires only
                // when the count fills the current page: 10 on page 1 sets page to 2 and requests
                // 20 items; a count short of page * 10 means no more data.
                if (position == page * 10) {
                    page += 1;
                    showLoadMoreTemporarily();
                    presenter.addListenerForMyCourses(page * 10, courseType);
                }

            }
        });
        /*
         * Recycler view
         * */
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                MyCoursesView.this.afterTextChanged(editable.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyCoursesView.this.onTextChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MyCoursesView.this.onEditorAction(searchField.getText().toString());
                    return true;
                }
                return false;
            }
        });
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, so afterTextChanged runs with "" and the
                // empty string reaches the filter.
                searchField.setText("");
            }
        });
    }

    /**
     * Text made only of whitespace leaves the filter as it is; empty text and any other text go to
     * the filter lower-cased, so "Java" filters by "java" and "  " does nothing.
     */
    public void afterTextChanged(String s) {
        if (adapter != null) {
            if (s.length() > 0) {
                if (!s.trim().isEmpty()) {
                    adapter.getFilter().filter(s.toLowerCase());
                }
            } else {
                adapter.getFilter().filter(s.toLowerCase());
            }
        }
    }

    /**
     * The clear icon shows only when the text has a non-whitespace character.
     */
    public void onTextChanged(String s) {
        if (s.toString().trim().isEmpty()) {
            clearIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on the keyboard search action; blank text is ignored, as in afterTextChanged.
     */
    public void onEditorAction(String s) {
        if (adapter != null) {
            if (!s.trim().isEmpty()) {
                adapter.getFilter().filter(s.toLowerCase());
            }
        }
    }

    /*
     * OnItemClick
     * */
    @Override
    public void onCourseClicked(CourseDetail object) {
        // Opens the detail screen for the clicked course, passing the course object and this
        // view's courseType as extras.
        Intent intent = new Intent(getContext(), CourseDetailActivity.class);
        intent.putExtra("courseDetail", object);
        intent.putExtra("courseType", courseType);
        getContext().startActivity(intent);
    }

    /**
     * Set on the adapter in setupRecyclerView; the reported position is compared with page * 10 to
     * decide whether to load more.
     */
    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }
}
