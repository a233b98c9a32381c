/*
 * Binds a layout with a FrameLayout root holding a HorizontalImageView, an ImageView, a
 * SimpleDraweeView, a VideoPlayerViewDynamicSize and a ViewStub, and passes them to
 * SocialFeedMultiMediaBinding. The ViewStub is wrapped in a ViewStubProxy, which is told this
 * binding contains it. When the stub has been inflated and its layout has a binding of its own,
 * each executeBindings pass also runs that nested binding. Before that, the pass only clears this
 * binding's dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.VideoPlayerViewDynamicSize;
import com.renrirel.knownuggetssdk.views.carouselView.HorizontalImageView;
import databinding.SocialFeedMultiMediaBinding;

public class KnViewSocialMultimediaBinding extends SocialFeedMultiMediaBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.horizontalImage, 1);
        sViewsWithIds.put(R.id.playIcon, 2);
        sViewsWithIds.put(R.id.thumbnail, 3);
        sViewsWithIds.put(R.id.videoPlayer, 4);
        // The ViewStub takes slot 5 and is wrapped in a ViewStubProxy in the constructor rather
        // than cast to a view field.
        sViewsWithIds.put(R.id.youtubeStub, 5);
    }

    @NonNull
    private final FrameLayout mboundView0;

    public KnViewSocialMultimediaBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is the root plus five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private KnViewSocialMultimediaBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (HorizontalImageView) bindings[1]
            , (ImageView) bindings[2]
            , (SimpleDraweeView) bindings[3]
            , (VideoPlayerViewDynamicSize) bindings[4]
            , new ViewStubProxy((ViewStub) bindings[5]));
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Must run after the superclass has stored youtubeStub. It tells the proxy which binding
        // contains it, so a binding made when the stub inflates is tied to this one.
        this.youtubeStub.setContainingBinding(this);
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
            // Reads only this binding's flags. The nested stub binding is not consulted here.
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
        // getBinding is null until the stub is inflated, so before then the pass does nothing
        // beyond clearing the flags.
        if (youtubeStub.getBinding() != null) {
            // Runs the nested binding's pending work as part of this binding's pass.
            executeBindingsOn(youtubeStub.getBinding());
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
