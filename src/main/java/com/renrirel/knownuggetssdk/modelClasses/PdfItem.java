/*
 * Describes one PDF attachment by name, URL and size, plus a launched flag that starts false.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class PdfItem implements Serializable {

    private String name;
    private String url;
    /**
     * The size is a long, so values past Integer.MAX_VALUE fit; it defaults to 0, which cannot be
     * told apart from an empty file.
     */
    private long size;
    private boolean launched;

    public PdfItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }
}
