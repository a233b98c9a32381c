/*
 * Declares typed view references for the PDF announcement layout and the static factories that
 * produce them. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.fragment_pdf_announcement, and that layout id selects the concrete binding that is
 * returned. The overloads without a component first fill in DataBindingUtil.getDefaultComponent().
 * A subclass unpacks its view array into the constructor, so each field is assigned once and stays
 * final.
 */
package com.renrirel.knownuggetssdk.databinding;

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

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.PdfRenderView;

public abstract class FragmentPdfAnnouncementBinding extends ViewDataBinding {
    @NonNull
    public final Button bAcknowledge;

    @NonNull
    public final ConstraintLayout clContainer;

    @NonNull
    public final View line;

    /**
     * This is the binding of an included layout rather than a view, and its own fields reach the
     * views inside that include.
     */
    @NonNull
    public final NuggetAttributesLayoutNewBinding nuggetAtt;

    @NonNull
    public final ProgressBar pdfProgressBar;

    @NonNull
    public final PdfRenderView pdfRenderView;

    @NonNull
    public final RelativeLayout rlPdfAttachment;

    @NonNull
    public final TextView tvPdfAttachment;

    /**
     * Field order here must match the argument order the subclass uses. _localFieldCount is the
     * number of observable objects that ViewDataBinding tracks for this binding.
     */
    protected FragmentPdfAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button bAcknowledge, ConstraintLayout clContainer, View line,
            NuggetAttributesLayoutNewBinding nuggetAtt, ProgressBar pdfProgressBar, PdfRenderView pdfRenderView,
            RelativeLayout rlPdfAttachment, TextView tvPdfAttachment) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bAcknowledge = bAcknowledge;
        this.clContainer = clContainer;
        this.line = line;
        this.nuggetAtt = nuggetAtt;
        this.pdfProgressBar = pdfProgressBar;
        this.pdfRenderView = pdfRenderView;
        this.rlPdfAttachment = rlPdfAttachment;
        this.tvPdfAttachment = tvPdfAttachment;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters, and the returned root view is
     * not added to it.
     */
    @NonNull
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent, so layout parameters from a container are not applied until the
     * caller adds the view.
     */
    @NonNull
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Wraps a view already inflated from this layout instead of inflating a new one.
     */
    public static FragmentPdfAnnouncementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentPdfAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pdf_announcement, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentPdfAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (FragmentPdfAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pdf_announcement, null, false, component);
    }

    @Deprecated
    public static FragmentPdfAnnouncementBinding bind(@NonNull View view,
            @Nullable Object component) {
        return (FragmentPdfAnnouncementBinding)ViewDataBinding.bind(component, view, R.layout.fragment_pdf_announcement);
    }
}
