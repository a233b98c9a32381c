/*
 * Declares the abstract binding for nugget_attributes_pinned_layout over
 * NuggetAttributesPinnedLayoutBinding. Nine views go to that parent and twelve more are kept here.
 * The static inflate and bind helpers create or attach the binding for that layout and cast it to
 * this type. The component-free overloads supply DataBindingUtil's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding;

// Views of layout/nugget_attributes_pinned_layout.xml.
public abstract class NuggetActionsBinding extends NuggetAttributesPinnedLayoutBinding {

    /**
     * NuggetActionsBindingImpl passes the root LinearLayout here, the same object it stores as
     * mboundView0.
     */
    @NonNull
    public final LinearLayout actionsContainer;

    @NonNull
    public final ImageView bookmarkIcon;

    /**
     * Same view as tvCommentCount in NuggetActionsBindingImpl.
     */
    @NonNull
    public final TextView commentCount;

    @NonNull
    public final ImageView commentIcon;

    @NonNull
    public final RelativeLayout commentsButton;

    /**
     * Declared as a plain View, so any view type cast from the bindings array fits.
     */
    @NonNull
    public final View hiddenView;

    @NonNull
    public final RelativeLayout likeButton;

    @NonNull
    public final TextView likeCount;

    @NonNull
    public final ImageView likeIcon;

    /**
     * menuButton, navButton and hiddenView have no twin among the parent's fields in
     * NuggetActionsBindingImpl.
     */
    @NonNull
    public final ImageView menuButton;

    @NonNull
    public final ImageView navButton;

    /**
     * In NuggetActionsBindingImpl this is the rlBookmarkLayout view.
     */
    @NonNull
    public final RelativeLayout shareButton;

    /**
     * The first nine views fill the parent and the last twelve fill this class. One view may be
     * passed in both groups, as NuggetActionsBindingImpl does for most of them.
     */
    protected NuggetActionsBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBookmark, ImageView ivComment, ImageView ivLike, RelativeLayout rlBookmarkLayout, RelativeLayout rlCommentsLayout, RelativeLayout rlLikeLayout, RelativeLayout rlSaveLayout, TextView tvCommentCount, TextView tvLikeCount, LinearLayout actionsContainer, ImageView bookmarkIcon, TextView commentCount, ImageView commentIcon, RelativeLayout commentsButton, View hiddenView, RelativeLayout likeButton, TextView likeCount, ImageView likeIcon, ImageView menuButton, ImageView navButton, RelativeLayout shareButton) {
        super(_bindingComponent, _root, _localFieldCount, ivBookmark, ivComment, ivLike, rlBookmarkLayout, rlCommentsLayout, rlLikeLayout, rlSaveLayout, tvCommentCount, tvLikeCount);
        this.actionsContainer = actionsContainer;
        this.bookmarkIcon = bookmarkIcon;
        this.commentCount = commentCount;
        this.commentIcon = commentIcon;
        this.commentsButton = commentsButton;
        this.hiddenView = hiddenView;
        this.likeButton = likeButton;
        this.likeCount = likeCount;
        this.likeIcon = likeIcon;
        this.menuButton = menuButton;
        this.navButton = navButton;
        this.shareButton = shareButton;
    }

    @NonNull
    public static NuggetActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding made for this layout is of another
        // type.
        return (NuggetActionsBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_pinned_layout, root, attachToRoot, component);
    }

    @NonNull
    public static NuggetActionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, leaving the view unattached.
        return (NuggetActionsBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_pinned_layout, null, false, component);
    }

    public static NuggetActionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NuggetActionsBinding bind(@NonNull View view, @Nullable Object component) {
        // Reuses or creates the binding of a view already inflated from this layout.
        return (NuggetActionsBinding) ViewDataBinding.bind(component, view, AppResources.layout.nugget_attributes_pinned_layout);
    }
}
