/*
 * Empty marker interface with no methods, so implementing it adds no behavior.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.ui.menu;

public interface YouTubePlayerMenu {
}
