// Stand-in for Firebase ML's FirebaseModelManager: remembers which models were "downloaded"
// (no model file exists here; a download just records the model name).
package com.google.firebase.ml.common.modeldownload;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.automl.FirebaseAutoMLRemoteModel;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseModelManager {
    private static final FirebaseModelManager INSTANCE = new FirebaseModelManager();
    private final Set<String> downloaded = ConcurrentHashMap.newKeySet();

    public static FirebaseModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Void> download(FirebaseAutoMLRemoteModel model, FirebaseModelDownloadConditions conditions) {
        downloaded.add(model.getModelName());
        return Tasks.forResult(null);
    }

    public Task<Boolean> isModelDownloaded(FirebaseAutoMLRemoteModel model) {
        return Tasks.forResult(downloaded.contains(model.getModelName()));
    }
}
