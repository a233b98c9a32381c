/*
 * Binding for the course library layout, extending ViewCourseLibraryBinding: three views go to the
 * superclass, and this class keeps an empty-state TextView, a ProgressBar, a RecyclerView and a
 * nested overlay binding. The static inflate and bind overloads resolve to ViewDataBinding calls
 * with the course library layout id, and the forms without a component pass the default one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.ViewCourseLibraryBinding;

// Views of layout/view_course_library.xml.
public abstract class CourseLibraryBinding extends ViewCourseLibraryBinding {

    @NonNull
    public final TextView emptyView;

    /**
     * A binding rather than a view; its overlayView field reaches that layout's FrameLayout.
     */
    @NonNull
    public final CourseLibraryOverlayBinding overlay;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Superclass and subclass views are separate parameters, so the caller decides whether they
     * coincide.
     */
    protected CourseLibraryBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar pbLibrary, RecyclerView rvCourseLibrary, TextView tvEmptyList, TextView emptyView, CourseLibraryOverlayBinding overlay, ProgressBar progress, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount, pbLibrary, rvCourseLibrary, tvEmptyList);
        this.emptyView = emptyView;
        this.overlay = overlay;
        this.progress = progress;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static CourseLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component; root may be null when attachToRoot is false.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes this layout id yields a CourseLibraryBinding.
        return (CourseLibraryBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_course_library, root, attachToRoot, component);
    }

    @NonNull
    public static CourseLibraryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent; the returned root still has to be added to a view group.
        return (CourseLibraryBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_course_library, null, false, component);
    }

    public static CourseLibraryBinding bind(@NonNull View view) {
        // Wraps a view already inflated from the course library layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CourseLibraryBinding bind(@NonNull View view, @Nullable Object component) {
        return (CourseLibraryBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_course_library);
    }
}
