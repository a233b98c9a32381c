// Stand-in for Firebase ML's FirebaseVisionImageLabeler: no model runs here, so it finds no labels.
package com.google.firebase.ml.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionImageLabeler {
    private final FirebaseVisionOnDeviceAutoMLImageLabelerOptions options;

    public FirebaseVisionImageLabeler(FirebaseVisionOnDeviceAutoMLImageLabelerOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
        return Tasks.forResult(new ArrayList<>());
    }
}
