/*
 * Declares the abstract binding for nugget_attributes_layout_new on top of
 * NuggetAttributesLayoutNewBinding. Ten views go to that parent and ten more are stored here under
 * other names. The static inflate and bind helpers create or attach a binding for the layout and
 * cast it to this type, with component-free overloads supplying DataBindingUtil's default
 * component.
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

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutNewBinding;

// Views of layout/nugget_attributes_layout_new.xml.
public abstract class NuggetActionBarNewBinding extends NuggetAttributesLayoutNewBinding {

    /**
     * NuggetActionBarNewBindingImpl passes the same view here as the parent's ivBookmarkNew.
     */
    @NonNull
    public final ImageView bookmarkIcon;

    /**
     * Same view as tvBookmarkCountNew in NuggetActionBarNewBindingImpl.
     */
    @NonNull
    public final TextView bookmarkLabel;

    @NonNull
    public final RelativeLayout commentLayout;

    /**
     * In NuggetActionBarNewBindingImpl this is the rlPdfAttachmentLayoutNew view, not a separate
     * one.
     */
    @NonNull
    public final RelativeLayout downloadButton;

    @NonNull
    public final RelativeLayout likeButton;

    @NonNull
    public final TextView likeCount;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final TextView likeLabel;

    /**
     * The only view here without a twin among the parent's fields in
     * NuggetActionBarNewBindingImpl.
     */
    @NonNull
    public final ImageView multiPdfIndicator;

    /**
     * Same view as rlSaveLayoutNew in NuggetActionBarNewBindingImpl.
     */
    @NonNull
    public final RelativeLayout shareButton;

    /**
     * The first ten views fill the parent's fields and the last ten fill this class's. A caller
     * may pass one view in both groups, as NuggetActionBarNewBindingImpl does.
     */
    protected NuggetActionBarNewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBookmarkNew, ImageView ivLikeNew, RelativeLayout rlBookmarkLayoutNew, RelativeLayout rlCommentsLayoutNew, RelativeLayout rlLikeLayoutNew, RelativeLayout rlPdfAttachmentLayoutNew, RelativeLayout rlSaveLayoutNew, TextView tvBookmarkCountNew, TextView tvLikeCountNew, TextView tvLikeNew, ImageView bookmarkIcon, TextView bookmarkLabel, RelativeLayout commentLayout, RelativeLayout downloadButton, RelativeLayout likeButton, TextView likeCount, ImageView likeIcon, TextView likeLabel, ImageView multiPdfIndicator, RelativeLayout shareButton) {
        super(_bindingComponent, _root, _localFieldCount, ivBookmarkNew, ivLikeNew, rlBookmarkLayoutNew, rlCommentsLayoutNew, rlLikeLayoutNew, rlPdfAttachmentLayoutNew, rlSaveLayoutNew, tvBookmarkCountNew, tvLikeCountNew, tvLikeNew);
        this.bookmarkIcon = bookmarkIcon;
        this.bookmarkLabel = bookmarkLabel;
        this.commentLayout = commentLayout;
        this.downloadButton = downloadButton;
        this.likeButton = likeButton;
        this.likeCount = likeCount;
        this.likeIcon = likeIcon;
        this.likeLabel = likeLabel;
        this.multiPdfIndicator = multiPdfIndicator;
        this.shareButton = shareButton;
    }

    @NonNull
    public static NuggetActionBarNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetActionBarNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Casts the created binding; a binding of another type for this layout throws
        // ClassCastException.
        return (NuggetActionBarNewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout_new, root, attachToRoot, component);
    }

    @NonNull
    public static NuggetActionBarNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetActionBarNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view is returned unattached.
        return (NuggetActionBarNewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout_new, null, false, component);
    }

    public static NuggetActionBarNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NuggetActionBarNewBinding bind(@NonNull View view, @Nullable Object component) {
        // Reuses or creates the binding for a view already inflated from this layout.
        return (NuggetActionBarNewBinding) ViewDataBinding.bind(component, view, AppResources.layout.nugget_attributes_layout_new);
    }
}
