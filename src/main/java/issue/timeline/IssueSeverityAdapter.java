/*
 * Lists IssueSeverity options with SeverityOptionHolder rows and marks as selected each option
 * whose name equals selectedName, ignoring case. The list is untyped, and every entry is cast to
 * IssueSeverity. setSeverities and setSelectedName only store their values, so the caller must
 * notify the adapter for the rows to reflect them.
 */
package issue.timeline;

import app.playback.SeverityOptionHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;

import java.util.List;

public class IssueSeverityAdapter extends RecyclerView.Adapter {
    private List severities;

    public void setSeverities(List severities) {
        this.severities = severities;
    }

    @Override
    public int getItemCount() {
        if (severities == null) {
            return 0;
        } else {
            return severities.size();
        }
    }

    public IssueSeverity getSeverity(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range, or the
        // list's own bounds check throws.
        if (severities != null && !severities.isEmpty()) {
            return (IssueSeverity) severities.get(position);
        } else {
            return null;
        }
    }

    private String selectedName;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SeverityOptionHolder severityOptionHolder = (SeverityOptionHolder) holder;
        // For example, with selectedName "high" a severity named "High" is bound as selected. With
        // a null selectedName, no row is selected.
        severityOptionHolder.bind((IssueSeverity) severities.get(position), ((IssueSeverity) severities.get(position)).getName().equalsIgnoreCase(selectedName));
    }

    @NonNull
    @Override
    public SeverityOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(AppResources.layout.issue_severity_list_item, parent, false);
        return new SeverityOptionHolder(view);
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }
}
