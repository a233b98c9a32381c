/*
 * Extends a binding class of the same name from another package, for the image announcement
 * layout, and adds four more public view fields. The static factories inflate the layout or wrap
 * an existing view through ViewDataBinding.inflateInternal or ViewDataBinding.bind. They cast the
 * result to this type, so the binding created for that layout id must extend this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

// Views of layout/fragment_image_announcement.xml.
public abstract class FragmentImageAnnouncementBinding extends com.renrirel.knownuggetssdk.databinding.FragmentImageAnnouncementBinding {

    @NonNull
    public final Button acknowledgeButton;

    @NonNull
    public final NuggetActionsBinding pinnedAttributes;

    @NonNull
    public final ImageCarousel posterCarousel;

    @NonNull
    public final TextView titleText;

    /**
     * The first six view arguments go to the parent binding and the last four are stored here. The
     * subclass passes the same objects in both groups, so each of the four fields here names the
     * same view as one of the parent's arguments.
     */
    protected FragmentImageAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount, Button bAcknowledge, Guideline guideline1, LinearLayout llattribute, NuggetAttributesPinnedLayoutBinding menuLayout, ImageCarousel posterImageCarousel, TextView tvTitle, Button acknowledgeButton, NuggetActionsBinding pinnedAttributes, ImageCarousel posterCarousel, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount, bAcknowledge, guideline1, llattribute, menuLayout, posterImageCarousel, tvTitle);
        this.acknowledgeButton = acknowledgeButton;
        this.pinnedAttributes = pinnedAttributes;
        this.posterCarousel = posterCarousel;
        this.titleText = titleText;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the view is not added to
     * it.
     */
    @NonNull
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentImageAnnouncementBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_image_announcement, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root view gets no container layout parameters.
     */
    @NonNull
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentImageAnnouncementBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_image_announcement, null, false, component);
    }

    /**
     * Wraps a view already inflated from this layout, using the default component.
     */
    public static FragmentImageAnnouncementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentImageAnnouncementBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentImageAnnouncementBinding) ViewDataBinding.bind(component, view, AppResources.layout.fragment_image_announcement);
    }
}
