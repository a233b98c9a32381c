/*
 * Subclass of the Material BottomSheetDialog that adds no behavior of its own; both constructors
 * pass the context, and optionally a theme resource, straight to the superclass.
 */
package com.renrirel.knownuggetssdk.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class RoundedBottomSheetDialog extends BottomSheetDialog {

    /**
     * Default Constructor
     */
    public RoundedBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Constructor with style
     */
    public RoundedBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }
}
