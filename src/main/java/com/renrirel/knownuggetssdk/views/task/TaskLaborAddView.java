/*
 * A form for entering worker counts per labor type for one task on a chosen date. The host
 * Activity must implement TaskLaborAddListener and pass the nugget and task index as intent
 * extras. Construction binds the views, fills a date spinner and loads the labor categories merged
 * with any counts already saved for today. Choosing another date reloads the counts for that date.
 * Save writes the adapter's counts for the selected date through the shared or plain task-list
 * call, chosen by nugget type, and tells the listener once the write succeeds. The index, date and
 * nugget fields are shared by loading and saving.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import app.labor.ui.LaborCountAdapter;
import ui.datelist.DateListAdapter;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.CustomDate;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskLaborAddView extends RelativeLayout implements View.OnClickListener {
    /**
     * Task position from the intent extras; getInt gives 0 when the extra is absent. It is passed
     * to every Helper read and write.
     */
    private int index;
    private Nugget nugget;
    /**
     * Categories from the latest load. Saved counts are merged into this base list, and null means
     * the categories could not be loaded.
     */
    private List labors;
    /**
     * Date used by saveLabor. It starts as today's date string and afterwards follows the spinner
     * selection.
     */
    private String date;

    private AppCompatSpinner dateSpinner;
    private FrameLayout progressFrame;
    private RecyclerView laborTypesRecycler;

    private LaborCountAdapter laborAdapter;
    private TaskLaborAddListener listener;
    private TimeOutHandler timeOutHandler = new TimeOutHandler();
    private int selectionCount = 0;

    /**
     * Implemented by the host Activity; initView throws a RuntimeException at construction if the
     * context does not implement it.
     */
    public interface TaskLaborAddListener {
        void onCancelBtnClicked();

        void onSaveBtnClicked();
    }

    public TaskLaborAddView(Context context) {
        super(context);
        initView(context, null);
    }

    public TaskLaborAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public TaskLaborAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Besides the listener check, the context is cast to Activity. When the launching intent has
     * no extras the method returns right after inflating, leaving the views unbound and no load
     * started.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (context instanceof TaskLaborAddListener) {
            listener = (TaskLaborAddListener) context;
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement TaskLaborAddListener");
        }


        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_task_labor_add, this, true);
        Bundle bundle = ((Activity) context).getIntent().getExtras();
        if (bundle == null) return;

        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        User user = (User) bundle.getSerializable("user");
        nugget = (Nugget) bundle.getSerializable("nugget");
        String taskTitle = bundle.getString("taskTitle");
        String url = bundle.getString("url");
        index = bundle.getInt("index");

        // Order matters: the spinner and list setup need the bound views, and setupLaborList
        // starts the first load, which reads the nugget taken from the extras above.
        bindViews(view);
        setupDateSpinner();
        setupLaborList();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bCancel) {
            notifyCancelled();
        } else if (viewId == R.id.bSave) {
            saveLabor();
        }
    }

    /**
     * A null list from the adapter closes the screen with an error toast and writes nothing.
     * Nugget types other than tasklist and tasklist_shared (compared ignoring case) start no
     * write.
     */
    private void saveLabor() {
        if (laborAdapter == null) return;

        List<TaskLaborType> list = laborAdapter.getTypesWithCount();

        if (list == null) {
            getActivity().onBackPressed();
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        progressFrame.setVisibility(VISIBLE);

        if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
            Helper.addSharedTaskLaborDetails(getContext(), nugget, index, date, list)
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            progressFrame.setVisibility(GONE);
                            // continueWith runs even when the write fails, so the overlay is
                            // hidden before the outcome is checked.
                            if (task.isFaulted() || task.isCancelled()) {
                                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            } else if (listener != null) {
                                listener.onSaveBtnClicked();
                            }
                            return null;
                        }
                    });

            // The listener is told once the write completes; on failure an error toast is shown
            // instead.

        } else if (nugget.getType().equalsIgnoreCase("tasklist")) {
            // Same flow as the shared branch, but through the plain task-list write.
            Helper.addTaskLaborDetails(getContext(), nugget, index, date, list)
                    .continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            progressFrame.setVisibility(GONE);
                            if (task.isFaulted() || task.isCancelled()) {
                                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            } else if (listener != null) {
                                listener.onSaveBtnClicked();
                            }
                            return null;
                        }
                    });
        }

    }

    /**
     * A selection sets date right away, before any reload finishes, so a Save always targets the
     * date last picked.
     */
    private void setupDateSpinner() {
        DateListAdapter dateAdapter = new DateListAdapter();
        List<CustomDate> dates = TimeUtils.getCurrentAndPreviousDates(15, false);
        dateAdapter.setDates(dates);
        dateSpinner.setAdapter(dateAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                date = ((CustomDate) parent.getItemAtPosition(position)).getPlainDate();
                selectionCount = selectionCount + 1;
                // the first selection is the spinner's initial one; only later ones reload
                if (selectionCount > 1) {
                    loadLaborDetails(date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupLaborList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        laborTypesRecycler.setLayoutManager(layoutManager);
        laborTypesRecycler.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        laborAdapter = new LaborCountAdapter();
        laborTypesRecycler.setAdapter(laborAdapter);

        date = TimeUtils.getCurrentDateAsStr();
        loadLaborDetails(TimeUtils.getCurrentDateAsStr());
    }

    /**
     * Chains two lookups. The categories come first and are stored in labors; then the saved
     * counts for the given date are fetched by nugget type. The date parameter shadows the field,
     * so loading a date does not by itself change what Save uses.
     */
    private void loadLaborDetails(String date) {
        Helper.getLaborCategories(getContext(), nugget)
                .continueWithTask(new Continuation<ArrayList<TaskLaborType>, Task<ArrayList<TaskLaborType>>>() {
                    @Override
                    public Task<ArrayList<TaskLaborType>> then(Task<ArrayList<TaskLaborType>> task) throws Exception {

                        labors = task.getResult();
                        if (nugget.getType().equalsIgnoreCase("tasklist")) {
                            return Helper
                                    .getTaskLaborDetails(getContext(), nugget, index, date);
                        } else if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                            return Helper
                                    .getSharedTaskLaborDetails(getContext(), nugget, index, date);
                        }
                        // For any other nugget type no saved-count lookup is started.
                        return null;
                    }
                }).continueWith(new Continuation<ArrayList<TaskLaborType>, Object>() {
            @Override
            public Object then(Task<ArrayList<TaskLaborType>> task) throws Exception {
                // With no saved counts the bare categories are shown; otherwise the saved counts
                // are merged in by key. When categories are missing, labors is null and the screen
                // is closed through onBackPressed.
                progressFrame.setVisibility(GONE);
                if (task.getResult() == null || task.getResult().isEmpty()) {
                    if (labors == null) {
                        getActivity().onBackPressed();
                    }
                    laborAdapter.setItems(labors);
                } else {
                    // Merging is skipped when categories are missing, because mergeLaborCounts
                    // iterates labors.
                    List<TaskLaborType> mLabors = labors == null ? null : mergeLaborCounts(task.getResult());
                    if (mLabors == null) {
                        getActivity().onBackPressed();
                    }
                    laborAdapter.setItems(mLabors);
                }
                laborAdapter.notifyDataSetChanged();
                return null;
            }
        });
    }

    /**
     * Keeps every category in category order and replaces the count of each one that has a saved
     * entry with the same key. Categories without an entry keep their own count, and saved entries
     * with unknown keys are dropped. Example: categories a:0, b:0 and saved b:3, z:5 give a:0,
     * b:3. If result repeats a key, the later entry wins, since it overwrites the map value.
     */
    private List mergeLaborCounts(ArrayList<TaskLaborType> result) {
        List<TaskLaborType> list = new ArrayList<>();
        for (TaskLaborType type : (List<TaskLaborType>) labors) {
            TaskLaborType copy = new TaskLaborType();
            copy.setKey(type.getKey());
            copy.setLaborType(type.getLaborType());
            copy.setCount(type.getCount());
            list.add(type);
        }

        HashMap<String, Long> countMap = new HashMap<>();
        for (TaskLaborType r : result) {
            countMap.put(r.getKey(), r.getCount());
        }

        for (TaskLaborType ct : list) {
            // A null lookup means there is no saved entry, or one stored with a null count; either
            // way the category keeps its count.
            if (countMap.get(ct.getKey()) != null) {
                ct.setCount(countMap.get(ct.getKey()));
            }
        }
        return list;
    }

    /**
     * Both buttons go to onClick, which tells them apart by view id.
     */
    private void bindViews(View view) {
        dateSpinner = view.findViewById(R.id.spDate);
        laborTypesRecycler = view.findViewById(R.id.rvLaborType);
        Button cancelBtn = view.findViewById(R.id.bCancel);
        Button saveBtn = view.findViewById(R.id.bSave);
        progressFrame = view.findViewById(R.id.flProgress);

        cancelBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    private void notifyCancelled() {
        if (listener != null)
            listener.onCancelBtnClicked();
    }

    static class TimeOutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
