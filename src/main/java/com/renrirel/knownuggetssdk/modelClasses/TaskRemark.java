package com.renrirel.knownuggetssdk.modelClasses;

// A task step's progress (a percentage, stored as text) and remark, under taskProgress/<task>/<uid>/<index>.
public class TaskRemark {

    private String progress;
    private String remark;

    public TaskRemark() {
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
