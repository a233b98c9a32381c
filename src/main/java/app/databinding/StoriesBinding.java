/*
 * Declares two view fields and the inflate and bind factories for the activity_stories layout, on
 * top of the fields inherited from ActivityStoriesBinding. Each factory ends in a library call
 * with that layout id and casts the result to this type, while a subclass constructor supplies
 * both the inherited views and the two own fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.ActivityStoriesBinding;
import com.renrirel.knownuggetssdk.views.stories.views.StoriesInstructionView;

// Views of layout/activity_stories.xml.
public abstract class StoriesBinding extends ActivityStoriesBinding {

    @NonNull
    public final StoriesInstructionView instructionView;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * The first two views go to the parent and the last two to this class's fields; the subclass
     * in this package passes the same two views for both pairs.
     */
    protected StoriesBinding(Object _bindingComponent, View _root, int _localFieldCount, StoriesInstructionView cvStoriesInstruction, ViewPager2 vpStoriesContainer, StoriesInstructionView instructionView, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount, cvStoriesInstruction, vpStoriesContainer);
        this.instructionView = instructionView;
        this.viewPager = viewPager;
    }

    @NonNull
    public static StoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the library's default component from DataBindingUtil when the caller gives
        // none.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding created for activity_stories is not a
        // StoriesBinding.
        return (StoriesBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.activity_stories, root, attachToRoot, component);
    }

    @NonNull
    public static StoriesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the inflated view is returned unattached and takes no
        // layout params from a parent.
        return (StoriesBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.activity_stories, null, false, component);
    }

    public static StoriesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StoriesBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view instead of inflating a new one; the view must come from
        // activity_stories.
        return (StoriesBinding) ViewDataBinding.bind(component, view, AppResources.layout.activity_stories);
    }
}
