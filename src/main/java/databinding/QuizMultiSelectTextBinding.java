/*
 * Wraps the single quizView of the lms_quiz_text_option_list_item layout, typed as
 * QuizTextOptionView. Instances come from the inflate overloads, which build a new hierarchy, or
 * from bind, which wraps one that exists. Every overload ends in a ViewDataBinding call with that
 * layout id and a cast to this type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.lms.views.coursecards.quizcard.QuizTextOptionView;

// Views of layout/lms_quiz_text_option_list_item.xml.
public abstract class QuizMultiSelectTextBinding extends ViewDataBinding {

    @NonNull
    public final QuizTextOptionView quizView;

    /**
     * _localFieldCount is passed to ViewDataBinding unchanged; quizView is set once and never
     * reassigned.
     */
    protected QuizMultiSelectTextBinding(Object _bindingComponent, View _root, int _localFieldCount, QuizTextOptionView quizView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.quizView = quizView;
    }

    @NonNull
    public static QuizMultiSelectTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuizMultiSelectTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (QuizMultiSelectTextBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_quiz_text_option_list_item, root, attachToRoot, component);
    }

    @NonNull
    public static QuizMultiSelectTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static QuizMultiSelectTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (QuizMultiSelectTextBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_quiz_text_option_list_item, null, false, component);
    }

    public static QuizMultiSelectTextBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static QuizMultiSelectTextBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view is the root of an lms_quiz_text_option_list_item hierarchy.
        // The default component is used when the one-argument form is called.
        return (QuizMultiSelectTextBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_quiz_text_option_list_item);
    }
}
