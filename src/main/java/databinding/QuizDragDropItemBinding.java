/*
 * Extends LmsQuizDragNDropItemViewBinding with two more views of the
 * lms_quiz_drag_n_drop_item_view layout, and adds inflate and bind factories that return this
 * narrower type. Views from the parent binding are reached through the superclass, while
 * answerFrame and frameLayout live here. Every factory without a component argument uses
 * DataBindingUtil.getDefaultComponent() and goes through the deprecated overload of the same
 * shape.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.LmsQuizDragNDropItemViewBinding;

// Views of layout/lms_quiz_drag_n_drop_item_view.xml.
public abstract class QuizDragDropItemBinding extends LmsQuizDragNDropItemViewBinding {

    @NonNull
    public final ConstraintLayout answerFrame;

    @NonNull
    public final ConstraintLayout frameLayout;

    protected QuizDragDropItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout frameLayoutItem, ConstraintLayout innerLayoutItem, SimpleDraweeView ivImageOption, SimpleDraweeView ivImageOptionA, TextView text, TextView textA, ConstraintLayout answerFrame, ConstraintLayout frameLayout) {
        // The six views after _localFieldCount go to the superclass constructor in this order, and
        // only the last two are kept here. Reordering the parameters would hand views to the wrong
        // fields.
        super(_bindingComponent, _root, _localFieldCount, frameLayoutItem, innerLayoutItem, ivImageOption, ivImageOptionA, text, textA);
        this.answerFrame = answerFrame;
        this.frameLayout = frameLayout;
    }

    @NonNull
    public static QuizDragDropItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuizDragDropItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast succeeds only when the data binding library's instance for this layout id is of
        // this type. An instance of the parent type alone would throw ClassCastException here.
        return (QuizDragDropItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_quiz_drag_n_drop_item_view, root, attachToRoot, component);
    }

    @NonNull
    public static QuizDragDropItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuizDragDropItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (QuizDragDropItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_quiz_drag_n_drop_item_view, null, false, component);
    }

    public static QuizDragDropItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static QuizDragDropItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (QuizDragDropItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_quiz_drag_n_drop_item_view);
    }
}
