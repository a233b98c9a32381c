/*
 * A Bolts continuation that gives the i-th fetched user to the i-th image, then fills a
 * TaskImagesGridView with the images in reverse order, or shows its no-images message. Both fields
 * must be set before the task completes, and the user list must be at least as long as images.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TaskImagesUserContinuation implements Continuation<List<User>, Void> {

    ArrayList<TaskImage> images;
    TaskImagesGridView gridView;

    @Override
    public Void then(Task<List<User>> task) throws Exception {

        // A null result, which a faulted task also yields, hides the overlay and shows the
        // no-images message, leaving the adapter unchanged.
        if (task.getResult() == null) {
            gridView.getProgressFrame().setVisibility(View.GONE);
            gridView.showNoImages();
            return null;
        }

        for (int i = 0; i < images.size(); i++) {
            images.get(i).setUser(task.getResult().get(i));
        }

        gridView.getProgressFrame().setVisibility(View.GONE);
        if (images.size() > 0) {
            // Reversal happens after the users are assigned, so each image keeps the user matched
            // to its original index.
            Collections.reverse(images);
            gridView.showImages();
            gridView.getImagesAdapter().setImages(images);
            gridView.getImagesAdapter().notifyDataSetChanged();
        } else {
            gridView.showNoImages();
        }

        return null;
    }
}
