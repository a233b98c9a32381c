/*
 * Binding for the survey_nps layout that extends SurveyNpsBinding, so one object offers the
 * parent's view fields plus five of its own. The constructor takes fourteen views. The first nine
 * go to the parent constructor, and the last five are stored in this class's fields. Static
 * inflate and bind overloads target the survey_nps layout id, with the component-free ones
 * supplying DataBindingUtil.getDefaultComponent(). Each overload casts the library's result to
 * this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.RatingSliderView;
import com.renrirel.knownuggetssdk.databinding.SurveyNpsBinding;

// Views of layout/survey_nps.xml.
public abstract class RatingInputBinding extends SurveyNpsBinding {

    @NonNull
    public final ImageView npsImage;

    @NonNull
    public final Button previousButton;

    @NonNull
    public final Button proceedButton;

    @NonNull
    public final TextView questionText;

    @NonNull
    public final RatingSliderView ratingSlider;

    /**
     * Several parameters share a type, such as the four Buttons and the two RatingSliderViews, so
     * a swapped argument still compiles but binds the wrong view.
     */
    protected RatingInputBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btPrevious, Button btProceed, LinearLayout llBtContainer, TextView maxRatingLabel, TextView minRatingLabel, TextView ratingQuestion, RatingSliderView ratingSliderView, ScrollView scrollView, ImageView surveyImage, ImageView npsImage, Button previousButton, Button proceedButton, TextView questionText, RatingSliderView ratingSlider) {
        super(_bindingComponent, _root, _localFieldCount, btPrevious, btProceed, llBtContainer, maxRatingLabel, minRatingLabel, ratingQuestion, ratingSliderView, scrollView, surveyImage);
        this.npsImage = npsImage;
        this.previousButton = previousButton;
        this.proceedButton = proceedButton;
        this.questionText = questionText;
        this.ratingSlider = ratingSlider;
    }

    @NonNull
    public static RatingInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RatingInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If the binding the library creates for survey_nps is not a RatingInputBinding, this cast
        // throws ClassCastException.
        return (RatingInputBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_nps, root, attachToRoot, component);
    }

    @NonNull
    public static RatingInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RatingInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the survey view is returned detached and without its XML root
        // layout parameters.
        return (RatingInputBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.survey_nps, null, false, component);
    }

    public static RatingInputBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RatingInputBinding bind(@NonNull View view, @Nullable Object component) {
        // bind uses the same layout id as inflate, so both paths produce the same binding type for
        // a survey_nps view.
        return (RatingInputBinding) ViewDataBinding.bind(component, view, AppResources.layout.survey_nps);
    }
}
