/*
 * Exposes the title, description text and container of the view_social_description layout, along
 * with static methods that inflate or bind it. Component-free overloads forward
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads. Those call ViewDataBinding
 * with the layout id and cast the result to this type. SocialItemBinding holds an instance as
 * descriptionBinding, so the same views are reached there through that field.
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

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_social_description.xml.
public abstract class SocialDescriptionBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout descriptionLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView tvFeedDesc;

    /**
     * The fields are final, so a binding keeps the views it was built with for its whole life.
     */
    protected SocialDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout descriptionLayout, TextView titleText, TextView tvFeedDesc) {
        super(_bindingComponent, _root, _localFieldCount);
        this.descriptionLayout = descriptionLayout;
        this.titleText = titleText;
        this.tvFeedDesc = tvFeedDesc;
    }

    @NonNull
    public static SocialDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With a non-null root and attachToRoot false, root only supplies layout parameters and
        // the view is not added.
        return (SocialDescriptionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_description, root, attachToRoot, component);
    }

    @NonNull
    public static SocialDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialDescriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view comes back detached, without its XML root layout parameters.
        return (SocialDescriptionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_description, null, false, component);
    }

    public static SocialDescriptionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SocialDescriptionBinding bind(@NonNull View view, @Nullable Object component) {
        // This wraps a view already inflated from this layout without inflating anything new.
        return (SocialDescriptionBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_social_description);
    }
}
