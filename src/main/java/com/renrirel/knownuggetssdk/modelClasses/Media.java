/*
 * Holds one attachment as four independent nullable properties, all null after construction.
 * Nothing ties uri to id or mediaUrl, so code reading a Media must check which of them is set
 * rather than assume one follows from another.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.net.Uri;

// A picked (uri) or already uploaded (id, mediaUrl) attachment; mediaType is "image", "video" or "pdf".
public class Media {

    private String id;
    private Uri uri;
    private String mediaUrl;
    private String mediaType;

    public Media() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
