/*
 * Holds one setting: the number of hours before a deadline that counts as a warning buffer. It
 * defaults to 6 unless the constructor or the setter supplies another value.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class TaskDeadline {
    int deadlineWarningBufferHours = 6;

    public int getDeadlineWarningBufferHours() {
        return deadlineWarningBufferHours;
    }

    public void setDeadlineWarningBufferHours(int deadlineWarningBufferHours) {
        this.deadlineWarningBufferHours = deadlineWarningBufferHours;
    }

    public TaskDeadline(){

    }

    public TaskDeadline(int deadlineWarningBufferHours){
        this.deadlineWarningBufferHours = deadlineWarningBufferHours;
    }
}
