/*
 * Binds the survey image layout to four final fields: two buttons, an options grid and a question
 * text. Static factories either inflate survey_image or bind an existing view. Each route hands
 * the same layout id to ViewDataBinding, which builds the concrete subclass that finds the views.
 * The result is cast to this abstract class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/survey_image.xml.
public abstract class SurveyImageBinding extends ViewDataBinding {

    /**
     * Each field here is final and non-null, set once by the constructor from views the subclass
     * found by id.
     */
    @NonNull
    public final Button firstButton;

    @NonNull
    public final GridLayout optionsGrid;

    @NonNull
    public final TextView questionText;

    @NonNull
    public final Button secondButton;

    /**
     * Copies the four views into fields, in the order firstButton, optionsGrid, questionText,
     * secondButton, which callers must follow.
     */
    protected SurveyImageBinding(Object _bindingComponent, View _root, int _localFieldCount, Button firstButton, GridLayout optionsGrid, TextView questionText, Button secondButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstButton = firstButton;
        this.optionsGrid = optionsGrid;
        this.questionText = questionText;
        this.secondButton = secondButton;
    }

    /**
     * Defaults the component to DataBindingUtil.getDefaultComponent; that value may be null.
     */
    @NonNull
    public static SurveyImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * If root is given, it supplies layout parameters for the new view. With attachToRoot true,
     * the view also becomes a child of root.
     */
    @NonNull
    @Deprecated
    public static SurveyImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (SurveyImageBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_image, root, attachToRoot, component);
    }

    @NonNull
    public static SurveyImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the returned root
     * view to a container.
     */
    @NonNull
    @Deprecated
    public static SurveyImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (SurveyImageBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_image, null, false, component);
    }

    public static SurveyImageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Builds the binding for a view inflated from survey_image, as chosen by that layout id, then
     * casts it to this type.
     */
    @Deprecated
    public static SurveyImageBinding bind(@NonNull View view, @Nullable Object component) {
        return (SurveyImageBinding) ViewDataBinding.bind(component, view, AppResources.layout.survey_image);
    }
}
