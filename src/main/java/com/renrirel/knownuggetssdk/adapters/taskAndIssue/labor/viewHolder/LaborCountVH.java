/*
 * Binds one labor-type row. It shows the type's name and a spinner of counts from 0 to 100, and it
 * writes the chosen count back into the TaskLaborType object. setLaborType is the entry point: it
 * sets the label, then builds a fresh spinner adapter, preselects the stored count and attaches a
 * listener that changes the model on each selection.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.labor.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

public class LaborCountVH extends RecyclerView.ViewHolder {

    private TextView tvLaborType;
    private AppCompatSpinner spCnt;

    /**
     * Taken from the item view in the constructor and read only when the spinner adapter is built.
     */
    private Context context;

    public LaborCountVH(@NonNull View itemView) {
        super(itemView);
        initViews(itemView);
        context = itemView.getContext();
    }

    /**
     * Builds the 101 strings "0" through "100". Position i holds String.valueOf(i), so a list
     * index equals the count it shows, which the preselection and the listener rely on.
     */
    private List<String> getCountList() {
        List<String> countList = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            countList.add(String.valueOf(i));
        }
        return countList;
    }

    private void initViews(@NonNull View itemView) {
        tvLaborType = itemView.findViewById(R.id.tvLaborType);
        spCnt = itemView.findViewById(R.id.spCnt);
    }

    private void setCountSpinner(final TaskLaborType laborType) {
        ArrayAdapter<String> countAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                getCountList());
        countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCnt.setAdapter(countAdapter);
        // Because index equals value, a stored count of 7 selects position 7. The count is cast to
        // int and must lie within 0 to 100 to match an item.
        spCnt.setSelection((int) laborType.getCount());
        spCnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the selected label back to a number, for example position 12 gives "12"
                // and then 12, and stores it on the model.
                int cnt = Integer.valueOf(parent.getItemAtPosition(position).toString());
                laborType.setCount(cnt);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setLaborType(TaskLaborType laborType) {
        tvLaborType.setText(laborType.getLaborType());
        setCountSpinner(laborType);
    }

}
