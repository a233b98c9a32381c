package com.renrirel.knownuggetssdk.adapters.taskAndIssue.status.viewHolder;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskStatus;

import java.util.Calendar;
import java.util.Locale;

public class TaskStatusVH extends BaseVH {

    private TextView tvUserName;
    private TextView tvCreatedAt;
    private TextView tvStatus;

    /**
     * Inflater Constructor
     *
     * @param itemView container itemView instance (parent)
     */
    public TaskStatusVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        tvUserName = itemView.findViewById(R.id.tvUserName);
        tvCreatedAt = itemView.findViewById(R.id.tvCreatedAt);
        tvStatus = itemView.findViewById(R.id.tvStatus);
    }

    /**
     * Method to set createdAt in textView
     *
     * @param createdAt current createdAt
     */
    private void setDateTime(long createdAt) {
        // A timestamp of zero or less hides the field with INVISIBLE rather than GONE, so the row
        // keeps its height.
        if (createdAt > 0) {
            try {
                Calendar tmp = Calendar.getInstance(Locale.ENGLISH);
                tmp.setTimeInMillis(createdAt);
                String date = DateFormat.format("dd MMM yyyy", tmp).toString();
                // The output looks like "dd MMM yyyy at hh:mm AM". A lowercase am or pm marker is
                // raised to upper case.
                String time = DateFormat.format("hh:mm a", tmp).toString().replace("am", "AM").replace("pm", "PM");
                tvCreatedAt.setVisibility(View.VISIBLE);
                tvCreatedAt.setText(String.format("%s at %s", date, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tvCreatedAt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to set task status
     *
     * @param status task status
     */
    private void setStatus(String status) {
        // Matching ignores case, and "Completed" and "Done" share one label. Any other value, or a
        // null or empty one, leaves the label empty with no background.
        tvStatus.setText("");
        tvStatus.setBackground(null);
        if (status != null && !status.isEmpty()) {
            if (status.equalsIgnoreCase("Started")) {
                tvStatus.setText(R.string.started);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
                tvStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rect_bg_orange_3dp));
            } else if (status.equalsIgnoreCase("Paused")) {
                tvStatus.setText(R.string.paused);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
                tvStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rect_bg_yellow));
            } else if (status.equalsIgnoreCase("Completed") || status.equalsIgnoreCase("Done")) {
                tvStatus.setText(R.string.completed);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
                tvStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rect_bg_green));
            } else if (status.equalsIgnoreCase("Received")) {
                // "Received" is shown as the not-started label.
                tvStatus.setText(R.string.not_started);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText));
                tvStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rect_bg_gray));
            }
        }
    }

    /**
     * Method to set up UI
     *
     * @param taskStatus task status instance
     */
    public void setTaskStatus(TaskStatus taskStatus) {
        // A null or empty name clears the text. The name is trimmed before
        // display.
        if (taskStatus.getUserName() != null && !taskStatus.getUserName().isEmpty()) {
            tvUserName.setText(taskStatus.getUserName().trim());
        } else {
            tvUserName.setText("");
        }
        setDateTime(taskStatus.getCreatedAt());
        setStatus(taskStatus.getEvent());
    }

}
