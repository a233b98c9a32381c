/*
 * Shows a list of task strings as numbered rows, and reuses each row's looked-up label through a
 * view tag.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.R;

import java.util.List;

public class TaskAdapter extends ArrayAdapter<String> {

    private List<String> taskData;

    public TaskAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        // Keeps the same list that was passed to the superclass, so getItem and getCount read the
        // caller's list directly.
        taskData = objects;
    }

    private class ViewHolder {
        private TextView taskName;

        public ViewHolder(View view) {
            taskName = view.findViewById(R.id.task_label);
        }

    }

    @Override
    public String getItem(int position) {
        return taskData.get(position);
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        String task = getItem(position);

        ViewHolder viewHolder;
        // Recycled rows already carry their ViewHolder as a tag, so only new rows are inflated and
        // have their label looked up.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.task_rowview, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Numbering starts at one, so position 0 with the task "Call client" shows "1. Call
        // client".
        viewHolder.taskName.setText(String.valueOf((position + 1)) + ". " + task);

        return convertView;
    }
}
