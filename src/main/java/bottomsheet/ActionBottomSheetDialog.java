/*
 * Bottom sheet dialog built with a theme resource chosen by the caller.
 */
package bottomsheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ActionBottomSheetDialog extends BottomSheetDialog {
    public ActionBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
