/*
 * Binds one labor type row in a RecyclerView: a text label plus a spinner offering counts from 0
 * to 100. The spinner starts on the item's current count, and each selection writes the chosen
 * number straight back into the bound TaskLaborType, so the model object is changed in place.
 */
package app.labor.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;

import java.util.ArrayList;
import java.util.List;

public class LaborTypeViewHolder extends RecyclerView.ViewHolder {
    private TextView laborTypeText;
    private AppCompatSpinner countSpinner;
    private Context context;

    public LaborTypeViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        context = itemView.getContext();
    }

    private void bindViews(View itemView) {
        laborTypeText = (TextView) itemView.findViewById(R.id.tvLaborType);
        countSpinner = (AppCompatSpinner) itemView.findViewById(R.id.spCnt);
    }

    public void bind(final TaskLaborType taskLaborType){
        laborTypeText.setText(taskLaborType.getLaborType());
        bindCountSpinner(taskLaborType);
    }

    private void bindCountSpinner(final TaskLaborType taskLaborType){
        // A new adapter and listener are installed on every bind, so a recycled holder never
        // writes to the previously bound TaskLaborType.
        ArrayAdapter<String> countAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, buildCountOptions());
        countAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countSpinner.setAdapter(countAdapter);
        // The option at index n is the string for n, so the count doubles as the index; for
        // example, a count of 5 selects "5". The cast truncates the count to an int.
        countSpinner.setSelection((int) taskLaborType.getCount());
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every option is a plain decimal string, so parsing it back to an int always
                // succeeds and yields the selected index.
                String count = parent.getItemAtPosition(position).toString();
                int countInt = Integer.valueOf(count);
                taskLaborType.setCount(countInt);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // spinner options "0" to "100"
    private List<String> buildCountOptions() {
        List<String> countOptions = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            countOptions.add(String.valueOf(i));
        }
        return countOptions;
    }
}
