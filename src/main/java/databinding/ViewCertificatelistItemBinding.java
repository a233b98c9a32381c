/*
 * References the views of the view_certificatelist_item_v2 layout, which include a container,
 * three text views and a thumbnail image. A caller either inflates the layout through one of the
 * inflate overloads or wraps an already inflated root with bind. Every path ends in
 * ViewDataBinding with that layout id and a cast to this type. The component-free overloads add
 * DataBindingUtil.getDefaultComponent() before delegating.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_certificatelist_item_v2.xml.
public abstract class ViewCertificatelistItemBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final SimpleDraweeView thumbnailImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView typeText;

    /**
     * Fields are assigned in parameter order and are final, so a binding never switches to other
     * views.
     */
    protected ViewCertificatelistItemBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container, TextView dateText, SimpleDraweeView thumbnailImage, TextView titleText, TextView typeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.dateText = dateText;
        this.thumbnailImage = thumbnailImage;
        this.titleText = titleText;
        this.typeText = typeText;
    }

    @NonNull
    public static ViewCertificatelistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewCertificatelistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ViewCertificatelistItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_certificatelist_item_v2, root, attachToRoot, component);
    }

    @NonNull
    public static ViewCertificatelistItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewCertificatelistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and no attaching: the caller must add the returned root to a view hierarchy
        // itself.
        return (ViewCertificatelistItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_certificatelist_item_v2, null, false, component);
    }

    public static ViewCertificatelistItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ViewCertificatelistItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (ViewCertificatelistItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_certificatelist_item_v2);
    }
}
