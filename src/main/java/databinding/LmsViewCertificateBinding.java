/*
 * Gives typed access to the views of the lms_view_certificate layout. New hierarchies come from
 * the inflate overloads and existing ones are wrapped by bind. Both paths end in a ViewDataBinding
 * call with that layout id and a cast of its result. The forms that take no component fill in
 * DataBindingUtil.getDefaultComponent() and delegate to the deprecated forms that take one
 * explicitly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/lms_view_certificate.xml.
public abstract class LmsViewCertificateBinding extends ViewDataBinding {

    @NonNull
    public final SimpleDraweeView certificateImage;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final ImageView ivHtmlCert;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Each view parameter lands in the field of the same name. The order must match the callers of
     * this constructor, or views end up in the wrong fields.
     */
    protected LmsViewCertificateBinding(Object _bindingComponent, View _root, int _localFieldCount, SimpleDraweeView certificateImage, ImageView closeButton, Button downloadButton, ImageView ivHtmlCert, ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.certificateImage = certificateImage;
        this.closeButton = closeButton;
        this.downloadButton = downloadButton;
        this.ivHtmlCert = ivHtmlCert;
        this.progressBar = progressBar;
    }

    @NonNull
    public static LmsViewCertificateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LmsViewCertificateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (LmsViewCertificateBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_view_certificate, root, attachToRoot, component);
    }

    @NonNull
    public static LmsViewCertificateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LmsViewCertificateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and never attaches, so the caller adds the root of the returned
        // binding to a hierarchy itself.
        return (LmsViewCertificateBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_view_certificate, null, false, component);
    }

    public static LmsViewCertificateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LmsViewCertificateBinding bind(@NonNull View view, @Nullable Object component) {
        return (LmsViewCertificateBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_view_certificate);
    }
}
