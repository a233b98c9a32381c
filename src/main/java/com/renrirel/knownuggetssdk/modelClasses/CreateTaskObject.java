package com.renrirel.knownuggetssdk.modelClasses;

import android.net.Uri;

// A task being created: its description and optional picture (uri, the file path when taken by
// camera, and the bytes to upload).
public class CreateTaskObject {

    private String taskDescription;
    private Uri uri;
    private String cameraImagePath;
    private byte[] taskImage;

    public CreateTaskObject() {
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    public byte[] getTaskImage() {
        return taskImage;
    }

    public void setTaskImage(byte[] taskImage) {
        this.taskImage = taskImage;
    }
}
