/*
 * Declares an abstract binding for nugget_attributes_layout that adds no views of its own. Its
 * constructor passes three icons, four RelativeLayout containers and two count texts straight to
 * NuggetAttributesLayoutBinding. The static inflate and bind helpers create a binding for that
 * layout and cast it to this type, with each component-free overload supplying DataBindingUtil's
 * default component.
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
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutBinding;

// Views of layout/nugget_attributes_layout.xml.
public abstract class MediaNuggetContentBinding extends NuggetAttributesLayoutBinding {

    protected MediaNuggetContentBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBookmark, ImageView ivComment, ImageView ivLike, RelativeLayout rlBookmarkLayout, RelativeLayout rlCommentsLayout, RelativeLayout rlLikeLayout, RelativeLayout rlSaveLayout, TextView tvCommentCount, TextView tvLikeCount) {
        // Arguments go up in the parent's order; NuggetActionBarBindingImpl fills them from
        // bindings slots 1 to 9 in this order.
        super(_bindingComponent, _root, _localFieldCount, ivBookmark, ivComment, ivLike, rlBookmarkLayout, rlCommentsLayout, rlLikeLayout, rlSaveLayout, tvCommentCount, tvLikeCount);
    }

    @NonNull
    public static MediaNuggetContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static MediaNuggetContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the new view is added to root; the cast fails with
        // ClassCastException if the layout's binding is of another type.
        return (MediaNuggetContentBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout, root, attachToRoot, component);
    }

    @NonNull
    public static MediaNuggetContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static MediaNuggetContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and leaves the view unattached.
        return (MediaNuggetContentBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout, null, false, component);
    }

    public static MediaNuggetContentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MediaNuggetContentBinding bind(@NonNull View view, @Nullable Object component) {
        // Reuses or creates the binding for a view already inflated from this layout.
        return (MediaNuggetContentBinding) ViewDataBinding.bind(component, view, AppResources.layout.nugget_attributes_layout);
    }
}
