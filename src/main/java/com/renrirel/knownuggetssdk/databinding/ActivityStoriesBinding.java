/*
 * Abstract binding for the stories layout that holds a ViewPager2 container and a
 * StoriesInstructionView. Static bind and inflate factories either wrap an existing view tree or
 * inflate a new one. The public overloads supply the default DataBindingUtil component to
 * deprecated overloads, which call ViewDataBinding and cast the result. A concrete subclass passes
 * both views in through the protected constructor, instruction view first and then the pager.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.views.stories.views.StoriesInstructionView;

/**
 * This class holds all View objects for the corresponding layout resource
 * file 'layout/activity_stories.xml'.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityStoriesBinding extends ViewDataBinding {

    /**
     * Custom instruction view from the stories views package, held as a final reference.
     */
    @NonNull
    public final StoriesInstructionView cvStoriesInstruction;

    /**
     * Pager that hosts the stories, assigned once at construction.
     */
    @NonNull
    public final ViewPager2 vpStoriesContainer;

    /**
     * Order matters: the instruction view comes first, and the subclass must follow that order.
     */
    protected ActivityStoriesBinding(Object _bindingComponent, View _root, int _localFieldCount,
         StoriesInstructionView cvStoriesInstruction, ViewPager2 vpStoriesContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cvStoriesInstruction = cvStoriesInstruction;
        this.vpStoriesContainer = vpStoriesContainer;
    }

    /**
     * For a view tree that is already inflated; the default component is filled in here.
     */
    public static ActivityStoriesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityStoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityStoriesBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the mapper's result; the view must come from the stories layout for the cast to
        // hold.
        return (ActivityStoriesBinding)ViewDataBinding.bind(component, view, R.layout.activity_stories);
    }

    @Deprecated
    @NonNull
    public static ActivityStoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityStoriesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_stories, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityStoriesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityStoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Parent null and attach false, so layout params are not resolved against any container.
        return (ActivityStoriesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_stories, null, false, component);
    }
}
