/*
 * Shows the user's checklists in a filterable list and reports a tapped checklist to the hosting
 * context. The two-argument constructor inflates the layout, shows a progress indicator and binds
 * the host as listener. If the user is authenticated, it then loads the checklists asynchronously.
 * Once the load succeeds, the callback hides the indicator, sorts the list, attaches the adapter
 * and wires the item-click and filter-bar listeners, so neither clicking nor typing has any effect
 * before then.
 */
package com.renrirel.knownuggetssdk.views.checklist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.fbHelpers.checkLists.CheckListsHelper;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;

import adapters.ChecklistAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChecklistsView extends LinearLayout {

    private ListView checklistView;
    private EditText filterBar;
    private RelativeLayout progressBar;
    private OnChecklistsInteractionListener interactionListener;

    /**
     * Inflates nothing and leaves the view fields unset, so the layout-backed behaviour below
     * comes only from the two-argument constructor.
     */
    public ChecklistsView(Context context) {
        super(context);

    }

    /**
     * Selecting row 0 jumps the list back to its top.
     */
    public void scrollToFirst(){
        checklistView.setSelection(0);
    }

    public ChecklistsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_checklists, this, true);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        progressBar.setVisibility(VISIBLE);
        checklistView = (ListView) this.findViewById(R.id.checklistView);
        filterBar = (EditText) findViewById(R.id.filterBar);

        // The host context must implement the listener; any other context makes construction fail
        // with a RuntimeException.
        if (getContext() instanceof OnChecklistsInteractionListener) {
            interactionListener = (OnChecklistsInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        }

        // When the user is not authenticated, nothing is loaded and the progress indicator stays
        // visible.
        if (Helper.isAuthenticated(getContext())) {
            // onSuccess runs the continuation only when the fetch completes without error or
            // cancellation, so a failed fetch leaves the indicator showing and no adapter set.
            CheckListsHelper.getChecklists(getContext()).onSuccess(new Continuation<List<Checklist>, Object>() {
                @Override
                public Object then(Task<List<Checklist>> task) throws Exception {
                    progressBar.setVisibility(GONE);
                    List<Checklist> list = task.getResult();

                    // Sorts by "type: name", case-sensitively, so type "A" with name "Zeta" ("A:
                    // Zeta") comes before type "B" with name "Alpha" ("B: Alpha"); a null type or
                    // name takes part as the text "null".
                    Collections.sort(list, new Comparator<Checklist>() {
                        @Override
                        public int compare(Checklist checklist, Checklist t1) {
                            String name1 = checklist.getType() + ": " + checklist.getName();
                            String name2 = t1.getType() + ": " + t1.getName();

                            return name1.compareTo(name2);
                        }
                    });

                    final ChecklistAdapter adapter = new ChecklistAdapter(getContext(), R.id.checklistView, list);

                    checklistView.setAdapter(adapter);
                    checklistView.setVisibility(View.VISIBLE);

                    checklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the row through the list view, so the position resolves
                            // against the adapter's current, possibly filtered, contents.
                            Checklist selectedChecklist = (Checklist) checklistView.getItemAtPosition(position);
                            interactionListener.checklistSelected(selectedChecklist);
                        }
                    });

                    filterBar.addTextChangedListener(new TextWatcher() {
                                                         @Override
                                                         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                         }

                                                         @Override
                                                         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                             // Re-filters the adapter on every change, using the
                                                             // whole current text of the bar.
                                                             adapter.getFilter().filter(charSequence.toString());
                                                         }

                                                         @Override
                                                         public void afterTextChanged(Editable editable) {

                                                         }
                                                     }
                    );

                    return null;
                }
            });

        }


    }

    /**
     * Implemented by the hosting context, which receives the checklist the user tapped.
     */
    public interface OnChecklistsInteractionListener {
        public void checklistSelected(Checklist selectedChecklist);
    }
}
