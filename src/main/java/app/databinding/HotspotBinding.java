/*
 * Concrete binding for a hotspot layout: a ConstraintLayout root with an info text, a
 * SimpleDraweeView image, a DottedPoints view and an info panel holding an image and a text. The
 * public constructor maps the tree into a seven-slot array; the private one casts each slot and
 * passes it to HotspotViewBinding in that class's parameter order, keeping slot 0 as the root. No
 * expressions are bound, so rebinding only clears the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class HotspotBinding extends HotspotViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final android.util.SparseIntArray sparseIdMap;
    static {
        includedLayouts = null;
        sparseIdMap = new android.util.SparseIntArray();
        // Slots 1 to 6 are taken by the ids below, so the constructor requests an array of 7; slot
        // 0 is left for the root.
        sparseIdMap.put(R.id.tv_info, 1);
        sparseIdMap.put(R.id.iv_hotspot_image, 2);
        sparseIdMap.put(R.id.dotted_points, 3);
        sparseIdMap.put(R.id.ly_hotspot_info, 4);
        sparseIdMap.put(R.id.iv_hotspot_info_img, 5);
        sparseIdMap.put(R.id.tv_hotspot_info, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public HotspotBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, sparseIdMap));
    }
    private HotspotBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order follows the base constructor, not the map: slot 3 (dotted_points) goes first
        // as dottedPoints and slot 1 (tv_info) last as infoText, so a reordered parameter list
        // needs these lines changed to match.
        super(bindingComponent, root, 0
            , (com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints) bindings[3]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
