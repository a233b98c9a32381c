// Stand-in for ML Kit's ImageLabeler: labels an image.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.util.List;

public interface ImageLabeler {
    Task<List<ImageLabel>> process(InputImage image);

    // Releases the labeler; this stand-in's labelers hold nothing.
    default void close() {
    }
}
