/*
 * Holds the container LinearLayout, a RecyclerView list and a title TextView of the categories
 * view layout. Its static factories inflate the layout or wrap an existing view from it. Each
 * factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id
 * and casts the result, so the binding created for that id must extend this class.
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
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/kn_categoties_view.xml.
public abstract class KnCategoriesViewBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView title;

    /**
     * Stores the views in the order a subclass passes them. _localFieldCount sizes the base
     * class's table of observed fields.
     */
    protected KnCategoriesViewBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container, RecyclerView list, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.list = list;
        this.title = title;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the view is not added to
     * it.
     */
    @NonNull
    public static KnCategoriesViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static KnCategoriesViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (KnCategoriesViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_categoties_view, root, attachToRoot, component);
    }

    /**
     * No parent is used, so the root view gets no container layout parameters.
     */
    @NonNull
    public static KnCategoriesViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static KnCategoriesViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (KnCategoriesViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_categoties_view, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout, using the default component.
     */
    public static KnCategoriesViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static KnCategoriesViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (KnCategoriesViewBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_categoties_view);
    }
}
