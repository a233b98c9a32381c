package com.renrirel.knownuggetssdk.views.forms;

import android.view.View;

import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

/**
 * Row tap handler. It looks up the row's timestamp through the adapter and does nothing when the
 * adapter or the timestamp is null.
 */
class EditedFormsView$2 implements RecyclerViewItemTouchListener.ClickListener {
    EditedFormsView editedFormsView;

    @Override
    public void onClick(View view, int position) {
        if (EditedFormsView.getAdapter(editedFormsView) != null) {
            String timeStamp = EditedFormsView.getAdapter(editedFormsView).getTimeStampAt(position);
            if (timeStamp != null) {
                EditedFormsView.getListener(editedFormsView);
            }
        }
    }

    @Override
    public void onLongClick(View view, int position) {
    }
}
