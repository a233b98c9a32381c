/*
 * Holds a single RecyclerView from the horizontal image layout. Its static factories inflate the
 * layout or wrap an existing view from it. Each factory ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the same layout id and casts the result, so the binding created for
 * that id must extend this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/kn_view_horizontal_image.xml.
public abstract class HorizontalImageViewBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Stores the RecyclerView a subclass found. _localFieldCount sizes the base class's table of
     * observed fields.
     */
    protected HorizontalImageViewBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the view is not added to
     * it.
     */
    @NonNull
    public static HorizontalImageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static HorizontalImageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (HorizontalImageViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_horizontal_image, root, attachToRoot, component);
    }

    /**
     * No parent is used, so the root view gets no container layout parameters.
     */
    @NonNull
    public static HorizontalImageViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static HorizontalImageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (HorizontalImageViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_horizontal_image, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout instead of inflating a new one.
     */
    public static HorizontalImageViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HorizontalImageViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (HorizontalImageViewBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_view_horizontal_image);
    }
}
