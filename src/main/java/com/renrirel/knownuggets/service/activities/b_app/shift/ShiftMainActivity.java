/*
 * Serves as the shift hub screen: most buttons open other shift screens, and one button toggles
 * clock-in and clock-out through the SDK's shift helper. A single attendance callback handles both
 * button clicks and the ongoing state listener. It relabels the button and, after the first
 * report, writes a clock summary into the info text when the state flips. The overtime callback
 * appends its summary below any existing text, while the auto clock-out callback replaces that
 * text. onCreate binds the views before registering any callback, and onResume asks the helper to
 * re-check alarms and pending auto clock-outs.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.b_app.shift.allShift.AllShiftActivity;
import com.renrirel.knownuggets.service.activities.b_app.shift.myAttendanceEditRequest.MyAttendanceEditRequestActivity;
import com.renrirel.knownuggets.service.activities.b_app.shift.myOvertimeRequest.MyOvertimeRequestActivity;
import com.renrirel.knownuggets.service.activities.b_app.shift.myShift.MyShiftActivity;
import com.renrirel.knownuggets.service.activities.b_app.shift.openShift.OpenShiftActivity;
import com.renrirel.knownuggets.service.activities.b_app.shift.receivedAttendanceEditApplications.ReceivedAttendanceEditApplicationsActivity;
import com.renrirel.knownuggets.service.activities.b_app.shift.receivedOvertimeApplications.ReceivedOvertimeApplicationsActivity;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.sdkhelper.ShiftSDKHelper;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.Map;

public class ShiftMainActivity extends AppCompatActivity {
    /**
     * Holds the last reported attendance state so the next callback can detect a real transition;
     * it is written on the callback's thread before any UI work is posted.
     */
    private boolean isClockedIn = false;
    /**
     * Stays true until the first posted UI update runs, so the initial state report only sets the
     * button label and shows no summary.
     */
    private boolean isFirstCallback = true;
    Button myShiftButton;
    Button clockInOutButton;
    TextView clockInfoText;
    Button openShiftButton;
    Button allShiftButton;
    Button myOvertimeRequestButton;

    /**
     * The same instance goes to clockInOut on each click and to listenToAttendanceState in
     * onCreate, so both paths share one transition check.
     */
    private final ShiftSDKHelper.ShiftClockCallback clockCallback = new ShiftSDKHelper.ShiftClockCallback() {
        @Override
        public void onAttendanceStateChanged(
                boolean isClockedIn,
                @Nullable AttendanceEvent attendanceEvent,
                @Nullable ShiftListItem shiftListItem
        ) {
            // The previous value is captured before being overwritten. For example, false then a
            // report of true counts as a clock-in transition, while true then true counts as no
            // change.
            boolean wasClockedIn = ShiftMainActivity.this.isClockedIn;
            ShiftMainActivity.this.isClockedIn = isClockedIn;

            runOnUiThread(() -> {
                // The label is refreshed on every report, including the first, so the button
                // matches the current state as soon as the screen opens.
                clockInOutButton.setText(isClockedIn ? "Clock Out" : "Clock In");

                // A summary needs three things: this is not the first report, the state actually
                // flipped, and an event is present. Opening the screen while already clocked in
                // therefore shows no "Clock In Successful".
                if (!isFirstCallback && wasClockedIn != isClockedIn && attendanceEvent != null) {
                    String summary = buildClockSummary(isClockedIn, attendanceEvent, shiftListItem);

                    clockInfoText.setText(summary);
                    clockInfoText.setVisibility(View.VISIBLE);
                }

                isFirstCallback = false;
            });
        }

        @Override
        public void onNoShiftFound(String message) {
            // A missing shift or an error only produces a toast; the stored state, the button
            // label and the info text stay unchanged.
            runOnUiThread(() ->
                    Toast.makeText(ShiftMainActivity.this, message, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onError(String error) {
            runOnUiThread(() ->
                    Toast.makeText(ShiftMainActivity.this, error, Toast.LENGTH_SHORT).show());
        }
    };

    /**
     * Builds newline-separated lines, adding each optional line only when its timestamp is
     * positive or its string is non-null and non-empty.
     */
    private String buildClockSummary(
            boolean isClockedIn,
            @NonNull AttendanceEvent attendanceEvent,
            @Nullable ShiftListItem shiftListItem
    ) {
        StringBuilder summary = new StringBuilder();

        summary.append(isClockedIn ? "Clock In Successful" : "Clock Out Successful").append("\n");

        if (isClockedIn) {
            // The event's createdAt is shown as the check-in time and is skipped when it is zero
            // or negative.
            if (attendanceEvent.getCreatedAt() > 0) {
                summary.append("Checked In At: ")
                        .append(TimeUtils.getTimeInString(attendanceEvent.getCreatedAt()))
                        .append("\n");
            }
        } else {
            if (attendanceEvent.getCreatedAt() > 0) {
                summary.append("Checked In At: ")
                        .append(TimeUtils.getTimeInString(attendanceEvent.getCreatedAt()))
                        .append("\n");
            }

            // The check-out time is not taken from the event; it is the device clock at the moment
            // the summary is built.
            summary.append("Checked Out At: ")
                    .append(TimeUtils.getCurrentTimeInString(System.currentTimeMillis()))
                    .append("\n");
        }

        if (shiftListItem != null) {
            // The time range needs both ends to be positive, while the date line below needs only
            // the start. A shift with a start but an end of 0 shows its date but no range.
            if (shiftListItem.getStartTime() > 0 && shiftListItem.getEndTime() > 0) {
                summary.append("Shift Time: ")
                        .append(TimeUtils.getFormattedDate(shiftListItem.getStartTime(), "hh:mm a"))
                        .append(" - ")
                        .append(TimeUtils.getFormattedDate(shiftListItem.getEndTime(), "hh:mm a"))
                        .append("\n");
            }

            if (shiftListItem.getStartTime() > 0) {
                summary.append("Shift Date: ")
                        .append(TimeUtils.getFormattedDate(shiftListItem.getStartTime(), "EEE, MMM dd yyyy"))
                        .append("\n");
            }

            if (shiftListItem.getLocation() != null && !shiftListItem.getLocation().isEmpty()) {
                summary.append("Location: ")
                        .append(shiftListItem.getLocation())
                        .append("\n");
            }

            if (shiftListItem.getRole() != null && !shiftListItem.getRole().isEmpty()) {
                summary.append("Role: ")
                        .append(shiftListItem.getRole())
                        .append("\n");
            }

            if (shiftListItem.getNotes() != null && !shiftListItem.getNotes().isEmpty()) {
                summary.append("Notes: ")
                        .append(shiftListItem.getNotes())
                        .append("\n");
            }
        }

        // These attendance lines come from the event and are added whether or not shiftListItem is
        // null.
        if (attendanceEvent.getLocationName() != null && !attendanceEvent.getLocationName().isEmpty()) {
            summary.append("Attendance Location: ")
                    .append(attendanceEvent.getLocationName())
                    .append("\n");
        }

        if (attendanceEvent.getProject() != null && !attendanceEvent.getProject().isEmpty()) {
            summary.append("Project: ")
                    .append(attendanceEvent.getProject())
                    .append("\n");
        }

        if (attendanceEvent.getDepartment() != null && !attendanceEvent.getDepartment().isEmpty()) {
            summary.append("Department: ")
                    .append(attendanceEvent.getDepartment())
                    .append("\n");
        }

        // trim drops the trailing newline left by the last appended line.
        return summary.toString().trim();
    }

    /**
     * Builds the overtime summary the same way, so a zero field drops its line. For example,
     * otMins of 0 leaves out "OT Minutes".
     */
    private String buildOTSummary(@NonNull ShiftSDKHelper.OvertimeRequestData data) {
        StringBuilder b = new StringBuilder();
        b.append("OT Request Submitted Successfully\n");
        if (data.getOtStartTime() > 0) {
            b.append("OT From: ").append(
                    TimeUtils.getFormattedDate(data.getOtStartTime(), "MMM d, h:mm a")).append("\n");
        }
        if (data.getOtEndTime() > 0) {
            b.append("OT To: ").append(
                    TimeUtils.getFormattedDate(data.getOtEndTime(), "MMM d, h:mm a")).append("\n");
        }
        if (data.getOtMins() > 0) {
            b.append("OT Minutes: ").append(data.getOtMins()).append("\n");
        }
        if (data.getOtDate() > 0) {
            b.append("OT Date: ").append(
                    TimeUtils.getFormattedDate(data.getOtDate(), "EEE, MMM dd yyyy")).append("\n");
        }
        if (!data.getManagerName().isEmpty()) {
            b.append("Submitted To: ").append(data.getManagerName()).append("\n");
        }
        if (data.getShiftDate() > 0) {
            b.append("Shift Date: ").append(
                    TimeUtils.getFormattedDate(data.getShiftDate(), "EEE, MMM dd yyyy")).append("\n");
        }
        if (data.getResponses() != null) {
            // Prints the extra response entries as "key: value" in the map's iteration order. Keys
            // starting with "-ot-" or "-shift-" and any value that is not a non-empty String are
            // skipped. For example, {"Reason":"Deploy","-ot-start":"x","Count":3} yields only
            // "Reason: Deploy".
            for (Map.Entry<String, Object> entry : data.getResponses().entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("-ot-") || key.startsWith("-shift-")) continue;
                Object val = entry.getValue();
                if (val instanceof String && !((String) val).isEmpty()) {
                    b.append(key).append(": ").append(val).append("\n");
                }
            }
        }
        return b.toString().trim();
    }

    /**
     * Replaces the info text outright, unlike the overtime path, which appends. It touches views,
     * so callers go through postAutoClockOutMessage.
     */
    private void showAutoClockOutMessage(String shiftId, String shiftDay, long logOutTime) {
        String msg = "Auto Clock-Out Completed\n"
                + "Shift ID: " + shiftId + "\n"
                + "Shift Day: " + shiftDay + "\n"
                + "Clock Out Time: " + TimeUtils.getTimeInString(logOutTime);
        clockInfoText.setText(msg);
        clockInfoText.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Auto clock-out completed", Toast.LENGTH_SHORT).show();
    }

    private void postAutoClockOutMessage(String shiftId, String shiftDay, long logOutTime) {
        runOnUiThread(() -> showAutoClockOutMessage(shiftId, shiftDay, logOutTime));
    }

    /**
     * Kept in a field so the helper receives one lasting instance, which routes each auto
     * clock-out onto the UI thread.
     */
    private final ShiftSDKHelper.AutoClockOutCallback autoClockOutCallback =
            (shiftId, shiftDay, logOutTime) -> postAutoClockOutMessage(shiftId, shiftDay, logOutTime);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_shift_main);

        // Pads the root content by the system bar insets so the buttons are not drawn under the
        // status or navigation bars. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        myShiftButton = findViewById(AppResources.id.btn_my_shift);
        allShiftButton = findViewById(AppResources.id.btn_all_shift);
        openShiftButton = findViewById(AppResources.id.btn_open_shift);
        clockInOutButton = findViewById(AppResources.id.btn_clock_in_out);
        clockInfoText = findViewById(AppResources.id.tv_clock_info);
        myOvertimeRequestButton = findViewById(AppResources.id.btn_my_overtime_request);

        // Each navigation button starts its screen with a bare Intent carrying no extras.
        myShiftButton.setOnClickListener(v -> startActivity(new Intent(this, MyShiftActivity.class)));
        allShiftButton.setOnClickListener(v -> startActivity(new Intent(this, AllShiftActivity.class)));
        openShiftButton.setOnClickListener(v -> startActivity(new Intent(this, OpenShiftActivity.class)));
        myOvertimeRequestButton.setOnClickListener(v -> startActivity(new Intent(this, MyOvertimeRequestActivity.class)));
        findViewById(AppResources.id.btn_received_overtime_applications).setOnClickListener(
                v -> startActivity(new Intent(this, ReceivedOvertimeApplicationsActivity.class)));
        findViewById(AppResources.id.btn_my_attendance_edit_request).setOnClickListener(
                v -> startActivity(new Intent(this, MyAttendanceEditRequestActivity.class)));
        findViewById(AppResources.id.btn_received_attendance_edit_applications).setOnClickListener(
                v -> startActivity(new Intent(this, ReceivedAttendanceEditApplicationsActivity.class)));

        // Every click calls clockInOut again with the shared callback. The outcome arrives only
        // through onAttendanceStateChanged, onNoShiftFound or onError.
        clockInOutButton.setOnClickListener(v ->
                KnowNuggetsSDK
                        .getInstance()
                        .getShiftSDKHelper()
                        .clockInOut(this, clockCallback));

        ShiftSDKHelper shiftSDKHelper = KnowNuggetsSDK.getInstance().getShiftSDKHelper();

        // The views are bound above, which matters because the callback's posted work writes to
        // clockInOutButton and clockInfoText.
        shiftSDKHelper.listenToAttendanceState(this, clockCallback);

        // Register auto clock-out listener
        shiftSDKHelper.setAutoClockOutCallback(autoClockOutCallback);

        // Set up OT submission callback — appends a summary below existing content
        shiftSDKHelper.setOvertimeRequestCallback(otData -> runOnUiThread(() -> {
            // A null getText is treated as empty. Existing text, such as a clock summary, is kept
            // and the overtime summary follows after a blank line, giving "Clock In
            // Successful…\n\nOT Request Submitted Successfully…".
            String existing = clockInfoText.getText() != null
                    ? clockInfoText.getText().toString() : "";
            String newContent = existing.isEmpty()
                    ? buildOTSummary(otData)
                    : existing + "\n\n" + buildOTSummary(otData);
            clockInfoText.setText(newContent);
            clockInfoText.setVisibility(View.VISIBLE);
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();

        ShiftSDKHelper helper = KnowNuggetsSDK.getInstance().getShiftSDKHelper();
        // Runs on every resume, including the first one after onCreate. The auto clock-out
        // callback is therefore already registered whenever the helper checks for a pending auto
        // clock-out.
        helper.checkAndReshowAlarm(this);
        helper.checkPendingAutoClockOut(this);
    }
}
