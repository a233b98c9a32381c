/*
 * Extends the survey title/description question binding with four more typed views, alongside the
 * six views the parent already holds. A concrete subclass supplies every view to the protected
 * constructor, which forwards the parent's share and stores the rest. The static inflate and bind
 * overloads build or attach a binding for survey_title_description_question and cast the result to
 * this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.SurveyTitleDescriptionQuestionBinding;

// Views of layout/survey_title_description_question.xml.
public abstract class TitleDescriptionBinding extends SurveyTitleDescriptionQuestionBinding {

    @NonNull
    public final Button btnNext;

    @NonNull
    public final Button btnPrevious;

    @NonNull
    public final TextView textDescription;

    @NonNull
    public final TextView textTitle;

    protected TitleDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btPrevious, Button btProceed, LinearLayout llBtContainer, ScrollView scrollView, TextView tvDescription, TextView tvTitle, Button btnNext, Button btnPrevious, TextView textDescription, TextView textTitle) {
        // The first six views go to the parent in its parameter order, and swapping any two would
        // put the wrong widget in a parent field.
        super(_bindingComponent, _root, _localFieldCount, btPrevious, btProceed, llBtContainer, scrollView, tvDescription, tvTitle);
        this.btnNext = btnNext;
        this.btnPrevious = btnPrevious;
        this.textDescription = textDescription;
        this.textTitle = textTitle;
    }

    @NonNull
    public static TitleDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent, so a caller that needs another
        // component must use the four-argument form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TitleDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (TitleDescriptionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_title_description_question, root, attachToRoot, component);
    }

    @NonNull
    public static TitleDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TitleDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the returned root is unattached and the caller adds it to a
        // container.
        return (TitleDescriptionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_title_description_question, null, false, component);
    }

    public static TitleDescriptionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TitleDescriptionBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps an already inflated view instead of inflating one; the cast fails with
        // ClassCastException if the binding made for that layout is not of this type.
        return (TitleDescriptionBinding) ViewDataBinding.bind(component, view, AppResources.layout.survey_title_description_question);
    }
}
