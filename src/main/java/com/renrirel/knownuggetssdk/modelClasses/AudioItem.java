/*
 * Describes one stored audio file by its URL, content type, file name, bucket, length and size,
 * with url and contentType starting as empty strings rather than null.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import java.io.Serializable;

public class AudioItem implements Serializable {

    private String url = "";
    private String contentType = "";
    private String filename;
    private String bucket;
    private double length;
    private double size;

    public AudioItem() {
    }

    /**
     * Stores the value as given, and the base-URL rewrite happens only later, inside getUrl.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    // Rewritten to the media base URL on every read, as VideoItem does.
    public String getUrl() {
        // Writes the rewritten value back into the field, so each later read passes the previous
        // result through returnMediaURl again.
        url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
        return url;
    }
}
