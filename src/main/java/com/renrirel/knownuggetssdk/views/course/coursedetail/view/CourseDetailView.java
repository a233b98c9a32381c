/*
 * Shows one course's detail screen, built from an Intent that carries a CourseDetail. If the
 * course offers languages and none is stored for its id, a language picker is inflated first, and
 * the detail layout is built only after a choice is saved. The detail layout binds its views,
 * creates a presenter that loads the nuggets and listens for progress, and records a start
 * analytics event. Presenter callbacks fill the nugget list and check progress for course
 * completion. Tapping a nugget opens the playlist player. The picker and the detail layout are
 * both children of this LinearLayout, and switching between them removes all child views and
 * inflates the other.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.view;

import com.renrirel.knownuggetssdk.adapters.languageselection.LanguageSelectionAdapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDetailBackPressEvent;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.modelClasses.languageSelection.LanguageSelection;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.gridDecoration.GridDecoration;
import com.renrirel.knownuggetssdk.views.course.CourseFbHelper;
import com.renrirel.knownuggetssdk.views.course.coursedetail.CourseDetailAdapter;
import com.renrirel.knownuggetssdk.views.course.coursedetail.CourseNuggetClickListener;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenter;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenterContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts both as the presenter's view, receiving the nugget list and progress callbacks, and as the
 * adapter's click target for nugget rows.
 */
public class CourseDetailView extends LinearLayout implements CourseDetailViewContract, CourseNuggetClickListener {

    //UI Views
    SimpleDraweeView thumbnail;
    TextView titleView;
    TextView descriptionView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    LinearLayout languageLayout;
    Toolbar toolbar;

    /**
     * Stays null until bindViews runs, so code that can run before the detail layout is inflated
     * goes through getPresenter with a null check.
     */
    CourseDetailPresenterContract presenter;
    /**
     * Created once and reused, so later list results replace the adapter's data instead of
     * building a new adapter.
     */
    CourseDetailAdapter adapter;

    //Business Logic
    String courseId = "";
    String courseType = "";
    /**
     * Holds the same course flag as sequenceMode: this copy goes to the adapter, and sequenceMode
     * goes to the playlist intent.
     */
    boolean consumeInSequence = false;
    /**
     * Makes start analytics fire at most once per view instance. It stays true when analytics are
     * skipped for a null or "completed" course type.
     */
    private boolean firstStartPending = true;
    /**
     * Kept so the language picker can rebuild the detail screen later by calling
     * initializeWithData again with the same extras.
     */
    private Intent intent;
    private boolean fromNotification = false;
    /**
     * Set from outside. When it equals "completed", ignoring case, it replaces the clicked
     * nugget's type in the playlist intent.
     */
    private String courseTypeOverride = "";

    private long lastEventTime = 0;
    /**
     * Cleared on the first nugget tap and set again in onResume, so repeated taps before the
     * player opens start only one PlaylistActivity.
     */
    private boolean canHandleClick = true;

    boolean sequenceMode = false;
    boolean isScorm = false;

    private boolean fromBlockingFeed;

    public CourseDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public CourseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CourseDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Nothing is inflated at construction; the view stays empty until initializeWithData is
     * called.
     */
    private void init(Context context, AttributeSet attrs) {


    }

