/*
 * Holds references to a divider view, a RecyclerView and a title TextView from the course library
 * section layout. Its static factories inflate the layout or wrap an existing view from it. Each
 * factory reaches ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id
 * and casts the result, so the binding created for that id must extend this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_course_library_section.xml.
public abstract class CourseSectionBindingBase extends ViewDataBinding {

    @NonNull
    public final View divider;

    @NonNull
    public final RecyclerView recycler;

    @NonNull
    public final TextView title;

    /**
     * Stores the views a subclass has looked up. _localFieldCount sizes the base class's table of
     * observed fields.
     */
    protected CourseSectionBindingBase(Object _bindingComponent, View _root, int _localFieldCount, View divider, RecyclerView recycler, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.recycler = recycler;
        this.title = title;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the view is not added to
     * it.
     */
    @NonNull
    public static CourseSectionBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseSectionBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (CourseSectionBindingBase) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_course_library_section, root, attachToRoot, component);
    }

    /**
     * No parent is used, so the root view gets no container layout parameters.
     */
    @NonNull
    public static CourseSectionBindingBase inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseSectionBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (CourseSectionBindingBase) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_course_library_section, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout rather than inflating a new one.
     */
    public static CourseSectionBindingBase bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CourseSectionBindingBase bind(@NonNull View view, @Nullable Object component) {
        return (CourseSectionBindingBase) ViewDataBinding.bind(component, view, AppResources.layout.view_course_library_section);
    }
}
