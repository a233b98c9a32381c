/*
 * Gives access to the story list layout's four views (pinned icon, recycler view, title row and
 * pinned title text) through final fields. It offers static factories to create this binding. The
 * inflate overloads and both bind overloads go through ViewDataBinding with the layout id
 * view_story_list_view. ViewDataBinding selects the concrete subclass that looks the views up, and
 * each factory casts its result to this abstract type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_story_list_view.xml.
public abstract class StoryListBinding extends ViewDataBinding {

    /**
     * Like the other three fields, this is assigned only in the constructor and marked non-null,
     * so the layout must contain this id.
     */
    @NonNull
    public final ImageView ivPinned;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RelativeLayout rlTitleView;

    @NonNull
    public final TextView tvPinnedTitle;

    /**
     * Stores the views in the order the subclass passes them. _localFieldCount is forwarded
     * unchanged to ViewDataBinding.
     */
    protected StoryListBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivPinned, RecyclerView recyclerView, RelativeLayout rlTitleView, TextView tvPinnedTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivPinned = ivPinned;
        this.recyclerView = recyclerView;
        this.rlTitleView = rlTitleView;
        this.tvPinnedTitle = tvPinnedTitle;
    }

    /**
     * Uses the default component from DataBindingUtil, which is null if none was set.
     */
    @NonNull
    public static StoryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * A non-null root gives the new view parent layout parameters, and attachToRoot true also adds
     * the view to root.
     */
    @NonNull
    @Deprecated
    public static StoryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (StoryListBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_story_list_view, root, attachToRoot, component);
    }

    @NonNull
    public static StoryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Uses a null parent and attachToRoot false, so the returned root view is not attached
     * anywhere.
     */
    @NonNull
    @Deprecated
    public static StoryListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (StoryListBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_story_list_view, null, false, component);
    }

    /**
     * Wraps a view already inflated from view_story_list_view; the cast expects the binding built
     * for that layout id.
     */
    public static StoryListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StoryListBinding bind(@NonNull View view, @Nullable Object component) {
        return (StoryListBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_story_list_view);
    }
}
