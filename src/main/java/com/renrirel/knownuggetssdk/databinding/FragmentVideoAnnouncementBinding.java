/*
 * Declares typed references for the fragment_video_announcement layout, plus the static inflate
 * and bind factories for it. The protected constructor stores nine references passed by a
 * subclass; one of them, menuLayout, is the binding of an included layout. The component-less
 * overloads supply DataBindingUtil.getDefaultComponent(), and every path casts what
 * ViewDataBinding returns to this type.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.renrirel.knownuggetssdk.R;

public abstract class FragmentVideoAnnouncementBinding extends ViewDataBinding {
    @NonNull
    public final Button bAcknowledge;

    @NonNull
    public final ConstraintLayout clContainer;

    /**
     * A ConstraintLayout Guideline is a positioning helper that is not drawn; it is exposed so
     * that its position can be read or changed.
     */
    @NonNull
    public final Guideline guideline1;

    @NonNull
    public final LinearLayout llattribute;

    /**
     * Binding of the included nugget_attributes_pinned_layout; the field name differs from the
     * layout name.
     */
    @NonNull
    public final NuggetAttributesPinnedLayoutBinding menuLayout;

    @NonNull
    public final ImageView playToggle;

    /**
     * Uses the exoplayer2 PlayerView, not the media3 one used by the text announcement binding.
     */
    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final SeekBar sbVideo;

    @NonNull
    public final TextView tvTitle;

    /**
     * Arguments are positional, so a subclass must pass them in exactly this order;
     * _localFieldCount sizes ViewDataBinding's table of observed local fields.
     */
    protected FragmentVideoAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount, Button bAcknowledge, ConstraintLayout clContainer,
        Guideline guideline1, LinearLayout llattribute, NuggetAttributesPinnedLayoutBinding menuLayout, ImageView playToggle,
        PlayerView playerView, SeekBar sbVideo, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bAcknowledge = bAcknowledge;
        this.clContainer = clContainer;
        this.guideline1 = guideline1;
        this.llattribute = llattribute;
        this.menuLayout = menuLayout;
        this.playToggle = playToggle;
        this.playerView = playerView;
        this.sbVideo = sbVideo;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static FragmentVideoAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentVideoAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ((FragmentVideoAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_video_announcement, root, attachToRoot, component));
    }

    @NonNull
    public static FragmentVideoAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentVideoAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Passes a null parent and false, so the root is inflated detached.
        return ((FragmentVideoAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_video_announcement, null, false, component));
    }

    public static FragmentVideoAnnouncementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentVideoAnnouncementBinding bind(@NonNull View view,
        @Nullable Object component) {
        // Unlike inflateInternal(), bind() takes the component first, then the view, then the layout id.
        return ((FragmentVideoAnnouncementBinding)ViewDataBinding.bind(component, view, R.layout.fragment_video_announcement));
    }
}
