/*
 * Binds a media detail screen to MediaDetailBinding: four ImageViews, a media3 PlayerView, a
 * RecyclerView, an avatar SimpleDraweeView, a RelativeLayout container and a title TextView, all
 * under a LinearLayout root. mapBindings fills ten slots once in the public constructor, and the
 * private one passes slots 1 to 9 to the parent in order. After that the class only maintains one
 * dirty flag, so showing or playing media is left to the code that uses the exposed views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public class ViewMediaDetailViewBinding extends MediaDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id's slot is its position among the parent's constructor arguments plus one.
        // Changing these numbers without the constructor would cast a view to the wrong type and
        // throw ClassCastException.
        sViewsWithIds.put(R.id.crossImage, 1);
        sViewsWithIds.put(R.id.shareImage, 2);
        sViewsWithIds.put(R.id.zoomImage, 3);
        sViewsWithIds.put(R.id.playImage, 4);
        sViewsWithIds.put(R.id.exoPlayer, 5);
        sViewsWithIds.put(R.id.mediaRecyclerView, 6);
        sViewsWithIds.put(R.id.avatarImage, 7);
        sViewsWithIds.put(R.id.containerLayout, 8);
        sViewsWithIds.put(R.id.title, 9);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public ViewMediaDetailViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten is the highest slot, 9, plus one for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ViewMediaDetailViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (PlayerView) bindings[5]
            , (RecyclerView) bindings[6]
            , (SimpleDraweeView) bindings[7]
            , (RelativeLayout) bindings[8]
            , (TextView) bindings[9]);
        // The root LinearLayout is kept only here; it is not one of the parent's fields.
        this.mboundView0 = (LinearLayout) bindings[0];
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
