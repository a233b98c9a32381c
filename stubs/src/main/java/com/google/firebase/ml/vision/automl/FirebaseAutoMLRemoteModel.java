// Stand-in for Firebase ML's FirebaseAutoMLRemoteModel: a remote AutoML model named by the app.
package com.google.firebase.ml.vision.automl;

public class FirebaseAutoMLRemoteModel {
    private final String modelName;

    private FirebaseAutoMLRemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    public static class Builder {
        private final String modelName;

        public Builder(String modelName) {
            this.modelName = modelName;
        }

        public FirebaseAutoMLRemoteModel build() {
            return new FirebaseAutoMLRemoteModel(modelName);
        }
    }
}
