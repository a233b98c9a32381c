/*
 * Stores one service order as a key, an ID string and a createdAt long, with no logic; createdAt
 * reads 0 when it was never set.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class ServiceOrders {

    private String key;
    private String ID;
    private long createdAt;

    public ServiceOrders() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
