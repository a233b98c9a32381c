/*
 * Holds direct references to the two progress bars, the duration text, the play button container
 * and the play/pause image of the audio progress layout. Its static factories either inflate that
 * layout or wrap a view already inflated from it. Every factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id and casts the
 * result to this type, so the binding registered for that id must extend this class. Overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(), which is null unless a
 * default was set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/lms_audio_progress_border_view.xml.
public abstract class AudioPlayProgressBorderViewBinding extends ViewDataBinding {

    @NonNull
    public final ProgressBar audioProgressBar;

    @NonNull
    public final TextView durationTextView;

    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final FrameLayout playButtonContainer;

    @NonNull
    public final ImageView playPauseButton;

    /**
     * Only stores the views a subclass has already found. _localFieldCount goes to
     * ViewDataBinding, which sizes its table of observed fields from it.
     */
    protected AudioPlayProgressBorderViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar audioProgressBar, TextView durationTextView, ProgressBar loadingProgress, FrameLayout playButtonContainer, ImageView playPauseButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.audioProgressBar = audioProgressBar;
        this.durationTextView = durationTextView;
        this.loadingProgress = loadingProgress;
        this.playButtonContainer = playButtonContainer;
        this.playPauseButton = playPauseButton;
    }

    /**
     * When attachToRoot is false, root only lends its layout parameters and the new view is not
     * added to it.
     */
    @NonNull
    public static AudioPlayProgressBorderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AudioPlayProgressBorderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (AudioPlayProgressBorderViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_audio_progress_border_view, root, attachToRoot, component);
    }

    @NonNull
    public static AudioPlayProgressBorderViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes a null parent, so the inflated root gets no layout parameters from a container.
     */
    @NonNull
    @Deprecated
    public static AudioPlayProgressBorderViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (AudioPlayProgressBorderViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_audio_progress_border_view, null, false, component);
    }

    public static AudioPlayProgressBorderViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AudioPlayProgressBorderViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (AudioPlayProgressBorderViewBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_audio_progress_border_view);
    }
}
