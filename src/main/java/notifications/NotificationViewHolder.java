/*
 * Renders one notification row: bind stores the item and listener, fills the message, author and
 * date lines according to the notification's type and sub type, then sets the type label and bell
 * icon and applies read or unread styling. Shift notifications of sub type shift or leave draw on
 * the nugget payload (slot name, location, start and end times, leave type) and fall back to the
 * plain message, sender name and creation date when those fields are missing. A tap on the row
 * layout is passed to the stored listener with the item and its adapter position, so bind must run
 * before a click can report anything. Child views are looked up once in the constructor and reused
 * on every rebind.
 */
package notifications;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Notification;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import notification.NotificationAdapter;
import recycler.ContextViewHolder;

import java.util.Calendar;
import java.util.Locale;

/**
 * Keeps the row's views between bindings and is itself the click listener for the row layout, so
 * one instance handles both display and tap reporting.
 */
public class NotificationViewHolder extends ContextViewHolder implements View.OnClickListener {
    private Context context;
    private ConstraintLayout itemLayout;
    private TextView authorText;
    private TextView typeText;
    private TextView messageText;
    private TextView dateText;
    private ImageView bellIcon;
    private View unreadIndicator;

    /**
     * The item and listener from the latest bind call; onClick reads both, so they always match
     * whatever row this holder is currently showing.
     */
    private NotificationListItem notificationItem;
    private NotificationAdapter.OnNotificationActionListener listener;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        bindViews(itemView);
    }

    /**
     * Resolves each child view by resource id once. Only the row layout gets a click listener, and
     * onClick checks for that same id. Later code checks typeText, bellIcon, unreadIndicator and
     * itemLayout for null before using them, but itemLayout is dereferenced here without a check,
     * so the inflated layout must contain it.
     */
    private void bindViews(View v) {
        itemLayout = v.findViewById(AppResources.id.clItem);
        authorText = v.findViewById(AppResources.id.authorName);

        messageText = v.findViewById(AppResources.id.message_items);
        bellIcon = v.findViewById(AppResources.id.ivBellIcon);
        dateText = v.findViewById(AppResources.id.datetime);
        unreadIndicator = v.findViewById(AppResources.id.vUnRead);
        typeText = v.findViewById(AppResources.id.tvNotificationType);

        itemLayout.setOnClickListener(this);
    }

    /**
     * Unread rows get a tinted background and a visible unread marker. Read rows get a different
     * fixed background, and the marker is set to GONE so it takes no space. Both branches set both
     * properties, so a recycled row never keeps the previous item's styling.
     */
    private void updateReadState(Notification notificationModel) {
        if (!notificationModel.getRead()) {
            if (itemLayout != null)
                itemLayout.setBackgroundColor(Color.parseColor("#1400c1b2"));
            if (unreadIndicator != null)
                unreadIndicator.setVisibility(View.VISIBLE);

        } else {
            if (itemLayout != null)
                itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            if (unreadIndicator != null)
                unreadIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The position is read with getAdapterPosition at click time rather than stored at bind
        // time, so it reflects where the row sits when tapped. With no listener set, the tap does
        // nothing.
        if (v.getId() == AppResources.id.clItem) {
            if (listener != null) listener.onNotificationItemClicked(notificationItem, getAdapterPosition());
        }
    }

    /**
     * The item and listener are stored before the null check, so after a bind with a null item a
     * click reports null, while the views keep whatever the previous item put in them.
     */
    public void bind(NotificationListItem notificationListItem, NotificationAdapter.OnNotificationActionListener listener) {
        this.notificationItem = notificationListItem;
        this.listener = listener;
        if (notificationListItem != null) {
            // The constant is on the left, so a null type does not throw here and falls through to
            // the generic layout. For new_shift, the sub type selects one of three layouts.
            if ("new_shift".equalsIgnoreCase(notificationListItem.getNotification().getType())) {
                if (notificationListItem.getNotification().getSubType().equalsIgnoreCase("shift")) {
                    // A null slot name falls back to the notification message. An empty but
                    // non-null slot name is still used and leaves the main line blank.
                    if (notificationListItem.getNotification().getNuggetPayload().getSlotName() != null)
                        messageText.setText(notificationListItem.getNotification().getNuggetPayload().getSlotName());
                    else
                        messageText.setText(notificationListItem.getNotification().getMessage());
                    // Location replaces the author line only when it is non-null and non-empty.
                    // Otherwise the sender's name is shown, or an empty line if there is no usable
                    // sender.
                    if (notificationListItem.getNotification().getNuggetPayload().getLocation() != null && !notificationListItem.getNotification().getNuggetPayload().getLocation().isEmpty())
                        authorText.setText(notificationListItem.getNotification().getNuggetPayload().getLocation());
                    else
                        setSenderName(notificationListItem);
                    // A range is shown only when both times are non-zero, and a zero in either
                    // falls back to the creation date. The start part carries weekday, day, month
                    // and time, while the end part carries only the time, joined by a bare dash,
                    // for example "... 09:00 AM-05:00 PM".
                    if (notificationListItem.getNotification().getNuggetPayload().getStartTime() != 0 && notificationListItem.getNotification().getNuggetPayload().getEndTime() != 0) {
                        String startTime = TimeUtils.getFormattedDate(notificationListItem.getNotification().getNuggetPayload().getStartTime(), "E dd MMM, hh:mm a");
                        String endTime = TimeUtils.getFormattedDate(notificationListItem.getNotification().getNuggetPayload().getEndTime(), "hh:mm a");
                        // Visibility is restored explicitly because the leave branch hides this
                        // line and the same holder may have shown a leave row before.
                        dateText.setVisibility(View.VISIBLE);
                        dateText.setText(startTime + "-" + endTime);
                    } else {
                        setDateTime(notificationListItem);
                    }
                } else if (notificationListItem.getNotification().getSubType().equalsIgnoreCase("leave") || notificationListItem.getNotification().getSubType().equalsIgnoreCase("leave_deleted")) {
                    // Leave rows hide the date line and put the leave's start day in the author
                    // line instead.
                    dateText.setVisibility(View.GONE);
                    if (notificationListItem.getNotification().getNuggetPayload().getLeaveType() != null && !notificationListItem.getNotification().getNuggetPayload().getLeaveType().isEmpty()) {
                        messageText.setText(notificationListItem.getNotification().getNuggetPayload().getLeaveType());
                    } else {
                        messageText.setText(notificationListItem.getNotification().getMessage());
                    }
                    // The start time is formatted as day only (weekday, day, month). With a zero
                    // start time, the sender and creation date are shown instead, and setDateTime
                    // makes the date line visible again after it was hidden above.
                    if (notificationListItem.getNotification().getNuggetPayload().getStartTime() != 0) {
                        String startOffDate = TimeUtils.getFormattedDate(notificationListItem.getNotification().getNuggetPayload().getStartTime(), "E dd MMM");
                        authorText.setText(startOffDate);
                    } else {
                        setSenderName(notificationListItem);
                        setDateTime(notificationListItem);
                    }
                } else {
                    // Any other new_shift sub type uses the generic layout of sender name, message
                    // and creation date.
                    setSenderName(notificationListItem);
                    messageText.setText(notificationListItem.getNotification().getMessage());
                    setDateTime(notificationListItem);
                }
            } else {
                // Every type other than new_shift, including a null type, takes this same generic
                // layout.
                setSenderName(notificationListItem);
                messageText.setText(notificationListItem.getNotification().getMessage());
                setDateTime(notificationListItem);
            }
            // Label and icon depend only on the notification, not on the texts chosen above. Read
            // styling is applied last.
            updateTypeAndIcon(notificationListItem.getNotification());
            updateReadState(notificationListItem.getNotification());
        }
    }

    /**
     * Formats the creation time in the device's default time zone as "dd MMM yyyy at hh:mm a" and
     * shows the date line. The two replacements upper-case the marker when the formatter yields
     * lower case, so "09:30 pm" becomes "09:30 PM", and an already upper-case marker passes
     * through unchanged. If anything throws, the stack trace is printed and the date line keeps
     * its earlier text and visibility.
     */
    private void setDateTime(NotificationListItem notificationListItem) {
        try {
            final Calendar c = Calendar.getInstance(Locale.ENGLISH);
            c.setTimeInMillis(notificationListItem.getNotification().getCreatedAt());
            String createdTime = DateFormat.format("dd MMM yyyy", c).toString();
            String time = DateFormat.format("hh:mm a", c).toString();
            time = time.replace("am", "AM");
            time = time.replace("pm", "PM");
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(String.format("%s at %s", createdTime, time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSenderName(NotificationListItem notificationListItem) {
        // The author line shows the name only when a sender exists, the first name is non-empty
        // and the last name is non-null. An empty last name still yields "First " with a trailing
        // space. In every other case the author line is cleared, so a recycled row does not keep
        // the previous sender.
        if (notificationListItem.getSender() != null && notificationListItem.getSender().getFirstName() != null && !notificationListItem.getSender().getFirstName().isEmpty() && notificationListItem.getSender().getLastName() != null) {
            authorText.setText(notificationListItem.getSender().getFirstName() + " " + notificationListItem.getSender().getLastName());
        } else {
            authorText.setText("");
        }
    }

    /**
     * Chooses the type label and bell drawable from the type first, then the sub type, all
     * compared case-insensitively. When the type is null nothing is changed, so the row keeps the
     * label and icon from its previous binding. Each branch checks typeText and bellIcon for null,
     * so a layout lacking either view still binds.
     */
    private void updateTypeAndIcon(Notification notificationModel) {
        if (notificationModel.getType() != null) {
            // Logs every non-null type at debug level under the tag notificationType before
            // matching.
            Log.d("notificationType", "" + notificationModel.getType());
            // Shared nuggets: training and quiz get their own labels with the course bell, task
            // and survey reuse the task and poll labels and bells, and any other sub type is shown
            // as an announcement, or as a mention when isMentioned is true.
            if (notificationModel.getType().equalsIgnoreCase("new_nugget_shared")) {
                if (notificationModel.getSubType().equalsIgnoreCase("training")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_training_shared);
                    if (bellIcon != null)
                        bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_new_course));
                } else if (notificationModel.getSubType().equalsIgnoreCase("quiz")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_quiz_shared);
                    if (bellIcon != null)
                        bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_new_course));
                } else if (notificationModel.getSubType().equalsIgnoreCase("task")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.new_task_assigned);
                    if (bellIcon != null)
                        bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_task));
                } else if (notificationModel.getSubType().equalsIgnoreCase("survey")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.new_poll);
                    if (bellIcon != null)
                        bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_poll));
                } else {
                    if (notificationModel.isMentioned()) {
                        if (typeText != null)
                            typeText.setText(AppResources.string.you_were_mentioned_in_an_announcement);
                    } else {
                        if (typeText != null)
                            typeText.setText(AppResources.string.new_announcement);
                    }
                    if (bellIcon != null)
                        bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_announcement));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("new_form_shared")) {
                // Each listed form sub type picks its own label, and any other sub type shows the
                // generic form-shared label. The forms bell is set once after the chain, so every
                // form notification gets it.
                if (notificationModel.getSubType().equalsIgnoreCase("approved")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_form_approved);
                } else if (notificationModel.getSubType().equalsIgnoreCase("rejected")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_form_rejected);
                } else if (notificationModel.getSubType().equalsIgnoreCase("submitted")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_form_response_submitted);
                } else if (notificationModel.getSubType().equalsIgnoreCase("received")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_form_response_received);
                } else if (notificationModel.getSubType().equalsIgnoreCase("suspended")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_form_suspended);
                } else if (notificationModel.getSubType().equalsIgnoreCase("released")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_form_released);
                } else if (notificationModel.getSubType().equalsIgnoreCase("logicNotify")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.form_trigger_alert);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_new_form_shared);
                }
                if (bellIcon != null)
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_forms));
            } else if (notificationModel.getType().equalsIgnoreCase("new_shift")) {
                // Same sub types as in bind: leave and leave_deleted get their own labels, and
                // everything else, including shift, is labelled as a new shift. All of them use
                // the shift bell.
                if (notificationModel.getSubType().equalsIgnoreCase("leave")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_leave_assigned);
                } else if (notificationModel.getSubType().equalsIgnoreCase("leave_deleted")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_leave_removed);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.new_shift_assigned);
                }
                if (bellIcon != null)
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_shift));
            } else if (notificationModel.getType().equalsIgnoreCase("new_issue_shared")) {
                if (typeText != null)
                    typeText.setText(AppResources.string.new_issue_assigned);
                if (bellIcon != null)
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_issue));
            } else if (notificationModel.getType().equalsIgnoreCase("new_task_shared")) {
                if (typeText != null)
                    typeText.setText(AppResources.string.new_task_assigned);
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_task));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("new_poll_shared")) {
                if (typeText != null)
                    typeText.setText(AppResources.string.new_poll);
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_poll));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("new_course_shared")) {
                // new_course_shared and new_lms_shared show the same label and course bell.
                // lms_reminder keeps that bell but uses a reminder label.
                if (typeText != null)
                    typeText.setText(AppResources.string.kn_new_course);
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_new_course));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("new_lms_shared")) {
                if (typeText != null)
                    typeText.setText(AppResources.string.kn_new_course);
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_new_course));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("lms_reminder")) {
                if (typeText != null)
                    typeText.setText(AppResources.string.kn_course_reminder);
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_new_course));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("leave_update")) {
                // Leave, overtime and attendance updates follow one pattern: approved and rejected
                // have their own labels, and any other sub type is treated as a new request. Leave
                // has its own bell, while overtime and attendance reuse the shift bell.
                if (notificationModel.getSubType().equalsIgnoreCase("approved")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_leave_approved);
                } else if (notificationModel.getSubType().equalsIgnoreCase("rejected")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_leave_rejected);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_new_leave_request);
                }
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_leave));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("overtime_update")) {
                if (notificationModel.getSubType().equalsIgnoreCase("approved")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_overtime_request_approved);
                } else if (notificationModel.getSubType().equalsIgnoreCase("rejected")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_overtime_request_rejected);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_new_overtime_request);
                }
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_shift));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("edit_attendance_update")) {
                if (notificationModel.getSubType().equalsIgnoreCase("approved")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_attendance_request_approved);
                } else if (notificationModel.getSubType().equalsIgnoreCase("rejected")) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_attendance_request_rejected);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.kn_new_attendance_request);
                }
                if (bellIcon != null) {
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_shift));
                }
            } else if (notificationModel.getType().equalsIgnoreCase("new_bites_shared")) {
                // Bites are labelled exactly like announcements, switching to the mention label
                // when isMentioned is true.
                if (notificationModel.isMentioned()) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.you_were_mentioned_in_an_announcement);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.new_announcement);
                }
                if (bellIcon != null)
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_announcement));
            } else if (notificationModel.getType().equalsIgnoreCase("new_lms_library_shared")) {
                if (typeText != null)
                    typeText.setText(AppResources.string.new_library);
                if (bellIcon != null)
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_library));
            } else {
                // Any unrecognised non-null type falls back to the announcement or mention label
                // with the announcement bell, so an unknown type still shows a label and icon.
                if (notificationModel.isMentioned()) {
                    if (typeText != null)
                        typeText.setText(AppResources.string.you_were_mentioned_in_an_announcement);
                } else {
                    if (typeText != null)
                        typeText.setText(AppResources.string.new_announcement);
                }
                if (bellIcon != null)
                    bellIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_bell_announcement));
            }

        }
    }


}
