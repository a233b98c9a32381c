/*
 * Renders one person's shift in a shift detail list: name, role, clock-in/out span, a status or
 * leave label, planned times and avatar. Further lines are switched by flags fixed at
 * construction. showFullDetails adds the shift name, designation/department and job type.
 * showExtraDetails swaps the time block for an extra row and an optional day header (showDay).
 * treatLateAsAttended turns late clock-ins into attended and, in the plain layout, hides the clock
 * line. setData is the only public entry point after construction, and the private helpers build
 * its strings and status.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import java.util.Calendar;

import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeFieldType;

public class ShiftDetailVH extends RecyclerView.ViewHolder {

    ShiftUserListAdapter.ShiftListItemClickListener clickListener;
    TextView shiftNameText;
    TextView timeText;
    TextView statusText;
    TextView userNameText;
    TextView roleText;
    TextView designationDepartmentText;
    TextView jobTypeText;
    TextView clockInOutText;
    TextView dayText;
    TextView extraRow;
    LinearLayout timeLayout;
    ConstraintLayout rootLayout;
    /**
     * The flags are fixed per holder, so a holder bound to a new item keeps its display mode.
     */
    boolean showDay = false, showExtraDetails = false, showFullDetails = false, treatLateAsAttended = false;
    SimpleDraweeView avatar;
    Context context;

    /**
     * The constructor only finds views and stores the flags; the click handler is attached in
     * setData. setData uses rootLayout and dayText, and timeLayout when showExtraDetails is set,
     * without null checks, so the layout must contain them.
     */
    public ShiftDetailVH(@NonNull View itemView, boolean showDay, boolean showExtraDetails, boolean showFullDetails,
                         boolean treatLateAsAttended, ShiftUserListAdapter.ShiftListItemClickListener clickListener,
                         Context context) {
        super(itemView);
        this.clickListener = clickListener;
        avatar = (SimpleDraweeView) itemView.findViewById(AppResources.id.sdv_shift_detail_user_avatar);
        roleText = (TextView) itemView.findViewById(AppResources.id.tv_shift_detail_role_name);
        userNameText = (TextView) itemView.findViewById(AppResources.id.tv_shift_detail_user_name);
        timeText = (TextView) itemView.findViewById(AppResources.id.tv_shift_detail_actual_start_end);
        statusText = (TextView) itemView.findViewById(AppResources.id.tv_shift_detail_status);
        clockInOutText = (TextView) itemView.findViewById(AppResources.id.tv_shift_detail_user_clockin_out);
        dayText = (TextView) itemView.findViewById(AppResources.id.tvShiftDay);
        extraRow = (TextView) itemView.findViewById(AppResources.id.tv_shift_location);
        shiftNameText = (TextView) itemView.findViewById(AppResources.id.tv_shift);
        jobTypeText = (TextView) itemView.findViewById(AppResources.id.tv_jobtype);
        designationDepartmentText = (TextView) itemView.findViewById(AppResources.id.tvUserDesDep);
        timeLayout = (LinearLayout) itemView.findViewById(AppResources.id.linearLayout2);
        rootLayout = (ConstraintLayout) itemView.findViewById(AppResources.id.container);
        this.showDay = showDay;
        this.showExtraDetails = showExtraDetails;
        this.showFullDetails = showFullDetails;
        this.context = context;
        this.treatLateAsAttended = treatLateAsAttended;
    }

    /**
     * Compares two millisecond instants from the minute field upward, so seconds and milliseconds
     * are ignored. The result is -1, 0 or 1, which getStatus tests for exactly. Example: a
     * clock-in at 09:00:40 against a start at 09:00:00 gives 0 and counts as on time.
     */
    private int compareStartAndClockInTime(long clockInTime, long startTime) {
        return DateTimeComparator.getInstance(DateTimeFieldType.minuteOfHour()).compare(clockInTime, startTime);
    }

    private String getActualStartEndString(ShiftDetailUserListItem item) {
        return getActualStartEndString(item, false);
    }

    /**
     * Builds clock-in - clock-out, with NOW while the clock-out is still 0. No clock-in gives an
     * empty string, which setData uses to hide the line.
     */
    private String getClockInOutString(ShiftDetailUserListItem shiftDetailUserListItem) {
        if (shiftDetailUserListItem.getClockIn() != 0) {
            return (TimeUtils.getTimeInString(shiftDetailUserListItem.getClockIn())
                    + " - " + (shiftDetailUserListItem.getClockOut() == 0 ?
                    "NOW" : TimeUtils.getTimeInString(shiftDetailUserListItem.getClockOut())));
        } else {
            return "";
        }
    }

    /**
     * The values am and pm map to their half-day labels. Any other value, including an empty one,
     * maps to the all-day label.
     */
    private String getHalfDayLeaveType(String type) {
        String leaveType = "";
        if (type.equals("am")) {
            leaveType = context.getString(AppResources.string.leave_type_am);
        } else if (type.equals("pm")) {
            leaveType = context.getString(AppResources.string.leave_type_pm);
        } else {
            leaveType = context.getString(AppResources.string.leave_type_all_day);
        }
        return leaveType;
    }

    /**
     * Returns the planned time range only when a start time exists and is not at hour 0, minute 0.
     * Calendar.HOUR is the 12-hour field, so starts at 00:00 and at 12:00 both give an empty
     * string, as do a null item and a start of 0.
     */
    private String getLeaveTimeIfValid(ShiftDetailUserListItem item) {
        String leaveString = "";
        if (item != null) {
            if (item.getStartTime() == 0) {
                leaveString = "";
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(item.getStartTime());
                int hours = cal.get(Calendar.HOUR);
                int min = cal.get(Calendar.MINUTE);
                if (hours > 0 || min > 0) {
                    leaveString = getActualStartEndString(item);
                } else {
                    leaveString = "";
                }
            }
        }
        return leaveString;
    }

    /**
     * Status comes from clock-in against start or, with no clock-in, from end against now, all at
     * minute precision. A clock-in at or before the start is attended; a later one is late, or
     * attended when treatLateAsAttended is set. Without a clock-in, an end still ahead is
     * scheduled and a past end is absent, while an end in the current minute leaves the status
     * empty. Example: start 09:00 and clock-in 09:05 give late.
     */
    private String getStatus(ShiftDetailUserListItem shiftDetailUserListItem) {
        String status = "";
        if (shiftDetailUserListItem.getClockIn() != 0 && (compareStartAndClockInTime(shiftDetailUserListItem.getClockIn(), shiftDetailUserListItem.getStartTime()) == -1 || compareStartAndClockInTime(shiftDetailUserListItem.getClockIn(), shiftDetailUserListItem.getStartTime()) == 0)) {
            status = context.getString(AppResources.string.shift_attended);
        } else if (compareStartAndClockInTime(shiftDetailUserListItem.getClockIn(), shiftDetailUserListItem.getStartTime()) == 1) {
            if (treatLateAsAttended) {
                status = context.getString(AppResources.string.shift_attended);
            } else {
                status = context.getString(AppResources.string.shift_late);
            }
        } else if (shiftDetailUserListItem.getClockIn() == 0) {
            if (compareStartAndClockInTime(shiftDetailUserListItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == 1) {
                status = context.getString(AppResources.string.shift_scheduled);
            } else if (compareStartAndClockInTime(shiftDetailUserListItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == -1) {
                status = context.getString(AppResources.string.shift_absent);
            }
        }
        return status;

    }

    /**
     * Follows the same order of checks as getStatus, but compares raw milliseconds and returns
     * fixed English labels.
     */
    private String getStatus_(ShiftDetailUserListItem shiftDetailUserListItem) {
        String status = "";
        if (shiftDetailUserListItem.getClockIn() != 0 && shiftDetailUserListItem.getClockIn() <= shiftDetailUserListItem.getStartTime()) {
            status = "Attended";
        } else if (shiftDetailUserListItem.getClockIn() > shiftDetailUserListItem.getStartTime()) {
            status = "Late";
        } else if (shiftDetailUserListItem.getClockIn() == 0) {
            if (shiftDetailUserListItem.getEndTime() > Calendar.getInstance().getTimeInMillis()) {
                status = "Scheduled";
            } else if (shiftDetailUserListItem.getEndTime() < Calendar.getInstance().getTimeInMillis()) {
                status = "Absent";
            }
        }
        return status;

    }

    /**
     * Loads the remote avatar when a URL is present, logging any load error. Otherwise it draws
     * the user's initials as a round image colored by those initials, and falls back to
     * defaultImage when the name is null or yields no initials.
     */
    private void setProfileAvatar(ShiftDetailUserListItem userItem, int defaultImage, SimpleDraweeView
            profileImage) {
        if (userItem.getAvatar() != null && !userItem.getAvatar().isEmpty()) {
            try {
                ImageLoaderUtils.setProgressiveProImage(profileImage, userItem.getAvatar(), defaultImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String userInitial = "";
            if (userItem.getUserName() != null) {
                userInitial = AppUtils.getNameInitials(userItem.getUserName());
            }
            if (userInitial.equals("")) {
                profileImage.setImageResource(defaultImage);
            } else {
                int color = ColorGenerator.MATERIAL.getColor(userInitial);
                TextDrawable drawable = TextDrawable.builder().buildRound(userInitial, color);
                profileImage.setImageDrawable(drawable);
            }
        }
    }

    /**
     * The role line is hidden when the helper yields no name, so rows without roles collapse it.
     */
    private void setRolesName(ShiftDetailUserListItem item) {
        String name = ShiftDetailHelper.Companion.getShiftRoleName(item.getRoles());
        if (roleText != null) {
            if (name == null || name.isEmpty()) {
                roleText.setVisibility(View.GONE);
            } else {
                roleText.setVisibility(View.VISIBLE);
                roleText.setText(name);
            }
        }
    }

    public void setData(ShiftDetailUserListItem userItem) {
        // The listener is replaced on every bind so that it captures this item; the position is
        // read at tap time.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onShiftItemClicked(userItem, getAdapterPosition());
                }
            }
        });
        userNameText.setText(userItem.getUserName());

        setRolesName(userItem);

        // An empty span, meaning there is no clock-in, hides the clock line.
        if (!getClockInOutString(userItem).equalsIgnoreCase("")) {
            clockInOutText.setVisibility(View.VISIBLE);
            clockInOutText.setText(getClockInOutString(userItem));
        } else {
            clockInOutText.setVisibility(View.GONE);
        }

        // A non-empty leave type marks the person as on leave. Unless full details are on, the
        // status slot shows the half-day label in red. With full details the status is hidden and
        // the label moves to the shift name line further down.
        if (userItem.getLeaveType() != null && !userItem.getLeaveType().isEmpty()) {
            if (statusText != null && showFullDetails == false) {
                statusText.setText(getHalfDayLeaveType(userItem.getHalfDayLeaveType()));
                statusText.setTextColor(Color.parseColor("#BB2222"));
                statusText.setAllCaps(false);
                statusText.setVisibility(View.VISIBLE);
            } else {
                if (statusText != null) {
                    statusText.setVisibility(View.GONE);
                }
            }
            if (shiftNameText != null) {
                shiftNameText.setVisibility(View.GONE);
            }
        } else {
            if (shiftNameText != null) {
                shiftNameText.setVisibility(View.VISIBLE);
            }
            // Not on leave: the status text is colored by matching it against the same localized
            // strings getStatus returns. An empty status matches none of them and keeps whatever
            // color the view already had.
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getStatus(userItem));

                if (getStatus(userItem).equalsIgnoreCase(context.getString(AppResources.string.shift_attended))) {
                    statusText.setTextColor(Color.parseColor("#069B87"));
                } else if (getStatus(userItem).equalsIgnoreCase(context.getString(AppResources.string.shift_late))) {
                    statusText.setTextColor(Color.parseColor("#FB712B"));
                } else if (getStatus(userItem).equalsIgnoreCase(context.getString(AppResources.string.shift_scheduled))) {
                    statusText.setTextColor(Color.parseColor("#7A7A7A"));
                } else if (getStatus(userItem).equalsIgnoreCase(context.getString(AppResources.string.shift_absent))) {
                    statusText.setTextColor(Color.parseColor("#BB2222"));
                }
            }
        }
        // From here on the leave type is read without a null check, so it must be non-null. With
        // either detail flag and a leave type, the time slot shows the leave type in red;
        // otherwise it shows the planned start - end range in the secondary color.
        if (timeText != null) {
            if (showExtraDetails == true && !userItem.getLeaveType().isEmpty()) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(userItem.getLeaveType());
                timeText.setTextColor(Color.parseColor("#BB2222"));
            } else if (showFullDetails && !userItem.getLeaveType().isEmpty()) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(userItem.getLeaveType());
                timeText.setTextColor(Color.parseColor("#BB2222"));
            } else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setTextColor(context.getResources().getColor(AppResources.color.secondaryTextColor));
                timeText.setText(getActualStartEndString(userItem));
            }
        }
        setProfileAvatar(userItem, AppResources.drawable.placeholderpattern, avatar);
        if (showFullDetails) {

            // Shift name shows only when not on leave. On leave the line holds the half-day leave
            // type.
            if (shiftNameText != null && !userItem.getsN().isEmpty() && userItem.getLeaveType().isEmpty()) {
                shiftNameText.setVisibility(View.VISIBLE);
                shiftNameText.setText(userItem.getsN());
            } else if (shiftNameText != null && userItem.getLeaveType().isEmpty()) {
                shiftNameText.setVisibility(View.GONE);
            } else {
                if (shiftNameText != null) {
                    shiftNameText.setText(getHalfDayLeaveType(userItem.getHalfDayLeaveType()));
                    shiftNameText.setVisibility(View.VISIBLE);
                }
            }

            // Designation and department are joined as, for example, Nurse | ICU when both exist.
            // Either one is shown alone when only it exists, and the line is hidden when neither
            // does. Both must be non-null.
            if (designationDepartmentText != null && !userItem.getDes().isEmpty() && !userItem.getDep().isEmpty()) {
                designationDepartmentText.setVisibility(View.VISIBLE);
                designationDepartmentText.setText(userItem.getDes() + " | " + userItem.getDep());
            } else if (designationDepartmentText != null && !userItem.getDes().isEmpty()) {
                designationDepartmentText.setVisibility(View.VISIBLE);
                designationDepartmentText.setText(userItem.getDes());
            } else if (designationDepartmentText != null && !userItem.getDep().isEmpty()) {
                designationDepartmentText.setVisibility(View.VISIBLE);
                designationDepartmentText.setText(userItem.getDep());
            } else {
                if (designationDepartmentText != null) {
                    designationDepartmentText.setVisibility(View.GONE);
                }
            }

            // The job type line shows only for a non-empty job name.
            if (jobTypeText != null && !userItem.getjN().isEmpty()) {
                jobTypeText.setVisibility(View.VISIBLE);
                jobTypeText.setText(userItem.getjN());
            } else {
                if (jobTypeText != null) {
                    jobTypeText.setVisibility(View.GONE);
                }
            }
        }

        // Extra-details mode replaces the time block with the extra row, plus an optional day
        // header built from the start time, such as Mon, Mar 05 when TimeUtils names the day Mon.
        // If the date read fails, the date part is empty and the weekday comes from the current
        // time.
        if (showExtraDetails) {
            timeLayout.setVisibility(View.GONE);
            if (extraRow != null) {
                extraRow.setVisibility(View.VISIBLE);
            }
            if (showDay) {
                dayText.setVisibility(View.VISIBLE);
                String day = "";
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTimeInMillis(userItem.getStartTime());
                    String date = DateFormat.format("MMM dd", cal.getTimeInMillis()).toString();
                    day = date;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String dayOfWeek = TimeUtils.getDayName(avatar.getContext(), cal.get(Calendar.DAY_OF_WEEK));
                dayText.setText(String.format("%s, %s", dayOfWeek, day));
            } else {
                dayText.setVisibility(View.GONE);
            }
        } else {
            dayText.setVisibility(View.GONE);
            if (extraRow != null) {
                extraRow.setVisibility(View.GONE);
            }
        }


        // In the plain layout with late counted as attended, the clock line is hidden, overriding
        // the visibility set earlier in this method.
        if ((showExtraDetails == false && showFullDetails == false) && treatLateAsAttended == true) {
            if (clockInOutText != null) {
                clockInOutText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins the start and end times with a spaced dash, and a time of 0 becomes an empty side.
     * With only an end time the text starts with the dash, and with neither time it is just the
     * dash with its spaces.
     */
    private String getActualStartEndString(ShiftDetailUserListItem shiftDetailUserListItem, boolean shortName) {
        return ((shiftDetailUserListItem.getStartTime() == 0
                ? ""
                : TimeUtils.getTimeInString(shiftDetailUserListItem.getStartTime())) + "")
                + " - " +
                (shiftDetailUserListItem.getEndTime() == 0 ?
                        "" :
                        "" + TimeUtils.getTimeInString(shiftDetailUserListItem.getEndTime()));
    }
}
