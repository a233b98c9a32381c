package com.renrirel.knownuggetssdk.views.nugget;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.AppResources;

/**
 * Click handler for the delete row in the options sheet. It keeps the sheet and the item position
 * for the confirmation step.
 */
class MyNuggetsView$7 implements View.OnClickListener {
    final MyNuggetsView myNuggetsView;
    final int position;
    final BottomSheetDialog bottomSheetDialog;

    MyNuggetsView$7(MyNuggetsView myNuggetsView, final BottomSheetDialog bottomSheetDialog, final int position) {
        this.myNuggetsView = myNuggetsView;
        this.bottomSheetDialog = bottomSheetDialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The sheet closes before the dialog opens, so "no" returns to the list, not to the sheet.
        this.bottomSheetDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.myNuggetsView.getContext());
        builder.setTitle(AppResources.string.delete_nugget).setMessage(AppResources.string.my_nuggets_delete_msg);
        builder.setNegativeButton(AppResources.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // The confirm action reads the adapter through this listener's myNuggetsView and position
        // fields.
        builder.setPositiveButton(AppResources.string.yes, new MyNuggetsView$7$2(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
