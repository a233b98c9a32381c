/*
 * Typed handles for the like, comment and bookmark controls of the view_social_feed_attr layout.
 * Each group has an icon and a LinearLayout, the like and comment groups also have a count
 * TextView, and attrLayout is a further container. Callers create the binding through the static
 * inflate overloads or wrap an existing view with bind. All of these route through ViewDataBinding
 * with the layout id, and the component-free ones add DataBindingUtil.getDefaultComponent().
 * SocialItemBinding reaches these views through its feedAttrBinding field.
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

// Views of layout/view_social_feed_attr.xml.
public abstract class SocialFeedAttrBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout attrLayout;

    @NonNull
    public final ImageView bookmarkIcon;

    @NonNull
    public final LinearLayout bookmarkLayout;

    @NonNull
    public final LinearLayout commentButtonLayout;

    @NonNull
    public final TextView commentCountText;

    @NonNull
    public final ImageView commentIcon;

    @NonNull
    public final TextView likeCountText;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final LinearLayout likeLayout;

    /**
     * The nine views arrive in alphabetical order of field name. Four LinearLayouts, three
     * ImageViews and two TextViews share types, so a swapped argument compiles but wires the wrong
     * view.
     */
    protected SocialFeedAttrBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout attrLayout, ImageView bookmarkIcon, LinearLayout bookmarkLayout, LinearLayout commentButtonLayout, TextView commentCountText, ImageView commentIcon, TextView likeCountText, ImageView likeIcon, LinearLayout likeLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.attrLayout = attrLayout;
        this.bookmarkIcon = bookmarkIcon;
        this.bookmarkLayout = bookmarkLayout;
        this.commentButtonLayout = commentButtonLayout;
        this.commentCountText = commentCountText;
        this.commentIcon = commentIcon;
        this.likeCountText = likeCountText;
        this.likeIcon = likeIcon;
        this.likeLayout = likeLayout;
    }

    @NonNull
    public static SocialFeedAttrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialFeedAttrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library picks the binding from the layout id, and the cast assumes it is of this
        // type.
        return (SocialFeedAttrBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_feed_attr, root, attachToRoot, component);
    }

    @NonNull
    public static SocialFeedAttrBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialFeedAttrBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so whoever adds the view later supplies its layout parameters.
        return (SocialFeedAttrBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_feed_attr, null, false, component);
    }

    public static SocialFeedAttrBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SocialFeedAttrBinding bind(@NonNull View view, @Nullable Object component) {
        // This only wraps the existing tree, so the view must come from view_social_feed_attr.
        return (SocialFeedAttrBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_social_feed_attr);
    }
}
