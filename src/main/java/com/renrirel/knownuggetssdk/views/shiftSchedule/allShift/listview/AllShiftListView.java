/*
 * Shows a week of shifts as a scrolling list, one row per date and location, under a horizontal
 * week calendar. Each calendar swipe, resume or edit/delete event ends in doOnCalendarSwiped. It
 * detaches the old Firebase listeners, clears the list and builds one placeholder item per day.
 * Once the configured shift locations arrive, it pushes a getShifts RPC request and attaches a
 * value listener on the user's UserAllShifts node. Every data update goes through setAdapter,
 * which keeps only current-week rows, sorts them, rebinds the RecyclerView, updates the empty
 * message and schedules a scroll to today.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.listview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.shiftDetail.AllShiftDetailActivity;
import com.renrirel.knownuggetssdk.bus.events.AllShiftDetailEvent;
import com.renrirel.knownuggetssdk.calendarView.HorizontalCalendarView;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import snap.CalendarDay;

/**
 * Custom view that also serves as the adapter's row-click callback; it must be attached to a
 * window to receive EventBus reload events, and detaching removes all Firebase listeners it added.
 */
public class AllShiftListView extends RelativeLayout implements View.OnClickListener,
        AllShiftAdapter.AllShiftClickListener
{

    /**
     * Package-private list view; its layout manager is llm, created in setRecyclerView and used by
     * both smooth-scroll paths.
     */
    RecyclerView recyclerView;


    /**
     * Created lazily in setRecyclerView or setAdapter and handed to the RecyclerView again on
     * every setAdapter call.
     */
    private AllShiftAdapter allShiftAdapter;
    private HorizontalCalendarView horizontalCalendarView;
    /**
     * Rows currently shown; setAdapter replaces this reference with whatever list it receives, so
     * it and the caller's list are then the same object.
     */
    private ArrayList<AllShiftItem> allShiftItems = new ArrayList<>();
    /**
     * Locations used to resolve location names; after the config task completes it points at the
     * same list as mConfigShiftLocation.
     */
    private ArrayList<ShiftLocation> mShiftLocation = new ArrayList<>();
    private LinearLayoutManager llm;
    private DatabaseReference allShiftRef;
    /**
     * Kept with allShiftRef so the previous listener can be removed before a new one is attached
     * or when the view detaches.
     */
    private ValueEventListener allShiftRpcListener;
    private TextView emptyMessageTv;
    /**
     * Query-to-listener pairs recorded by addListenerForAllShifts so removeShiftDayListeners can
     * detach exactly what was attached.
     */
    private HashMap<Query, ChildEventListener> childEventListenerHashMap = new HashMap();
    private HashMap<Query, ValueEventListener> valueEventListenerHashMap = new HashMap();
    private ArrayList<CalendarDay> currentDayDateModelList;
    private ArrayList<String> mCurrentWeekDates;
    private ArrayList<String> mCurrentDates;
    /**
     * One placeholder per calendar day of the current week, rebuilt on each swipe and passed to
     * AllShiftDbHelper when user shifts arrive.
     */
    private ArrayList<AllShiftItem> currentWeekGeneratedShiftList = new ArrayList<>();
    private ArrayList<ShiftLocation> mConfigShiftLocation = new ArrayList<>();

    public AllShiftListView(Context context)
    {
        super(context);
        init(context);
    }

    public AllShiftListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AllShiftListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Required by View.OnClickListener; clicks on rows arrive through onAllShiftClicked instead.
     */
    @Override
    public void onClick(View view)
    {
    }

    /**
     * Shows the empty message only for a non-null list with zero rows; a null list hides it.
     */
    private void changeEmptyMessageState()
    {
        if (allShiftItems != null && allShiftItems.size() == 0)
        {
            if (emptyMessageTv != null)
                emptyMessageTv.setVisibility(VISIBLE);
        } else
        {
            if (emptyMessageTv != null)
                emptyMessageTv.setVisibility(GONE);
        }
    }

    /**
     * Inverse of the flag name as coded: passing false makes the message visible and true hides
     * it.
     */
    private void changeEmptyMessageState(boolean show)
    {
        if (!show)
        {
            if (emptyMessageTv != null)
                emptyMessageTv.setVisibility(VISIBLE);
        } else
        {
            if (emptyMessageTv != null)
                emptyMessageTv.setVisibility(GONE);
        }
    }

    /**
     * Reloads everything for the given week. Rows are cleared and an empty list is bound first, so
     * stale rows vanish while the new data loads. The placeholder list is rebuilt before the async
     * config task, and the continuation captures the method's currentDayDateModelList parameter.
     * When the task result is null, neither the RPC request nor the listener is set up. The list
     * must hold at least seven days, because indices 0 and 6 give the range.
     */
    private void doOnCalendarSwiped(ArrayList<String> currentDays, ArrayList<String> currentWeekDays, ArrayList<CalendarDay> currentDayDateModelList)
    {
        // Detaches the previous user-shifts listener and clears rows before the new week values
        // are stored.
        removeAllShiftListener();
        mCurrentDates = currentDays;
        this.currentDayDateModelList = currentDayDateModelList;
        mCurrentWeekDates = currentWeekDays;
        removeShiftDayListeners();
        removeAllShiftListener();
        setAdapter(allShiftItems);
        if (currentWeekGeneratedShiftList != null)
        {
            // Clears the previous placeholder list in place before the reference is replaced with
            // a fresh one.
            currentWeekGeneratedShiftList.clear();
        }
        currentWeekGeneratedShiftList = generateAllShiftData(currentDayDateModelList);
        // The config lookup is called once for the null check and again to chain the continuation.
        if (ConfigsSyncHelper.getConfigLocationsForShift(getContext()) != null)
        {

            ConfigsSyncHelper.getConfigLocationsForShift(getContext()).continueWithTask(new Continuation<ArrayList<ShiftLocation>,
                    Task<ArrayList<ShiftLocation>>>()
            {
                @Override
                public Task<ArrayList<ShiftLocation>> then(Task<ArrayList<ShiftLocation>> task)
                {
                    if (task.getResult() != null)
                    {
                        mConfigShiftLocation = task.getResult();
                        Log.d("CONIFGSHIFTLOC","CONF "+mConfigShiftLocation.size());
                        Log.d("CONIFGSHIFTLOC","UNFIL "+task.getResult().size());
                        // No filtering happens here: both fields now refer to the task's result
                        // list, so the FILT count always equals the CONF count.
                        mShiftLocation = mConfigShiftLocation;
                        Log.d("CONIFGSHIFTLOC","FILT "+mShiftLocation.size());


                        if (currentDayDateModelList != null && currentDayDateModelList.get(0) != null && currentDayDateModelList.get(6) != null)
                        {
                            // The request range runs from the first day's startTime to the seventh
                            // day's endTime.
                            setRPCcallForAllShifts(currentDayDateModelList.get(0).startTime, currentDayDateModelList.get(6).endTime, currentWeekGeneratedShiftList);
                        }

                        // Attached after the RPC request is pushed; any data already under the
                        // user's node is delivered immediately, and later writes trigger a
                        // rebuild.
                        setAllShiftListener();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Builds one empty AllShiftItem per CalendarDay, in calendar order, with its date string
     * formed by concatenating the year, month and dayOfMonth fields and its dateMS set to the
     * day's startTime. A null list yields an empty result.
     */
    private ArrayList<AllShiftItem> generateAllShiftData(ArrayList<CalendarDay> currentDayDateModelList)
    {
        ArrayList<AllShiftItem> allShiftItems = new ArrayList<>();
        if (currentDayDateModelList != null)
        {
            for (int i = 0; i < currentDayDateModelList.size(); i++)
            {
                AllShiftItem allShiftItem = new AllShiftItem();

                Log.d("dateFromCalendar", currentDayDateModelList.get(i).year + "" + currentDayDateModelList.get(i).month + "" + currentDayDateModelList.get(i).dayOfMonth);
                allShiftItem.setDate(currentDayDateModelList.get(i).year + "" + currentDayDateModelList.get(i).month + "" + currentDayDateModelList.get(i).dayOfMonth);
                allShiftItem.setDateMS(currentDayDateModelList.get(i).startTime);

                // Inserting at index i on a list of size i is an append, so order matches the
                // calendar.
                allShiftItems.add(i, allShiftItem);
            }
        }
        return allShiftItems;
    }

    /**
     * Expects each added child to be keyed by location id. Its value maps user keys to maps of
     * shift ids, and each shift map holds a startTime. Every shift found is reported separately to
     * addOrUpdateAllShiftItem with that user's key. Changes, removals and moves are not handled,
     * so counts change only when a reload rebuilds the list. Non-map entries at either level are
     * skipped.
     */
    ChildEventListener childEventListener = new ChildEventListener()
    {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName)
        {
            HashMap<String, Object> allShiftData = (HashMap<String, Object>) snapshot.getValue();
            if (allShiftData != null)
            {
                ArrayList<String> shiftIds = new ArrayList<>();
                Set<String> userKeys = allShiftData.keySet();
                for (String userKey : userKeys)
                {
                    if (allShiftData.get(userKey) instanceof HashMap)
                    {
                        HashMap<String, Object> shifts = (HashMap<String, Object>) allShiftData.get(userKey);
                        if (shifts != null)
                        {
                            shifts.size();
                            Set<String> shiftKeys = shifts.keySet();
                            for (String shiftId : shiftKeys)
                            {
                                if (shifts.get(shiftId) instanceof HashMap)
                                {
                                    HashMap<String, Object> shiftTimmings = (HashMap<String, Object>) shifts.get(shiftId);
                                    if (shiftTimmings != null)
                                    {
                                        HashMap<String, Object> shiftMap = new HashMap<>();
                                        // The conditional's type is long, so the default 0 is
                                        // widened and the map always holds a Long, which the
                                        // instanceof checks in addOrUpdateAllShiftItem depend on;
                                        // a missing or non-Long startTime becomes 0.
                                        shiftMap.put("startTime", shiftTimmings.get("startTime") != null && shiftTimmings.get("startTime") instanceof Long ? (long) shiftTimmings.get("startTime") : 0);
                                        shiftMap.put("locationId", snapshot.getKey());
                                        ArrayList<String> shiftKey = new ArrayList<>();
                                        shiftKey.add(userKey);
                                        shiftMap.put("shiftKeys", shiftKey);
                                        addOrUpdateAllShiftItem(shiftMap);
                                    }
                                }
                            }


                        }

                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName)
        {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot)
        {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName)
        {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error)
        {

        }
    };

    /**
     * Fires when the last-child query loads or changes, and recomputes the empty message from the
     * rows collected so far.
     */
    ValueEventListener emptyMessageListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot)
        {
            changeEmptyMessageState();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error)
        {

        }
    };

    /**
     * Listens to one day's daily-user-updates node: every child goes to childEventListener, while
     * a last-child-only query drives the empty message. Both queries are recorded in the maps so
     * removeShiftDayListeners can detach them; the same listener instances are shared by every day
     * registered.
     */
    private void addListenerForAllShifts(String dayKey)
    {
        String orgKey = DataUtils.getOrganization(getContext());
        Query dayRef = Helper.clientOrgRef(getContext()).child(orgKey).child("shifts").child("daily-user-updates")
                .child(dayKey);
        Query dayChildQuery = dayRef.orderByKey();
        // last child only, used to refresh the empty message once the day has loaded
        Query lastChildQuery = dayRef.orderByKey().limitToLast(1);
        dayRef.keepSynced(true);
        dayChildQuery.addChildEventListener(childEventListener);
        lastChildQuery.addValueEventListener(emptyMessageListener);
        if (childEventListenerHashMap != null)
        {
            childEventListenerHashMap.put(dayChildQuery, childEventListener);
        }
        if (valueEventListenerHashMap != null)
        {
            valueEventListenerHashMap.put(lastChildQuery, emptyMessageListener);
        }
    }

    /**
     * Merges one shift into the rows. The key is the yyyyMMdd date string from
     * getDateFromTimeStamp plus the location id. A matching row gets its employee count raised by
     * one and the new user keys merged without duplicates. Otherwise a new row starts with a count
     * of 1. Either way setAdapter runs, which can then prune the row if its date is outside the
     * current week. A map without startTime is ignored.
     */
    private void addOrUpdateAllShiftItem(HashMap<String, Object> shiftMap)
    {
        if (allShiftItems != null && shiftMap != null && shiftMap.containsKey("startTime"))
        {
            String date = getDateFromTimeStamp(shiftMap.get("startTime") != null && shiftMap.get("startTime") instanceof Long ? (long) shiftMap.get("startTime") : 0);
            String locationId = "";
            ArrayList<String> shiftKeys = new ArrayList<>();
            if (shiftMap.get("locationId") != null)
            {
                locationId = (String) shiftMap.get("locationId");
            }

            if (shiftMap.get("shiftKeys") != null)
            {
                shiftKeys = (ArrayList<String>) shiftMap.get("shiftKeys");
            }

            // Returns after the first match, so at most one row is updated per shift.
            for (int i = 0; i < allShiftItems.size(); i++)
            {
                if (allShiftItems.get(i).getDate().equals(date) && allShiftItems.get(i).getLocationId().equals(locationId))
                {
                    long totalEmp = allShiftItems.get(i).getTotalEmployees();
                    allShiftItems.get(i).setTotalEmployees(totalEmp + 1);
                    // Keys are merged only when the existing row already has a key list; a row
                    // with a null list keeps just its incremented count.
                    if (allShiftItems.get(i).getShiftKeys() != null)
                    {
                        ArrayList<String> allShiftKeys = allShiftItems.get(i).getShiftKeys();
                        if (shiftKeys != null)
                        {
                            allShiftKeys.addAll(shiftKeys);
                            allShiftItems.get(i).setShiftKeys(removeDuplicates(allShiftKeys));
                        }
                    }
                    setAdapter(allShiftItems);
                    return;
                }
            }

            AllShiftItem allShiftItem = new AllShiftItem();
            allShiftItem.setDateMS(shiftMap.get("startTime") != null && shiftMap.get("startTime") instanceof Long ? (long) shiftMap.get("startTime") : 0);
            allShiftItem.setDate(getDateFromTimeStamp(shiftMap.get("startTime") != null && shiftMap.get("startTime") instanceof Long ? (long) shiftMap.get("startTime") : 0));
            allShiftItem.setTotalEmployees(1);
            allShiftItem.setShiftLocation(getShiftLocation(locationId));
            allShiftItem.setShiftKeys(removeDuplicates(shiftKeys));
            allShiftItem.setLocationId(locationId);
            allShiftItems.add(allShiftItem);
            setAdapter(allShiftItems);
        }

    }

    /**
     * Linear search for the location's display name; if several locations share the key, the last
     * one wins, and an unknown id gives an empty string.
     */
    private String getShiftLocation(String locationId)
    {
        String shiftLocation = "";

        for (ShiftLocation shiftLocationVal : mShiftLocation)
        {
            if (shiftLocationVal.getKey().equals(locationId))
            {
                shiftLocation = shiftLocationVal.getName();
            }
        }

        return shiftLocation;
    }

    /**
     * Keeps the first occurrence of each key in original order; containment checks make this
     * quadratic in the list size, and a null list throws.
     */
    public ArrayList<String> removeDuplicates(ArrayList<String> shiftKey)
    {
        ArrayList<String> newShiftKey = new ArrayList<>();
        for (String item : shiftKey)
        {
            if (!newShiftKey.contains(item))
            {
                newShiftKey.add(item);
            }
        }
        return newShiftKey;
    }

    /**
     * Formats the timestamp in the default time zone and locale, then splits it on hyphens. The
     * fields come out as month name, weekday, year, month number and day of month. It returns
     * year, then two-digit month, then two-digit day, concatenated into an eight-character string.
     * The split only works while the formatted month and weekday names contain no hyphen.
     */
    public static String getDateFromTimeStamp(long dateInMS)
    {
        Format simple = new SimpleDateFormat("MMMM-EEE-yyyy-MM-dd");
        String date = "";
        CalendarDay mCalendarDay = new CalendarDay();

        date = simple.format(dateInMS).toString();

        // The result of this split is discarded and has no effect.
        date.split(" ");
        String[] dateSplit = date.split("-");
        mCalendarDay.monthName = dateSplit[0];
        mCalendarDay.dayOfMonth = dateSplit[4];
        mCalendarDay.weekDay = dateSplit[1];
        mCalendarDay.year = dateSplit[2];
        mCalendarDay.month = dateSplit[3];
        date = mCalendarDay.year + mCalendarDay.month + mCalendarDay.dayOfMonth;


        return date;
    }

    /**
     * initListener runs outside the null check and relies on initViews having found the calendar
     * view; inflating with attachToRoot true returns this view as the root.
     */
    private void init(Context context)
    {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_all_shift, this, true);
        if (view != null)
        {
            initViews(view);
            setBackgroundColor(ContextCompat.getColor(getContext(), AppResources.color.colorWhite));
        }
        initListener();
    }

    private void initListener()
    {
        Log.d("AllShiftListView", "initListener called");
        // Registers the week-change and day-selection callbacks; only the three-argument swipe
        // triggers a reload.
        horizontalCalendarView.setHorizontalCalendarListener(new HorizontalCalendarView.HorizontalCalendarListener2()
        {
            @Override
            public void onCalendarSwiped(ArrayList<String> currentDayData, ArrayList<String> currentWeekData, ArrayList<CalendarDay> currentWeekDataModel)
            {
                Log.d("AllShiftListView", "dates" + currentDayData);
                doOnCalendarSwiped(currentDayData, currentWeekData, currentWeekDataModel);
            }

            @Override
            public void onCalendarSwiped(ArrayList<String> currentDayData, ArrayList<String> currentWeekData)
            {
                Log.d("AllShiftListView", "currentWeekDa" + currentWeekData);
                for (String currentDay : currentDayData)
                {

                }
            }

            // Builds local midnight of the selected day and scrolls to the first row after the
            // boundary that day crosses. Rows are sorted by dateMS, so for rows at times a, b and
            // c with a < midnight <= b, the loop stops at i = 0 and scrolls to position 1. If no
            // pair brackets the day, reaching the last index picks position 0; an empty list
            // leaves -1 and no scroll happens.
            @Override
            public void onDaySelected(CalendarDay currentDayDateModel)
            {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, Integer.parseInt(currentDayDateModel.year));
                // Calendar months are zero-based, so the one-based month string is shifted down by
                // one.
                calendar.set(Calendar.MONTH, Integer.parseInt(currentDayDateModel.month) - 1);
                calendar.set(Calendar.DATE, Integer.parseInt(currentDayDateModel.dayOfMonth));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long milliSeconds = calendar.getTimeInMillis();
                int position = -1;
                try
                {
                    for (int i = 0; i < allShiftItems.size(); i++)
                    {
                        if (i + 1 < allShiftItems.size() && milliSeconds > allShiftItems.get(i).getDateMS() && milliSeconds <= allShiftItems.get(i + 1).getDateMS())
                        {
                            position = i + 1;
                            break;
                        }
                        if (i == allShiftItems.size() - 1)
                            position = 0;
                    }
                    if (position != -1)
                    {
                        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext())
                        {
                            // snap the target item to the start of the list
                            @Override
                            protected int getVerticalSnapPreference()
                            {
                                return -1;
                            }

                        };
                        scroller.setTargetPosition(position);
                        RecyclerView.LayoutManager manager = llm;
                        if (manager != null)
                        {
                            manager.startSmoothScroll(scroller);
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        });

    }


    /**
     * Looks up the list, calendar and empty-message views from the inflated layout and configures
     * the list before any data arrives.
     */
    private void initViews(View view)
    {
        recyclerView = view.findViewById(AppResources.id.all_shift_rv);
        horizontalCalendarView = view.findViewById(AppResources.id.hcv);
        emptyMessageTv = view.findViewById(AppResources.id.empty_message);
        setRecyclerView();
    }

    /**
     * Detaches only the user-shifts value listener; the per-day listeners are handled by
     * removeShiftDayListeners. Also empties the current rows.
     */
    private void removeAllShiftListener()
    {
        if (allShiftRef != null && allShiftRpcListener != null)
        {
            allShiftRef.removeEventListener(allShiftRpcListener);
        }
        if (allShiftItems != null)
        {
            allShiftItems.clear();
        }
    }

    /**
     * Drops rows whose date, as formatted by TimeUtils, is not among the current week's date
     * strings. For a non-empty list, mCurrentWeekDates must already be set.
     */
    private void removePreviousAndNextWeekData(ArrayList<AllShiftItem> allShiftItems)
    {
        Iterator<AllShiftItem> iterator = allShiftItems.iterator();
        while (iterator.hasNext())
        {
            AllShiftItem myObject = iterator.next();

            if (!mCurrentWeekDates.contains(TimeUtils.getDateFromTimeStamp(myObject.getDateMS())))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Detaches every recorded child and value listener and clears both maps. Rows are cleared and
     * the adapter notified only when child listeners were present.
     */
    private void removeShiftDayListeners()
    {
        if (childEventListenerHashMap != null && !childEventListenerHashMap.isEmpty())
        {
            for (Query shiftDayListenerData : childEventListenerHashMap.keySet())
            {
                if (childEventListenerHashMap.get(shiftDayListenerData) != null)
                {
                    shiftDayListenerData.removeEventListener(childEventListenerHashMap.get(shiftDayListenerData));
                }
            }
            childEventListenerHashMap.clear();
            if (allShiftItems != null)
            {
                allShiftItems.clear();
            }
            if (allShiftAdapter != null)
            {
                allShiftAdapter.notifyDataSetChanged();
            }
        }
        if (valueEventListenerHashMap != null && !valueEventListenerHashMap.isEmpty())
        {
            for (Query valueEventData : valueEventListenerHashMap.keySet())
            {
                if (valueEventListenerHashMap.get(valueEventData) != null)
                {
                    valueEventData.removeEventListener(valueEventListenerHashMap.get(valueEventData));
                }
            }
            valueEventListenerHashMap.clear();
        }
    }

    /**
     * Drops rows with a count of zero, such as placeholder days on which nobody has a shift.
     */
    private void removeShiftsWithEmptyEmploy(ArrayList<AllShiftItem> shiftsList)
    {
        Iterator<AllShiftItem> iterator = shiftsList.iterator();
        while (iterator.hasNext())
        {
            AllShiftItem myObject = iterator.next();

            if (myObject.getTotalEmployees() == 0)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Central rebind step: prunes out-of-week rows and sorts by dateMS, breaking ties by location
     * name, which therefore must be non-null. It then rebinds a fresh adapter state and refreshes
     * the empty message. The list passed in becomes the allShiftItems field and is modified in
     * place.
     */
    private void setAdapter(ArrayList<AllShiftItem> allShiftItems)
    {
        this.allShiftItems = allShiftItems;
        if (allShiftAdapter == null)
        {
            allShiftAdapter = new AllShiftAdapter();
        }

        removePreviousAndNextWeekData(allShiftItems);
        Collections.sort(allShiftItems, new Comparator<AllShiftItem>()
        {


            @Override
            public int compare(AllShiftItem shiftItem1, AllShiftItem shiftItem2)
            {
                int result = 0;
                if (shiftItem1.getDateMS() > shiftItem2.getDateMS())
                    result = 1;
                else if (shiftItem1.getDateMS() < shiftItem2.getDateMS())
                    result = -1;

                if (result != 0) {
                    return result;
                } else {
                    return shiftItem1.getShiftLocation().compareTo(shiftItem2.getShiftLocation());
                }

            }
        });
        allShiftAdapter.setAllShiftItems(allShiftItems);
        allShiftAdapter.setAllShiftClickListener(this);
        recyclerView.setAdapter(allShiftAdapter);
        changeEmptyMessageState();
        // Posts a scroll to today two seconds later on the calling thread's looper; each
        // setAdapter call posts another one.
        new Handler().postDelayed(
                new Runnable()
                {
                    public void run()
                    {
                        scrollToCurrentDay();
                    }
                },
                2000);
    }

    /**
     * Replaces any previous listener, then watches the signed-in user's UserAllShifts node, kept
     * synced for offline use. On each non-null value the old rows are cleared, and
     * AllShiftDbHelper combines the raw map, this week's placeholders and the known locations into
     * rows. Zero-count rows are removed before rebinding. A null value leaves the current rows
     * untouched.
     */
    private void setAllShiftListener()
    {
        if (allShiftRef != null && allShiftRpcListener != null)
        {
            allShiftRef.removeEventListener(allShiftRpcListener);
        }
        AllShiftDbHelper allShiftDbHelper = new AllShiftDbHelper();
        String orgKey = DataUtils.getOrganization(getContext());
        allShiftRef = Helper.clientOrgRef(getContext())
                .child(orgKey).child("shifts").child("UserAllShifts").child(Helper.getUserUid(getContext()));
        allShiftRef.keepSynced(true);
        allShiftRpcListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot)
            {
                if (snapshot.getValue() != null)
                {
                    if (allShiftItems != null)
                    {
                        allShiftItems.clear();
                    }


                    Log.d("allShiftData", "" + snapshot.getValue());
                    HashMap<String, Object> shifts = (HashMap<String, Object>) snapshot.getValue();
                    if (shifts != null)
                    {
                        Log.d("allShiftVal", "" + currentWeekGeneratedShiftList.size());
                        ArrayList<AllShiftItem> allShiftItems = allShiftDbHelper.getAllShiftList(shifts, currentWeekGeneratedShiftList, mShiftLocation);
                        removeShiftsWithEmptyEmploy(allShiftItems);
                        setAdapter(allShiftItems);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error)
            {

            }
        };
        allShiftRef.addValueEventListener(allShiftRpcListener);

    }

    /**
     * Pushes a getShifts request with a unique push key under RPC/getShifts/request; nothing here
     * waits for a reply.
     */
    private void setRPCcallForAllShifts(long startDate, long endDate, ArrayList<AllShiftItem> currentWeekGeneratedShiftList)
    {
        String orgKey = DataUtils.getOrganization(getContext());
        String timeZoneKey = TimeZone.getDefault().getID();
        TimeZone timeZone = TimeZone.getDefault();
        // The current offset, daylight saving included, in seconds; for a zone at five and a half
        // hours ahead, 19800000 ms becomes 19800.
        int tzOffset = (timeZone.getOffset(new Date().getTime())) / 1000;

        final HashMap<String, Object> requestGetAllShiftsMap = new HashMap<>();
        requestGetAllShiftsMap.put("organization", orgKey);
        requestGetAllShiftsMap.put("userId", Helper.getUserUid(getContext()));
        requestGetAllShiftsMap.put("startDate", startDate);
        requestGetAllShiftsMap.put("endDate", endDate);
        requestGetAllShiftsMap.put("tzOffset", tzOffset);
        requestGetAllShiftsMap.put("tz", timeZoneKey);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("RPC")
                .child("getShifts").child("request").push().setValue(requestGetAllShiftsMap);

    }

    /**
     * Scrolls to the first row whose date matches today. The search begins at the second row, so a
     * match only at index 0 leaves position -1 and no scroll happens.
     */
    public void scrollToCurrentDay()
    {
        String todayDate = TimeUtils.msToDate(Calendar.getInstance().getTimeInMillis());
        int position = -1;

        try
        {
            for (int i = 1; i < allShiftItems.size(); i++)
            {
                String rowDate = TimeUtils.msToDate(allShiftItems.get(i).getDateMS());
                if (todayDate.equals(rowDate))
                {
                    position = i;
                    break;
                }
            }

            if (position != -1)
            {
                RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(getContext())
                {
                    // snap the target item to the start of the list
                    @Override
                    protected int getVerticalSnapPreference()
                    {
                        return -1;
                    }
                };
                scroller.setTargetPosition(position);
                RecyclerView.LayoutManager manager = llm;
                if (manager != null)
                {
                    manager.startSmoothScroll(scroller);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the layout manager shared by both scroll paths; with no item animator, rebinds show
     * without change animations.
     */
    private void setRecyclerView()
    {
        if (allShiftAdapter == null)
            allShiftAdapter = new AllShiftAdapter();
        llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(null);
    }

    /**
     * Opens the detail screen for the tapped row; this putExtra overload compiles only because
     * AllShiftItem is Serializable or Parcelable.
     */
    @Override
    public void onAllShiftClicked(AllShiftItem allShiftItem, int position)
    {
        Intent intent = new Intent(getContext(), AllShiftDetailActivity.class);
        intent.putExtra("shiftItem", allShiftItem);
        getContext().startActivity(intent);
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registration must pair with the unregister in onDetachedFromWindow so onDeleted reaches
        // this view only while it is attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads the stored week when a detail screen reports an edit or deletion; if no swipe has
     * happened yet, the stored values are null and the reload binds an empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleted(AllShiftDetailEvent shiftCreated)
    {
        Log.d("allshiftlistview", "" + shiftCreated.getOnDeletedOrEdited());
        if (shiftCreated.getOnDeletedOrEdited())
        {
            doOnCalendarSwiped(mCurrentDates, mCurrentWeekDates, currentDayDateModelList);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Removes every Firebase listener this view attached, so no callbacks reach a detached
        // view.
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
        removeShiftDayListeners();
        removeAllShiftListener();
    }

    /**
     * Public reload hook that repeats the last swipe with the stored week values.
     */
    public void onResumed()
    {
        doOnCalendarSwiped(mCurrentDates, mCurrentWeekDates, currentDayDateModelList);
    }



}
