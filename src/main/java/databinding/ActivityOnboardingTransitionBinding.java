/*
 * Binding for the onboarding transition layout, extending the SDK binding of the same name: the
 * constructor hands five views to the superclass and keeps five more in its own fields. Each
 * static inflate overload inflates the layout, and bind wraps a view already inflated; all of them
 * end in a ViewDataBinding call with this layout's id, and the overloads without a component pass
 * the default one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/activity_onboarding_transition.xml.
public abstract class ActivityOnboardingTransitionBinding extends com.renrirel.knownuggetssdk.databinding.ActivityOnboardingTransitionBinding {

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView message;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView retryButton;

    @NonNull
    public final TextView title;

    /**
     * The superclass's views and this class's fields arrive as separate parameters, so whether
     * they name the same views depends on the caller.
     */
    protected ActivityOnboardingTransitionBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgObTransition, ProgressBar progObTransition, TextView txtObTransition, TextView txtObTransitionMsg, TextView txtObTryAgain, ImageView image, TextView message, ProgressBar progress, TextView retryButton, TextView title) {
        super(_bindingComponent, _root, _localFieldCount, imgObTransition, progObTransition, txtObTransition, txtObTransitionMsg, txtObTryAgain);
        this.image = image;
        this.message = message;
        this.progress = progress;
        this.retryButton = retryButton;
        this.title = title;
    }

    @NonNull
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With a null root nothing is attached and no parent layout params are applied.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes that the binding built for this layout id is of this type.
        return (ActivityOnboardingTransitionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.activity_onboarding_transition, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Returns a detached view tree; the caller must add the root to a parent itself.
        return (ActivityOnboardingTransitionBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.activity_onboarding_transition, null, false, component);
    }

    /**
     * For a view already inflated from this layout, for example through setContentView.
     */
    public static ActivityOnboardingTransitionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityOnboardingTransitionBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityOnboardingTransitionBinding) ViewDataBinding.bind(component, view, AppResources.layout.activity_onboarding_transition);
    }
}
