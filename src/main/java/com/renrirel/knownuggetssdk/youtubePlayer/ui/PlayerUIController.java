/*
 * Declares what a player overlay offers. It can show or hide each of its parts, such as
 * play/pause, title, times, seek bar, buffering, full screen and menu. It also offers two custom
 * action buttons with their click listeners, ways to add extra views, and a menu that may be
 * absent.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.youtubePlayer.ui.menu.YouTubePlayerMenu;

/**
 * Controls drawn over the player.
 */
public interface PlayerUIController {
    void showUI(boolean showUI);

    void showPlayPauseButton(boolean show);

    void enableLiveVideoUI(boolean enable);

    void showVideoTitle(boolean showVideoTitle);

    void setVideoTitle(@NonNull String title);

    void showCurrentTime(boolean showCurrentTime);

    void showDuration(boolean showDuration);

    void showSeekBar(boolean showSeekBar);

    void showBufferingProgress(boolean showBufferingProgress);

    void showYouTubeButton(boolean showYouTubeButton);

    void addView(@NonNull View view);

    void removeView(@NonNull View view);

    /**
     * The icon may not be null, but the click listener may.
     */
    void setCustomAction1(@NonNull Drawable icon, @Nullable View.OnClickListener onClickListener);

    void setCustomAction2(@NonNull Drawable icon, @Nullable View.OnClickListener onClickListener);

    void showCustomAction1(boolean show);

    void showCustomAction2(boolean show);

    void showFullscreenButton(boolean showFullScreenButton);

    void setCustomFullScreenButtonClickListener(@NonNull View.OnClickListener fullScreenButtonClickListener);

    void showMenuButton(boolean showMenuButton);

    void setCustomMenuButtonClickListener(@NonNull View.OnClickListener customMenuButtonClickListener);

    /**
     * May return null, as the annotation allows.
     */
    @Nullable
    YouTubePlayerMenu getMenu();

    void setMenu(@NonNull YouTubePlayerMenu youTubePlayerMenu);
}
