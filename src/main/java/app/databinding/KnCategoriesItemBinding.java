/*
 * Holds the container LinearLayout, a Fresco SimpleDraweeView and a title TextView of the
 * categories item layout. Its static factories inflate the layout or wrap an existing view from
 * it. Each factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same
 * layout id and casts the result, so the binding created for that id must extend this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/kn_categoties_item.xml.
public abstract class KnCategoriesItemBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final SimpleDraweeView image;

    @NonNull
    public final TextView title;

    /**
     * Stores the views in the order a subclass passes them. _localFieldCount sizes the base
     * class's table of observed fields.
     */
    protected KnCategoriesItemBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container, SimpleDraweeView image, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.image = image;
        this.title = title;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the view is not added to
     * it.
     */
    @NonNull
    public static KnCategoriesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static KnCategoriesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (KnCategoriesItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_categoties_item, root, attachToRoot, component);
    }

    /**
     * No parent is used, so the root view gets no container layout parameters.
     */
    @NonNull
    public static KnCategoriesItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static KnCategoriesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (KnCategoriesItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_categoties_item, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout, using the default component.
     */
    public static KnCategoriesItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static KnCategoriesItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (KnCategoriesItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_categoties_item);
    }
}
