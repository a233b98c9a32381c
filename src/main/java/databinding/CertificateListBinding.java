/*
 * Binding for the certificate layout that extends ViewDataBinding directly, exposing a
 * RecyclerView and an empty-state TextView. The static inflate and bind overloads turn the layout
 * id or an existing view into this binding, and the overloads without a component use
 * DataBindingUtil's default one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_certificate.xml.
public abstract class CertificateListBinding extends ViewDataBinding {

    /**
     * This class sets neither view's visibility or content; showing the list or emptyView is up to
     * its users.
     */
    @NonNull
    public final RecyclerView certificateRecyclerView;

    @NonNull
    public final TextView emptyView;

    protected CertificateListBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView certificateRecyclerView, TextView emptyView) {
        // Only the component, root and observed-field count go to the superclass; both views are
        // kept here.
        super(_bindingComponent, _root, _localFieldCount);
        this.certificateRecyclerView = certificateRecyclerView;
        this.emptyView = emptyView;
    }

    @NonNull
    public static CertificateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component; root and attachToRoot act as for LayoutInflater.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CertificateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Cast to this class, assuming the binding for this layout id is of this type.
        return (CertificateListBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_certificate, root, attachToRoot, component);
    }

    @NonNull
    public static CertificateListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CertificateListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and no attaching, so the caller places the returned root.
        return (CertificateListBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_certificate, null, false, component);
    }

    public static CertificateListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CertificateListBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view that already came from the certificate layout instead of inflating one.
        return (CertificateListBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_certificate);
    }
}
