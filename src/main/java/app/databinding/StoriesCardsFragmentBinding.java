/*
 * Holds typed references to the seven views of the fragment_stories_cards layout, plus the static
 * factories that inflate or bind that layout. The fields are final and are set once in the
 * constructor, in parameter order, after the base ViewDataBinding is built. The factories go
 * through inflateInternal or ViewDataBinding.bind with the same layout id and cast the result to
 * this type, so only a concrete subclass creates instances.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints;

// Views of layout/fragment_stories_cards.xml.
public abstract class StoriesCardsFragmentBinding extends ViewDataBinding {

    @NonNull
    public final DottedPoints dottedPoints;

    @NonNull
    public final SimpleDraweeView imageView;

    @NonNull
    public final RelativeLayout interactionContainer;

    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView volumeIcon;

    protected StoriesCardsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, DottedPoints dottedPoints, SimpleDraweeView imageView, RelativeLayout interactionContainer, PlayerView playerView, ProgressBar progressBar, ConstraintLayout rootLayout, ImageView volumeIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dottedPoints = dottedPoints;
        this.imageView = imageView;
        this.interactionContainer = interactionContainer;
        this.playerView = playerView;
        this.progressBar = progressBar;
        this.rootLayout = rootLayout;
        this.volumeIcon = volumeIcon;
    }

    @NonNull
    public static StoriesCardsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument form with the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StoriesCardsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the view is added to root; either way the result is cast, and
        // a binding of another type for this layout throws ClassCastException.
        return (StoriesCardsFragmentBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_stories_cards, root, attachToRoot, component);
    }

    @NonNull
    public static StoriesCardsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StoriesCardsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the caller must add the root view to a parent itself.
        return (StoriesCardsFragmentBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_stories_cards, null, false, component);
    }

    public static StoriesCardsFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StoriesCardsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
        // Reuses an existing view tree from fragment_stories_cards rather than inflating a new
        // one.
        return (StoriesCardsFragmentBinding) ViewDataBinding.bind(component, view, AppResources.layout.fragment_stories_cards);
    }
}
