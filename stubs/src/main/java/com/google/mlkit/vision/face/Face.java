// Stand-in for ML Kit's Face: a detected face's box, head angle, landmarks and classification
// probabilities (null when not computed). Built by whatever detector the app uses.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleY;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final Float smilingProbability;
    private final List<FaceLandmark> landmarks;

    public Face(Rect boundingBox, float headEulerAngleY, Float leftEyeOpenProbability,
                Float rightEyeOpenProbability, Float smilingProbability, List<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        this.headEulerAngleY = headEulerAngleY;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.smilingProbability = smilingProbability;
        this.landmarks = landmarks;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    /** The landmark of the given FaceLandmark type, or null if it was not found. */
    public FaceLandmark getLandmark(int landmarkType) {
        for (FaceLandmark l : landmarks) if (l.getLandmarkType() == landmarkType) return l;
        return null;
    }
}
