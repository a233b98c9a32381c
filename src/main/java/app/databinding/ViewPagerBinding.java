/*
 * Abstract base binding that holds one ViewPager2 reference, set once by the constructor a
 * concrete subclass calls.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

public abstract class ViewPagerBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 viewPager;

  protected ViewPagerBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
  }
}
