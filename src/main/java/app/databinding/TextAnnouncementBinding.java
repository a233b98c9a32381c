/*
 * Base binding for the text announcement screen. It holds final references to about thirty views:
 * a media area with player, thumbnail, carousel and GIF view; a header with author, time, title
 * and notes; four tag groups; playback controls with seek bar and durations; a toolbar; and one
 * nested binding, attributesLayout. The constructor only assigns fields. The inflate methods
 * inflate the screen without a parent and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

import me.gujun.android.taggroup.TagGroup;

public abstract class TextAnnouncementBinding extends ViewDataBinding {

    /**
     * None of these fields carries a nullness annotation, unlike the list bindings.
     */
    public final Button acknowledgeButton;

    public final ImageCarousel carouselContainer;

    public final GifImageView gifImageView;

    public final ImageView pauseIcon;

    public final ImageView playIcon;

    public final SimpleDraweeView thumbnailImage;

    public final ImageView typeIcon;

    public final LinearLayout headerLayout;

    public final LinearLayout iconNameTimeLayout;

    public final LinearLayout playerInfoLayout;

    public final LinearLayout tagLayout;

    /**
     * Typed only as View, so callers get no widget-specific methods for it.
     */
    public final View spacer;

    /**
     * A nested binding, not a view. The generated subclass registers it as a contained binding and
     * forwards lifecycle owner, invalidation and rebinds to it, so it stays in step with this
     * binding.
     */
    public final MediaNuggetContentBinding attributesLayout;

    public final SeekBar playerSeekBar;

    public final PlayerView playerView;

    public final ProgressBar progressBar;

    public final RelativeLayout pauseButtonLayout;

    public final RelativeLayout playButtonLayout;

    public final RelativeLayout playerControlsLayout;

    public final RelativeLayout playerThumbnailContainer;

    public final RelativeLayout seekBarLayout;

    public final RelativeLayout thumbnailContainer;

    /**
     * Four fields share the type TagGroup, so swapping two of them in the constructor call
     * compiles but binds the wrong group.
     */
    public final TagGroup blueTags;

    public final TagGroup greenTags;

    public final TagGroup purpleTags;

    public final TagGroup yellowTags;

    public final Toolbar toolbar;

    public final TextView authorName;

    public final TextView currentDuration;

    public final TextView notes;

    public final TextView timestamp;

    public final TextView title;

    public final TextView totalDuration;

    /**
     * Parameter order differs from field order and must match the positional call in
     * TextAnnouncementBindingImpl. Six TextViews, six RelativeLayouts, four LinearLayouts and four
     * TagGroups each share a type, so a misordered argument still compiles and quietly swaps
     * views. thumbnailContainer comes first because the subclass passes the root view there.
     */
    protected TextAnnouncementBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout thumbnailContainer, Button acknowledgeButton, ImageCarousel carouselContainer, GifImageView gifImageView, ImageView pauseIcon, ImageView playIcon, SimpleDraweeView thumbnailImage, ImageView typeIcon, LinearLayout headerLayout, LinearLayout iconNameTimeLayout, LinearLayout playerInfoLayout, LinearLayout tagLayout, View spacer, MediaNuggetContentBinding attributesLayout, SeekBar playerSeekBar, PlayerView playerView, ProgressBar progressBar, RelativeLayout pauseButtonLayout, RelativeLayout playButtonLayout, RelativeLayout playerControlsLayout, RelativeLayout playerThumbnailContainer, RelativeLayout seekBarLayout, TagGroup blueTags, TagGroup greenTags, TagGroup purpleTags, TagGroup yellowTags, Toolbar toolbar, TextView authorName, TextView currentDuration, TextView notes, TextView timestamp, TextView title, TextView totalDuration) {
        // localFieldCount is the number of observed fields. The subclass passes 1, for the nested
        // attributes binding.
        super(bindingComponent, root, localFieldCount);
        this.thumbnailContainer = thumbnailContainer;
        this.acknowledgeButton = acknowledgeButton;
        this.carouselContainer = carouselContainer;
        this.gifImageView = gifImageView;
        this.pauseIcon = pauseIcon;
        this.playIcon = playIcon;
        this.thumbnailImage = thumbnailImage;
        this.typeIcon = typeIcon;
        this.headerLayout = headerLayout;
        this.iconNameTimeLayout = iconNameTimeLayout;
        this.playerInfoLayout = playerInfoLayout;
        this.tagLayout = tagLayout;
        this.spacer = spacer;
        this.attributesLayout = attributesLayout;
        this.playerSeekBar = playerSeekBar;
        this.playerView = playerView;
        this.progressBar = progressBar;
        this.pauseButtonLayout = pauseButtonLayout;
        this.playButtonLayout = playButtonLayout;
        this.playerControlsLayout = playerControlsLayout;
        this.playerThumbnailContainer = playerThumbnailContainer;
        this.seekBarLayout = seekBarLayout;
        this.blueTags = blueTags;
        this.greenTags = greenTags;
        this.purpleTags = purpleTags;
        this.yellowTags = yellowTags;
        this.toolbar = toolbar;
        this.authorName = authorName;
        this.currentDuration = currentDuration;
        this.notes = notes;
        this.timestamp = timestamp;
        this.title = title;
        this.totalDuration = totalDuration;
    }

    /**
     * Uses the default component.
     */
    public static TextAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return TextAnnouncementBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static TextAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflated with a null parent and not attached, so the root's layout_ attributes are
        // ignored until a caller adds it to a container.
        return (TextAnnouncementBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_text_announcement, null, false, component);
    }
}
