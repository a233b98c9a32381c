/*
 * Gives typed access to the lms_audio_progress_custom_view layout through six views: a
 * RelativeLayout, a FrameLayout, an ImageView, a ProgressBar, a SeekBar and a TextView. Each
 * static inflate and bind overload resolves to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with this layout id. The shorter overloads first supply
 * DataBindingUtil.getDefaultComponent(). The library's mapper picks the concrete subclass, so each
 * result is cast to this type. The fields are final and set once in the constructor, so they stay
 * fixed for the life of the binding.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public abstract class LmsAudioProgressCustomViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flControl;

  @NonNull
  public final ImageView ivPlayBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlAudioLayout;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tvAudioTimer;

  /**
   * View parameters come in alphabetical field order, not layout order. The subclass maps each one
   * from its own slot number, so these two signatures must change together.
   */
  protected LmsAudioProgressCustomViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout flControl, ImageView ivPlayBtn, ProgressBar progressBar,
      RelativeLayout rlAudioLayout, SeekBar seekBar, TextView tvAudioTimer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flControl = flControl;
    this.ivPlayBtn = ivPlayBtn;
    this.progressBar = progressBar;
    this.rlAudioLayout = rlAudioLayout;
    this.seekBar = seekBar;
    this.tvAudioTimer = tvAudioTimer;
  }

  @NonNull
  public static LmsAudioProgressCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LmsAudioProgressCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LmsAudioProgressCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A null root with attachToRoot false, as the two-argument form passes, yields a detached tree
    // whose layout params come from no parent.
    return (LmsAudioProgressCustomViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_audio_progress_custom_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LmsAudioProgressCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LmsAudioProgressCustomViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_audio_progress_custom_view, null, false, component);
  }

  public static LmsAudioProgressCustomViewBinding bind(@NonNull View view) {
    // Binds an existing view from this layout rather than inflating a new one, after adding the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LmsAudioProgressCustomViewBinding bind(@NonNull View view, @Nullable Object component) {
    return (LmsAudioProgressCustomViewBinding) ViewDataBinding.bind(component, view, R.layout.lms_audio_progress_custom_view);
  }
}
