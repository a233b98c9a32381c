/*
 * Gives typed access to the icon, text and container of the view_social_polls layout, with static
 * helpers to inflate or bind it. The overloads without a component forward
 * DataBindingUtil.getDefaultComponent() to the deprecated forms. Those forms call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the layout id and cast the result
 * to this type. SocialItemBinding holds an instance of this type as its pollsBinding field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_social_polls.xml.
public abstract class PollCardItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView pollIcon;

    @NonNull
    public final LinearLayout pollLayout;

    @NonNull
    public final TextView pollText;

    /**
     * The three fields are final and set once, so a binding always points at the views of the tree
     * it was built for.
     */
    protected PollCardItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView pollIcon, LinearLayout pollLayout, TextView pollText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pollIcon = pollIcon;
        this.pollLayout = pollLayout;
        this.pollText = pollText;
    }

    @NonNull
    public static PollCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PollCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only lends layout parameters and the caller adds the view
        // later.
        return (PollCardItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_polls, root, attachToRoot, component);
    }

    @NonNull
    public static PollCardItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PollCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the layout parameters on the XML root are dropped, so prefer the
        // three-argument form when the target container is known.
        return (PollCardItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_polls, null, false, component);
    }

    public static PollCardItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PollCardItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id picks the binding type, so the view should be the root of a
        // view_social_polls inflation.
        return (PollCardItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_social_polls);
    }
}
