/*
 * Extends a binding class of the same name from another package, for the PDF announcement layout,
 * and adds three more public fields: detail, a PdfRenderView and a title text. The static
 * factories inflate the layout or wrap an existing view through ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with the same layout id. They cast the result, so the binding created for
 * that id must extend this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.PdfRenderView;
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutNewBinding;

// Views of layout/fragment_pdf_announcement.xml.
public abstract class FragmentPdfAnnouncementBinding extends com.renrirel.knownuggetssdk.databinding.FragmentPdfAnnouncementBinding {

    @NonNull
    public final NuggetActionBarNewBinding detail;

    @NonNull
    public final PdfRenderView pdfView;

    @NonNull
    public final TextView titleText;

    /**
     * Eight view arguments go to the parent binding and the last three are stored here. A subclass
     * may pass the same objects to both groups, for instance one PdfRenderView as both
     * pdfRenderView and pdfView.
     */
    protected FragmentPdfAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount, Button bAcknowledge, ConstraintLayout clContainer, View line, NuggetAttributesLayoutNewBinding nuggetAtt, ProgressBar pdfProgressBar, PdfRenderView pdfRenderView, RelativeLayout rlPdfAttachment, TextView tvPdfAttachment, NuggetActionBarNewBinding detail, PdfRenderView pdfView, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount, bAcknowledge, clContainer, line, nuggetAtt, pdfProgressBar, pdfRenderView, rlPdfAttachment, tvPdfAttachment);
        this.detail = detail;
        this.pdfView = pdfView;
        this.titleText = titleText;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the view is not added to
     * it.
     */
    @NonNull
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentPdfAnnouncementBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_pdf_announcement, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root view gets no container layout parameters.
     */
    @NonNull
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentPdfAnnouncementBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_pdf_announcement, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout, using the default component.
     */
    public static FragmentPdfAnnouncementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentPdfAnnouncementBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentPdfAnnouncementBinding) ViewDataBinding.bind(component, view, AppResources.layout.fragment_pdf_announcement);
    }
}
