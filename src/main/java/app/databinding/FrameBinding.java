/*
 * Abstract base binding that holds one FrameLayout reference, set once by the constructor a
 * concrete subclass calls.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayout;

  protected FrameBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
      final FrameLayout frameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
  }
}
