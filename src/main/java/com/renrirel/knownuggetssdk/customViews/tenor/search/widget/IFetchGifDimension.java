/*
 * Callback that reports a GIF's width and height, keyed by its id and list position.
 */
package com.renrirel.knownuggetssdk.customViews.tenor.search.widget;

import androidx.annotation.NonNull;

public interface IFetchGifDimension {
    void onReceiveViewHolderDimension(@NonNull String gifId,
                                      int position, int width, int height);
}
