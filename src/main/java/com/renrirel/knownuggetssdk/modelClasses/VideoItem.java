/*
 * Holds the metadata of one video file (storage bucket, content type, file name, length, size and
 * URL) as a Serializable bean with setters, getters and value-based equals and hashCode. getUrl
 * passes the stored url through MediaBaseUrlWrapper before returning it and keeps the result.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public String bucket= "";
    public String contentType= "";
    public String filename= "";
    /**
     * The field is a double, and the 0L initialiser widens to 0.0; size below starts the same way.
     */
    public double length= 0L;
    public double size= 0L;
    public String url= "";

    public VideoItem(String bucket, String contentType, String filename, double length, double size, String url) {
        this.bucket = bucket;
        this.contentType = contentType;
        this.filename = filename;
        this.length = length;
        this.size = size;
        this.url = url;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoItem)) return false;

        VideoItem videoItem = (VideoItem) o;

        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches the doubleToLongBits patterns hashed in hashCode.
        if (Double.compare(videoItem.length, length) != 0) return false;
        if (Double.compare(videoItem.size, size) != 0) return false;
        // A null bucket equals only a null bucket; filename below is checked the same way.
        if (bucket != null ? !bucket.equals(videoItem.bucket) : videoItem.bucket != null)
            return false;
        if (!contentType.equals(videoItem.contentType)) return false;
        if (filename != null ? !filename.equals(videoItem.filename) : videoItem.filename != null)
            return false;
        return url.equals(videoItem.url);
    }

    public String getBucket() {
        return bucket;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFilename() {
        return filename;
    }

    public double getLength() {
        return length;
    }

    public double getSize() {
        return size;
    }

    public String getUrl() {
        // Replaces the stored url with the wrapper's result before returning it, so after this
        // call equals, hashCode and later getUrl calls all work from the replaced value.
        url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
        return url;
    }

    @Override
    public int hashCode() {
        int result = bucket != null ? bucket.hashCode() : 0;
        result = 31 * result + contentType.hashCode();
        result = 31 * result + (filename != null ? filename.hashCode() : 0);
        long temp;
        temp = Double.doubleToLongBits(length);
        // Folds the 64-bit pattern into an int by XORing its high half into its low half, the same
        // mixing Double.hashCode applies.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(size);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + url.hashCode();
        return result;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public VideoItem() {
    }
}
