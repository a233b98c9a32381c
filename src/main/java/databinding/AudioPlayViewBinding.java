/*
 * Binding for the audio custom view layout that adds one ImageView field, playButton, to the
 * single view its LmsAudioCustomViewBinding superclass receives. Inflating and binding all go
 * through ViewDataBinding with this layout's id, and the shorter overloads fill in the default
 * component.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.LmsAudioCustomViewBinding;

// Views of layout/lms_audio_custom_view.xml.
public abstract class AudioPlayViewBinding extends LmsAudioCustomViewBinding {

    @NonNull
    public final ImageView playButton;

    /**
     * playViewButton goes to the superclass and playButton stays here; both are whatever views the
     * caller passes.
     */
    protected AudioPlayViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView playViewButton, ImageView playButton) {
        super(_bindingComponent, _root, _localFieldCount, playViewButton);
        this.playButton = playButton;
    }

    @NonNull
    public static AudioPlayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, using the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AudioPlayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (AudioPlayViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_audio_custom_view, root, attachToRoot, component);
    }

    @NonNull
    public static AudioPlayViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AudioPlayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates without a parent, so the root view must be attached by the caller.
        return (AudioPlayViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_audio_custom_view, null, false, component);
    }

    public static AudioPlayViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AudioPlayViewBinding bind(@NonNull View view, @Nullable Object component) {
        // The view is expected to come from the audio custom view layout, since its id is passed
        // with it.
        return (AudioPlayViewBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_audio_custom_view);
    }
}
