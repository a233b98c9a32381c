// Stand-in for ML Kit's FirebaseModelSource: a remote model source named by its Firebase model name.
package com.google.mlkit.linkfirebase;

import com.google.mlkit.common.model.RemoteModelSource;

public class FirebaseModelSource extends RemoteModelSource {
    private FirebaseModelSource(String modelName) {
        super(modelName);
    }

    public static class Builder {
        private final String modelName;

        public Builder(String modelName) {
            this.modelName = modelName;
        }

        public FirebaseModelSource build() {
            return new FirebaseModelSource(modelName);
        }
    }
}
