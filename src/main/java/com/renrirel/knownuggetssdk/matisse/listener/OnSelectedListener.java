package com.renrirel.knownuggetssdk.matisse.listener;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Listener for receiving the selected items {@link Uri} list and {@code path} list.
 */
public interface OnSelectedListener {

    /**
     * @param uriList  the selected items {@link Uri} list.
     * @param pathList the selected items {@code path} list.
     */
    void onSelected(
            @NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
