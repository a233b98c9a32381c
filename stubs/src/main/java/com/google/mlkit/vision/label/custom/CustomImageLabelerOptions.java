// Stand-in for ML Kit's CustomImageLabelerOptions: a custom model and a confidence threshold.
package com.google.mlkit.vision.label.custom;

import com.google.mlkit.common.model.CustomRemoteModel;

/**
 * Unlike ML Kit's CustomImageLabelerOptions, this stub's Builder has no setMaxResultCount and
 * takes no LocalModel.
 */
public class CustomImageLabelerOptions {
    private final CustomRemoteModel model;
    private final float confidenceThreshold;

    private CustomImageLabelerOptions(CustomRemoteModel model, float confidenceThreshold) {
        this.model = model;
        this.confidenceThreshold = confidenceThreshold;
    }

    public static class Builder {
        private final CustomRemoteModel model;
        private float confidenceThreshold;

        public Builder(CustomRemoteModel model) {
            this.model = model;
        }

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public CustomImageLabelerOptions build() {
            return new CustomImageLabelerOptions(model, confidenceThreshold);
        }
    }
}
