/*
 * Builds a tool menu whose entries depend on the signed-in user. Admin status adds an
 * attendance-report entry, a database flag adds a nearby entry, a stored user setting adds logs,
 * and fixed entries follow. The constructor requires the hosting context to implement the listener
 * and chains the two async checks. Only after both finish does it call setupList, which fills the
 * labels and attaches the adapter. Taps go through toolSelected, which maps the label at the
 * tapped position back to one listener callback by comparing text, so the order of toolLabels is
 * the order shown.
 */
package com.renrirel.knownuggetssdk.views.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;

public class ToolsView extends LinearLayout {

    /**
     * Callbacks for each selectable tool; the host context itself must implement this.
     */
    public interface OnToolSelectedListener {
        void attendanceSelected();

        void chatSelected();

        void checklistsSelected();

        void attendanceReportSelected();

        void nearBySelected();

        void creditSelected();
    }

    /**
     * Labels in display order; it is also the adapter's backing list, so a clicked position
     * indexes straight into it.
     */
    private ArrayList toolLabels = new ArrayList();
    private OnToolSelectedListener listener;

    public ToolsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Fails at construction if the host context cannot receive the callbacks.
        if (context instanceof OnToolSelectedListener) {
            listener = (OnToolSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnToolSelectionListener");
        }

        // When not authenticated, nothing is inflated and no list is built, so the view stays
        // empty.
        if (Helper.isAuthenticated(getContext())) {

            Helper.isAdmin(getContext()).continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<Boolean> task) throws Exception {
                    // A failed admin lookup ends the chain early with false, so the beacon check
                    // is skipped and "Nearby" is not added.
                    if (task.isFaulted()) {
                        return Task.forResult(false);
                    } else {
                        if (task.getResult()) {
                            toolLabels.add("Attendance report");
                        }
                    }
                    // The next step waits on this beacon-flag lookup, and its Boolean result flows
                    // into the continuation below.
                    return ToolsViewFbHelper.isBeaconDemoEnabled(context);
                }
            }).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    // Boolean.TRUE.equals keeps a null result from throwing.
                    if (Boolean.TRUE.equals(task.getResult())) {
                        toolLabels.add("Nearby");
                    }
                    // Fixed entries are appended after the conditional ones; for example, an admin
                    // with the demo on gets Attendance report, Nearby, language, optional logs,
                    // diagnostics, then Credit.
                    setupList();
                    return null;
                }
            });
            // setupList looks up toolsList inside this inflated layout.
            LayoutInflater.from(getContext()).inflate(AppResources.layout.view_tools, this, true);
        }
    }

    /**
     * Matches by label text, not by index; a label that matches nothing triggers no callback.
     */
    public void toolSelected(int position) {
        if (toolLabels.get(position).equals(getContext().getString(AppResources.string.time))) {
            listener.attendanceSelected();
        } else if (toolLabels.get(position).equals(getContext().getString(AppResources.string.chat))) {
            listener.chatSelected();
        } else if (toolLabels.get(position).equals(getContext().getString(AppResources.string.checklists))) {
            listener.checklistsSelected();
        } else if (toolLabels.get(position).equals("Attendance report")) {
            listener.attendanceReportSelected();
        } else if (toolLabels.get(position).equals("Nearby")) {
            listener.nearBySelected();
        } else if (((String) toolLabels.get(position)).equalsIgnoreCase(getContext().getString(AppResources.string.credit_string))) {
            listener.creditSelected();
        }
    }

    private void addLogsTool() {

        // Prefers the in-memory user and falls back to the copy in shared preferences.
        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(getContext());
        }
        //Add logs if option is there otherwise simply leave
        if (user != null && user.isIsLogRequired()) {
            toolLabels.add(getContext().getString(AppResources.string.logs));
        }
    }

    /**
     * Called once from the async chain; each call would append the fixed entries again.
     */
    private void setupList() {
        toolLabels.add(getContext().getString(AppResources.string.language_selection));
        addLogsTool();
        toolLabels.add(getContext().getString(AppResources.string.diagnostics));
        toolLabels.add("Credit");

        final ListView toolsList = findViewById(AppResources.id.toolsList);
        ArrayAdapter adapter = new ArrayAdapter(
                getContext(),
                AppResources.layout.tools_rowview,
                AppResources.id.tool_label, toolLabels);
        toolsList.setAdapter(adapter);
        // Forwards the tap position to toolSelected, which resolves it against toolLabels.
        toolsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toolSelected(position);
            }
        });
    }
}
