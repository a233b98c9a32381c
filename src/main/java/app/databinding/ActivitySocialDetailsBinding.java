/*
 * Declares the four view fields of the social details screen and the static factories that create
 * its binding, either by inflating the layout or by attaching to a view that already exists. Each
 * overload without a component argument forwards to its deprecated counterpart with
 * DataBindingUtil's default component. That counterpart asks ViewDataBinding to build the concrete
 * binding for activity_social_details and casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.views.stories.views.SocialFeedDetailsView;

// Views of layout/activity_social_details.xml.
public abstract class ActivitySocialDetailsBinding extends ViewDataBinding {

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final SocialFeedDetailsView feedItemView;

    @NonNull
    public final View hiddenView;

    @NonNull
    public final SocialFeedDetailsView socialFeedView;

    /**
     * Keeps the views that the subclass found in the layout. _localFieldCount is the number of
     * observable fields the base class tracks.
     */
    protected ActivitySocialDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeButton, SocialFeedDetailsView feedItemView, View hiddenView, SocialFeedDetailsView socialFeedView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.feedItemView = feedItemView;
        this.hiddenView = hiddenView;
        this.socialFeedView = socialFeedView;
    }

    @NonNull
    public static ActivitySocialDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySocialDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivitySocialDetailsBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.activity_social_details, root, attachToRoot, component);
    }

    @NonNull
    public static ActivitySocialDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivitySocialDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivitySocialDetailsBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.activity_social_details, null, false, component);
    }

    /**
     * Builds the binding over an existing view instead of inflating a new one.
     */
    public static ActivitySocialDetailsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySocialDetailsBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivitySocialDetailsBinding) ViewDataBinding.bind(component, view, AppResources.layout.activity_social_details);
    }
}
