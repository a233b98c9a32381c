/*
 * Exposes the lms_audio_custom_view layout as a typed binding whose one view handle is the
 * ImageView playViewButton. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout id. The shorter
 * overloads fill in DataBindingUtil.getDefaultComponent() before they delegate. The library's
 * mapper chooses the concrete subclass, which is why each result is cast down to this type.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public abstract class LmsAudioCustomViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView playViewButton;

  /**
   * Protected, so only a subclass can build it; _localFieldCount is how many observable local
   * fields that subclass tracks, and it goes straight to ViewDataBinding.
   */
  protected LmsAudioCustomViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView playViewButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playViewButton = playViewButton;
  }

  @NonNull
  public static LmsAudioCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends in the two-argument component overload, which passes a null parent and attachToRoot
    // false, so the returned tree is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LmsAudioCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LmsAudioCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (LmsAudioCustomViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_audio_custom_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LmsAudioCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LmsAudioCustomViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_audio_custom_view, null, false, component);
  }

  public static LmsAudioCustomViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LmsAudioCustomViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout rather than inflating a new one; the layout
    // id tells the mapper which binding to build.
    return (LmsAudioCustomViewBinding) ViewDataBinding.bind(component, view, R.layout.lms_audio_custom_view);
  }
}
