package com.renrirel.knownuggetssdk.modelClasses;

import android.net.Uri;

// A local image about to be uploaded: its uri, file extension and size in bytes.
public class ImageData {

    private Uri uri;
    private String fileExtension;
    private long length;

    public ImageData() {
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
