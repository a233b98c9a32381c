/*
 * Wraps the single RadioButton of the radio_item_row_view layout. Callers get a binding by
 * inflating the layout through one of four inflate overloads, or by wrapping an existing view with
 * bind. The overloads lacking a component argument fill in DataBindingUtil.getDefaultComponent().
 * Every path ends in a ViewDataBinding call keyed by the layout id, and the result is cast to this
 * type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/radio_item_row_view.xml.
public abstract class RadioItemRowBinding extends ViewDataBinding {

    @NonNull
    public final RadioButton radioButton;

    /**
     * The subclass resolves the RadioButton and passes it here, where it is stored once in a final
     * field.
     */
    protected RadioItemRowBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioButton radioButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.radioButton = radioButton;
    }

    @NonNull
    public static RadioItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the returned binding's root is not yet added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RadioItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (RadioItemRowBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.radio_item_row_view, root, attachToRoot, component);
    }

    @NonNull
    public static RadioItemRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RadioItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view comes back detached, and the layout parameters on the XML root are ignored
        // because there is no parent.
        return (RadioItemRowBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.radio_item_row_view, null, false, component);
    }

    public static RadioItemRowBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RadioItemRowBinding bind(@NonNull View view, @Nullable Object component) {
        // The library uses the layout id to decide which binding to build around the given view.
        return (RadioItemRowBinding) ViewDataBinding.bind(component, view, AppResources.layout.radio_item_row_view);
    }
}
