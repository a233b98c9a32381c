package com.renrirel.knownuggetssdk.modelClasses.task;

public class TaskLaborType {

    private String key;
    private String symeLix;
    private long count;

    public TaskLaborType() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSymeLix() {
        return symeLix;
    }

    public void setSymeLix(String symeLix) {
        this.symeLix = symeLix;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
