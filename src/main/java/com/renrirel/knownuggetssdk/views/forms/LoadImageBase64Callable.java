/*
 * Converts image URIs to Base64 strings on a background thread for UploadImageTask, using the form
 * view's Context; its result feeds UploadImageContinuation, which reads only the first entry.
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class LoadImageBase64Callable implements Callable<ArrayList<String>> {
    final UploadImageTask uploadTask;
    final ArrayList uris;

    LoadImageBase64Callable(UploadImageTask uploadTask, ArrayList uris) {
        this.uploadTask = uploadTask;
        this.uris = uris;
    }

    public ArrayList<String> call() {
        return FormViewHelper.getBase64FromImageUri(uploadTask.formView.getContext(), uris);
    }
}
