/*
 * Holds typed references to the nine views of the survey_nps layout and offers static ways to get
 * them: two navigation buttons in a container, a rating question, a RatingSliderView with min and
 * max labels, a scroll view and an image. Every inflate and bind overload ends in a
 * ViewDataBinding call keyed by R.layout.survey_nps. The overloads without a component argument
 * pass DataBindingUtil.getDefaultComponent(). The constructor only stores the views it is handed,
 * so a subclass has to locate them and pass them in parameter order.
 */
package com.renrirel.knownuggetssdk.databinding;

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

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.RatingSliderView;

/**
 * Abstract, so every instance is a subclass such as SurveyNpsBindingImpl, reached through the
 * static methods below.
 */
public abstract class SurveyNpsBinding extends ViewDataBinding {
  @NonNull
  public final Button btPrevious;

  @NonNull
  public final Button btProceed;

  @NonNull
  public final LinearLayout llBtContainer;

  @NonNull
  public final TextView maxRatingLabel;

  @NonNull
  public final TextView minRatingLabel;

  @NonNull
  public final TextView ratingQuestion;

  @NonNull
  public final RatingSliderView ratingSliderView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView surveyImage;

  protected SurveyNpsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btPrevious, Button btProceed, LinearLayout llBtContainer, TextView maxRatingLabel,
      TextView minRatingLabel, TextView ratingQuestion, RatingSliderView ratingSliderView,
      ScrollView scrollView, ImageView surveyImage) {
    // _localFieldCount goes straight to ViewDataBinding; SurveyNpsBindingImpl passes 0 because the
    // layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btPrevious = btPrevious;
    this.btProceed = btProceed;
    this.llBtContainer = llBtContainer;
    this.maxRatingLabel = maxRatingLabel;
    this.minRatingLabel = minRatingLabel;
    this.ratingQuestion = ratingQuestion;
    this.ratingSliderView = ratingSliderView;
    this.scrollView = scrollView;
    this.surveyImage = surveyImage;
  }

  @NonNull
  public static SurveyNpsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot pass through unchanged; when attachToRoot is true, the inflated tree
    // is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SurveyNpsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument overload, which inflates with a null parent and attachToRoot
    // false, so the caller must add the returned root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SurveyNpsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast holds as long as inflateInternal builds the binding class registered for
    // R.layout.survey_nps.
    return (SurveyNpsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.survey_nps, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SurveyNpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (SurveyNpsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.survey_nps, null, false, component);
  }

  public static SurveyNpsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SurveyNpsBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view tree that is already inflated from survey_nps instead of inflating a new one.
    return (SurveyNpsBinding) ViewDataBinding.bind(component, view, R.layout.survey_nps);
  }
}
