/*
 * Abstract binding for the course library overlay layout, exposing its root FrameLayout as
 * overlayView; it extends ViewDataBinding directly and takes its layout id from R. The inflate
 * overloads create a tree from that id and bind wraps an existing one; the overloads without a
 * component pass the default one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

// Views of layout/view_course_library_overlay.xml.
public abstract class CourseLibraryOverlayBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout overlayView;

    /**
     * The superclass is told how many observed fields there are; the FrameLayout is kept here.
     */
    protected CourseLibraryOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout overlayView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.overlayView = overlayView;
    }

    @NonNull
    public static CourseLibraryOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; with attachToRoot true the tree joins root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseLibraryOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast expects the layout id to produce a CourseLibraryOverlayBinding, for example the
        // Impl subclass.
        return (CourseLibraryOverlayBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library_overlay, root, attachToRoot, component);
    }

    @NonNull
    public static CourseLibraryOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseLibraryOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attaching; the caller places the result.
        return (CourseLibraryOverlayBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library_overlay, null, false, component);
    }

    public static CourseLibraryOverlayBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CourseLibraryOverlayBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view tree that was already inflated from the overlay layout.
        return (CourseLibraryOverlayBinding) ViewDataBinding.bind(component, view, R.layout.view_course_library_overlay);
    }
}
