/*
 * Shows one organisation's attendance events for a day picked from a spinner of recent dates, and
 * opens a tapped event's location in a maps app. Picking a date checks the network, then
 * loadReport calls fetchAttendanceReport, which writes a request node to the Firebase Realtime
 * Database and waits for the backend to write a response under the same push key. The continuation
 * turns the response's data list into AttendanceReportEvent objects, stores them in the shared
 * events list and hands that list to the adapter. A request counter drops stale responses, and a
 * Handler timer hides the progress bar if no successful response comes.
 */
package com.renrirel.knownuggetssdk.views.attendancereport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceReportEvent;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import adapters.AttendanceReportAdapter;
import ui.datelist.DateListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AttendanceReportView extends LinearLayout {

    /**
     * Progress bar shown while a report loads; it is hidden by a successful response, by a missing
     * data list or by the 7 second timer.
     */
    private ProgressBar eventProgress;
    private ListView attendanceList;
    private TextView eventNoDataText;
    private AttendanceReportAdapter attendanceAdapter;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view, normally the main thread.
     */
    private Handler handler = new Handler();
    /**
     * The pending hide task, kept so a later load or a successful response can cancel it before it
     * runs.
     */
    private Runnable hideRunnable;
    /**
     * Response node and listener of the latest getAttendanceReportList call, kept so the next call
     * can detach the old listener first.
     */
    private DatabaseReference responseReference;
    private ValueEventListener valueEventListener;
    /**
     * Raw list of AttendanceReportEvent, filled by loadReport, given to the adapter and indexed by
     * list position on tap, so row order must match this list.
     */
    private ArrayList events = new ArrayList();
    private AppCompatSpinner dateSpinner;
    /**
     * Incremented by each loadReport; a response is applied only if its captured id still equals
     * this value.
     */
    private int reportRequestId;

    public AttendanceReportView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and runs the setup steps, and bindViews must run
     * first because every later step uses the bound views.
     */
    public AttendanceReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_attendance_report, this, true);
        bindViews();
        setupAdapter();
        setupDateSpinner();
        showLoadingViews();
        setupListClick();
    }

    public AttendanceReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void bindViews() {
        dateSpinner = (AppCompatSpinner) findViewById(AppResources.id.dateSpinner);
        attendanceList = (ListView) findViewById(AppResources.id.attendanceListView);
        eventProgress = (ProgressBar) findViewById(AppResources.id.eventProgress);
        eventNoDataText = (TextView) findViewById(AppResources.id.eventNoDataTv);
    }

    private void setupDateSpinner() {
        DateListAdapter adapter = new DateListAdapter();
        adapter.setDates(TimeUtils.getCurrentAndPreviousDates(15, true));
        dateSpinner.setAdapter(adapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no network the dialog is shown and no request is written.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    showNoInternetDialog();
                    return;
                }
                // Position indexes a list built with the same arguments as the adapter's list in
                // setupDateSpinner. showLoadingViews runs after loadReport returns, which is
                // before the response arrives, because the fetch is asynchronous.
                loadReport(TimeUtils.getCurrentAndPreviousDates(15, true).get(position).getDate());
                showLoadingViews();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns a task that completes with the first non-null map written under
     * getAdminAttendanceRequest/response/<key>, where key is the push key of the request just
     * written with org and date.
     */
    public Task<Map<String, Object>> getAttendanceReportList(final Context context, double date) {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        String organisation = DataUtils.getOrganization(context);
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        final DatabaseReference requestReference = databaseReference.child("getAdminAttendanceRequest").child("request").push();
        String key = requestReference.getKey();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("org", organisation);
        requestMap.put("date", date);
        requestReference.setValue(requestMap);
        // Only one response listener is kept alive at a time
        if (responseReference != null && valueEventListener != null) {
            responseReference.removeEventListener(valueEventListener);
        }
        responseReference = databaseReference.child("getAdminAttendanceRequest").child("response").child(key);
        // The listener stays attached after the result, so it is removed only when this method is
        // called again.
        valueEventListener = responseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    Map<String, Object> responseMap = (Map<String, Object>) dataSnapshot.getValue();
                    taskCompletionSource.setResult(responseMap);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Cancels any earlier hide and schedules a new one, so after repeated calls only the last one
     * hides the bar, 7000 ms after that call.
     */
    public void timerDelayRemoveDialog(ProgressBar progressBar) {
        handler.removeCallbacks(hideRunnable);
        hideRunnable = new Runnable() {
            public void run() {
                progressBar.setVisibility(GONE);
                handler.removeCallbacks(hideRunnable);
            }
        };
        handler.postDelayed(hideRunnable, 7000);
    }

    /**
     * Calendar.set(year, month, day, hour, minute, second) leaves milliseconds alone, so they are
     * zeroed first. In the default time zone a time of 14:30 maps to 23:59:59.000 of the same day,
     * which is 86,399,000 ms after getStartOfDayMillis for the same date.
     */
    private long getEndOfDayMillis(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH);
        int day = cal1.get(Calendar.DATE);
        cal1.set(Calendar.MILLISECOND, 0);
        cal1.set(year, month, day, 23, 59, 59);
        return cal1.getTimeInMillis();
    }

    /**
     * Maps any time of a day to 00:00:00.000 of that day in the default time zone.
     */
    private long getStartOfDayMillis(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH);
        int day = cal1.get(Calendar.DATE);
        cal1.set(Calendar.MILLISECOND, 0);
        cal1.set(year, month, day, 0, 0, 0);
        return cal1.getTimeInMillis();
    }

    /**
     * Completes with the backend's response map, or fails with the database error if the listen is
     * cancelled. There is no timeout, so the task stays pending until a response appears.
     */
    private Task fetchAttendanceReport(Date date) {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        String organisation = DataUtils.getOrganization(getContext());
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("organization", organisation);
        requestMap.put("startDate", getStartOfDayMillis(date));
        requestMap.put("endDate", getEndOfDayMillis(date));
        requestMap.put("userId", Helper.getUserUid(getContext()));
        // Writes a request node; the backend answers under the response node with the same key
        DatabaseReference requestReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("RPC").child("GetAdminAttendanceRequest").child("request").push();
        String key = requestReference.getKey();
        requestReference.setValue(requestMap);
        // The response path reuses the request's push key, so each request has its own response
        // node.
        final DatabaseReference responseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("RPC").child("GetAdminAttendanceRequest").child("response").child(key);
        responseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A value listener first reports the current value, which is null until the
                // backend writes, so null values are skipped and the listener keeps waiting.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    // Detached on the first real value, so the task is completed only once.
                    responseReference.removeEventListener(this);
                    Map<String, Object> responseMap = (Map<String, Object>) dataSnapshot.getValue();
                    taskCompletionSource.setResult(responseMap);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletionSource.setError(databaseError.toException());
            }
        });
        return taskCompletionSource.getTask();
    }

    private void setupListClick() {
        attendanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Events whose lat and long are both 0 count as having no location, and a tap on
                // them does nothing. loadReport leaves a coordinate at 0 when it is missing or
                // not a number.
                String eventTimeString = String.valueOf(((AttendanceReportEvent) events.get(position)).getTime());
                long milliseconds = ((AttendanceReportEvent) events.get(position)).getTime();
                // Formats the event time as a 12-hour clock with an AM or PM marker, for example
                // 09:05 AM, in the device time zone.
                String eventTime = DateFormat.format("hh:mm aaa", new Date(milliseconds)).toString();
                if (((AttendanceReportEvent) events.get(position)).getLat() == 0 && ((AttendanceReportEvent) events.get(position)).getLongitude() == 0) {
                    return;
                }
                openMapIntent(((AttendanceReportEvent) events.get(position)).getLat(),
                        ((AttendanceReportEvent) events.get(position)).getLongitude(),
                        ((AttendanceReportEvent) events.get(position)).getEvent(),
                        ((AttendanceReportEvent) events.get(position)).getName(),
                        eventTime,
                        ((AttendanceReportEvent) events.get(position)).isInAccurate(),
                        parent.getContext());
            }
        });
    }

    private void setupAdapter() {
        attendanceAdapter = new AttendanceReportAdapter();
        attendanceList.setAdapter(attendanceAdapter);
    }

    /**
     * Loads nothing while the adapter is unset. Firebase delivers its callbacks on the main
     * thread, and the continuation runs where the task completes, so its view updates happen
     * there.
     */
    private void loadReport(Date date) {
        if (attendanceAdapter != null) {
            timerDelayRemoveDialog(eventProgress);
            // If day A is picked (id 1) and then day B (id 2), A's late response sees 1 != 2 and
            // is ignored.
            final int requestId = ++reportRequestId;
            fetchAttendanceReport(date).continueWith(new Continuation<Map<String, Object>, Object>() {
                @Override
                public Object then(Task<Map<String, Object>> task) {
                    if (requestId != reportRequestId) {
                        return null;
                    }
                    if (task.isFaulted()) {
                        // On failure the progress bar stays until the 7 second timer hides it, and
                        // the list stays invisible.
                        Toast.makeText(getContext(), task.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Map<String, Object> responseMap = task.getResult();
                        // Any other status changes no views, so the timer alone hides the progress
                        // bar.
                        if (((String) responseMap.get("status")).equals("success")) {
                            handler.removeCallbacks(hideRunnable);
                            ArrayList<Map<String, Object>> mapEventsArrayList = (ArrayList<Map<String, Object>>) responseMap.get("data");
                            // A missing data list shows the no-data text. A present but empty list
                            // shows no text, only an empty list.
                            if (mapEventsArrayList == null) {
                                eventNoDataText.setVisibility(View.VISIBLE);
                                eventProgress.setVisibility(View.GONE);
                            }
                            events.clear();
                            if (mapEventsArrayList != null) {
                                for (int i = 0; i < mapEventsArrayList.size(); i++) {
                                    String eventIntent = (String) mapEventsArrayList.get(i).get("event");
                                    String eventName = (String) mapEventsArrayList.get(i).get("name");
                                    // The time value is cast straight to long, so the backend must
                                    // send it as a whole number.
                                    long eventTime = (long) mapEventsArrayList.get(i).get("time");
                                    double lat = 0;
                                    double lng = 0;
                                    // A coordinate that is missing or not numeric stays 0, and a
                                    // tap treats lat 0 with long 0 as no location.
                                    if (mapEventsArrayList.get(i).get("lat") instanceof Number) {
                                        lat = ((Number) mapEventsArrayList.get(i).get("lat")).doubleValue();
                                    }
                                    if (mapEventsArrayList.get(i).get("long") instanceof Number) {
                                        lng = ((Number) mapEventsArrayList.get(i).get("long")).doubleValue();
                                    }
                                    // A missing inAccurate flag counts as accurate.
                                    boolean isInAccurate = (mapEventsArrayList.get(i).get("inAccurate") != null) && (boolean) mapEventsArrayList.get(i).get("inAccurate");
                                    events.add(new AttendanceReportEvent(eventIntent, eventName, eventTime, lat, lng, isInAccurate));
                                }
                            }
                            eventProgress.setVisibility(View.GONE);
                            attendanceList.setVisibility(View.VISIBLE);
                            attendanceAdapter.setEvents(events);
                            attendanceAdapter.notifyDataSetChanged();
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so OK is the only way out. OK calls
     * onBackPressed on the context, which therefore must be an Activity.
     */
    private void showNoInternetDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(AppResources.string.no_internet_connection)
                .setMessage(AppResources.string.please_connect_try_again)
                .setCancelable(false)
                .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) getContext()).onBackPressed();
                    }
                }).show();
    }

    /**
     * Any eventType other than checkIn is labelled Checkout. With lat 12.5, lng 77.25, an accurate
     * checkIn by N at 09:05 AM, the URI is geo:12.5,77.25?q=12.5,77.25 (Checkin by N 09:05 AM).
     */
    private void openMapIntent(double lat, double lng, String eventType, String name, String eventTime, boolean isInAccurate, Context context) {
        String eventTypeName = "Checkin";
        if (eventType.equals("checkIn")) {
            eventTypeName = "Checkin";
        } else {
            eventTypeName = "Checkout";
        }
        Uri intentUri;
        if (isInAccurate) {
            intentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + " (" + eventTypeName + " (approximate) by " + name + " " + eventTime + ")");
        } else {
            intentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + " (" + eventTypeName + " by " + name + " " + eventTime + ")");
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        // Restricted to the Google Maps package, so if that app cannot handle the intent a toast
        // is shown instead of offering other map apps.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mapIntent);
        } else {
            Toast.makeText(context, AppResources.string.no_maps_app_founs, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingViews() {
        // INVISIBLE keeps the list's layout space while hiding it; the load result makes it
        // visible again.
        attendanceList.setVisibility(View.INVISIBLE);
        eventNoDataText.setVisibility(View.GONE);
        eventProgress.setVisibility(View.VISIBLE);
    }
}
