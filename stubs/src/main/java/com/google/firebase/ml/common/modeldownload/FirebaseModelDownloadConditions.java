// Stand-in for Firebase ML's FirebaseModelDownloadConditions: conditions for a model download (none here).
package com.google.firebase.ml.common.modeldownload;

public class FirebaseModelDownloadConditions {
    private FirebaseModelDownloadConditions() {
    }

    public static class Builder {
        public FirebaseModelDownloadConditions build() {
            return new FirebaseModelDownloadConditions();
        }
    }
}
