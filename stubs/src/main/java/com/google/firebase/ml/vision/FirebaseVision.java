// Stand-in for Firebase ML's FirebaseVision: hands out on-device AutoML image labelers.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceAutoMLImageLabelerOptions;

/**
 * Unlike Firebase ML, getOnDeviceAutoMLImageLabeler here declares no FirebaseMLException.
 */
public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionImageLabeler getOnDeviceAutoMLImageLabeler(FirebaseVisionOnDeviceAutoMLImageLabelerOptions options) {
        return new FirebaseVisionImageLabeler(options);
    }
}
