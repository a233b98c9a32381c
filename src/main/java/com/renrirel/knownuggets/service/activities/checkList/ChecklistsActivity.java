/*
 * Shows the checklists screen with screenshots blocked and, as the list's interaction listener,
 * opens ChecklistActivity for the checklist the user picks.
 */
package com.renrirel.knownuggets.service.activities.checkList;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.views.checklist.ChecklistsView;

public class ChecklistsActivity extends BaseActivity implements ChecklistsView.OnChecklistsInteractionListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_checklists);
        setToolbarTitle(getString(R.string.checklists));
    }

    @Override
    public void checklistSelected(Checklist checklist) {
        Intent intent = new Intent(this, ChecklistActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one ChecklistActivity reads; Checklist travels as a Serializable
        // extra.
        bundle.putSerializable("checklist", checklist);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
