/*
 * Holds one stored media file's url, optional audio url, content type, file name, bucket, length,
 * size, creation time, hotspots and dimensions. It is Serializable so it can be passed whole,
 * which needs every element of hotspots to be serializable as well, since the list is typed
 * Object. getUrl is the one accessor with logic: it routes url through MediaBaseUrlWrapper.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import java.io.Serializable;
import java.util.ArrayList;

public class ImageItem implements Serializable {

    /**
     * url and contentType start as empty strings, not null, so string calls on a fresh item do not
     * throw; the other strings start null.
     */
    private String url = "";
    private String audioUrl;
    private String contentType = "";
    private String filename;
    private String bucket;
    private double length;
    private double size;
    private long createdAt;
    /**
     * Elements are typed Object, so each reader casts them.
     */
    private ArrayList<Object> hotspots;
    private long w;
    private long h;

    public ImageItem() {
    }

    /**
     * Stores the value exactly as given; the rewrite happens only later, in getUrl.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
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

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<Object> getHotspots() {
        return hotspots;
    }

    public void setHotspots(ArrayList<Object> hotspots) {
        this.hotspots = hotspots;
    }

    public long getW() {
        return w;
    }

    public void setW(long w) {
        this.w = w;
    }

    public long getH() {
        return h;
    }

    public void setH(long h) {
        this.h = h;
    }

    // Rewritten to the media base URL on every read, as VideoItem does.
    public String getUrl() {
        // Writes the result back into url, so reading changes the field itself, and a second call
        // hands the wrapper the already rewritten value.
        url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
        return url;
    }
}
