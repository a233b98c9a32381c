/*
 * Gives typed fields for the checkbox, title, selection container and root of the
 * roles_list_item_view layout, plus static factories. Inflating goes through
 * ViewDataBinding.inflateInternal, and wrapping an existing view goes through
 * ViewDataBinding.bind, both with the layout id. The factories without a component argument use
 * DataBindingUtil.getDefaultComponent(), and every result is cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/roles_list_item_view.xml.
public abstract class RolesListItemBinding extends ViewDataBinding {

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final LinearLayout selectLayout;

    @NonNull
    public final TextView titleText;

    /**
     * Each view is stored exactly as passed; nothing here checks that it belongs to the tree under
     * the root.
     */
    protected RolesListItemBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkBox, ConstraintLayout rootLayout, LinearLayout selectLayout, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.rootLayout = rootLayout;
        this.selectLayout = selectLayout;
        this.titleText = titleText;
    }

    @NonNull
    public static RolesListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RolesListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the row itself.
        return (RolesListItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.roles_list_item_view, root, attachToRoot, component);
    }

    @NonNull
    public static RolesListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RolesListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the row is returned detached and the layout parameters on its XML root
        // are ignored.
        return (RolesListItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.roles_list_item_view, null, false, component);
    }

    public static RolesListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RolesListItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to come from this layout; the library uses the layout id to build
        // the binding.
        return (RolesListItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.roles_list_item_view);
    }
}
