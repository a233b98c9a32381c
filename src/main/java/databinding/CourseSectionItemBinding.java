/*
 * Binding for the course library item layout that extends ViewCourseLibraryItemBinding: seven
 * views, including a Guideline and a LinearLayout, go to the superclass, and five more are kept
 * here, among them a Fresco SimpleDraweeView for the thumbnail. Each inflate overload builds the
 * tree from the item layout id and casts the binding, and bind does the same for an existing view;
 * the forms without a component use DataBindingUtil's default one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.ViewCourseLibraryItemBinding;

// Views of layout/view_course_library_item.xml.
public abstract class CourseSectionItemBinding extends ViewCourseLibraryItemBinding {

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView countLabel;

    /**
     * Fresco's SimpleDraweeView, so the image is set from a URI rather than a drawable.
     */
    @NonNull
    public final SimpleDraweeView thumbnail;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView typeLabel;

    /**
     * Superclass views and this class's fields come in as separate parameters; whether they are
     * the same views rests with the caller.
     */
    protected CourseSectionItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clCourseSection, Guideline glCourse, SimpleDraweeView ivThumbnail, LinearLayout llThumbnail, TextView tvCourseTitle, TextView tvCourseType, TextView tvLessonCount, ConstraintLayout container, TextView countLabel, SimpleDraweeView thumbnail, TextView titleText, TextView typeLabel) {
        super(_bindingComponent, _root, _localFieldCount, clCourseSection, glCourse, ivThumbnail, llThumbnail, tvCourseTitle, tvCourseType, tvLessonCount);
        this.container = container;
        this.countLabel = countLabel;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
        this.typeLabel = typeLabel;
    }

    @NonNull
    public static CourseSectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component; with a null root nothing is attached and no parent layout
        // params apply.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseSectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes the item layout id produces a CourseSectionItemBinding.
        return (CourseSectionItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_course_library_item, root, attachToRoot, component);
    }

    @NonNull
    public static CourseSectionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CourseSectionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the item root is returned unattached, as a list item would need.
        return (CourseSectionItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_course_library_item, null, false, component);
    }

    public static CourseSectionItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CourseSectionItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from the item layout, for example one being reused.
        return (CourseSectionItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_course_library_item);
    }
}
