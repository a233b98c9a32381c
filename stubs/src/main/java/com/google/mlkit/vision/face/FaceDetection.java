// Stand-in for ML Kit's FaceDetection: hands out a detector. No face model exists here, so the
// detector finds no faces.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            @Override
            public com.google.android.gms.tasks.Task<java.util.List<Face>> process(
                    com.google.mlkit.vision.common.InputImage image) {
                return Tasks.forResult(Collections.emptyList());
            }

            @Override
            public void close() {
            }
        };
    }
}
