/*
 * Holds one core player view that fills its width and one YouTubePlayer, whose coreListener it
 * registers on initialize. init creates the controls, subscribes them to player events and
 * full-screen changes, and sizes the view. initialize starts the core player, which reports to the
 * YouTubePlayer and through it to the controls. Lifecycle events go to the core view, and the
 * playback and nugget methods delegate to the controls.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.youtubePlayer.ui.KnowDefaultPlayerUIController;

import java.util.HashSet;
import java.util.Set;

/**
 * The android-youtube-player core view with the app's controls (KnowDefaultPlayerUIController)
 * drawn over it. The nugget methods are passed on to those controls, so init must come first.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleEventObserver {
    private final com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView corePlayerView;
    private final YouTubePlayer youTubePlayer = new YouTubePlayer();
    private final Set<YouTubePlayerFullScreenListener> fullScreenListeners = new HashSet<>();
    private KnowDefaultPlayerUIController playerUIController;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        corePlayerView = new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView(context);
        // Automatic start is off, so the core player starts only when initialize passes this
        // class's listener.
        corePlayerView.setEnableAutomaticInitialization(false);
        // Width fills this frame; height follows the core view's own content.
        addView(corePlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(Activity activity, int width, int height, int orientation, Bundle savedInstanceState) {
        // Calling init twice adds a second controller as a listener, so both would receive player
        // events.
        playerUIController = new KnowDefaultPlayerUIController(this, youTubePlayer, savedInstanceState);
        youTubePlayer.addListener(playerUIController);
        addFullScreenListener(playerUIController);
        // Sizing comes last so that the new controls already receive the first enter or exit
        // full-screen call.
        setPlayerSize(width, height, orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        // Stored before the core view starts, so the ready callback finds it.
        youTubePlayer.initListener = initListener;
        corePlayerView.initialize(youTubePlayer.coreListener, handleNetworkEvents);
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return fullScreenListeners.add(listener);
    }

    /**
     * Portrait gives the player 40% of the screen height; landscape gives it the whole screen and
     * counts as full screen.
     */
    public void setPlayerSize(int width, int height, boolean isPortrait) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no layout params set yet, the size is left unchanged but the listeners are still
        // told.
        if (params != null) {
            params.width = width;
            // Integer arithmetic rounds down; a height of 1920 px gives 768 px in portrait.
            params.height = isPortrait ? height * 40 / 100 : height;
            setLayoutParams(params);
        }
        // A HashSet gives no fixed order among the listeners.
        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            if (isPortrait) listener.onYouTubePlayerExitFullScreen();
            else listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void setPlayerParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // The core view gets every lifecycle event of whatever owner this view is registered with.
        corePlayerView.onStateChanged(source, event);
    }

    public void play() {
        // These delegate to the controls made in init, so called before init they throw
        // NullPointerException.
        playerUIController.play();
    }

    public void pause() {
        playerUIController.pause();
    }

    public boolean isPlaying() {
        return playerUIController.isPlaying();
    }

    public int getCurSecond() {
        return playerUIController.getCurSecond();
    }

    public void showControls(boolean show) {
        playerUIController.showControls(show);
    }

    public void setNuggetActionListener(KnowDefaultPlayerUIController.NuggetActionListener listener) {
        playerUIController.setNuggetActionListener(listener);
    }

    public void setNuggetDetails(YoutubePlayerActivity etpv, Nugget nugget, Nugget topNugget, User lastActiveUser, int size, int index, boolean isCourse) {
        playerUIController.setNuggetDetails(etpv, nugget, topNugget, lastActiveUser, size, index, isCourse);
    }

    public void setNuggetDetails(YoutubePlayerV2Activity etpv, Nugget nugget, Nugget topNugget, User lastActiveUser, int size, int index, boolean isCourse, boolean isSubNuggetMode, boolean isConsumeEnabled, boolean isCourseCompleted, String gamificationType, boolean isGamified, boolean isGamificationShown, boolean isGamificationEnabled) {
        playerUIController.setNuggetDetails(etpv, nugget, topNugget, lastActiveUser, size, index, isCourse, isSubNuggetMode, isConsumeEnabled, isCourseCompleted, gamificationType, isGamified, isGamificationShown, isGamificationEnabled);
    }

    public void setNotes(Nugget nugget, YoutubePlayerActivity etpv) {
        playerUIController.setNotes(nugget, etpv);
    }

    public void setNotes(Nugget nugget, YoutubePlayerV2Activity etpv) {
        playerUIController.setNotes(nugget, etpv);
    }

    public void setPdfAttachmene() {
        playerUIController.setPdfAttachment();
    }

    public void setLike(Nugget nugget) {
        playerUIController.setLike(nugget);
    }

    public void setLikeActive(Double likeCount) {
        playerUIController.setLikeActive(likeCount);
    }

    public void setLikeInActive() {
        playerUIController.setLikeInActive();
    }

    public void setLikeCount(Double likeCount) {
        playerUIController.setLikeCount(likeCount);
    }

    public void setComments(Nugget nugget) {
        playerUIController.setComments(nugget);
    }

    public void setCommentActive(Double comments) {
        playerUIController.setCommentActive(comments);
    }

    public void setCommentInActive(Double comments) {
        playerUIController.setCommentInActive(comments);
    }

    public void setCommentDialogDismissed() {
        playerUIController.setCommentDialogDismissed();
    }

    public void setBookMark(boolean isBookMarked) {
        playerUIController.setBookMark(isBookMarked);
    }

    public void hideBookMark() {
        playerUIController.hideBookMark();
    }
}