    /**
     * The intent must carry a CourseDetail under "courseDetail", because it is read without a null
     * check. This method is also the re-entry point after every language change or picker close.
     */
    public void initializeWithData(Intent intent) {

        this.intent = intent;

        fromNotification = intent.getBooleanExtra("isFromNotification", false);
        fromBlockingFeed = intent.getBooleanExtra("isFromBlockingFeed", false);

        CourseDetail course = (CourseDetail) intent.getSerializableExtra("courseDetail");

        courseId = course.getCourseId();
        courseType = this.intent.getStringExtra("courseType");

        // An empty stored value means no language has been chosen yet. In that case only the
        // picker is shown, and the method returns before any layout, presenter or analytics work.
        if (course.isLanguageEnabled() && SharePrefUtils.getString(getContext(), "", courseId, "").equals("") && course.getLanguages() != null && course.getLanguages().size() > 0) {
            showLanguageDialog(course.getLanguages(), course.getNuggets());
            return;
        }

        // Passing true attaches the inflated layout to this view, so view lookups in bindViews
        // search inside this view.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_coursedetail, CourseDetailView.this, true);

        bindViews(view);

        // Lets the user reopen the picker at any time. The click clears the detail layout so the
        // picker is the only child.
        if (course.isLanguageEnabled() && course.getLanguages() != null && course.getLanguages().size() > 0) {
            languageLayout.setVisibility(VISIBLE);
            languageLayout.setOnClickListener(view1 -> {
                removeAllViews();
                showLanguageDialog(course.getLanguages(), course.getNuggets());
            });
        } else {
            languageLayout.setVisibility(GONE);
        }

        sequenceMode = course.isShouldConsumeInSequence();

        titleView.setText(course.getTitle());
        titleView.setOnClickListener(v -> showDialog(course.getTitle()));

        descriptionView.setText(course.getDescription());
        descriptionView.setOnClickListener(v -> showDialog(course.getDescription()));

        this.consumeInSequence = course.isShouldConsumeInSequence();
        courseType = intent.getStringExtra("courseType");

        String url = "";

        // Picks the image by priority: the mini thumbnail first, then the full thumbnail,
        // otherwise a drawable placeholder. In the placeholder case url stays empty, so tapping
        // the image does nothing.
        if (course.getMiniThumbnail() != null && !course.getMiniThumbnail().isEmpty()) {
            url = course.getMiniThumbnail();
            try {
                ImageLoaderUtils.setProgressiveImage(thumbnail, course.getMiniThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (course.getThumbnail() != null && !course.getThumbnail().equals("")) {
            url = course.getThumbnail();
            try {
                ImageLoaderUtils.setProgressiveImage(thumbnail, course.getThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ImageLoaderUtils.setImageFromDrawable(thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An effectively final copy is needed because url is reassigned above and the click lambda
        // captures it.
        String imgUrl = url;

        // Opens the image viewer with a one-item URL list and the rotate tool hidden.
        thumbnail.setOnClickListener(v -> {
            if (imgUrl != null && !imgUrl.isEmpty()) {

                Intent carouselActivity = new Intent(getContext(), CarouselActivity.class);
                ArrayList<String> urls = new ArrayList<>();

                urls.add(imgUrl);
                if (!urls.isEmpty()) {
                    carouselActivity.putStringArrayListExtra("urls", urls);
                    carouselActivity.putExtra("hideRotateTool", true);
                    getContext().startActivity(carouselActivity);
                }
            }
        });

        // Passes the raw progress list, the nuggets and the language data to the presenter to
        // build the rows. The progress listener keyed by courseId is what feeds onProgressChanged.
        if (getPresenter() != null) {
            isScorm = course.isIsScorm();

            getPresenter().getNuggets(course.getProgressList(), course.getNuggets(), courseType, courseId, course.isIsScorm(),
                    course.isLanguageEnabled(), course.getLanguages(), getContext());
            getPresenter().addProgressListener(getContext(), courseId);
        }
        // Runs on every full build, including rebuilds after a language change, but
        // firstStartPending keeps it to one event.
        recordStartAnalytics();
    }

    /**
     * Each call creates a fresh presenter and attaches this view to it, so a rebuilt layout gets a
     * presenter bound to the new views.
     */
    private void bindViews(View view) {

        thumbnail = view.findViewById(AppResources.id.course_detail_thumbnail);
        titleView = view.findViewById(AppResources.id.course_detail_title);
        descriptionView = view.findViewById(AppResources.id.course_detail_description);
        progressBar = view.findViewById(AppResources.id.course_detail_progress);
        recyclerView = view.findViewById(AppResources.id.course_detail_recycler_view);
        languageLayout = view.findViewById(AppResources.id.languageLayout);
        toolbar = view.findViewById(AppResources.id.toolbar);

        setupToolbar();

        //attach presenter
        presenter = new CourseDetailPresenter();
        if (getPresenter() != null) {
            getPresenter().attachView(this, getContext());
        }
        // The white background keeps the course screen opaque.
        setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
    }

    /**
     * The context must be an AppCompatActivity; the toolbar setup and finishActivity rely on this
     * cast.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    private CourseDetailPresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Re-enables nugget taps when the host resumes, for example after returning from the player.
     */
    public void onResume() {
        canHandleClick = true;
    }

    public void onPause() {
    }

    public void setCourseType(String courseTypeOverride) {
        this.courseTypeOverride = courseTypeOverride;
    }

    /**
     * Releases the presenter's hold on this view when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
    }

    /**
     * Hides the spinner and shows the rows. The sequence flag lets the adapter treat nuggets as
     * ordered. The layout manager and adapter are set again on each result.
     */
    @Override
    public void onNuggetListSuccess(ArrayList<CourseDetailNugget> nuggets) {
        progressBar.setVisibility(GONE);

        if (adapter == null) {
            adapter = new CourseDetailAdapter(getContext(), this, courseType);
        }
        adapter.setCourseDetailNuggetList(nuggets, consumeInSequence);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * progressBar can still be null if this arrives before the detail layout is bound.
     */
    @Override
    public void onNuggetListFailed() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Checks for course completion only when there is one progress entry per nugget. Nuggets are
     * walked in order, and a null nugget, progress or status aborts the check. A nugget counts
     * only if its status is "completed"; one marked shouldAgree also needs agreedAt > 0. The first
     * nugget that doesn't count stops the walk. Example: with 3 nuggets, where the second is
     * completed but shouldAgree with agreedAt 0, the walk breaks at index 1 with a count of 1, so
     * nothing fires.
     */
    @Override
    public void onProgressChanged(ArrayList<Progress> progressList, ArrayList<CourseDetailNugget> courseNuggets) {
        Log.d("courseComplete", "onProgressChanged");

        if (progressList.size() == courseNuggets.size()) {
            int completedCount = 0;

            for (int i = 0; i < courseNuggets.size(); i++) {
                if (courseNuggets.get(i) == null || courseNuggets.get(i).getNugget() == null || courseNuggets.get(i).getProgress() == null
                        || courseNuggets.get(i).getProgress().getStatus() == null) {
                    return;
                } else {
                    if (courseNuggets.get(i).getNugget().isShouldAgree()) {
                        if (courseNuggets.get(i).getProgress().getAgreedAt() > 0 && courseNuggets.get(i).getProgress().getStatus().equalsIgnoreCase("completed")) {
                            completedCount++;
                        } else {
                            break;
                        }
                    } else if (courseNuggets.get(i).getProgress().getStatus().equalsIgnoreCase("completed")) {
                        completedCount++;

                    } else {
                        break;
                    }
                }
            }

            // A count equal to the progress size means every nugget passed, so the course is
            // treated as done.
            if (completedCount == progressList.size()) {

                onCourseCompleted();

                try {
                    // A synthetic Nugget, keyed by the course id and typed "course", represents
                    // the whole course for the gamification toast.
                    Nugget courseKn = new Nugget();
                    courseKn.setKey(courseId);
                    courseKn.setClassificationType("course");
                    courseKn.setType("course");

                    // Failures here are caught, so a popup error does not undo the completion
                    // steps that already ran.
                    GamificationPopupUtils.showGamificationAlert(getContext(), courseKn, "toast", getContext().getString(AppResources.string.gam_course_complete), "completed", new GamificationPopupUtils.GamificationPopupListener() {
                        @Override
                        public void onOkClicked() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Builds the playlist from every nugget in the list, not just the tapped one, and passes the
     * tapped index as "position". Completion and agreement time are copied from each row's
     * progress onto its Nugget before it is packed, so the player sees this state.
     */
    @Override
    public void onCourseNuggetClicked(ArrayList<CourseDetailNugget> nuggetList, int position, String clickedNuggetType) {

        if (!canHandleClick) {
            return;
        }
        canHandleClick = false;
        ArrayList<Nugget> knuggets = new ArrayList<>();

        for (int i = 0; i < nuggetList.size(); i++) {
            if (nuggetList.get(i).getProgress() != null && nuggetList.get(i).getProgress().getStatus() != null) {
                if (nuggetList.get(i).getProgress().getStatus().equalsIgnoreCase("completed")) {
                    nuggetList.get(i).getNugget().setNuggetInCourseCompleted(true);
                }
                // An agreedAt of 0 means not agreed, so the Nugget's own value is left unchanged.
                if (nuggetList.get(i).getProgress().getAgreedAt() != 0) {
                    nuggetList.get(i).getNugget().setFeedAgreedAt(nuggetList.get(i).getProgress().getAgreedAt());
                }
            }
            knuggets.add(nuggetList.get(i).getNugget());
        }

        // Status 200 and the count are set by hand so the player can treat this like a normal
        // playlist response.
        PlaylistResponse response = new PlaylistResponse();
        response.setNuggets(knuggets);
        response.setCount(knuggets.size());
        response.setCourseId(courseId);
        response.setStatus(200);
        response.setScorm(isScorm);

        Intent intent = new Intent(getContext(), PlaylistActivity.class);
        intent.putExtra("isFromCourse", true);
        intent.putExtra("coursesResponse", response);
        intent.putExtra("position", position);
        intent.putExtra("sequence", sequenceMode);
        // A course opened as completed forces every nugget to open as "completed", whatever the
        // row's own type.
        if (courseTypeOverride.equalsIgnoreCase("completed")) {
            intent.putExtra("courseType", "completed");
        } else {
            intent.putExtra("courseType", clickedNuggetType);
        }
        getContext().startActivity(intent);
    }

    /**
     * Posts the done event, refreshes the courses for this id, then clears notifications.
     */
    private void onCourseCompleted() {
        EventBus.getDefault().post(new CourseDoneEvent());
        CourseFbHelper.getCourses(getContext(), courseId);
        cancelNotifications();
    }

    /**
     * cancelAll removes every notification the app has posted, not only this course's.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * A screen opened from a notification also posts a back-press event so listeners can react
     * before the activity finishes.
     */
    private void finishActivity() {
        try {

            if (fromNotification) {
                EventBus.getDefault().post(new CourseDetailBackPressEvent());
            }
            getAppCompactActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the activity is finishing or when the text is null or empty. Any
     * exception is swallowed.
     */
    private void showDialog(String message) {
        try {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
            if (message != null && !message.isEmpty()) {
                AlertDialogHelper.showMessageDialog(getContext(), message);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses this layout's toolbar as the action bar with an empty title and up navigation that
     * finishes the activity, and keeps the soft keyboard hidden. Errors are swallowed so a host
     * without an action bar still shows the screen.
     */
    private void setupToolbar() {
        try {

            // The screen's own bar (the activity's toolbar) stays the action bar when this layout has none.
            if (toolbar != null) {
                toolbar.setTitle("");
                getAppCompactActivity().setSupportActionBar(toolbar);
            }
            if (toolbar != null && getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Nothing is recorded for a null or "completed" course type, and the flag stays set, so a
     * later call with another type can still record.
     */
    private void recordStartAnalytics() {

        if (firstStartPending) {

            if (courseType == null || courseType.equalsIgnoreCase("completed")) {
                return;
            }
            firstStartPending = false;
            Nugget nugget = new Nugget();
            nugget.setKey(courseId);
            nugget.setClassificationType("course");
            nugget.setType("course");
            Helper.recordStartAnalytics(getContext(), nugget);
        }
    }

    /**
     * Called by the language adapter when a row is tapped.
     */
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(LanguageSelection languageSelection);
    }

    /**
     * Builds the picker from a map keyed by language id, whose values hold "name", "locale" and
     * "order". Entries whose value is not a map are skipped, and fields of the wrong type are left
     * unset. The nuggets are only used to clear SCORM responses after a confirmed change.
     */
    private void showLanguageDialog(HashMap<String, HashMap<String, Object>> languageHashMap, ArrayList<CourseDetailNugget> nuggets) {

        View view = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_course_language_selection, CourseDetailView.this, true);

        ImageView closeIv = view.findViewById(AppResources.id.closeIv);
        Button proceedBtn = view.findViewById(AppResources.id.proceedBtn);

        RecyclerView recyclerView = view.findViewById(AppResources.id.languageRv);
        LanguageSelectionAdapter languageSelectionAdapter = new LanguageSelectionAdapter();

        ArrayList<LanguageSelection> languageSelectionArrayList = new ArrayList<>();

        // A one-element array lets the listeners below, which run later, record the current
        // choice.
        final LanguageSelection[] selectedItem = {null};

        if (languageHashMap.size() > 0) {

            Set<String> keySet = languageHashMap.keySet();

            for (String key : keySet) {

                LanguageSelection languageSelection = new LanguageSelection();
                if (languageHashMap.get(key) != null && languageHashMap.get(key) instanceof HashMap) {
                    HashMap<String, Object> langDetailsHashMap = languageHashMap.get(key);

                    languageSelection.setLangId(key);

                    if (langDetailsHashMap.containsKey("name") && langDetailsHashMap.get("name") instanceof String) {
                        languageSelection.setName((String) langDetailsHashMap.get("name"));
                    }
                    if (langDetailsHashMap.containsKey("locale") && langDetailsHashMap.get("locale") instanceof String) {
                        languageSelection.setLocale((String) langDetailsHashMap.get("locale"));
                    }
                    if (langDetailsHashMap.containsKey("order") && langDetailsHashMap.get("order") instanceof Long) {
                        languageSelection.setOrder((Long) langDetailsHashMap.get("order"));
                    }
                    languageSelectionArrayList.add(languageSelection);
                }
            }
        }

        // Sorts ascending by order; for example, orders 2, 0, 1 appear as 0, 1, 2.
        Collections.sort(languageSelectionArrayList, new Comparator<LanguageSelection>() {
            @Override
            public int compare(LanguageSelection languageSelection, LanguageSelection t1) {
                return Long.compare(languageSelection.getOrder(), t1.getOrder());
            }
        });

        // Any stored language is preselected. With none, the proceed button starts dimmed until a
        // row is picked.
        String previousLangId = SharePrefUtils.getString(getContext(), "", courseId, "");

        if (previousLangId.equals("")) {
            proceedBtn.setAlpha(0.5f);
        } else {
            for (LanguageSelection language : languageSelectionArrayList) {
                if (previousLangId.equals(language.getLangId())) {
                    selectedItem[0] = language;
                    language.setSelected(true);
                }
            }
        }

        languageSelectionAdapter.setLanguageList(languageSelectionArrayList, new OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(LanguageSelection languageSelection) {
                languageSelectionAdapter.notifyDataSetChanged();
                selectedItem[0] = languageSelection;
                proceedBtn.setAlpha(1);
                Log.d("selectedLang", languageSelection.getLangId() + "");
            }
        });


        // Lays out the languages as a two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridDecoration(2, 10, false));
        recyclerView.setAdapter(languageSelectionAdapter);

        // Without a stored language the detail screen can't open, so closing leaves the activity.
        // With one, it rebuilds the detail screen in the current language.
        closeIv.setOnClickListener(v -> {
            if (previousLangId == null || previousLangId.equals("")) {
                finishActivity();
            } else {
                removeAllViews();
                initializeWithData(intent);
            }
        });

        // Picking the stored language again, or a first language, saves it and rebuilds. Picking a
        // different language asks for confirmation first. Cancel rebuilds with the old language.
        // OK saves the new one, rebuilds, then clears this user's SCORM responses for the course.
        proceedBtn.setOnClickListener(v -> {
            if (intent != null && selectedItem[0] != null) {
                if (previousLangId.equals(selectedItem[0].getLangId()) || previousLangId.equals("")) {
                    SharePrefUtils.set(getContext(), "", courseId, selectedItem[0].getLangId());
                    removeAllViews();
                    initializeWithData(intent);
                } else {
                    AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.change_language), getContext().getString(AppResources.string.change_lang_des), true, getContext().getString(AppResources.string.proceed), getContext().getString(AppResources.string.cancel), true, new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onCancelClicked() {
                            removeAllViews();
                            initializeWithData(intent);
                        }

                        @Override
                        public void onOkClicked() {
                            SharePrefUtils.set(getContext(), "", courseId, selectedItem[0].getLangId());
                            removeAllViews();
                            initializeWithData(intent);
                            clearScormResponses(courseId, nuggets);
                        }
                    });
                }
            } else {
                // The toast shows only when nothing is selected.
                if (selectedItem[0] == null)
                    Toast.makeText(getContext(), getContext().getString(AppResources.string.please_select_language), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes this user's response node under organization/"distinctScormResponses"/course
     * id/nugget key for each nugget. The loop ends at the first nugget whose key is null or empty,
     * so later nuggets keep their responses.
     */
    private void clearScormResponses(String courseId, ArrayList<CourseDetailNugget> nuggets) {
        String org = DataUtils.getOrganization(getContext());
        if (courseId != null && !courseId.isEmpty()) {

            if (nuggets != null && !nuggets.isEmpty()) {
                for (CourseDetailNugget nugget : nuggets) {

                    if (nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                        Helper.clientOrgRef(getContext())
                                .child(org).child("distinctScormResponses").child(courseId).child(nugget.getKey())
                                .child(Helper.getUserUid(getContext())).removeValue();
                    } else {
                        return;
                    }
                }
            }
        }
    }

}
