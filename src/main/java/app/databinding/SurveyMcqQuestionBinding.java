/*
 * Exposes the multiple-choice survey layout's radio group, previous and proceed buttons, and
 * question text as final fields. Static factories create the binding by inflating
 * survey_mcq_question or by wrapping a view already inflated from it. All routes give the layout
 * id to ViewDataBinding, which builds the concrete subclass. That subclass looks up the views and
 * fills these fields, and the result is cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/survey_mcq_question.xml.
public abstract class SurveyMcqQuestionBinding extends ViewDataBinding {

    /**
     * Every field is final and non-null, set once in the constructor; which layout id feeds each
     * one is decided by the subclass's table.
     */
    @NonNull
    public final RadioGroup buttonContainer;

    @NonNull
    public final Button previousButton;

    @NonNull
    public final Button proceedButton;

    @NonNull
    public final TextView questionText;

    /**
     * Stores the views in parameter order; _localFieldCount goes on to ViewDataBinding unchanged.
     */
    protected SurveyMcqQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioGroup buttonContainer, Button previousButton, Button proceedButton, TextView questionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonContainer = buttonContainer;
        this.previousButton = previousButton;
        this.proceedButton = proceedButton;
        this.questionText = questionText;
    }

    /**
     * Passes DataBindingUtil's default component, which stays null unless one was registered.
     */
    @NonNull
    public static SurveyMcqQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When a root is passed, the new view gets that parent's layout parameters, and with
     * attachToRoot true it is added to root.
     */
    @NonNull
    @Deprecated
    public static SurveyMcqQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (SurveyMcqQuestionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_mcq_question, root, attachToRoot, component);
    }

    @NonNull
    public static SurveyMcqQuestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * No parent and attachToRoot false, so the inflated view is returned unattached.
     */
    @NonNull
    @Deprecated
    public static SurveyMcqQuestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (SurveyMcqQuestionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_mcq_question, null, false, component);
    }

    public static SurveyMcqQuestionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The layout id passed here tells ViewDataBinding which binding to build for the view, and the
     * result is cast to this type.
     */
    @Deprecated
    public static SurveyMcqQuestionBinding bind(@NonNull View view, @Nullable Object component) {
        return (SurveyMcqQuestionBinding) ViewDataBinding.bind(component, view, AppResources.layout.survey_mcq_question);
    }
}
