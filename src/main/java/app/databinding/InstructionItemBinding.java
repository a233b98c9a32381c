/*
 * Abstract base for instruction item bindings, exposing the image, title, description and
 * Guideline of the view_instruction_item_view layout as public final fields. A concrete subclass
 * fills them through the constructor; callers obtain an instance through the static inflate
 * methods.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public abstract class InstructionItemBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView instructionDesc;

  @NonNull
  public final ImageView instructionImage;

  @NonNull
  public final TextView instructionTitle;

  /**
   * Parameters come as guideline, description, title, image; callers must pass views in this
   * order, which differs from the field declaration order.
   */
  protected InstructionItemBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final Guideline guideline, final TextView instructionDesc,
      final TextView instructionTitle, final ImageView instructionImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.instructionDesc = instructionDesc;
    this.instructionImage = instructionImage;
    this.instructionTitle = instructionTitle;
  }

  @NonNull
  public static InstructionItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component, which can be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static InstructionItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // Returns the binding that data binding creates for the inflated view_instruction_item_view
    // layout, typed as this class.
    return ViewDataBinding.<InstructionItemBinding>inflateInternal(inflater, R.layout.view_instruction_item_view, root, attachToRoot, component);
  }
}
