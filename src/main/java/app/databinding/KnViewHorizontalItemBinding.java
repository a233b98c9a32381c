/*
 * Declares the binding type for kn_view_horizontal_item, exposing its SimpleDraweeView image as a
 * public field. The static inflate overloads inflate that layout through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view that is already inflated.
 * Each form without a component passes DataBindingUtil.getDefaultComponent() to its deprecated
 * twin, which takes the component explicitly. The returned object is cast to this type, so the
 * concrete binding registered for the layout must extend it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/kn_view_horizontal_item.xml.
public abstract class KnViewHorizontalItemBinding extends ViewDataBinding {

    /**
     * Set once in the constructor from the view the subclass pulls out of the mapped array.
     */
    @NonNull
    public final SimpleDraweeView image;

    protected KnViewHorizontalItemBinding(Object _bindingComponent, View _root, int _localFieldCount, SimpleDraweeView image) {
        // The local field count goes to ViewDataBinding and sets how many observed fields the
        // binding tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.image = image;
    }

    @NonNull
    public static KnViewHorizontalItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, but with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static KnViewHorizontalItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated view is added to root. root may be null only
        // when attachToRoot is false.
        return (KnViewHorizontalItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_horizontal_item, root, attachToRoot, component);
    }

    @NonNull
    public static KnViewHorizontalItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static KnViewHorizontalItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and does not attach, so the caller must add the root view to a
        // hierarchy.
        return (KnViewHorizontalItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_horizontal_item, null, false, component);
    }

    public static KnViewHorizontalItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static KnViewHorizontalItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of kn_view_horizontal_item. The result is cast to this type.
        return (KnViewHorizontalItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_view_horizontal_item);
    }
}
