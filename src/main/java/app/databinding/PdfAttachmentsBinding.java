/*
 * Holds the RecyclerView of the kn_view_pdf_list layout and gives callers typed ways to inflate
 * that layout or wrap an already inflated copy. The inflate overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to their deprecated counterparts. Those counterparts call
 * ViewDataBinding.inflateInternal with the layout id. bind goes through ViewDataBinding.bind with
 * the same id, and each result is cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/kn_view_pdf_list.xml.
public abstract class PdfAttachmentsBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Only subclasses construct this; they locate the RecyclerView and pass it in with their local
     * field count.
     */
    protected PdfAttachmentsBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static PdfAttachmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PdfAttachmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the new view is added to root; with false, root only supplies
        // layout parameters.
        return (PdfAttachmentsBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_pdf_list, root, attachToRoot, component);
    }

    @NonNull
    public static PdfAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PdfAttachmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the view is returned detached and its XML root layout parameters
        // are dropped.
        return (PdfAttachmentsBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_pdf_list, null, false, component);
    }

    public static PdfAttachmentsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PdfAttachmentsBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id, not the view, selects which binding the library builds.
        return (PdfAttachmentsBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_view_pdf_list);
    }
}
