/*
 * Holds typed references to the six views of the survey_text_question layout and offers static
 * ways to get them: a question TextView, an EditText answer, a scroll view, and previous and
 * proceed buttons inside a LinearLayout. Each inflate and bind overload ends in a ViewDataBinding
 * call for R.layout.survey_text_question. The short overloads fill in
 * DataBindingUtil.getDefaultComponent(). The constructor just stores the views a subclass passes
 * in.
 */
package com.renrirel.knownuggetssdk.databinding;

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

import com.renrirel.knownuggetssdk.R;

/**
 * Abstract, so instances are subclasses such as SurveyTextQuestionBindingImpl, obtained through
 * inflate or bind.
 */
public abstract class SurveyTextQuestionBinding extends ViewDataBinding {
  @NonNull
  public final Button btPrevious;

  @NonNull
  public final Button btProceed;

  @NonNull
  public final LinearLayout llBtContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText textAnswer;

  @NonNull
  public final TextView textQuestion;

  protected SurveyTextQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btPrevious, Button btProceed, LinearLayout llBtContainer, ScrollView scrollView,
      EditText textAnswer, TextView textQuestion) {
    // The local field count is handed to ViewDataBinding unchanged; the shown subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btPrevious = btPrevious;
    this.btProceed = btProceed;
    this.llBtContainer = llBtContainer;
    this.scrollView = scrollView;
    this.textAnswer = textAnswer;
    this.textQuestion = textQuestion;
  }

  @NonNull
  public static SurveyTextQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the new view tree is attached to root during inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SurveyTextQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in an inflation with a null parent and attachToRoot false, so the returned root is not
    // attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SurveyTextQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (SurveyTextQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.survey_text_question, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SurveyTextQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The four-argument form with root null and attachToRoot false.
    return (SurveyTextQuestionBinding) ViewDataBinding.inflateInternal(inflater, R.layout.survey_text_question, null, false, component);
  }

  public static SurveyTextQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SurveyTextQuestionBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree of survey_text_question instead of inflating one.
    return (SurveyTextQuestionBinding) ViewDataBinding.bind(component, view, R.layout.survey_text_question);
  }
}
