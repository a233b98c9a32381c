package com.renrirel.knownuggetssdk.modelClasses;

// A task step's state under taskProgress ("In Progress", "Started", "Paused", "Done", "Completed").
public class TaskStatus {

    private String status;

    public TaskStatus() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
