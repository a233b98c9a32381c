/*
 * Ties the eight views of the story item layout to public final fields and offers static ways to
 * get such a binding. There are two ways: inflate the layout fresh, or wrap a view that was
 * already inflated. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind,
 * passing the same layout id from AppResources. ViewDataBinding uses that id to choose the
 * concrete subclass that finds and fills the fields, and the caller gets the result cast to this
 * abstract type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_story_item_view.xml.
public abstract class StoryItemBinding extends ViewDataBinding {

    /**
     * Like every field below, this is set once in the constructor and declared non-null, so the
     * layout must hold a view with the matching id.
     */
    @NonNull
    public final TextView authorNameView;

    @NonNull
    public final LinearLayout bottomContainer;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final SimpleDraweeView imageView;

    @NonNull
    public final RelativeLayout rlItem;

    @NonNull
    public final TextView titleBottomView;

    @NonNull
    public final TextView titleView;

    /**
     * Only stores views that the subclass has already found; _localFieldCount goes to
     * ViewDataBinding as the number of observable fields it should track.
     */
    protected StoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView authorNameView, LinearLayout bottomContainer, LinearLayout bottomLayout, CardView cardView, SimpleDraweeView imageView, RelativeLayout rlItem, TextView titleBottomView, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.authorNameView = authorNameView;
        this.bottomContainer = bottomContainer;
        this.bottomLayout = bottomLayout;
        this.cardView = cardView;
        this.imageView = imageView;
        this.rlItem = rlItem;
        this.titleBottomView = titleBottomView;
        this.titleView = titleView;
    }

    /**
     * Takes the component from DataBindingUtil.getDefaultComponent, which is null unless a default
     * was registered, so callers need not pass one.
     */
    @NonNull
    public static StoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * When root is non-null, LayoutInflater uses it to build layout parameters for the new view.
     * If attachToRoot is also true, the view is added to root as a child.
     */
    @NonNull
    @Deprecated
    public static StoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (StoryItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_story_item_view, root, attachToRoot, component);
    }

    @NonNull
    public static StoryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent and false, so the view comes back detached and its layout_ attributes
     * have no parent to resolve against.
     */
    @NonNull
    @Deprecated
    public static StoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (StoryItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_story_item_view, null, false, component);
    }

    /**
     * For a view already inflated from view_story_item_view. ViewDataBinding picks the binding by
     * the layout id, and the result is cast to this type.
     */
    public static StoryItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StoryItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (StoryItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_story_item_view);
    }
}
