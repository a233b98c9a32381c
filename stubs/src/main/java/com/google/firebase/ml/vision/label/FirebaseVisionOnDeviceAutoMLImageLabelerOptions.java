// Stand-in for Firebase ML's FirebaseVisionOnDeviceAutoMLImageLabelerOptions: model and confidence threshold.
package com.google.firebase.ml.vision.label;

import com.google.firebase.ml.vision.automl.FirebaseAutoMLRemoteModel;

/**
 * Unlike Firebase ML's, this stub's Builder takes only a remote model, not a
 * FirebaseAutoMLLocalModel.
 */
public class FirebaseVisionOnDeviceAutoMLImageLabelerOptions {
    private final FirebaseAutoMLRemoteModel model;
    private final float confidenceThreshold;

    private FirebaseVisionOnDeviceAutoMLImageLabelerOptions(FirebaseAutoMLRemoteModel model, float confidenceThreshold) {
        this.model = model;
        this.confidenceThreshold = confidenceThreshold;
    }

    public static class Builder {
        private final FirebaseAutoMLRemoteModel model;
        private float confidenceThreshold;

        public Builder(FirebaseAutoMLRemoteModel model) {
            this.model = model;
        }

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public FirebaseVisionOnDeviceAutoMLImageLabelerOptions build() {
            return new FirebaseVisionOnDeviceAutoMLImageLabelerOptions(model, confidenceThreshold);
        }
    }
}
