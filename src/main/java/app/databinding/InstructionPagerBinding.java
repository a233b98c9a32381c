/*
 * Abstract base for the instruction pager binding, exposing a ViewPager2, a TabLayout, left and
 * right image buttons and skip, next and got-it texts of the view_instruction_pager_view layout.
 * Each view is reachable through two public fields, one per naming scheme, both set in the
 * constructor to the same object. Instances come from the static inflate methods, which inflate
 * the layout through data binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggetssdk.R;

public abstract class InstructionPagerBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton ibInstLeft;

  @NonNull
  public final ImageButton ibInstRight;

  @NonNull
  public final TabLayout tlInst;

  @NonNull
  public final TextView tvInstGotit;

  @NonNull
  public final TextView tvInstNext;

  @NonNull
  public final TextView tvInstSkip;

  @NonNull
  public final ViewPager2 vpInstContainer;

  // The same views under the names StoriesInstructionView uses.
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageButton leftButton;

  @NonNull
  public final ImageButton rightButton;

  @NonNull
  public final TextView skipText;

  @NonNull
  public final TextView nextText;

  @NonNull
  public final TextView gotItText;

  /**
   * Takes only the seven views once; the seven alias fields are derived from them, so a subclass
   * supplies each view a single time.
   */
  protected InstructionPagerBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final ImageButton ibInstLeft, final ImageButton ibInstRight,
      final TabLayout tlInst, final TextView tvInstGotit, final TextView tvInstNext,
      final TextView tvInstSkip, final ViewPager2 vpInstContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ibInstLeft = ibInstLeft;
    this.ibInstRight = ibInstRight;
    this.tlInst = tlInst;
    this.tvInstGotit = tvInstGotit;
    this.tvInstNext = tvInstNext;
    this.tvInstSkip = tvInstSkip;
    this.vpInstContainer = vpInstContainer;
    // Each alias is assigned the very same reference as its counterpart, so state set through
    // viewPager, such as an adapter, is visible through vpInstContainer; renaming or adding a view
    // means updating both assignments.
    this.viewPager = vpInstContainer;
    this.tabLayout = tlInst;
    this.leftButton = ibInstLeft;
    this.rightButton = ibInstRight;
    this.skipText = tvInstSkip;
    this.nextText = tvInstNext;
    this.gotItText = tvInstGotit;
  }

  @NonNull
  public static InstructionPagerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Uses the default component, possibly null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InstructionPagerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // The returned binding is for the view_instruction_pager_view layout, typed as this class.
    return ViewDataBinding.<InstructionPagerBinding>inflateInternal(inflater, R.layout.view_instruction_pager_view, root, attachToRoot, component);
  }
}
