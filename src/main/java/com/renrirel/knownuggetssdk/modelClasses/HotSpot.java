/*
 * Holds one point as public float fields x and y, also reachable through getters and setters. The
 * only constructor takes both values, so there is no empty one.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class HotSpot implements Serializable {


    public float x;
    public float y;

    public HotSpot(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
