/*
 * Displays one checklist as a title above a list of its items. The constructor inflates the layout
 * into this vertical container, and initialize must then be called with a checklist to fill the
 * title and attach an item adapter.
 */
package com.renrirel.knownuggetssdk.views.checklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Checklist;

import adapters.ChecklistItemAdapter;

public class ChecklistView extends LinearLayout {

    public ChecklistView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_checklist, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Can be called again with another checklist; each call sets a new adapter on the list instead
     * of adding to the rows already shown.
     */
    public void initialize(Checklist checklist) {

        TextView title = (TextView) this.findViewById(R.id.checklistName);
        title.setText(checklist.getName());

        ListView listView = (ListView) this.findViewById(R.id.checklistItemView);

        final ChecklistItemAdapter adapter = new ChecklistItemAdapter(getContext(), R.id.checklistItemView, checklist.getChecklistItems());
        listView.setAdapter(adapter);

    }
}
