/*
 * Fills a task-status row with three views: the user name, when the status was created, and a
 * colored status badge. bind handles the name itself and hands the timestamp and the event string
 * to two helpers. Each helper sets or clears its own view, since a recycled row may still show the
 * previous task's values.
 */
package ui.taskstatus;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskStatus;

import recycler.ContextViewHolder;

import java.util.Calendar;
import java.util.Locale;

public class TaskStatusViewHolder extends ContextViewHolder {

    private TextView userNameView;
    private TextView createdAtView;
    private TextView statusView;

    public TaskStatusViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        userNameView = itemView.findViewById(AppResources.id.tvUserName);
        createdAtView = itemView.findViewById(AppResources.id.tvCreatedAt);
        statusView = itemView.findViewById(AppResources.id.tvStatus);
    }

    /**
     * A null or empty user name clears the name view.
     */
    public void bind(TaskStatus taskStatus) {
        // The emptiness check runs before trimming, so a name made only of spaces passes and is
        // shown as an empty string.
        if (taskStatus.getUserName()!=null && !taskStatus.getUserName().isEmpty()) {
            userNameView.setText(taskStatus.getUserName().trim());
        } else {
            userNameView.setText("");
        }
        showCreatedAt(taskStatus.getCreatedAt());
        showStatus(taskStatus.getEvent());
    }

    private void showCreatedAt(long createdAt) {
        // Zero or negative timestamps hide the view with INVISIBLE, which keeps its space in the
        // layout so the row does not shift.
        if (createdAt >0){
            try {
                // The epoch time in milliseconds is rendered as a day-month-year date and a
                // 12-hour time, joined as "<date> at <time>"; a lowercase am or pm marker is
                // upper-cased.
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(createdAt);
                String date = DateFormat.format("dd MMM yyyy", calendar).toString();
                String time = DateFormat.format("hh:mm a", calendar).toString()
                        .replace("am","AM")
                        .replace("pm","PM");
                createdAtView.setVisibility(View.VISIBLE);
                createdAtView.setText(String.format("%s at %s", date, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            createdAtView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Matching ignores case. "Done" and "Completed" share the completed badge, and "Received"
     * shows as not started. Any other value, null or empty leaves the badge empty with no
     * background.
     */
    private void showStatus(String event){
        // Clearing the text and background first means an unmatched event cannot keep the badge
        // from an earlier bind.
        statusView.setText("");
        statusView.setBackground(null);
        if ( event !=null && !event.isEmpty()){
            // All four branches use the same primary text color and differ only in label and
            // background drawable.
            if (event.equalsIgnoreCase("Started")){
                statusView.setText(AppResources.string.started);
                statusView.setTextColor(ContextCompat.getColor(getContext(),AppResources.color.colorPrimaryText));
                statusView.setBackground(ContextCompat.getDrawable(getContext(),AppResources.drawable.rect_bg_orange_3dp));
            }else if (event.equalsIgnoreCase("Paused")){
                statusView.setText(AppResources.string.paused);
                statusView.setTextColor(ContextCompat.getColor(getContext(),AppResources.color.colorPrimaryText));
                statusView.setBackground(ContextCompat.getDrawable(getContext(),AppResources.drawable.rect_bg_yellow));
            }else if (event.equalsIgnoreCase("Done") || event.equalsIgnoreCase("Completed")){
                statusView.setText(AppResources.string.completed);
                statusView.setTextColor(ContextCompat.getColor(getContext(),AppResources.color.colorPrimaryText));
                statusView.setBackground(ContextCompat.getDrawable(getContext(),AppResources.drawable.rect_bg_green));
            }else if (event.equalsIgnoreCase("Received")){
                statusView.setText(AppResources.string.not_started);
                statusView.setTextColor(ContextCompat.getColor(getContext(),AppResources.color.colorPrimaryText));
                statusView.setBackground(ContextCompat.getDrawable(getContext(),AppResources.drawable.rect_bg_gray));
            }
        }
    }

}
