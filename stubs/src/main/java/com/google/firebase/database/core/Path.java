// Stand-in for Firebase Realtime Database's Path: a location in the tree, written from the root.
package com.google.firebase.database.core;

public final class Path {
    private final String path;

    public Path(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
