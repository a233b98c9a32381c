/*
 * Feeds a ListView in which each row shows a labor type with a spinner for choosing its count from
 * 0 to 100. Choosing a value writes it straight into that row's TaskLaborType, so the list passed
 * to setTaskLaborTypes is edited in place. getTaskLaborTypes later returns just the types whose
 * count is above zero. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.labor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

public class LaborCountAdapter extends BaseAdapter {

    private List<TaskLaborType> taskLaborTypes;

    @Override
    public int getCount() {
        return taskLaborTypes != null ? taskLaborTypes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return taskLaborTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    public List<TaskLaborType> getTaskLaborTypes() {
        List<TaskLaborType> filtered = new ArrayList<>();
        // Types with a count of 0 are dropped. The returned list is new, but it holds the same
        // TaskLaborType objects.
        for (TaskLaborType laborType : taskLaborTypes) {
            if (laborType.getCount() > 0) {
                filtered.add(laborType);
            }
        }
        return filtered;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and searched with findViewById; a recycled row gets its
        // holder back from the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.labor_count_list_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tvLaborType.setText(taskLaborTypes.get(i).getLaborType());
        setCountSpinner(viewGroup.getContext(), viewHolder, taskLaborTypes.get(i));
        return view;
    }

    public void setTaskLaborTypes(List<TaskLaborType> taskLaborTypes) {
        this.taskLaborTypes = taskLaborTypes;
    }

    public class ViewHolder {
        TextView tvLaborType;
        AppCompatSpinner spCnt;

        public ViewHolder(View view) {
            tvLaborType = view.findViewById(R.id.tvLaborType);
            spCnt = view.findViewById(R.id.spCnt);
        }
    }

    private List<String> getCountList() {
        List<String> counts = new ArrayList<>();
        // Entry i holds the text of i, so a spinner position equals the count it shows, across 101
        // entries from 0 to 100.
        for (int i = 0; i <= 100; i++) {
            counts.add(String.valueOf(i));
        }
        return counts;
    }

    private void setCountSpinner(Context context, final ViewHolder holdr, final TaskLaborType taskLaborType) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, getCountList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holdr.spCnt.setAdapter(adapter);
        // Since position equals count, a stored count of 3 selects entry "3". The count has to lie
        // between 0 and 100 to match an entry.
        holdr.spCnt.setSelection((int) taskLaborType.getCount());
        // The listener is replaced on every bind, so a recycled spinner writes into the
        // TaskLaborType its row now shows.
        holdr.spCnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Parses the chosen entry back to a number: position 7 holds "7", which becomes a
                // count of 7.
                int count = Integer.valueOf(adapterView.getItemAtPosition(i).toString());
                taskLaborType.setCount(count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
