/*
 * Binding for the audio progress layout that extends LmsAudioProgressCustomViewBinding: six views
 * go to the superclass and five are kept in this class's fields, all public and final. The inflate
 * overloads create the view tree from the layout id and cast the binding; bind does the same for
 * an existing view. Overloads taking no component pass DataBindingUtil's default component.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.LmsAudioProgressCustomViewBinding;

// Views of layout/lms_audio_progress_custom_view.xml.
public abstract class AudioPlayProgressBinding extends LmsAudioProgressCustomViewBinding {

    @NonNull
    public final SeekBar audioProgress;

    @NonNull
    public final TextView elapsedTime;

    @NonNull
    public final FrameLayout playButton;

    @NonNull
    public final ImageView playButtonIcon;

    @NonNull
    public final ProgressBar playOverlay;

    /**
     * Superclass views and this class's fields are separate parameters; the caller decides which
     * views fill each.
     */
    protected AudioPlayProgressBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout flControl, ImageView ivPlayBtn, ProgressBar progressBar, RelativeLayout rlAudioLayout, SeekBar seekBar, TextView tvAudioTimer, SeekBar audioProgress, TextView elapsedTime, FrameLayout playButton, ImageView playButtonIcon, ProgressBar playOverlay) {
        super(_bindingComponent, _root, _localFieldCount, flControl, ivPlayBtn, progressBar, rlAudioLayout, seekBar, tvAudioTimer);
        this.audioProgress = audioProgress;
        this.elapsedTime = elapsedTime;
        this.playButton = playButton;
        this.playButtonIcon = playButtonIcon;
        this.playOverlay = playOverlay;
    }

    @NonNull
    public static AudioPlayProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated tree to root; false only uses root for layout
        // params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AudioPlayProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast expects the binding created for this layout id to be this class or a subclass.
        return (AudioPlayProgressBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_audio_progress_custom_view, root, attachToRoot, component);
    }

    @NonNull
    public static AudioPlayProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AudioPlayProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Null root and no attaching: the result is a free-standing tree.
        return (AudioPlayProgressBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_audio_progress_custom_view, null, false, component);
    }

    /**
     * Wraps a view tree that was already inflated from the audio progress layout.
     */
    public static AudioPlayProgressBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AudioPlayProgressBinding bind(@NonNull View view, @Nullable Object component) {
        return (AudioPlayProgressBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_audio_progress_custom_view);
    }
}
