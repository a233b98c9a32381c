/*
 * Exposes the single RecyclerView of the view_social_feed_view layout, together with static
 * methods that create this binding or attach it to an existing view. Every inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind, called with that
 * layout id. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(). Each result is cast to this type, which holds only if the
 * binding created for that layout id is a subclass of this one.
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

// Views of layout/view_social_feed_view.xml.
public abstract class NuggetPinnedListBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView feedRecyclerView;

    /**
     * Subclasses find the RecyclerView and pass it in; the local field count goes straight to the
     * parent.
     */
    protected NuggetPinnedListBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView feedRecyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.feedRecyclerView = feedRecyclerView;
    }

    @NonNull
    public static NuggetPinnedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetPinnedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (NuggetPinnedListBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_feed_view, root, attachToRoot, component);
    }

    @NonNull
    public static NuggetPinnedListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetPinnedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent and attachToRoot false, the view comes back detached and the layout
        // parameters on the XML root are ignored.
        return (NuggetPinnedListBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_feed_view, null, false, component);
    }

    public static NuggetPinnedListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NuggetPinnedListBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the library which binding to build for the given view.
        return (NuggetPinnedListBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_social_feed_view);
    }
}
