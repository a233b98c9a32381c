/*
 * Holds typed references to the six views of the survey_title_description_question layout: a title
 * and a description TextView in a scroll view, and previous and proceed buttons in a LinearLayout.
 * It also exposes static inflate and bind methods. The overloads that take a component call
 * ViewDataBinding with R.layout.survey_title_description_question. The ones without it pass
 * DataBindingUtil.getDefaultComponent(). The protected constructor keeps the views a subclass
 * finds and passes in, in parameter order.
 */
package com.renrirel.knownuggetssdk.databinding;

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

import com.renrirel.knownuggetssdk.R;

/**
 * Abstract, so an instance is a subclass such as SurveyTitleDescriptionQuestionBindingImpl,
 * reached through inflate or bind.
 */
public abstract class SurveyTitleDescriptionQuestionBinding extends ViewDataBinding {
  @NonNull
  public final Button btPrevious;

  @NonNull
  public final Button btProceed;

  @NonNull
  public final LinearLayout llBtContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  protected SurveyTitleDescriptionQuestionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btPrevious, Button btProceed, LinearLayout llBtContainer,
      ScrollView scrollView, TextView tvDescription, TextView tvTitle) {
    // The local field count goes to ViewDataBinding; SurveyTitleDescriptionQuestionBindingImpl
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btPrevious = btPrevious;
    this.btProceed = btProceed;
    this.llBtContainer = llBtContainer;
    this.scrollView = scrollView;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static SurveyTitleDescriptionQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root and attachToRoot are forwarded as given; with attachToRoot true, the tree joins root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SurveyTitleDescriptionQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates with a null parent and attachToRoot
    // false, so the caller must place the returned root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SurveyTitleDescriptionQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (SurveyTitleDescriptionQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.survey_title_description_question, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SurveyTitleDescriptionQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with root null and attachToRoot false.
    return (SurveyTitleDescriptionQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.survey_title_description_question, null, false, component);
  }

  public static SurveyTitleDescriptionQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SurveyTitleDescriptionQuestionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps views already inflated from this layout rather than creating new ones.
    return (SurveyTitleDescriptionQuestionBinding) ViewDataBinding.bind(component, view, R.layout.survey_title_description_question);
  }
}
