/*
 * Binds a certificate view: a FrameLayout root holding a SimpleDraweeView, two ImageViews, a
 * Button and a ProgressBar. The constructor gathers these with mapBindings and passes them in slot
 * order to databinding.LmsViewCertificateBinding. That superclass has the same simple name as this
 * class, so it has to stay fully qualified rather than imported. No variables are bound, so each
 * rebind only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public class LmsViewCertificateBinding extends databinding.LmsViewCertificateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The numbers 1 to 5 are the indexes the private constructor casts, in the order the
        // superclass expects its views; renumbering one means changing its cast too.
        sViewsWithIds.put(R.id.certificateImage, 1);
        sViewsWithIds.put(R.id.closeButton, 2);
        sViewsWithIds.put(R.id.downloadButton, 3);
        sViewsWithIds.put(R.id.ivHtmlCert, 4);
        sViewsWithIds.put(R.id.progressBar, 5);
    }

    @NonNull
    private final FrameLayout mboundView0;

    public LmsViewCertificateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 = the root slot plus five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LmsViewCertificateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SimpleDraweeView) bindings[1]
            , (ImageView) bindings[2]
            , (Button) bindings[3]
            , (ImageView) bindings[4]
            , (ProgressBar) bindings[5]);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing to 0 makes hasPendingBindings false until invalidateAll sets 0x1 again.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
