/*
 * Blocks screenshots and shows a single Checklist, passed in the intent, through ChecklistView.
 */
package com.renrirel.knownuggets.service.activities.checkList;

import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;
import com.renrirel.knownuggetssdk.views.checklist.ChecklistView;

public class ChecklistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_checklist);
        ChecklistView checklistView = findViewById(R.id.checklistContainer);
        // Needs extras holding a Checklist under "checklist", as
        // ChecklistsActivity.checklistSelected supplies; a launch without extras throws here
        // because getExtras returns null.
        checklistView.initialize((Checklist) getIntent().getExtras().getSerializable("checklist"));
    }
}
