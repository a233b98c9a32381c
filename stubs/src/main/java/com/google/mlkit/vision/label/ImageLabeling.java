// Stand-in for ML Kit's ImageLabeling: no model runs here, so its labelers find no labels.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;
import java.util.ArrayList;

public class ImageLabeling {
    private ImageLabeling() {
    }

    public static ImageLabeler getClient(CustomImageLabelerOptions options) {
        return image -> Tasks.forResult(new ArrayList<>());
    }
}
