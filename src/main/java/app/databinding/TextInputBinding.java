/*
 * Abstract binding for survey_text_question; it extends SurveyTextQuestionBinding from the
 * com.renrirel.knownuggetssdk.databinding package. That parent takes the first six views, and this
 * class adds two button fields of its own. Static factories inflate the layout or bind an existing
 * view. Each one hands the layout id to ViewDataBinding, which builds the concrete subclass, and
 * casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.SurveyTextQuestionBinding;

// Views of layout/survey_text_question.xml.
public abstract class TextInputBinding extends SurveyTextQuestionBinding {

    /**
     * Final and non-null, filled from the last two constructor arguments, which the subclass may
     * point at buttons the parent already holds.
     */
    @NonNull
    public final Button btnNext;

    @NonNull
    public final Button btnPrevious;

    /**
     * Passes the first six views and _localFieldCount to the parent. Only btnNext and btnPrevious
     * are stored here.
     */
    protected TextInputBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btPrevious, Button btProceed, LinearLayout llBtContainer, ScrollView scrollView, EditText textAnswer, TextView textQuestion, Button btnNext, Button btnPrevious) {
        super(_bindingComponent, _root, _localFieldCount, btPrevious, btProceed, llBtContainer, scrollView, textAnswer, textQuestion);
        this.btnNext = btnNext;
        this.btnPrevious = btnPrevious;
    }

    /**
     * Supplies DataBindingUtil's default component, which may be null.
     */
    @NonNull
    public static TextInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * A non-null root gives the view parent layout parameters, and attachToRoot true also adds it
     * to root.
     */
    @NonNull
    @Deprecated
    public static TextInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (TextInputBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_text_question, root, attachToRoot, component);
    }

    @NonNull
    public static TextInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and attachToRoot false, leaving the caller to attach the returned
     * view.
     */
    @NonNull
    @Deprecated
    public static TextInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (TextInputBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_text_question, null, false, component);
    }

    public static TextInputBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Builds the binding for a view already inflated from survey_text_question, chosen by that id,
     * and casts it to this type.
     */
    @Deprecated
    public static TextInputBinding bind(@NonNull View view, @Nullable Object component) {
        return (TextInputBinding) ViewDataBinding.bind(component, view, AppResources.layout.survey_text_question);
    }
}
